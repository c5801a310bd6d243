/*
 * A dialog built on BaseDialog that shows a caller-given title and message with confirm and cancel
 * buttons and a "do not remind" checkbox. findView binds the views and their click handling, and
 * initData copies the stored title and message into them. onClick closes the dialog and passes the
 * checkbox state to the registered OnBgWhiteDialogListener.
 */
package com.elrofen.baseapp.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.baseapp.R;

/**
 * Alert弹窗（白色背景）
 */

public class DialogBgWhite extends BaseDialog implements View.OnClickListener {

    private TextView tvTitle, tvContent, tvConfirm, tvCancel;
    private CheckBox cbNotRemindAtAll;
    private String mTitle;
    private String mContent;
    private OnBgWhiteDialogListener mListener;
    /**
     * Fixed at construction and reported to BaseDialog through isOutCancel.
     */
    private boolean isOutCancel;

    public DialogBgWhite(Context context, String title, String content, boolean isOutCancel) {
        super(context);
        this.mTitle = title;
        this.mContent = content;
        this.isOutCancel = isOutCancel;
    }

    @Override
    protected boolean isOutCancel() {
        return isOutCancel;
    }

    @Override
    protected int getResId() {
        return R.layout.alert_dialog_permission_set_dialog;
    }

    @Override
    protected void findView() {
        tvTitle = findViewById(R.id.tv_dialog_title);
        tvContent = findViewById(R.id.tv_dialog_content);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);
        cbNotRemindAtAll = findViewById(R.id.cb_not_remind_at_all);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        tvTitle.setText(mTitle);
        tvContent.setText(mContent);
    }

    /**
     * Takes effect only after findView has bound the views; before that tvConfirm is null and the
     * call does nothing, and setCancelTxt behaves the same way.
     */
    public void setConfirmTxt(String text) {
        if (tvConfirm != null) tvConfirm.setText(text);
    }

    public void setCancelTxt(String text) {
        if (tvCancel != null) tvCancel.setText(text);
    }

    public void setOnDialogListener(OnBgWhiteDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the listener runs, and the checkbox is read at click
        // time, so the listener gets true if the user ticked it. With no listener registered, a
        // click only closes the dialog.
        if (view.getId() == R.id.tv_confirm) {
            dismiss();
            if (mListener != null) mListener.onConfirm(cbNotRemindAtAll.isChecked());
        } else if (view.getId() == R.id.tv_cancel) {
            dismiss();
            if (mListener != null) mListener.onCancel(cbNotRemindAtAll.isChecked());
        }
    }
}
