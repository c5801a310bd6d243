/*
 * Links a lowercase presenter interface for brightness, color and picture commands with a View
 * whose callbacks match those of HelemetHeadLightContract.View one for one.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.baseapp.mvp.view.BaseView;

public class HelemetRealLightContract {

    public interface presenter {

        void startTimer(Context context);

        /**
         * brightness is passed as a String while mode is an int.
         */
        void sendRealLightBrightCmd(Context context, int mode, String brightness);

        void sendRealLightColorCmd(Context mContext, int color, String mac);

        /**
         * The brake and riding picture methods take only a Context and an int color, with no mac,
         * unlike sendRealLightColorCmd.
         */
        void sendRealBrakePicture(Context mContext, int color);

        void sendRealRidingPicture(Context mContext, int color);

    }

    public interface View extends BaseView {

        void showDialog(String msg);

        void hideDialog();

        void sendMessageTimerOut(int type);

        void refreshData();

        void disConnect();

    }
}
