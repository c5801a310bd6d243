package com.elrofen.baseapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded apk to the system installer.
 */
public class InstallUtils {

    /**
     * From Android 7 the file is shared through the app's FileProvider
     * ("&lt;package&gt;.fileprovider"); a missing file does nothing.
     */
    public static void normalInstall(Context context, String apkPath) {
        File apk = new File(apkPath);
        if (!apk.exists()) {
            LogUtils.e("InstallUtils", "apk not found: " + apkPath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed when called from a receiver or dialog context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
