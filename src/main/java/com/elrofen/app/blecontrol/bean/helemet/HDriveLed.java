package com.elrofen.app.blecontrol.bean.helemet;

/**
 * The full light state sent with helmet command 0x30. Colours are RRGGBB without '#'.
 */
public class HDriveLed {

    public int frontTurnState;
    public int frontDriveState;
    public String frontDriveColor;
    public String frontBreatheColor;
    public int rearTurnState;
    public int rearDriveState;
    public String rearDriveColor;
    public int warningState;
}
