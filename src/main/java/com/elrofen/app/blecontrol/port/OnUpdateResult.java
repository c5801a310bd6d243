/*
 * Callback reporting a success flag together with an untyped Object payload.
 */
package com.elrofen.app.blecontrol.port;

public interface OnUpdateResult {
    void updateResult(boolean isSuccess, Object object);
}
