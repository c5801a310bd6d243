package com.elrofen.app.blecontrol.policy.http.back.user;

/**
 * Answer of UserHttpManager.requestBindMobile, requestModifyName and requestModifyPassword.
 */
public interface OnBindMobileBack {
    void backSuccess();

    void backFail(int code, String msg);
}
