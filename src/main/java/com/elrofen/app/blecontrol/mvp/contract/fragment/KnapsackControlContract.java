/*
 * Declares the MVP contract for a screen that manages a device list, BLE scanning and connection,
 * unbinding and generic command sends. The presenter loads the user's device list with isRefresh
 * and isFirst flags, and the view gets those same flags back in getUserCarListSuccessful or
 * getUserCarListFail. Commands go out through sendCmd with an int flag and an untyped bean, and
 * their outcome returns by command code through sendSuccessCmd or sendFailedCmd. Unbinding is
 * keyed by a lock SN and a client id.
 */
package com.elrofen.app.blecontrol.mvp.contract.fragment;

import android.content.Context;

import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.util.List;

public class KnapsackControlContract {
    public interface View extends BaseView{

        /**
         * Echoes the request flags so the view can tell a pull-to-refresh result from the first
         * load.
         */
        void getUserCarListSuccessful(List<DeviceMessageBean> deviceList, boolean isRefresh, boolean isFirst);

        void getUserCarListFail(boolean isRefresh);

        void getH5UrlSuccessful(String versionCode);

        void getScanConnect();

        void getScanResult(OKAIDevice device);

        void connectSuccessful();

        void connectFail();

        void showDeviceImg();

        void happenSwitchCarEvent();

        void sendMessageTimerOut(int type);

        void showReportInfo();

        void closeBle();

        void disConnect();

        void toRemoveBindingSuccessful(String deviceId, String userId);

        void toRemoveBindingFail(String desc);

        void hideDialog();

        void showDialog(String dialogMessage);

        void showListFingers();

        void showTitleAndPower();

        void sendSuccessCmd(int cmd);

        void sendFailedCmd(int failedDesc);
    }

    public interface Presenter {
        void startScaning(Context context);

        void stopScaning();

        void goToConnect(Context context, OKAIDevice okDevice);

        void disConnect(boolean isToMain);

        void connectTimeout();

        void stopSendConfigCmdTimer();

        void getH5Url(Context context, String versionCode);

        void updateDeviceMessage(Context context, KnapDevice deviceSNBean);

        void getUserCarListDate(Context context, boolean isRefresh, boolean isFirst);

        void toRemoveDeviceBinding(Context context, String lockSn, String clientId);

        /**
         * cmdBean is typed as Object, so each implementation must cast it to whatever the given
         * cmdFlag expects.
         */
        void sendCmd(int cmdFlag, Object cmdBean);

        void sendQueryFingerPrintCmd();
    }

}
