/*
 * Reports whether a service whose class name exactly matches the given name is among the services
 * ActivityManager lists as running.
 */
package com.elrofen.app.blecontrol.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtiles {

    /**
     * 判断指定类名的服务是否正在运行
     */
    public static boolean isServiceRunning(String className, Context mContext) {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are examined, so a match beyond that count returns
        // false.
        List<ActivityManager.RunningServiceInfo> list = am
                .getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : list) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
