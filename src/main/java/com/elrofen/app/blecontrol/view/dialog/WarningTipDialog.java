/*
 * Shows a warning dialog with a title and a drawable resource id from the caller. Both are stored
 * at construction and applied in initView to the views that findView looks up.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class WarningTipDialog extends BaseDialog {

    private String title;
    private TextView tv_title;
    private ImageView view;
    private int imgSrc;

    public WarningTipDialog(Context context, String title, int imgSrc) {
        super(context);
        this.title = title;
        this.imgSrc = imgSrc;
    }

    @Override
    protected void findView() {
        tv_title = (TextView) findViewById(R.id.tv_tip_title);
        view = (ImageView) findViewById(R.id.iv_warning_src);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tv_title.setText(title);
        // imgSrc goes straight to setImageResource, so it must be a drawable resource id from this
        // app's resources.
        view.setImageResource(imgSrc);
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_layout_warning;
    }
}
