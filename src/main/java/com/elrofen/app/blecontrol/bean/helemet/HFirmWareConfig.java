/*
 * Hardware and software version numbers for two modules, defaulting to zero.
 */
package com.elrofen.app.blecontrol.bean.helemet;

public class HFirmWareConfig {

    public int mainHardVersion = 0;
    public int mainSoftVersion = 0;
    public int musicHardVersion = 0;
    public int musicSoftVersion = 0;

}
