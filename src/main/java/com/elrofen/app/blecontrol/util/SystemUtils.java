/*
 * Stores the language choice and theme in shared preferences, reports the device model and OS
 * release, and throttles clicks with static state.
 */
package com.elrofen.app.blecontrol.util;

import android.content.Context;
import android.os.Build;

import com.elrofen.baseapp.utils.SharedPreferencesUtils;

import java.util.Locale;

public class SystemUtils {

    /**
     * Minimum gap in milliseconds between two accepted clicks. It shares lastClickTime with every
     * caller of hasRepeatedClicks.
     */
    private static int spaceTime = 500;
    private static long lastClickTime;

    /**
     * 获取当前使用的语言代码
     *
     * @return 语言代码
     */
    public static String currentLanguage(Context context) {
        String systemCurrentLanguage = (String) SharedPreferencesUtils.getInstance(context).getValue("language_select", "language");
        // The stored default "language" means no explicit choice, so the system locale's language
        // is used.
        if (systemCurrentLanguage.equals("language")) {
            systemCurrentLanguage = Locale.getDefault().getLanguage();
        }
        // Only zh, de and es get their own codes. Every other value falls back to "en", including
        // a stored full code such as "zh-cn".
        switch (systemCurrentLanguage) {
            case "zh":
                systemCurrentLanguage = "zh-cn";
                break;
            case "de":
                systemCurrentLanguage = "ge";
                break;
            case "es":
                systemCurrentLanguage = "sp";
                break;
            default:
                systemCurrentLanguage = "en";
                break;
        }
        return systemCurrentLanguage;
    }

    /**
     * 判断两次点击的间隔，如果小于500毫秒，则认为是多次无效点击
     * @return 间隔足够时返回true
     */
    public static boolean hasRepeatedClicks() {
        long currentTime = System.currentTimeMillis();
        // lastClickTime moves only on an accepted click. After a click accepted at t, a click at
        // t+300 returns false and one at t+600 returns true. The first call passes because
        // lastClickTime starts at 0.
        if (currentTime - lastClickTime >= spaceTime) {
            lastClickTime = currentTime;
            return true;
        }
        return false;
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取手机的系统版本
     *
     * @return 手机的系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设置主题
     */
    public static void setThemeMode(Context context,int type){
        SharedPreferencesUtils.getInstance(context).save("theme",type);
    }

    /**
     * 获取主题
     */
    public static int getThemeMode(Context context){
        // Defaults to 0 when no theme was saved.
        int type = (int) SharedPreferencesUtils.getInstance(context).getValue("theme",0);
        return type;
    }


}
