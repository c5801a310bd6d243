/*
 * Shows a color picker of up to four image tiles whose pictures, visibility and title depend on a
 * device type code, and reports the chosen tile to a listener. ButterKnife fills the view fields
 * in findView, initData sets each tile's image from the type, and initView wires the tiles and
 * buttons. Tapping a tile stores its slot number in position and moves the selected background
 * onto that tile. Confirm passes that slot number, not a color, to the listener and then closes
 * the dialog.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.dialog.BaseDialog;

public class DeviceColorDialog extends BaseDialog {
    @BindView(R.id.iv_device_green)
    ImageView ivDeviceGreen;
    @BindView(R.id.iv_device_black)
    ImageView ivDeviceBlack;
    @BindView(R.id.iv_device_white)
    ImageView ivDeviceWhite;
    @BindView(R.id.iv_device_pink)
    ImageView ivDevicePink;
    @BindView(R.id.dialog_btn_cancel)
    Button btnCancel;
    @BindView(R.id.dialog_btn_confirm)
    Button btnConfirm;
    @BindView(R.id.tv_device_title)
    TextView tvDeviceTitle;
    @BindView(R.id.tv_view_hide)
    TextView tvViewHide;
    @BindView(R.id.tv_view_hide_green)
    TextView tvViewHideGreen;
    /**
     * Device type code matched in initData. It must be non-null, because equals is called on it
     * directly and would throw NullPointerException.
     */
    private String type;
    private Context context;
    /**
     * Selected slot: 0 means nothing chosen yet, and 1 to 4 are the ivDevicePink, ivDeviceWhite,
     * ivDeviceBlack and ivDeviceGreen views in that order. The S010T and SH010 branches put other
     * colors' images in those views, so the number names a view slot rather than the color shown.
     * For example, with S010T, tapping ivDevicePink reports 1 while that view shows the green
     * image.
     */
    private int position = 0;

    public DeviceColorDialog(Context context, String type) {
        super(context);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void findView() {
        // ButterKnife.bind finds DeviceColorDialog_ViewBinding and runs it against the window's
        // decor view, filling every @BindView field; initData and initView read those fields, so
        // they depend on this having run.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // A type that matches no branch leaves every tile image and the title as the layout set
        // them.
        if (type.equals("A010T") || type.equals("A011T")
                || type.equals("A012T") || type.equals("A014T")
                || type.equals("A015T")) {
            ivDevicePink.setImageResource(R.mipmap.icon_device_color_pink);
            ivDeviceWhite.setImageResource(R.mipmap.icon_device_color_white);
            ivDeviceBlack.setImageResource(R.mipmap.icon_device_color_black);
            ivDeviceGreen.setImageResource(R.mipmap.icon_device_color_green_es10);
            ViewUtils.showView(ivDeviceGreen);
            ViewUtils.showView(tvViewHideGreen);
            tvDeviceTitle.setText(R.string.select_device_color);
        } else if(type.equals("S010T") || type.equals("S010H")){
            ivDevicePink.setImageResource(R.mipmap.icon_device_color_green_es10);//绿色
            ivDeviceWhite.setImageResource(R.mipmap.icon_device_color_white_es10);//白色
            ivDeviceBlack.setImageResource(R.mipmap.icon_device_color_pink_es10);//粉色
            tvDeviceTitle.setText(R.string.select_device_color);
        } else if(type.equals("SH010")){
            ivDevicePink.setImageResource(R.mipmap.icon_device_color_white_sh10);
            ivDeviceWhite.setImageResource(R.mipmap.icon_device_color_black_sh10);
            ViewUtils.hideView(ivDeviceBlack);
            ViewUtils.showView(tvViewHide);
            tvDeviceTitle.setText(R.string.select_helmet_color);
        }
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_device_color;
    }

    @Override
    protected void initView() {
        // Each tile listener sets position and gives the selected background to its own view while
        // clearing it from the other three, so at most one tile is highlighted; tapping the same
        // tile again just reapplies the same state.
        ivDevicePink.setOnClickListener((View v) -> {
            position = 1;
            ivDevicePink.setBackgroundResource(R.mipmap.icon_device_color_selected);
            ivDeviceWhite.setBackground(null);
            ivDeviceBlack.setBackground(null);
            ivDeviceGreen.setBackground(null);
        });
        ivDeviceWhite.setOnClickListener((View v) -> {
            position = 2;
            ivDeviceWhite.setBackgroundResource(R.mipmap.icon_device_color_selected);
            ivDevicePink.setBackground(null);
            ivDeviceBlack.setBackground(null);
            ivDeviceGreen.setBackground(null);
        });
        ivDeviceBlack.setOnClickListener((View v) -> {
            position = 3;
            ivDeviceBlack.setBackgroundResource(R.mipmap.icon_device_color_selected);
            ivDevicePink.setBackground(null);
            ivDeviceWhite.setBackground(null);
            ivDeviceGreen.setBackground(null);
        });
        ivDeviceGreen.setOnClickListener((View v) -> {
            position = 4;
            ivDeviceGreen.setBackgroundResource(R.mipmap.icon_device_color_selected);
            ivDevicePink.setBackground(null);
            ivDeviceWhite.setBackground(null);
            ivDeviceBlack.setBackground(null);
        });
        btnCancel.setOnClickListener((View v) -> {
            this.dismiss();
        });
        // While position is still 0, a toast asks for a choice and the dialog stays open.
        // Otherwise the listener, if one was set, receives the slot number before dismissal, and
        // with no listener the dialog closes without reporting anything.
        btnConfirm.setOnClickListener((View v) -> {
            if (position == 0) {
                ToastUtils.showToastView(getContext(), getContext().getString(R.string.device_color_select));
            } else {
                if (listener != null) {
                    listener.onConfirmClickListener(position);
                }
                this.dismiss();
            }
        });
    }

    /**
     * Callback for the confirmed slot; it stays null until setOnClickConfirmListener is called.
     */
    private onClickConfirmListener listener;

    public void setOnClickConfirmListener(onClickConfirmListener listener) {
        this.listener = listener;
    }

    public interface onClickConfirmListener {
        void onConfirmClickListener(int position);
    }
}
