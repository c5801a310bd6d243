/*
 * Drives the ES800 layout: it shows the ES800 function region, the up/down lock icon with the flag
 * true, and the headlight. It also maps click codes 0 to 4 onto view actions. Sports mode and
 * battery lock first pass through isRidingAndLockStatus, so they open only when that check finds
 * nothing blocking. Codes outside 0 to 4 do nothing.
 */
package com.elrofen.app.blecontrol.car;

public class ESEightHundredtCar extends BaseVehicleControl {

        @Override
        public void showFunctionRegion() {
            view.showFunctionES800();
        }
        @Override
        public void showCarStatus() {
            view.showUpDownLock(true);
            view.showCarHeadLight();
        }
        @Override
        public void clickFuncationEvent(int type) {
            switch (type){
                case 0:  //es800上下锁车
                    view.clickLock();
                    break;
                case 1:  //es800运动模式
                    if (!isRidingAndLockStatus()) {
                        view.clickShowSportsMode(true);
                    }
                    break;
                case 2: //es800电池锁
                    if (!isRidingAndLockStatus()) {
                        view.clickPopBatteryLock();
                    }
                    break;
                case 3: //es800驾驶模式
                    view.clickshowDriveMode();
                    break;
                case 4://es800车头灯
                    view.clickHeadLight();
                    break;
            }
        }
}
