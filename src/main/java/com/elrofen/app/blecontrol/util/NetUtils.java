/*
 * Reports whether a network is connected right now by reading the system ConnectivityManager's
 * active network; nothing is cached between calls.
 */
package com.elrofen.app.blecontrol.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * Whether the phone has a connected network (Wi-Fi or mobile data).
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network and counts as not connected; a
        // network that is still connecting also gives false.
        return info != null && info.isConnected();
    }
}
