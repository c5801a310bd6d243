/*
 * Subclasses the DFU library's base service and gives no activity as its notification target.
 */
package com.elrofen.app.blecontrol.service;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
