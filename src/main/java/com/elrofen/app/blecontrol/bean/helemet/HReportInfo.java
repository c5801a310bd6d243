package com.elrofen.app.blecontrol.bean.helemet;

/**
 * The helmet's last reported settings and state. Colours are RRGGBB without '#', as the helmet
 * holds them (already scaled by the brightness level). surplusTime is the battery time left in
 * hours; ledState 6 means charging.
 */
public class HReportInfo {

    public int frontTurnState;
    public int frontDriveState;
    public String frontDriveColor;
    public int rearTurnState;
    public int rearDriveState;
    public String rearDriveColor;
    public int warningState;
    public int showMode;
    public int trunOnMode;
    public int frontLight;
    public int rearLight;

    public int battery;
    public float surplusTime;
    public int errCode;
    public int ledState;
}
