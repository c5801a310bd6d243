package com.elrofen.app.blecontrol.data;

/**
 * The connected car's running state as the older screens read it: mileages in km (or miles, see
 * YBConfig.YB_SHOW_MODE), power in tenths of a percent, lock 0 unlocked / 1 locked, motorPattern
 * the gear 0..2.
 */
public class CarRunState {

    public static boolean isConnect;
    public static int lock;
    public static int speed;
    public static float curMileage;
    public static float surplusMileage;
    public static float totalMileage;
    public static int power;
    public static int lightingCar;
    public static int motorPattern;
}
