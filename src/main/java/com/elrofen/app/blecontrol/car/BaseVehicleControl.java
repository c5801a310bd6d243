/*
 * Shared base for the per-model vehicle control screens: it holds the context, the view contract
 * and the current CarDevice, and fills the title, battery, mileage and unit widgets from that
 * device. Callers must call initContextAndView and initVechicleData before any display method,
 * because each one reads mContext, view or mCurrentDevice without null checks. Subclasses choose
 * which function region and status icons to show and map click codes to view actions. They use
 * isRidingAndLockStatus to block actions that need the vehicle connected, not charging, unlocked
 * and slow.
 */
package com.elrofen.app.blecontrol.car;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.mvp.contract.fragment.VechicleControlContract;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;

public abstract class BaseVehicleControl {

    protected Context mContext;

    protected VechicleControlContract.CarControlView view;

    /**
     * Set by initVechicleData; the display and status methods read its type, reportInfo and
     * carRunState directly.
     */
    public CarDevice mCurrentDevice ;
    public void initContextAndView(Activity context ,VechicleControlContract.CarControlView vi){
       view =  vi;
       mContext = context;
    }
    /**
     * After this call, subclass show and click methods that use view fail until initContextAndView
     * runs again.
     */
    public void detchContrlView(){
        view = null;
    }

    public VechicleControlContract.CarControlView getControlView() {
        return view;
    }

    /**
     * 初始化车辆信息
     * @param curent 当前车辆*/
     public void  initVechicleData(CarDevice curent){
        mCurrentDevice = curent;
    }

    /**
     * 显示title和电量图标ui
     * @param tvTitle 车型名称显示
     * @param ivBattery 车型电量显示
     * @param tvAlertName  车型名称(包括自定义的名称)
     * 标题显示方法和电量信息
     * */
    public void showTitleAndPower(TextView tvTitle , ImageView ivBattery ,TextView tvAlertName ){
        // When the device has a custom name, that name becomes the title and the model name moves
        // to the secondary label. Otherwise the model name is the title and the secondary label is
        // hidden.
        boolean isAlert = DeviceNameConversionUtils.isAlertName(mCurrentDevice.type ,mCurrentDevice.sn ,mCurrentDevice.name);
        if (isAlert) {
            tvTitle.setText( mCurrentDevice.name);
            tvAlertName.setVisibility(View.VISIBLE);
            tvAlertName.setText(DeviceNameConversionUtils.FromBroadcastToname(mCurrentDevice.type));
        }else {
            tvTitle.setText(DeviceNameConversionUtils.FromBroadcastToname(mCurrentDevice.type));
            tvAlertName.setVisibility(View.GONE);
        }
        //设置顶部电量信息
        DeviceNameConversionUtils.showNametoPowerPicture( mCurrentDevice.type, ivBattery ,ShareUtils.getDeviceColor( mContext));
    }

    /**
     * 统一处理里程和电量信息
     * @param mTvOneKm 可骑行里程
     * @param mTvAllAirKm 总的可骑行里程
     * @param mPushElectricQuantity 电量信息
     * @param ivbattery 电池可骑行图片
     * */
    public void showTotalMillageAndSurplusAndPower(TextView mTvOneKm , TextView mTvAllAirKm ,TextView mPushElectricQuantity,ImageView ivbattery){
         // ybShowMode selects the scale: 0 multiplies the raw value by 0.1 and then by 0.6, and 1
         // multiplies it by 0.1 only. The int cast truncates, so a raw 125 shows 7 in mode 0 and
         // 12 in mode 1. Any other mode leaves every widget unchanged.
         switch (mCurrentDevice.reportInfo.carConfig.ybShowMode){
            case 0:     //英里显示
                    //剩余里程
                    if (mCurrentDevice.carRunState.surplusMileage != 0) {  // 可骑里程
                        mTvOneKm.setText(String.valueOf(Integer.valueOf((int) (mCurrentDevice.carRunState.surplusMileage * 0.1 * 0.6))));
                    }
                    //总里程
                    if (mCurrentDevice.carRunState.totalMileage != 0) {
                        mTvAllAirKm.setText(String.valueOf(Integer.valueOf((int) (mCurrentDevice.carRunState.totalMileage * 0.1 * 0.6))));
                    }
                    if (mCurrentDevice.carRunState.power != 0) {  //电量值
                        mPushElectricQuantity.setText(String.valueOf(mCurrentDevice.carRunState.power) + "%");
                        // The battery image is redrawn only for nonzero power, and it shows
                        // charging only when chargeFlag equals 1.
                        DeviceNameConversionUtils.showPowerByCarType(mContext,ivbattery ,mCurrentDevice.carRunState.power ,mCurrentDevice.carRunState.chargeFlag == 1 ? true:false);
                    }
                break;
            case 1:     //公里显示
                    //剩余里程
                    if (mCurrentDevice.carRunState.surplusMileage != 0) {  // 可骑里程
                        mTvOneKm.setText(String.valueOf(Integer.valueOf((int) (mCurrentDevice.carRunState.surplusMileage * 0.1 ))));
                    }
                    //总里程
                    if (mCurrentDevice.carRunState.totalMileage != 0) {
                        mTvAllAirKm.setText(String.valueOf(Integer.valueOf((int) (mCurrentDevice.carRunState.totalMileage * 0.1))));
                    }
                    if (mCurrentDevice.carRunState.power != 0) {  //电量值
                        mPushElectricQuantity.setText(String.valueOf(mCurrentDevice.carRunState.power) + "%");
                        DeviceNameConversionUtils.showPowerByCarType(mContext,ivbattery ,mCurrentDevice.carRunState.power ,mCurrentDevice.carRunState.chargeFlag == 1 ? true:false);
                    }
                break;
        }
    }

    /**
     * Uses the same ybShowMode cases as the mileage numbers, so units and values stay consistent;
     * any other mode leaves the labels as they were.
     */
    public void updateMillageUnit(TextView mTvOneKm , TextView mTvAllAirKm){
        switch (mCurrentDevice.reportInfo.carConfig.ybShowMode) {
            case 0: //英里显示
                mTvOneKm.setText("mile");
                mTvAllAirKm.setText("mile");
                break;
            case 1: //公里显示
                mTvOneKm.setText("km");
                mTvAllAirKm.setText("km");
                break;
        }

    }

    /**
     * 显示车辆功能区域
     * */
    public abstract void showFunctionRegion();

    /**
     * 显示车辆状态
     * */
    public abstract void showCarStatus();

    /**
     * 功能点击事件
     * @param type  //车辆控制的功能点
     * 功能区域点击事件回调
     * */
    public abstract void clickFuncationEvent(int type);





    /**************************在以下判断一些特殊的功能点的不能点击的状态*************************/
    /**
     * 判断车辆连接状态
     * */
    private boolean isConnect() {
        return mCurrentDevice.isConnected;
    }

    /**
     * 简单的判断车辆是否处于锁车或者骑行状态
     * */
    public boolean isRidingAndLockStatus(){
        // Returns true, meaning the action is blocked, after a toast for the first failing check
        // in this order: disconnected, charging, locked, then speed of 4 or more. Only one message
        // is shown even when several checks fail.
        if (!isConnect()) {
            ToastUtils.showToastView(mContext, mContext.getResources().getString(R.string.car_connect_dis));
            return true;
        }
        if (mCurrentDevice.carRunState.chargeFlag == 1) {//充电状态
            ToastUtils.showToastView(mContext,  mContext.getResources().getString(R.string.charging_disconnect));
            return true;
        }
        if (mCurrentDevice.carRunState.lock == 1) { //0未锁车
            ToastUtils.showToastView(mContext,   mContext.getResources().getString(R.string.lock_tips));
            return true;
        }
        if (mCurrentDevice.carRunState.speed >= 4) {//骑行状态
            ToastUtils.showToastView(mContext,   mContext.getResources().getString(R.string.speed_max_change_tip));
            return true;
        }
        return false;
    }




}
