/*
 * Shows a tip message with confirm and cancel buttons. Confirm notifies the listener and then
 * closes, while cancel only closes, with no callback. Callers can replace the message and recolor
 * the confirm text once the views have been found.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class NfcKeyTipsDialog extends BaseDialog {
    private TextView tvTipsMessage;
    private Button btnConfirm;
    private Button btnCancel;

    public NfcKeyTipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void findView() {
        tvTipsMessage = (TextView) findViewById(R.id.tv_tips_message);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The callback runs before dismiss; a null listener means the button only closes the
        // dialog.
        btnConfirm.setOnClickListener((View v) -> {
            if (listener!=null){
                listener.onConfirmClickListener();
            }
            this.dismiss();
        });
        btnCancel.setOnClickListener((View v)->{
            this.dismiss();
        });
    }

    /**
     * Writes to a view found in findView, so it must be called after findView has run; before
     * that, tvTipsMessage is null and this throws NullPointerException.
     */
    public void setDialog_content(String content){
        tvTipsMessage.setText(content);
    }

    /**
     * Sets the confirm button's text color from a fixed hex string, with the same precondition as
     * setDialog_content.
     */
    public void setBtnColor(){
        btnConfirm.setTextColor(Color.parseColor("#4F92FF"));
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_nfc_key_tips;
    }

    private onClickConfirmListener listener;
    public void setOnClickConfirmListener(onClickConfirmListener listener){
        this.listener = listener;
    }
    public interface onClickConfirmListener{
        void onConfirmClickListener();
    }
}
