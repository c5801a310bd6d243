/*
 * A prompt with a settable message and two text-view buttons, each of which closes the dialog and
 * then notifies the listener. findView looks up the views and initView attaches the handlers, so
 * setDialog_content must be called after findView.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class PopPromptsDialog extends BaseDialog {
    /**
     * Held as TextView, so the layout may use a Button or any other TextView subclass for these
     * ids.
     */
    private TextView dialog_btn_cancel;
    private TextView dialog_btn_confirm;
    private TextView dialog_content;

    public PopPromptsDialog(Context context) {
        super(context);
    }

    @Override
    protected void findView() {
        dialog_btn_cancel = (TextView) findViewById(R.id.dialog_btn_cancel);
        dialog_content = (TextView) findViewById(R.id.dialog_tv_content);
        dialog_btn_confirm = (TextView) findViewById(R.id.dialog_btn_confirm);
    }

    @Override
    protected void initData() {

    }

    public void setDialog_content(String content) {
        dialog_content.setText(content);
    }

    @Override
    protected void initView() {
        // For both buttons, dismiss runs before the callback, the reverse of NfcKeyTipsDialog;
        // with no listener set, the buttons only close the dialog.
        dialog_btn_cancel.setOnClickListener((View v) -> {
            dismiss();
            if (listener != null) {
                listener.cancel();
            }
        });
        dialog_btn_confirm.setOnClickListener((View v) -> {
            dismiss();
            if (listener != null) {
                listener.confirm();
            }
        });
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_pop_prompts_confirm;
    }

    private OnClickCancelListener listener;

    public void setOnClickCancelListener(OnClickCancelListener listener) {
        this.listener = listener;
    }

    public interface OnClickCancelListener {
        void cancel();
        void confirm();
    }
}
