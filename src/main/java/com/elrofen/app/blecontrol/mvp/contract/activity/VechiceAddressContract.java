/*
 * Pairs a Presenter for map, share and H5 information requests with a View for dialogs, connection
 * state and the H5 result.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import com.elrofen.baseapp.mvp.view.BaseView;

public class VechiceAddressContract {

    public interface Presenter {

        void goToMap();

        void goToShare();

        /**
         * headlightMode is an int. The View's result returns a title String and an int status.
         */
        void getH5Information(Context mContext, int headlightMode);

    }

    public interface View extends BaseView {

        void showDialog();

        void hideDialog();

        void connectSuccessful();

        void disConnect();

        void getH5InformationSuccessful(String title,int status);

    }
}
