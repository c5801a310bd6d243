/*
 * Holds key constants; DBCacheHelper reflects over this class's declared field names to keep one
 * test row per field.
 */
package com.elrofen.app.blecontrol.database;

public class HistoryCache {

    /**
     * 保存设备信息
     */
    public static final String Device_Data = "Device_Data";
    /**
     * 登录状态
     */
    public static final String Login_Status = "Login_Status";
    /**
     * 保存主页信息
     */
    public static final String Index_Page = "Index_page";
}
