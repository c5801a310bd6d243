/*
 * A tip dialog built from the dialog_st_upload_tip layout, with a settable message and two
 * buttons. Only confirm reports back: it calls the registered listener and then dismisses, while
 * cancel just dismisses.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class STdialog extends BaseDialog {

    private TextView tvTipsMessage;
    private Button btnConfirm;
    private Button btnCancel;
    private onClickConfirmListener listener;
    public STdialog(Context context) {
        super(context);
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_st_upload_tip;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findView() {
        tvTipsMessage = findViewById(R.id.tv_tips_message);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
    }

    @Override
    protected void initView() {
        // Here the listener runs before dismiss, the reverse of ResetDialog, so it sees the dialog
        // still showing.
        btnConfirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirmClickListener();
            }
            dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            // Cancel sends no callback, so callers hear only about confirm.
            dismiss();
        });
    }

    public void setDialog_content(String content) {
        // Needs findView to have assigned tvTipsMessage first.
        tvTipsMessage.setText(content);

    }

    public void setOnClickConfirmListener(onClickConfirmListener listener) {
        this.listener = listener;
    }

    public interface onClickConfirmListener {
        void onConfirmClickListener();
    }
}
