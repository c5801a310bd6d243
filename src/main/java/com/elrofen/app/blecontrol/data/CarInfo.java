/*
 * Plain holder of five String fields, each with a getter and setter that store or return the value
 * unchanged, with no checks. Every field stays null until set.
 */
package com.elrofen.app.blecontrol.data;

/**
 * A car saved in the oldest screens' local car_table: name, mac, state (CarData.STATE_*), time and
 * BLE password.
 */
public class CarInfo {

    private String name;
    private String mac;
    /**
     * Held as text, not as a number.
     */
    private String state;
    private String time;
    private String pwd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
