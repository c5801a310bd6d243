/*
 * Handles lock-based models. The function region is chosen from the device type string, and the
 * status area shows the up/down lock icon with the flag false. Click codes 1 to 4 map to lock,
 * sports mode, energy recovery and find-car; any other code does nothing.
 */
package com.elrofen.app.blecontrol.car;

/**上下锁车*/
public class UpDownLockCar extends BaseVehicleControl {

    @Override
    public void showFunctionRegion() {
        // A type string not listed here shows no function region. S800T shares the ES800 region,
        // and S052T shares its region with the power-based S200T, S205T and S500T.
        switch (mCurrentDevice.type){
            case "S010H":
            case "S010T":
                view.showFunctionES10();
                break;
            case "S020H":
            case "S020T":
            case "S030H":
            case "S030T":
            case "S520T":
            case "S521T":
            case "S522T":
                view.showFunction520AndES20();
                break;
            case "S052T":
                view.showFunction50BAndES500AndES200();
                break;
            case "S800T":
                view.showFunctionES800();
                break;
        }
    }

    @Override
    public void showCarStatus() {
        //显示顶部的图标状态
        view.showUpDownLock(false);
    }

    @Override
    public void clickFuncationEvent(int type) {

        switch (type){
            case 1:
                view.clickLock();
                break;
            case 2:  //运动模式
                // Sports mode opens only when isRidingAndLockStatus finds nothing blocking. It
                // passes false here, where the ES800 class passes true.
                if (!isRidingAndLockStatus()) {
                    view.clickShowSportsMode(false);
                }
                break;
            case 3: //能量回收
                view.clickEnergyRecylce();
                break;
            case 4: //寻车
                view.clickFindCar();
                break;
        }
    }
}
