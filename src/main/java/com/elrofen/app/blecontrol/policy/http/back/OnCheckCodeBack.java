/*
 * Reports that the code check succeeded, or gives its error code and message.
 */
package com.elrofen.app.blecontrol.policy.http.back;

/**
 * Answer of HttpManager.requestCheckCode.
 */
public interface OnCheckCodeBack {
    void backSuccess();

    void backFail(int errorCode, String errorMsg);
}
