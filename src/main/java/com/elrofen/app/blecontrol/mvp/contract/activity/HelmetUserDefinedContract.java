/*
 * Pairs a Presenter that sends a status mode and DIY LED settings with a View that reports
 * success, failure and timeout by int type.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.baseapp.mvp.view.BaseView;

public class HelmetUserDefinedContract {

    public interface Presenter {

        void sendStatusMode(Context context, int status);

        /**
         * Colors are passed as an int array and speedArray as a single int.
         */
        void sendDIYLed(Context context, int status, int[] colorArray, int speedArray);
    }

    public interface View extends BaseView {

        void showDialog(String msg);

        void hideDialog();

        void cmdSuccess(int type);

        void sendMessageTimerOut(int type);

        void disConnect();

        void cmdFailed(int type);
    }
}
