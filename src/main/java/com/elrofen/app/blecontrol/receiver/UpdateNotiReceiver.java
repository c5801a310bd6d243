/*
 * Handles the button broadcasts of a download notification, each carrying a FileInfo in the "file"
 * extra. By action, LoadManager stops, deletes or starts that download, or the file at its local
 * path is installed. "cancel" and "install" also remove notification 100. Every broadcast first
 * collapses the status bar panel through reflection.
 */
package com.elrofen.app.blecontrol.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.elrofen.app.blecontrol.policy.load.LoadManager;
import com.elrofen.app.blecontrol.view.dialog.UpdateLoadDialog;
import com.elrofen.baseapp.utils.InstallUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.downloadlib.bean.FileInfo;

import java.lang.reflect.Method;

public class UpdateNotiReceiver extends BroadcastReceiver {
    private static final String TAG = "UpdateNotiReceiver";
    private NotificationManager mNotificationManager;
    /**
     * Id removed on cancel and install.
     */
    private int notificationId = 100;
    private NotificationCompat.Builder mBuilder;
    private RemoteViews views;
    private UpdateLoadDialog dialog;

    public void onReceive(Context context, Intent intent) {
        mNotificationManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        // Read before the action is checked; install uses its localPath, the other actions pass it
        // to LoadManager.
        FileInfo fileinfo = (FileInfo) intent.getParcelableExtra("file");
        collapseStatusBar(context);
        // An action matching none of the four strings does nothing beyond the collapse.
        if (intent.getAction().equals("stop")) {
            LogUtils.e(TAG, "stop");

            LoadManager.getInstance().stopLoad(fileinfo);


        } else if (intent.getAction().equals("cancel")) {
            LogUtils.e(TAG, "cancel");
            LoadManager.getInstance().delLoad(fileinfo);

            mNotificationManager.cancel(notificationId);

        } else if (intent.getAction().equals("opera")) {
            LogUtils.e(TAG, "opera");
            LoadManager.getInstance().startLoad(fileinfo);


        } else if (intent.getAction().equals("install")) {
            InstallUtils.normalInstall(context, fileinfo.localPath);
            mNotificationManager.cancel(notificationId);
        }

    }

    public static void collapseStatusBar(Context context) {

        try {

            Object statusBarService = context.getSystemService("statusbar");

            Method collapse;

            // API 16 and below expose collapse; later releases use collapsePanels.
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);

        } catch (Exception localException) {

            localException.printStackTrace();

        }

    }


}
