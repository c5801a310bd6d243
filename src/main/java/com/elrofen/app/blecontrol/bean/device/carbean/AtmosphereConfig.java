package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * One ambient light setting sent as car command 25 (ATL=pwd,row,mode,style,color,speed). The ATL
 * reply is checked against the copy kept in ReportInfo.atmosphereConfig.
 */
public class AtmosphereConfig {

    public int row;
    public int mode;
    public int style;
    //RRGGBB, no '#'
    public String color;
    public int speed;
}
