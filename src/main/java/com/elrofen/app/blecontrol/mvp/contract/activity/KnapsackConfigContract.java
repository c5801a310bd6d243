/*
 * Pairs a Presenter for fingerprint queries, generic commands, unpairing, device updates and an H5
 * URL with a View for connect state, report and list display, unbinding results and command
 * outcomes. Both interfaces declare disConnect, so the presenter and the screen each have their
 * own disconnect entry point.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.baseapp.mvp.view.BaseView;

public class KnapsackConfigContract {

    public interface Presenter {

        void stopSendConfigCmdTimer();

        void sendQueryFingerPrintCmd();

        void sendCmd(int type, Object o);

        void toRelievePair(String userID, String mac, String name);

        /**
         * removeDevicePair takes a Context and toRelievePair does not. Both take userID, mac and
         * name in the same order.
         */
        void removeDevicePair(Context context, String userID, String mac, String name);

        /**
         * lockStatus is passed apart from the KnapDevice rather than read from it.
         */
        void updateDeviceMessage(Context context, KnapDevice knapDevice, int lockStatus);

        void getH5Url(Context mContext, String mac);

        void disConnect();

    }

    public interface View extends BaseView {

        void connectSuccessful();

        void connectFail();

        void showReportInfo();

        void showTitleAndPower();

        void showListFingers();

        void showDeviceImg();

        void showDialog(String msg);

        void hideDialog();

        void toRemoveBindingSuccess();

        /**
         * The failure gets a message string, while toRemoveBindingSuccess gets nothing.
         */
        void toRemoveBindingFail(String msg);

        void sendSuccessCmd(int type);

        void sendFailedCmd(int type);

        void sendMessageTimerOut(int type);

        void disConnect();

        void getH5UrlSuccessful(String url);


    }
}
