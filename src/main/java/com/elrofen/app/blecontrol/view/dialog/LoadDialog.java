package com.elrofen.app.blecontrol.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;

/**
 * The "please wait" dialogs of the screens. Each create method shows a new dialog and returns it;
 * the caller keeps it and closes it with closeDialog. Back closes them, a touch outside does not.
 */
public class LoadDialog {

    /**
     * A spinner with the message next to it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        Dialog dialog = create(context, R.layout.dialog_loading);
        ((TextView) dialog.findViewById(R.id.tv_load_msg)).setText(msg);
        dialog.show();
        return dialog;
    }

    /**
     * Connecting to a device: its name and the connection state text.
     */
    public static Dialog createConnectDialog(Context context, String device, String state) {
        Dialog dialog = create(context, R.layout.alert_connecting);
        ((TextView) dialog.findViewById(R.id.tv_name)).setText(device);
        ((TextView) dialog.findViewById(R.id.tv_state)).setText(state);
        dialog.show();
        return dialog;
    }

    private static Dialog create(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Closes the dialog if it is showing; null is ignored.
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
