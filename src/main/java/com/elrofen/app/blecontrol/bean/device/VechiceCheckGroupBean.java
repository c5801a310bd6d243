package com.elrofen.app.blecontrol.bean.device;

import java.io.Serializable;

/**
 * One self-check item: checkStatus 0 waiting, 1 testing, 2 normal, 3 abnormal, 4 not testable,
 * 5 normal (report); checkEchoNumber is the item's 0-based number in the device's check list.
 */
public class VechiceCheckGroupBean implements Serializable {

    private String checkName;
    private int checkStatus;
    private int checkEchoNumber;

    public VechiceCheckGroupBean(String checkName, int checkStatus, int checkEchoNumber) {
        this.checkName = checkName;
        this.checkStatus = checkStatus;
        this.checkEchoNumber = checkEchoNumber;
    }

    public String getCheckName() {
        return checkName;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public int getCheckEchoNumber() {
        return checkEchoNumber;
    }
}
