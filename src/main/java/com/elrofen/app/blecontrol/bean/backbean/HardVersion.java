package com.elrofen.app.blecontrol.bean.backbean;

/**
 * A firmware release: type "0" BLE, "1" controller, "2" MCU; isForce "Y" when it must be
 * installed; size in bytes.
 */
public class HardVersion {

    private String type;
    private String versionCode;
    private String versionName;
    private String content;
    private String isForce;
    private String loadUrl;
    private int size;

    public String getType() {
        return type;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getIsForce() {
        return isForce;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public int getSize() {
        return size;
    }
}
