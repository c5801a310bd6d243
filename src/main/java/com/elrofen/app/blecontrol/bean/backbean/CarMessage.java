package com.elrofen.app.blecontrol.bean.backbean;

/**
 * A vehicle's last reported position (with its time) and its colour.
 */
public class CarMessage {

    private int color;
    private Float latitude;
    private Float longitude;
    private String updateTime;

    public int getColor() {
        return color;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
