package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * Pairs (code 2) or unpairs (code 0) a helmet or knapsack with the car: commands 36 (PSK) and 37
 * (PSH). type is the part type the server uses, e.g. "helmet".
 */
public class ConnectBreakPari {

    public String name;
    public String sn;
    public int code;
    public String type;
}
