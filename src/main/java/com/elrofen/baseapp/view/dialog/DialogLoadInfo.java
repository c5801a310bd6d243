/*
 * Shows the details of an available APK update, namely version name, package size, update text and
 * update time, with confirm and cancel buttons. The constructor keeps the ApkUpdateInfo, initView
 * wires the buttons and fills the labels, and refreshUpdateApkInfo can later swap in new info and
 * redraw them. When isMust is set, the cancel button is disabled, so confirm is the only button
 * that reacts.
 */
package com.elrofen.baseapp.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.baseapp.R;
import com.elrofen.baseapp.bean.ApkUpdateInfo;

import java.util.Locale;

/**
 * APK下载信息弹窗
 */

public class DialogLoadInfo extends BaseDialog implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvUpdateVersion;
    private TextView tvUpdateApkSize;
    private TextView tvUpdateContent;
    private TextView tvUpdateDate;
    private TextView tvConfirm;
    private TextView tvCancel;

    private ApkUpdateInfo apkUpdateInfo;
    /**
     * Set once in the constructor and read only in initView.
     */
    private boolean isMust;

    public DialogLoadInfo(Context context, ApkUpdateInfo apkUpdateInfo, boolean isMust) {
        super(context);
        this.apkUpdateInfo = apkUpdateInfo;
        this.isMust = isMust;
    }

    @Override
    protected int getResId() {
        return R.layout.alert_dialog_load_info;
    }

    @Override
    protected void findView() {
        tvTitle = findViewById(R.id.tv_dialog_title);
        tvUpdateVersion = findViewById(R.id.tv_update_version_name);
        tvUpdateApkSize = findViewById(R.id.tv_update_apk_size);
        tvUpdateDate = findViewById(R.id.tv_update_date);
        tvUpdateContent = findViewById(R.id.tv_update_content);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);
    }

    @Override
    protected void initView() {
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        if(isMust){
            tvCancel.setEnabled(false);
        }
        refreshUpdateInfo();
    }

    /**
     * refreshUpdateInfo writes straight to the text views, so this must run only after findView
     * has bound them.
     */
    public void refreshUpdateApkInfo(ApkUpdateInfo apkUpdateInfo){
        this.apkUpdateInfo = apkUpdateInfo;
        refreshUpdateInfo();
    }

    /**
     * A null info leaves the labels as they were. The size is printed as a plain integer byte
     * count, so 2048 shows as 2048 followed by the byte unit.
     */
    private void refreshUpdateInfo() {
        if (apkUpdateInfo != null) {
            tvUpdateContent.setText(String.format(Locale.US, "更新内容:%s", apkUpdateInfo.updateContent));
            tvUpdateVersion.setText(String.format(Locale.US, "版本名称:%s",apkUpdateInfo.versionName));
            tvUpdateApkSize.setText(String.format(Locale.US, "安装包大小:%d 字节", apkUpdateInfo.apkSize));
            tvUpdateDate.setText(String.format(Locale.US, "更新时间:%s", apkUpdateInfo.updateTime));
        }
    }

    @Override
    public void onClick(View view) {
        // Unlike DialogBgWhite, this dialog notifies the listener first and dismisses afterwards.
        if (view.getId() == R.id.tv_cancel) {
            if (mListener != null)
                mListener.onCancel();
            dismiss();
        } else if (view.getId() == R.id.tv_confirm) {
            if (mListener != null) {
                mListener.onConfirm();
            }
            dismiss();
        }
    }

    @Override
    protected void initData() {
    }
}
