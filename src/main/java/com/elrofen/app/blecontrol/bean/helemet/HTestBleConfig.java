/*
 * Pairs an sn string with a name string, both supplied to the constructor.
 */
package com.elrofen.app.blecontrol.bean.helemet;

public class HTestBleConfig {

    public String sn;
    public String name;

    public HTestBleConfig(String sn, String name) {
        this.sn = sn;
        this.name = name;
    }
}
