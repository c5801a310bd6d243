/*
 * Shows a tips message with confirm and cancel buttons, using the BaseDialog steps. findView binds
 * the views and initView wires the buttons. Confirm calls the registered listener, if one is set,
 * and then closes the dialog; cancel only closes it. The confirm button's label depends on the
 * message text.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class ActivateTipsDialog extends BaseDialog {

    private TextView tvTipsMessage;
    private Button btnConfirm;
    private Button btnCancel;
    /**
     * Kept so string resources can be read when the message is set.
     */
    private Context context;

    //点击事件回调接口
    private onClickConfirmListener listener;

    public ActivateTipsDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void findView() {
        tvTipsMessage = findViewById(R.id.tv_tips_message);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        btnConfirm.setOnClickListener(view -> {
            if (listener != null) {
                listener.onConfirmClickListener();
            }
            dismiss();
        });
        btnCancel.setOnClickListener(view -> dismiss());
    }

    /**
     * Uses the views bound in findView, so call it only after they are bound. If the text equals
     * the activate_cancel string, the confirm button shows confirm1; any other text gives
     * activate_net_set.
     */
    public void setDialog_content(String str) {
        tvTipsMessage.setText(str);
        if (context.getResources().getString(R.string.activate_cancel).equals(str)) {
            btnConfirm.setText(R.string.confirm1);
        } else {
            btnConfirm.setText(R.string.activate_net_set);
        }
    }


    public void setOnClickConfirmListener(onClickConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_activate_tips;
    }


    /**
     * Called before the dialog closes when confirm is tapped.
     */
    public interface onClickConfirmListener {
        void onConfirmClickListener();
    }

}
