/*
 * Process-wide boolean switches, all on by default, that any code may read or flip.
 */
package com.elrofen.app.blecontrol.data;

public class SetData {
    /* 是否看到主页面速度 */
    public static boolean isSwSport = true;
    /* 是否开启遥控锁功能 */
    public static boolean isSwKey = true;
    /* 是否开启气泡显示功能 */
    public static boolean isSwShow = true;
}
