/*
 * Lets the user type a new device name and forwards either the typed text or a cancel to a
 * listener. The current name is only shown as the edit field's hint, so confirming without typing
 * reports an empty string rather than the old name. Clicks reach onClickView through the @OnClick
 * binding, and neither branch dismisses the dialog here, which leaves closing to the listener.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class EditDeviceNameDialog extends BaseDialog {

    @BindView(R.id.et_device_name)
    EditText etDeviceName;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.btn_cancel)
    Button btnCancel;

    private Context context;
    /**
     * The current name, used only as hint text in initView.
     */
    private String devName;

    public EditDeviceNameDialog(Context context,String devName) {
        super(context);
        this.context = context;
        this.devName = devName;
    }

    /**
     * Receives confirm and cancel; while it is null, both buttons have no effect at all.
     */
    private onClickListener onClickListener;
    public void setOnClickListener(onClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        etDeviceName.setHint(devName);
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_edit_device_name;
    }

    @OnClick({R.id.btn_confirm,R.id.btn_cancel})
    public void onClickView(View view){
        switch (view.getId()){
            case R.id.btn_confirm:
                if (onClickListener != null){
                    onClickListener.onclickConfirm(etDeviceName.getText().toString());
                }
                break;
            case R.id.btn_cancel:
                if (onClickListener != null){
                    onClickListener.onclickCancel();
                }
                break;
        }
    }

    public interface onClickListener{
        void onclickConfirm(String devName);
        void onclickCancel();
    }
}
