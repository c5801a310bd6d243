/*
 * A confirmation with a message and cancel and confirm controls; either control closes the dialog
 * and then tells an OnClickCancelListener which one was pressed. findView resolves the three
 * TextViews, initView attaches anonymous click listeners, and setContent replaces the message
 * text, which requires findView to have run first. The message view's id here is dialog_content,
 * where PopPromptsDialog uses dialog_tv_content.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class QuitConfimDialog extends BaseDialog {
    private TextView dialog_btn_cancel;
    private TextView dialog_btn_confirm;
    private TextView dialog_content;

    public QuitConfimDialog(Context context) {
        super(context);
    }

    @Override
    protected void findView() {
        dialog_btn_cancel = (TextView) findViewById(R.id.dialog_btn_cancel);
        dialog_content = (TextView) findViewById(R.id.dialog_content);
        dialog_btn_confirm = (TextView) findViewById(R.id.dialog_btn_confirm);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the callback runs with the dialog already closing.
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

    public void setContent(String content) {
        dialog_content.setText(content);
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_quit_confirm;
    }

    /**
     * Receives both cancel and confirm; while it is null, clicks only dismiss the dialog.
     */
    private OnClickCancelListener listener;

    public void setOnClickCancelListener(OnClickCancelListener listener) {
        this.listener = listener;
    }

    public interface OnClickCancelListener {
        void cancel();
        void confirm();
    }
}
