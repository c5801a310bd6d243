/*
 * Stores and reads one int setting, the limit value, in the app-private SharedPreferences file
 * CAR_CONFIG.
 */
package com.elrofen.app.blecontrol.police.share;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtils {

    private static final String FILE_NAME = "CAR_CONFIG";
    private static final String LIMIT_VALUE = "limit_value";


    private static SharedPreferences getDefaultShare(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getLimitValue(Context context) {
        // Returns 20 until a value has been saved.
        return getDefaultShare(context).getInt(LIMIT_VALUE, 20);
    }


    public static void saveLimitValue(Context context, int value) {
        SharedPreferences.Editor editor = getDefaultShare(context).edit();
        editor.putInt(LIMIT_VALUE, value);
        // apply() updates memory at once and writes to disk in the background, so a later read
        // here sees the new value.
        editor.apply();
    }

}
