package com.elrofen.app.blecontrol.bean.device.carbean;

/**
 * SN and model name of the CAP group (ALC reply, CAP reply and car command 2).
 */
public class DesignConfig {

    public String SN;
    public String typeName;
}
