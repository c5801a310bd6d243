/*
 * A yes/no dialog for the dialog_unbind_device layout whose buttons are bound through ButterKnife
 * instead of manual lookups. findView binds the dialog, which fills both button fields and routes
 * their clicks to onViewClick. That method notifies the registered listener first and then
 * dismisses.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class UnbindDeviceDialog extends BaseDialog {
    /**
     * These fields are package-visible because UnbindDeviceDialog_ViewBinding assigns them
     * directly.
     */
    @BindView(R.id.btn_confirm)
    Button btn_confirm;
    @BindView(R.id.btn_cancel)
    Button btn_cancel;
    private onClickListener onClickListener;


    public UnbindDeviceDialog(Context context) {
        super(context);
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_unbind_device;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void findView() {
        // Binding a dialog goes through UnbindDeviceDialog_ViewBinding, which searches the
        // window's decor view, so both buttons must already be in the dialog's content when this
        // runs.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.btn_confirm, R.id.btn_cancel})
    public void onViewClick(View view) {
        // Ids other than the two buttons fall through with no effect, and a null listener still
        // lets either button close the dialog.
        switch (view.getId()) {
            case R.id.btn_confirm:
                if (onClickListener != null) {
                    onClickListener.onclickConfirm();
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                if (onClickListener != null) {
                    onClickListener.onclickCancel();
                }
                dismiss();
                break;
        }
    }

    /**
     * 设置监听
     *
     * @param onClickListener 监听
     */
    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * 监听设置
     */
    public interface onClickListener {

        void onclickConfirm();

        void onclickCancel();
    }
}
