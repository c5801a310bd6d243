/*
 * Pairs a Presenter that reads ambient light info and sends commands with a View for dialogs,
 * command outcomes by type and report display.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.baseapp.mvp.view.BaseView;

public class MoodLightContract {

    public interface Presenter {

        void readAmbientLightInfo(Context context, boolean isShowDialog);

        /**
         * Unlike the sendCmd methods in the other contracts, this one also takes a Context and an
         * isShowDialog flag. model is an Object and is not checked against type.
         */
        void sendCmd(Context context, int type, Object model, boolean isShowDialog);
    }

    public interface View extends BaseView {

        void showDialog(String msg);

        void hideDialog();

        void sendSuccessCmd(int type);

        void sendFailedCmd(int type);

        void sendMessageTimerOut(int type);

        void showReportInfo();
    }

}
