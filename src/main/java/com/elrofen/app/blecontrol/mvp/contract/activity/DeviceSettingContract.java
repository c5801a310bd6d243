/*
 * Declares the presenter and view interfaces for a device settings screen. Every Presenter method
 * returns void, so results reach the screen only through View callbacks. Most commands are keyed
 * by an int: cmdSuccess, cmdFailed and cmdTimerOut all take the same int type, which lets a reply
 * be matched to the request that sent it. The car-list and unbinding calls mirror
 * UnBindHelmetContract.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.device.carbean.CarConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.HeadLightConfig;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.util.List;

public class DeviceSettingContract {

    public interface Presenter {

        void readCarConfig(Context mContext);

        void readCarStateInfo(Context mContext);

        void driveModeControl(Context context, int mode);

        void carLockTimeTask(Context context, int status);

        void switchHeadlightLevel(Context context, HeadLightConfig config);

        void controlDLCC(Context context, int status);

        /**
         * The command ID travels beside the CarConfig rather than inside it, so the caller picks
         * the command a config is sent under.
         */
        void carConfig(Context context, int cmdID, CarConfig config);

        void carWarnConfig(Context context, int cmdID);

        /**
         * isRefresh reappears in getUserCarListSuccessful and isShowLoadDialog in
         * getUserCarListFail, so each View callback has the flag of the call it answers.
         */
        void getUserCarListDate(Context mContext, boolean isRefresh, boolean isShowLoadDialog);

        void toAuthDeviceUnbinding(Context mContext, String mac, String id);

        void toRemoveDeviceBinding(Context mContext, String mac, String id);

        void requestSwitchUnit(String mac, int unitCode);

        /**
         * model is an Object, so the compiler cannot check that it fits the given type; a
         * mismatched pair only shows up at runtime.
         */
        void sendCmd(int type, Object model);

        void reSetCar(Context context, int status);

        void readDialStyle(Context context);

        void readAmbientLightInfo(Context context, boolean isBinding);

        void driveModeSwitch(Context context, int mode);
    }

    public interface View extends BaseView {

        void getUserCarListSuccessful(List<DeviceMessageBean> mDatas, boolean isRefresh, boolean islock);

        void getUserCarListFail(boolean isShowLoadDialog);

        void showProgressDialog(String msg);

        void hideProgressDialog();

        void requestUpdateInfo();

        void toRemoveBindingFail(int code, String msg);

        void toRemoveBindingSuccessful(String mac, String id);

        void initShowData();

        /**
         * Only the success callback receives a RevResult. cmdFailed and cmdTimerOut get the type
         * alone.
         */
        void cmdSuccess(int type, RevResult result);

        void cmdFailed(int type);

        void cmdTimerOut(int type);
    }

}
