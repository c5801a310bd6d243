/*
 * Handles models that are powered on and off rather than locked: the function region comes from
 * the device type, and the status area shows the power icon. Click code 1 starts the vehicle, and
 * codes 2 to 4 behave as in the lock-based class.
 */
package com.elrofen.app.blecontrol.car;

public class UpDownPowerCar extends BaseVehicleControl {

@Override
public void showFunctionRegion() {
    // A type not listed here shows no region.
    switch ( mCurrentDevice.type){
        case "A010T":  //电门车
        case "A011T":
        case "A012T":
        case "A014T":
        case "A015T":
            view.showFunctionEA10();
            break;
        case "S200T":
        case "S205T":
        case "S500T":
            view.showFunction50BAndES500AndES200();
            break;
    }
}

        @Override
        public void showCarStatus() {
            view.showUpDownPower();
        }

    @Override
    public void clickFuncationEvent(int type) {
        switch (type){
            case 1:
                view.clickStartingUp();
                break;
            case 2:  //运动模式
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
