/*
 * Links a lowercase presenter interface, whose only call is toShot taking the NestedScrollView to
 * capture, with a View for shot success, shot failure and dialogs.
 */
package com.elrofen.app.blecontrol.mvp.contract.activity;

import android.content.Context;

import androidx.core.widget.NestedScrollView;

import com.elrofen.baseapp.mvp.view.BaseView;

public class VechiceCheckReportContract {

    public interface presenter {

        void toShot(Context mContext, NestedScrollView mScrollView);

    }

    public interface View extends BaseView {

        void shotSuccessful();

        void shotFail();

        void showDialog();

        void hideDialog();

    }
}
