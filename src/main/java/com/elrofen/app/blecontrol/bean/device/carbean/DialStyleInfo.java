package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * Dial style read with STY?: the current style and its name, the three style names, the language
 * and, on models with the new show mode, the current mode.
 */
public class DialStyleInfo {

    public int curStyle;
    public String curStyleName;
    public String styleName1;
    public String styleName2;
    public String styleName3;
    public int language;
    public int curMode;
}
