package com.elrofen.app.blecontrol.bean.event;

/**
 * The current device was renamed; information is the new name.
 */
public class UpdataInformaion {

    private Object information;

    public UpdataInformaion(Object information) {
        this.information = information;
    }

    public Object getInformation() {
        return information;
    }
}
