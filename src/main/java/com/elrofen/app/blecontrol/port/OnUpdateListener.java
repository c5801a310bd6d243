/*
 * Callback receiving an int progress value from whoever reports it.
 */
package com.elrofen.app.blecontrol.port;

public interface OnUpdateListener {
    void updateListener(int progress);
}
