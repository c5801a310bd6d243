package com.elrofen.app.blecontrol.bean.event;

/**
 * Older screens: the vehicle imei was removed from the account, so its control screen closes.
 */
public class NotificationControlFinish {

    private String imei;

    public NotificationControlFinish(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }
}
