/*
 * Holds one NFC key row from the server's key list. Every field has a setter, but only id, name,
 * deviceImei and updateTime have getters; userId, status and addTime are stored without being read
 * back through this class.
 */
package com.elrofen.app.blecontrol.bean;

/**
 * One NFC key bound to the vehicle, as listed by the server (getDeviceNfcList).
 */
public class DeviceNfcListInfo {

    private String id;
    private String name;
    private String userId;
    private String deviceImei;
    /**
     * status is the only numeric field; the other six are plain strings.
     */
    private int status;
    /**
     * Both times are kept as the strings received; nothing here parses or compares them.
     */
    private String addTime;
    private String updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
