/*
 * Defines a screen with layout id 0 and empty findView, initData and initView hooks, so it sets up
 * no views or data.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import com.elrofen.baseapp.view.activity.BaseActivity;

/**
 * 档位调试
 */
public class GearsAdjustActivity extends BaseActivity {
    @Override
    protected int getResId() {
        return 0;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }
}
