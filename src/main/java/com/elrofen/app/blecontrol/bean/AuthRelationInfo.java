package com.elrofen.app.blecontrol.bean;

/**
 * A person the owner authorised to use a vehicle.
 */
public class AuthRelationInfo {

    private String authName;
    private String authPhone;
    private String imei;

    public String getAuthName() {
        return authName;
    }

    public String getAuthPhone() {
        return authPhone;
    }

    public String getImei() {
        return imei;
    }
}
