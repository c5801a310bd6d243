/*
 * Static, mutable string fields shared across the process: mac, name, pwd, oldPassword, time, and
 * the state codes "1" to "3".
 */
package com.elrofen.app.blecontrol.data;

public class CarData {
    public static String mac;
    public static String name;
    public static String pwd;
    public static String oldPassword;
    public static String time;
    public static String STATE_KEY = "1";
    public static String STATE_OPEN = "2";
    public static String STATE_ERROR = "3";
}
