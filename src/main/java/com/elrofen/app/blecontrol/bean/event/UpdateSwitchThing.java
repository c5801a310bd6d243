package com.elrofen.app.blecontrol.bean.event;

import com.elrofen.app.blecontrol.bean.BlueCarBean;

/**
 * Older screens: the user switched to vehicle bean.
 */
public class UpdateSwitchThing {

    private BlueCarBean bean;

    public UpdateSwitchThing(BlueCarBean bean) {
        this.bean = bean;
    }

    public BlueCarBean getBean() {
        return bean;
    }
}
