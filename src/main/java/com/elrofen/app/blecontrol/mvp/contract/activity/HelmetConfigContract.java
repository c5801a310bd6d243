/*
 * Pairs a Presenter that starts and stops a config-command timer, sends a shutdown command and
 * fetches an H5 URL with a View for connect state, helmet status, power, headset connection and
 * the URL result.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.baseapp.mvp.view.BaseView;

public class HelmetConfigContract {

    public interface Presenter {

        void startTimer(Context mContext);

        /**
         * Takes no Context, unlike startTimer. stopSendConfigCmdTimer is the matching call to end
         * it.
         */
        void sendStartTimerSendConfigCmd();

        void sendShowDownHelemet(Context context);

        void stopSendConfigCmdTimer();

        /**
         * The View declares resultH5UrlSuccessful for the URL and no failure callback for this
         * request.
         */
        void requestH5Url(Context mContext, String mac);

    }

    public interface View extends BaseView {
        void showDialog(String msg);

        void hideDialog();

        void connectSuccessful();

        void connectFail();

        void showHelmetStatus();

        void changePowerOnoff();

        void sendMessageTimerOut(int type);

        void disConnect();

        void connectHeadSet();

        void disConnectHeadSet();

        void judgeHeadSetConnectStatus();

        void resultH5UrlSuccessful(String url);

    }
}
