/*
 * Links a lowercase-named presenter interface for light mode, color and speed commands with a View
 * for dialog, timeout, refresh and disconnect callbacks.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.baseapp.mvp.view.BaseView;

public class HelemetHeadLightContract {

    /**
     * The interface name is lowercase, unlike most contracts here, and implementers must use it
     * exactly as written.
     */
    public interface presenter {

        void startTimer(Context context);

        /**
         * Unlike the color and speed methods, this one takes no mac.
         */
        void sendLightModeInstrction(Context context, int mode);

        void sendLightColorCmd(Context mContext, int color, String mac);

        void sendLightSpeedCmd(Context mContext, int speed, String mac);
    }

    public interface View extends BaseView {

        void showDialog(String msg);

        void hideDialog();

        void sendMessageTimerOut(int type);

        void refreshData();

        void disConnect();

    }
}
