package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * Dial style to set with car command 24 (STY). mode is the show mode that goes with the style.
 */
public class DialStyleConfig {

    public int style;
    public int language;
    public int mode;

    public DialStyleConfig(int style, int language, int mode) {
        this.style = style;
        this.language = language;
        this.mode = mode;
    }
}
