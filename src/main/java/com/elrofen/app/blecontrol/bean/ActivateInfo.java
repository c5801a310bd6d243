package com.elrofen.app.blecontrol.bean;

/**
 * A vehicle's activation: activeStatus "N" until it was activated, "Y" after; countryCode
 * is the code to activate it with.
 */
public class ActivateInfo {

    private String activeStatus;
    private String countryCode;

    public String getActiveStatus() {
        return activeStatus;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
