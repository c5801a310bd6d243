/*
 * Shows a notice with a single confirm button that only closes it, and nothing is reported back,
 * so callers cannot learn through this class when it was acknowledged.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class RFConfirmDialog extends BaseDialog {
    private Button dialog_btn_confirm;
    public RFConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void findView() {
        dialog_btn_confirm = (Button) findViewById(R.id.dialog_btn_confirm);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // No listener is involved here: the button's only effect is dismiss.
        dialog_btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_rf_prompts_confirm;
    }
}
