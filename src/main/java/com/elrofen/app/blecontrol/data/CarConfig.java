package com.elrofen.app.blecontrol.data;

/**
 * The connected car's settings and versions as the older screens read and set them: ybCode is the
 * meter's fault code ("0" none), ADD_MODE the gear 0..2, MAX_SPEED in km/h, allLock 1 while the car
 * is locked.
 */
public class CarConfig {

    public static String SN = "";
    public static String typeName = "";
    public static String ybCode = "0";
    public static int ADD_MODE;
    public static int MAX_SPEED;
    public static int allLock;
    public static int carOpenMode;
    public static boolean isOpen;
    public static String controlSV = "";
    public static String controlWV = "";
    public static String bmsSV = "";
    public static String bmsWV = "";
}
