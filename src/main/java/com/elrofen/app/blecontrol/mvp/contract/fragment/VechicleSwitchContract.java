/*
 * Declares the MVP contract for a device-switching list. Connections are driven by ConnectTask
 * objects through executeConnectTask and goToConnect. The presenter also covers renaming, pairing
 * and unpairing, unbinding and list loading. Results return to the view through connect, list,
 * unbind and timeout callbacks. A list-load failure hands the Throwable to the view along with the
 * refresh flag.
 */
package com.elrofen.app.blecontrol.mvp.contract.fragment;

import android.content.Context;

import com.elrofen.app.blecontrol.bean.ConnectTask;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.util.List;

public class VechicleSwitchContract {
    public interface View extends BaseView {
        void hideDialog();

        void showDialog(String dialogMessage);

        /**
         * The int distinguishes failure causes and is passed through unchanged.
         */
        void connectFail(int i);

        void connectSuccessful();

        void editNameSuccess();

        void disconnect();

        void sendBackClock(String s);

        void getScanResult(OKAIDevice okDevice);

        void cmdTimerOut(int connectCar);

        void getUserCarListSuccessful(List<DeviceMessageBean> deviceList, boolean isRefresh, boolean isFirst);

        void getUserCarListFail(boolean isRefresh, Throwable e);

        /**
         * Passes back the ids and the int given to toRemoveDeviceBinding, so the view can find the
         * removed entry without keeping its own copy.
         */
        void toRemoveBindingSuccessful(String clientId, String actualLockSn, int removeAgencyDeviceSn);

        void toRemoveBindingFail(String errorDesc);

        void refreshRcyList(boolean isFirst);

        void goToConnect();

        void judgeIsBandingAndPari(boolean alreadyBinding, String actualLockSn);
    }

    public interface Presenter {
        void startScaning(Context context);

        void stopScaning();

        /**
         * Both this and goToConnect take a ConnectTask, so a queued connection attempt carries its
         * own target.
         */
        void executeConnectTask(ConnectTask task);

        void goToConnect(ConnectTask task);

        void connectTimeOut();

        void disConnect();

        void editDeviceName(String deviceName, String lockSN, String userId);

        void sendClearBackPackRecord();

        void goToDevicePari(String devicelockSN, String clientId, String lockSN);

        void getUserCarListDate(Context context, boolean isRefresh,boolean isShowDialog);

        void toRemoveDeviceBinding(String lockSn, String clientId, int removeAgencyDeviceSn);

        void updateDeviceMessage();

        void toRelievePair(String devicelockSN, String clientId, String lockSN);
    }
}
