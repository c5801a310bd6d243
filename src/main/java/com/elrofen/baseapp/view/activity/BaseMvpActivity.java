/*
 * Base activity for model-view-presenter screens. It creates the presenter from creatPresenter and
 * attaches the activity as its view before the parent onCreate runs. It attaches the view again on
 * every onStart and detaches it in onDestroy. Subclasses must implement BaseView, because the
 * activity casts itself to that type. The class also provides a one-second click gate and helpers
 * to show or hide views.
 */
package com.elrofen.baseapp.view.activity;

import android.os.Bundle;
import android.view.View;

import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.mvp.view.BaseView;

public abstract class BaseMvpActivity<P extends BasePresenter, V extends BaseView> extends BasePerActivity {

    protected abstract P creatPresenter();

    private P presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter exists before super.onCreate runs. A subclass that is not a BaseView makes
        // this cast throw ClassCastException.
        if ((presenter = creatPresenter()) != null) presenter.attchView((BaseView) this);
        super.onCreate(savedInstanceState);
    }

    protected P getPresenter() {
        return presenter;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaches again on each start, for example after the activity returns from the
        // background.
        if (presenter != null) presenter.attchView((BaseView) this);
    }

    /**
     * Static, so it is shared by every instance: a click accepted in one activity blocks clicks in
     * another for 1000 ms.
     */
    private static long lastClickTime;
    private static int spaceTime = 1000;

    public boolean judgeOnSingleClick() {
        long currentTime = System.currentTimeMillis();
        // With lastClickTime 5000, a click at 5800 gives 800 < 1000 and is rejected; a click at
        // 6000 is accepted and becomes the new lastClickTime.
        if (currentTime - lastClickTime >= spaceTime) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.detchView();
    }

    protected void visible(View... views) {
        // Null arrays and null entries are skipped, so callers can pass views that are not yet
        // found.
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
