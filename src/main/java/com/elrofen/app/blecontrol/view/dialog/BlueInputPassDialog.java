/*
 * Shows a dialog that asks for a password, with the given title as its text, and hands an accepted
 * password to a registered listener. initData and initView use the views that findView looks up,
 * so findView must run before them. Confirm checks the length and shows a toast when it rejects
 * one; what happens after an accepted password is left to the listener.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class BlueInputPassDialog extends BaseDialog {
    private String title;
    private Button dialog_btn_confirm;
    private EditText et_blue_password;
    private TextView dialog_content;
    private Button dialog_btn_cancel;
    private OnClickCancelListener listener;
    private Context mContext;

    public BlueInputPassDialog(Context context, String title) {
        super(context);
        this.title = title;
        mContext = context;
    }

    @Override
    protected void findView() {
        et_blue_password = (EditText) findViewById(R.id.et_blue_password);
        dialog_btn_confirm = (Button) findViewById(R.id.dialog_btn_confirm);
        dialog_btn_cancel = (Button) findViewById(R.id.dialog_btn_cancel);
        dialog_content = (TextView) findViewById(R.id.dialog_content);
    }

    @Override
    protected void initData() {
        dialog_btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = et_blue_password.getText().toString();
                // Lengths 0 to 3, including an empty field, give the too-short toast, and 21 or
                // more give the too-long toast. Only 4 to 20 inclusive reach the listener, so a
                // 6-character password is passed on.
                if(password.length() < 4 && password.length()  >= 0) {
                    ToastUtils.showToastView(mContext, mContext.getString(R.string.pwd_length_min));
                } else if(password.length() > 20 ) {
                    ToastUtils.showToastView(mContext, mContext.getString(R.string.pwd_length_max));
                } else {
                    // Confirm never dismisses the dialog itself, and with no listener set an
                    // accepted password goes nowhere.
                    if (listener != null) {
                        listener.confirm(password);
                    }
                }
            }
        });
        dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel dismisses the dialog only when a listener is set, after notifying it.
                if (listener != null) {
                    listener.cancel();
                    dismiss();
                }

            }
        });
    }

    @Override
    protected void initView() {
        dialog_content.setText(title);

    }

    @Override
    protected int getResId() {
        return R.layout.dialog_blue_input;
    }
    public interface OnClickCancelListener {
        public void confirm(String password);
        public void cancel();
    }

    public void setOnClickCancelListener(OnClickCancelListener listener) {
        this.listener = listener;
    }
}
