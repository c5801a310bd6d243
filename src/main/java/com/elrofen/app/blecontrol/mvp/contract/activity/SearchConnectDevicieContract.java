/*
 * Pairs a Presenter for scanning, connecting through ConnectTask objects, pairing and unpairing,
 * binding and activation checks, and uploading OKAIDevice, KnapDevice and HelemetDevice
 * information with a View for scan results, connect and pair outcomes, binding results and
 * activation results. Every Presenter method returns void, so the screen learns results only
 * through View callbacks. connectDeviceSuccessful and requestIsBangdingSuccessful repeat the
 * isLock and isBind flags that requestIsBanding takes.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.app.blecontrol.bean.ActivateInfo;
import com.elrofen.app.blecontrol.bean.ConnectTask;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.baseapp.mvp.view.BaseView;

public class SearchConnectDevicieContract {

    public interface Presenter {

        void startScaning();

        void stopScaning();

        /**
         * goToConnect, executeConnectTask and executeConnectSuccessfulTask all take a ConnectTask,
         * so one task object can travel through the connect steps.
         */
        void goToConnect(ConnectTask task);

        void executeConnectTask(ConnectTask task);

        void executeConnectSuccessfulTask(ConnectTask task);

        void connectTimeout();

        /**
         * goToPari and requestToPari take mac, mobile and type in that order, and the latter puts
         * a Context first. requestPariDevice orders them type, mobile, mac instead, so all-String
         * calls must be checked by hand.
         */
        void goToPari(String mac, String mobile, String type);

        void removePari(String mac, String mobile);

        void disConnect();

        void sendWriteConfigInstruct();

        void requestToPari(Context context, String mac, String mobile, String type);

        void requestPariDevice(String type, String mobile, String mac, OKAIDevice mOKAIDevice);

        void requestUploadDevices(Context mContext, OKAIDevice mOKAIDevice);


        void requestIsBanding(Context mContext, String mac, String phone, boolean islock, boolean isBind);

        /**
         * Takes only a mac. The View declares requestForcedActivateSuccessful, which takes
         * ActivateInfo, and requestForcedActivateFailed, which takes nothing.
         */
        void requestForceActivate(String mac);

        void requestIsPariDevice(Context context, String model, String mac, String mobile);

        void sendClearBackPackRecord();

        void requestBanding(Context mContext, String type, String mobile);

        void requestAuthBanding(Context mContext, String type, String mobile);

        void requestUploadKnapsack(Context mContext, KnapDevice mDevice);

        void requestUploadHead(Context mContext, HelemetDevice mDevice);

    }

    public interface View extends BaseView {

        void pariSuccessful();

        void pariFail(String content);

        /**
         * connectFail takes an int type, while pariFail takes a String content.
         */
        void connectFail(int type);

        void getScanResult(OKAIDevice mOKAIDevice);

        void connectDeviceSuccessful(int type, boolean isLock, boolean isBind);

        void requestIsBangdingSuccessful(int code, int activate, boolean isLock, boolean isBind);

        void requestIsBangdingFaile(int code, String msg);

        void requestIsPariDeviceSuccessful(String type, boolean pari);

        void requestPariDeviceDeviceSuccessful(String type, String mobile);

        void requestBangdingSuccessful();

        void requestForcedActivateFailed();

        void requestForcedActivateSuccessful(ActivateInfo data);

        void hideProgressDialog();

        void upLoadDeviceInformation();

        void pariFailRetryConnectResult();

    }
}
