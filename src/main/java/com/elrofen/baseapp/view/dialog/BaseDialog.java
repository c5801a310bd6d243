package com.elrofen.baseapp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the app's dialogs. The views exist from onCreate (the first show()) on: the layout from
 * getResId is set there, then findView, initData and initView run in that order.
 */
public abstract class BaseDialog extends Dialog {

    protected OnBaseDialogListener mListener;

    public BaseDialog(Context context) {
        super(context);
    }

    protected abstract int getResId();

    protected abstract void findView();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Whether a touch outside the dialog closes it; not by default.
     */
    protected boolean isOutCancel() {
        return false;
    }

    public void setOnBaseDialogListener(OnBaseDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResId());
        setCanceledOnTouchOutside(isOutCancel());
        findView();
        initData();
        initView();
    }
}
