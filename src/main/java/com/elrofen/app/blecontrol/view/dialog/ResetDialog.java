/*
 * A two-button confirmation dialog with replaceable message text: findView looks up the cancel,
 * content and confirm views from the dialog_reset layout, and initView attaches the click
 * handlers. Each handler closes the dialog and then passes the choice to the registered
 * OnClickCancelListener, which is read at click time.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class ResetDialog extends BaseDialog {

    private TextView dialog_btn_cancel;
    private TextView dialog_content;
    private TextView dialog_btn_confirm;
    /**
     * One receiver for both buttons; when it is null, the buttons still dismiss the dialog but
     * report nothing.
     */
    private OnClickCancelListener listener;

    public ResetDialog(Context context) {
        super(context);
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_reset;
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void findView() {
        dialog_btn_cancel = findViewById(R.id.dialog_btn_cancel);
        dialog_content = findViewById(R.id.dialog_tv_content);
        dialog_btn_confirm = findViewById(R.id.dialog_btn_confirm);
    }

    /**
     * Writes straight into dialog_content, so it works only after findView has assigned that view.
     */
    public void setDialog_content(String content) {
        dialog_content.setText(content);

    }

    @Override
    protected void initView() {
        dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal runs before the callback, so the dialog is already closing when the
                // listener reacts.
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        dialog_btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.confirm();
                }
            }
        });

    }

    public void setOnClickCancelListener(OnClickCancelListener listener) {
        this.listener = listener;
    }

    public interface OnClickCancelListener {
        void cancel();

        void confirm();
    }
}
