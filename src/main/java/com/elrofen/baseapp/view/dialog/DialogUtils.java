/*
 * Static helpers that build a stock Android dialog, show it at once and return it so the caller
 * can dismiss it later. They cover a message box with a close button, a non-cancelable
 * confirm/cancel prompt, and a non-cancelable ProgressDialog.
 */
package com.elrofen.baseapp.view.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 弹窗工具类
 */

public class DialogUtils {

    public static AlertDialog showMsg(Context context, String title, String content) {
        AlertDialog alert = new android.app.AlertDialog.Builder(context)
                .setTitle(title).setMessage(content)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        alert.show();
        return alert;
    }

    public static AlertDialog showNormal(Context context, String message,
                                         DialogInterface.OnClickListener okListener) {
        AlertDialog alert = new android.app.AlertDialog.Builder(context)
                .setTitle("提示").setMessage(message)
                .setPositiveButton("确认", okListener)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setCancelable(false).create();
        alert.show();
        return alert;
    }

    public static ProgressDialog showLoadDialog(Context context, String title, String content) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        // A null or empty title or message is simply not set.
        if (title != null && !"".equals(title)) {
            progressDialog.setTitle(title);
        }
        if (content != null && !"".equals(content)) {
            progressDialog.setMessage(content);
        }
        // The dialog is not cancelable, so the caller must dismiss the returned dialog itself.
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }
}
