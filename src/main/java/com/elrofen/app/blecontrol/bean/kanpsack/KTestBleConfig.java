/*
 * Pairs an sn string with a name string, both given to the constructor.
 */
package com.elrofen.app.blecontrol.bean.kanpsack;

public class KTestBleConfig {

    public String sn;
    public String name;

    public KTestBleConfig(String sn, String name) {
        this.sn = sn;
        this.name = name;
    }
}
