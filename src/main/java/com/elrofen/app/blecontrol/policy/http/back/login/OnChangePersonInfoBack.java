/*
 * Reports that the profile change went through, or gives the error.
 */
package com.elrofen.app.blecontrol.policy.http.back.login;

/**
 * Answer of HttpManager.requestChangePersonInfo.
 */
public interface OnChangePersonInfoBack {
    void backSuccess();

    void backFail(int code, String msg);
}
