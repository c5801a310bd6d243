/*
 * Shows short or long Android toasts from either a literal string or a string resource id. Each
 * call builds and shows a new Toast, so it has to run on a thread with a Looper, normally the main
 * thread.
 */
package com.elrofen.baseapp.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast处理类。
 *
 */

public class ToastUtil {

    public static void showLong(Context context, String str) {
        Toast toast = Toast.makeText(context, str,
                Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showLong(Context context, int ResID) {
        Toast toast = Toast.makeText(context, ResID,
                Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showShort(Context context, String str) {
        Toast toast = Toast.makeText(context, str,
                Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showShort(Context context, int ResID) {
        Toast toast = Toast.makeText(context, ResID,
                Toast.LENGTH_SHORT);
            toast.show();
    }
}
