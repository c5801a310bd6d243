/*
 * Process-wide static switches that are not final, so any code can change them at runtime; test
 * and debug start on, notification and guides start off.
 */
package com.elrofen.app.blecontrol.bean;

public class DebugInfo {
    public static boolean isHead = true;
    //     测试正式库
    public static boolean IS_TEST = true;
    //是否是debug模式
    public static boolean IS_DEBUG = true;
    //是否通知
    public static boolean isNotification = false;
    //更新引导是否展示
    public static boolean isUpdateGuide = false;
    //引导是否展示
    public static boolean isShowGuide = false;

    public static boolean isForeign = false;
}
