/*
 * Keeps app settings in Android SharedPreferences. A lazily created shared instance wraps the
 * private "language_setting" file, which holds an int language index and typed key-value pairs.
 * Two static methods store a language code string in the app's default preferences file instead.
 * save chooses the editor method from the runtime type of the value, and getValue chooses the
 * reader from the runtime type of the default, so a key must be read with a default of the same
 * type it was written with. Otherwise SharedPreferences throws ClassCastException.
 */
package com.elrofen.baseapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 保存选择的额语言
 */

public class SharedPreferencesUtils {
    private final String SP_NAME = "language_setting";
    // Not "language_select": the newer screens keep the language code there as a string.
    private final String TAG_LANGUAGE = "language_select_index";
    private final SharedPreferences mSharedPreferences;


    /**
     * Writes synchronously through commit, so the index is on disk before this returns.
     * getSelectLanguage reads it back and yields 0 when nothing has been saved.
     */
    public void saveLanguage(int i) {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(TAG_LANGUAGE, i);
        editor.commit();
    }


    public int getSelectLanguage() {

        return mSharedPreferences.getInt(TAG_LANGUAGE, 0);
    }

    /**
     * The field is volatile and getInstance checks it twice, so a thread that sees a non-null
     * reference sees a fully built object and only one instance is created under the lock.
     */
    private static volatile SharedPreferencesUtils instance;

    /**
     * Only the first call's Context opens the file; later calls ignore the Context they pass.
     */
    public static SharedPreferencesUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (SharedPreferencesUtils.class) {
                if (instance == null)
                    instance = new SharedPreferencesUtils(context);
            }
        }
        return instance;
    }

    /**
     * Public, so code can build extra instances outside getInstance; each one opens the same named
     * private file.
     */
    public SharedPreferencesUtils(Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }


    /**
     * @param context  上下文
     * @param language 语言
     */
    public static void setLanguageLocal(Context context, String language) {
        // Uses the default preferences file, not "language_setting", so values stored here are not
        // visible to getValue or getSelectLanguage.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("language", language);
        editor.commit();
    }

    /**
     * @param context 上下文
     * @return 对应的语言代码
     */
    public static String getLanguageLocal(Context context) {
        // Returns an empty string when no code has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("language", "");
    }

    /**
     * 保存数据
     *
     * @param key   标签
     * @param value 值
     */
    public void save(String key, Object value) {
        final SharedPreferences.Editor edit = mSharedPreferences.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else edit.putString(key, value.toString());
        // apply returns at once and writes in the background, unlike the commit used for the
        // language index.
        edit.apply();
    }

    /**
     * 通过key获取值
     *
     * @param key          标签
     * @param defaultValue 默认值
     * @return 对应的值
     */
    public Object getValue(String key, Object defaultValue) {
        if (defaultValue instanceof String) {
            return mSharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return mSharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return mSharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return mSharedPreferences.getLong(key, (Long) defaultValue);
        }
        // A default of any other type, or a null default, gives null without reading the file,
        // even when the key exists.
        return null;
    }


}
