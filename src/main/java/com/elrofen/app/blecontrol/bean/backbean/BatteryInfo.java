package com.elrofen.app.blecontrol.bean.backbean;

/**
 * A battery's stored state: power %, score (of 1000), cycles, estimated mileage (0.1 km),
 * temperature, capacity and rated power.
 */
public class BatteryInfo {

    private int power;
    private int score;
    private int cycleNum;
    private int estimatedMileage;
    private int temp;
    private int capacity;
    private int pow;

    public int getPower() {
        return power;
    }

    public int getScore() {
        return score;
    }

    public int getCycleNum() {
        return cycleNum;
    }

    public int getEstimatedMileage() {
        return estimatedMileage;
    }

    public int getTemp() {
        return temp;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getPow() {
        return pow;
    }
}
