/*
 * Shows a confirmation prompt with cancel and confirm buttons, with the text set by the caller.
 * findView binds the views and initView wires them. Each tap dismisses the dialog first and then
 * notifies the listener, if one is set.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class CarOpenConfimDialog extends BaseDialog {

    private TextView dialog_btn_cancel;
    private TextView dialog_content;
    private TextView dialog_btn_confirm;

    private OnClickCancelListener listener;

    public CarOpenConfimDialog(Context context) {
        super(context);
    }


    @Override
    protected int getResId() {
        return R.layout.dialog_car_open_confirm;
    }


    @Override
    protected void findView() {
        dialog_btn_cancel = findViewById(R.id.dialog_btn_cancel);
        // The content view is looked up by the dialog_content_car id, not by dialog_content.
        dialog_content = findViewById(R.id.dialog_content_car);
        dialog_btn_confirm = findViewById(R.id.dialog_btn_confirm);

    }

    @Override
    protected void initData() {

    }

    /**
     * Writes straight to dialog_content, so call it only after findView has bound the view. The
     * text stays until it is set again.
     */
    public void setDialog_content(final String str) {
        dialog_content.setText(str);
    }


    @Override
    protected void initView() {
        dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here dismiss runs before the listener call, so the callback already sees a
                // dismissing dialog.
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        dialog_btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Despite its name, this listener receives both the cancel and the confirm taps.
     */
    public interface OnClickCancelListener {
        void cancel();

        void confirm();
    }
}
