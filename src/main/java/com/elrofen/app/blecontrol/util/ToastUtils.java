/*
 * Shows custom-layout toasts through one static Toast, a centred message or a top-placed OTA
 * result, so each new toast cancels the one still showing. cancelToastView hides the current one
 * and clears the reference.
 */
package com.elrofen.app.blecontrol.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrofen.app.blecontrol.R;

public class ToastUtils {

    /**
     * The most recent toast, or null after cancelToastView; held so the next show can cancel it.
     */
    private static Toast toast;


    public static void showToastView(Context context, int resId) {
        showToastView(context, context.getString(resId));
    }


    public static void showToastView(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.alert_toast, null);
        TextView text = view.findViewById(R.id.tv_error_msg);
        if (toast != null) {
            toast.cancel();
        }
        text.setText(msg);
        // The layout is inflated from the passed context, but the toast itself is built on the
        // application context.
        toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }


    public static void showOtaView(Context context, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_alert_ota, null);
        TextView tvHint = view.findViewById(R.id.tv_msg);
        ImageView ivIcon = view.findViewById(R.id.iv_ota_status);
        if (toast != null) {
            toast.cancel();
        }
        // Type 0 shows the up-to-date message and icon. Any other value shows the failure text in
        // the txt_red2 colour with the error icon.
        if (type == 0) {
            tvHint.setText("当前已是最新版本");
            tvHint.setTextColor(context.getResources().getColor(R.color.toast_ota_msg));
            ivIcon.setImageResource(R.mipmap.icon_ota_update_tip_no);
        } else {
            tvHint.setText("升级失败，请稍后再试");
            tvHint.setTextColor(context.getResources().getColor(R.color.txt_red2));
            ivIcon.setImageResource(R.mipmap.icon_ota_update_tip_err);
        }
        toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        // Placed at the top, 50 dp down, converted to pixels for this screen by
        // ScreenUtils.dip2px.
        toast.setGravity(Gravity.TOP, 0, ScreenUtils.dip2px(context, 50.0F));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }


    public static void cancelToastView() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
