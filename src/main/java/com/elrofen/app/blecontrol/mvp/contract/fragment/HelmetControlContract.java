/*
 * Declares the view and presenter halves of an MVP contract for a screen that scans for, connects
 * to and disconnects from an OKAIDevice. Scan results reach the view as OKAIDevice objects, and
 * version data arrives as lists of HardVersion. Presenter methods that need Android resources take
 * a Context. The presenter has paired start and stop calls for a device-command timer and a
 * config-command timer. When a send times out, the view is handed the command code.
 */
package com.elrofen.app.blecontrol.mvp.contract.fragment;

import android.content.Context;

import com.elrofen.app.blecontrol.bean.backbean.HardVersion;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.baseapp.mvp.view.BaseView;

import java.util.List;

public class HelmetControlContract {
    public interface View extends BaseView{
        void connectHeadSet();

        void judgeHeadSetConnectStatus();

        void connectSuccessful();

        void connectFail();

        void disConnect();

        void disConnectHeadSet();

        void getScanConnect();

        void getScanResult(OKAIDevice device);

        void changePowerOnoff();

        void judgeConnectStatus();

        void hideDialog();

        void showDialog(String dialogMessage);

        /**
         * Receives two flags with the version list, so one callback can serve both refresh and
         * first-load paths.
         */
        void getVersionTip(boolean isRefresh, boolean identifier, List<HardVersion> hardVersionList);

        void showHardVersionDialog(List<HardVersion> listVersions);

        void getH5UrlSuccessful(String bleH5RequestUrl);

        /**
         * The int is the code of the command whose reply did not arrive in time.
         */
        void sendMessageTimerOut(int cmd);

        void showHelmetStatus();

        void showSetDeviceColor(String masterColor);
    }

    public interface Presenter {
        void startTimer(Context context);

        void getVersionCode(boolean isLetPage);

        void startScaning(Context context);

        void goToConnect(Context context, OKAIDevice okDevice);

        void connectTimeout();

        void disConnect();

        void stopScaning();

        void sendStartTimerSendDeviceCmd();

        void sendShowDownHelmet();

        void stopSendConfigCmdTimer();

        void sendStartTimerSendConfigCmd();

        void stopSendDeviceCmdTimer();

        void getH5Url(Context context, String versionCode);

        void updateDeviceMessage(Context context);

        void requestDeviceColor(String type);

        void getGetRsaKey();
    }

}
