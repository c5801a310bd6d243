package com.elrofen.app.blecontrol.bean;

/**
 * The car's running state from the INF and CCF reports (groups ECU, BMS, Meter, IOT). Mileages are
 * in tenths as reported; power is a percentage. brakePower is set by the BKD report.
 */
public class CarRunState {

    //ECU
    public int lock;
    public int speed;
    public int currentMileage;
    public int surplusMileage;
    public int totalMileage;
    public int rideTime;
    public int ledState;
    public int accMode;
    //BMS
    public int chargeFlag;
    public int dischargeMos;
    public int power;
    public int soh;
    public int eleCoreHigh;
    public int eleCoreLow;
    public int mosTemp;
    public int otherTemp;
    public int current;
    public int voltage;
    public int chargeMos;
    public int loopTimes;
    //Meter
    public int accelerateAD;
    public int brakeADLeft;
    public int brakeADRight;
    public int dlccMode;
    public int carLock;
    public int driveMode;
    public int sMode;
    public int driveingMode;
    public int lightMode;
    //IOT
    public int gps;
    public int activate;
    public int vis200;

    public int brakePower;

    /**
     * True as soon as any reported field of state differs from this one, so the new state replaces
     * it and is passed on; false when the report repeats the held state. brakePower is not
     * compared, no state report carries it.
     */
    public boolean isDispatchEvent(CarRunState state) {
        if (lock != state.lock) return true;
        if (speed != state.speed) return true;
        if (currentMileage != state.currentMileage) return true;
        if (surplusMileage != state.surplusMileage) return true;
        if (totalMileage != state.totalMileage) return true;
        if (rideTime != state.rideTime) return true;
        if (ledState != state.ledState) return true;
        if (accMode != state.accMode) return true;
        if (chargeFlag != state.chargeFlag) return true;
        if (dischargeMos != state.dischargeMos) return true;
        if (power != state.power) return true;
        if (soh != state.soh) return true;
        if (eleCoreHigh != state.eleCoreHigh) return true;
        if (eleCoreLow != state.eleCoreLow) return true;
        if (mosTemp != state.mosTemp) return true;
        if (otherTemp != state.otherTemp) return true;
        if (current != state.current) return true;
        if (voltage != state.voltage) return true;
        if (chargeMos != state.chargeMos) return true;
        if (loopTimes != state.loopTimes) return true;
        if (accelerateAD != state.accelerateAD) return true;
        if (brakeADLeft != state.brakeADLeft) return true;
        if (brakeADRight != state.brakeADRight) return true;
        if (dlccMode != state.dlccMode) return true;
        if (carLock != state.carLock) return true;
        if (driveMode != state.driveMode) return true;
        if (sMode != state.sMode) return true;
        if (driveingMode != state.driveingMode) return true;
        if (lightMode != state.lightMode) return true;
        if (gps != state.gps) return true;
        if (activate != state.activate) return true;
        return vis200 != state.vis200;
    }
}
