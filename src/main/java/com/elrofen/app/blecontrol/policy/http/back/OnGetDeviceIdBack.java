/*
 * Reports success without a value, or an error code and message.
 */
package com.elrofen.app.blecontrol.policy.http.back;

/**
 * Answer of HttpManager.requestDeviceId.
 */
public interface OnGetDeviceIdBack {
    void backSuccess();

    void backFailed(int errorCode, String errorMsg);
}
