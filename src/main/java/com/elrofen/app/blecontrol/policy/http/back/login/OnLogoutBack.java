/*
 * Reports that logging out succeeded, or gives the error code and message.
 */
package com.elrofen.app.blecontrol.policy.http.back.login;

/**
 * Answer of HttpManager.requestLogOut.
 */
public interface OnLogoutBack {
    void backSuccess();

    void backFail(int code, String msg);
}
