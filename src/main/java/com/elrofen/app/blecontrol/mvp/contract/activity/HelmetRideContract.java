/*
 * Pairs a Presenter for riding mode, direction, turn display, H5 URL and key requests with a View
 * that has only dialog, timeout, refresh and disconnect callbacks.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.baseapp.mvp.view.BaseView;

public class HelmetRideContract {

    public interface Presenter {

        void startTimer(Context mContext);

        /**
         * No View method takes a URL, so the result is not handed back through a dedicated
         * callback.
         */
        void getH5Url(Context mContext, String mac);

        void sendRidingMode(Context mContext, int mode);

        void sendFeelingTowards(Context mContext, int direction);

        void sendTrunOnShowMode(Context context, int carMessageModel);

        void sendTurnOnBackMode(Context context, int carMessageModel);

        /**
         * Takes no arguments and returns void, so whatever it fetches is not returned to the
         * caller.
         */
        void getGetRsaKey();
    }

    public interface View extends BaseView {

        void showDialog(String msg);

        void hideDialog();

        void sendMessageTimerOut(int type);

        void refreshData();

        void disConnect();
    }
}
