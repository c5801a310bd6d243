/*
 * Callback with one method reporting whether a disconnect succeeded, as a boolean.
 */
package com.elrofen.app.blecontrol.port;

public interface OnDisConnectDevState {
    void disConnectState(boolean isSuccess);
}
