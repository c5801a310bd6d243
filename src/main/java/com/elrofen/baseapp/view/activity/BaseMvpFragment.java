/*
 * Fragment version of the model-view-presenter base. The presenter is created and the fragment
 * attached as its view in onCreateView, before the parent inflates and runs findView, initData and
 * initView, so those steps can already use getPresenter. The view is detached in onDestroy after
 * the parent disposes its Rx subscriptions. Unlike the activity base, the view is not attached
 * again on start.
 */
package com.elrofen.baseapp.view.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.mvp.view.BaseView;

public abstract class BaseMvpFragment<P extends BasePresenter,V extends BaseView> extends BaseFragment {

    protected abstract P creatPresenter();

    /**
     * Empty hook; nothing in this class calls it.
     */
    public void initMapView(Bundle savedInstanceState) {
    }

    private P presenter;
    private Dialog loadDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast to BaseView throws ClassCastException if the subclass does not implement
        // BaseView.
        if ((presenter = creatPresenter()) != null) presenter.attchView((BaseView)this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected P getPresenter() {
        return presenter;
    }

    /**
     * Static and shared by all fragments built on this class, but separate from the gate in
     * BaseMvpActivity, so one click in each can pass within the same second.
     */
    private static long lastClickTime;
    private static int spaceTime = 1000;

    public boolean judgeOnSingleClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= spaceTime) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.detchView();
    }

    protected void visible(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected void gone(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }
}
