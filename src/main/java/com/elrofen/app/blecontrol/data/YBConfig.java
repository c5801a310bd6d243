package com.elrofen.app.blecontrol.data;

/**
 * The car's meter (YB): display unit (YB_SHOW_MODE 0 miles, else km) and its software and hardware
 * versions.
 */
public class YBConfig {

    public static int YB_SHOW_MODE;
    public static String softVersion = "";
    public static String wareVersion = "";
}
