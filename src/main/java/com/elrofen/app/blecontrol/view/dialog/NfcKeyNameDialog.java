/*
 * Takes a name for an NFC key from an edit field. Names longer than 20 characters are rejected
 * with a toast; otherwise the name goes to a listener and the dialog closes. findView finds the
 * views with findViewById, and initView attaches the button handlers through those fields.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class NfcKeyNameDialog extends BaseDialog {
    private Button btnConfirm;
    private Button btnCancel;
    private EditText etName;

    public NfcKeyNameDialog(Context context) {
        super(context);
    }

    @Override
    protected void findView() {
        etName = (EditText) findViewById(R.id.et_name);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        btnConfirm.setOnClickListener((View v)->{
            // The limit counts String.length units: 20 is accepted, while 21 shows the toast and
            // returns with the dialog still open. An empty name passes.
            if (etName.getText().toString().length() > 20){
                ToastUtils.showToastView(getContext(),getContext().getString(R.string.nfc_name_length));
                return;
            }
            // The name is reported before dismissal; without a listener the dialog just closes.
            if (listener != null){
                listener.onConfirmClickListener(etName.getText().toString());
            }
            this.dismiss();
        });
        btnCancel.setOnClickListener((View v)->{
            this.dismiss();
        });
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_nfc_key_name;
    }

    private onClickConfirmListener listener;
    public void setOnClickConfirmListener(onClickConfirmListener listener){
        this.listener = listener;
    }
    public interface onClickConfirmListener{
        void onConfirmClickListener(String name);
    }
}
