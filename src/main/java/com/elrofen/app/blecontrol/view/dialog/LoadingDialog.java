/*
 * Shows a loading dialog whose LoadingView background picture depends on the operation code given
 * to the constructor. initView uses the view that findView looks up, so findView must run first.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.LoadingView;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class LoadingDialog extends BaseDialog {
    private LoadingView load_background;
    private int operation;

    public LoadingDialog(Context context,int operation) {
        super(context);
        this.operation = operation;
    }

    @Override
    protected void findView() {
        load_background = (LoadingView) findViewById(R.id.load_background);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Operation 0 shows the unlock picture, and any other value, such as 1, shows the lock
        // picture.
        if (operation == 0) {
        load_background.setBitmapBackground(R.mipmap.static_unlock);
        } else {
            load_background.setBitmapBackground(R.mipmap.static_lock);
        }
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_lock_loading;
    }
}
