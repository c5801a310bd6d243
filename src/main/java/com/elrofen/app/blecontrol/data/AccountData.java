/*
 * Keeps process-wide account state in mutable statics: request country and phone region with
 * defaults, the phone, the user info, and the active login view type.
 */
package com.elrofen.app.blecontrol.data;

import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack;

public class AccountData {

    public static String requestCountryCode = "CN";
    public static String phoneRegion = "+86";
    public static String phone;
    public static int VIEW_MOBILE = 1;
    public static int VIEW_EMAIL = 2;
    public static int VIEW_TYPE = VIEW_MOBILE;
    public static UserInfoBack info;
}
