/*
 * Shows a two-button guide prompt, using the BaseDialog steps: findView binds the cancel and
 * confirm views and initView wires them. Each tap calls the matching listener method, if one is
 * set, and then dismisses the dialog.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class BeginnerGuideDialog extends BaseDialog {

    /**
     * Optional; when it is null, taps still dismiss the dialog.
     */
    private onClickListener listener;
    private TextView tvCancel;
    private TextView tvConfirm;

    public BeginnerGuideDialog(Context context) {
        super(context);
    }


    @Override
    protected int getResId() {
        return R.layout.dialog_beginner_guide;
    }


    @Override
    protected void findView() {
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss is called, so the dialog is still showing
                // during the callback.
                if (listener != null) {
                    listener.Confirm();
                }
                dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.Cancel();
                }
                dismiss();
            }
        });
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    /**
     * Confirm and Cancel each fire once per tap on their own view.
     */
    public interface onClickListener {
        void Confirm();

        void Cancel();
    }
}
