package com.elrofen.app.blecontrol.policy.http.back.user;

/**
 * Answer of UserHttpManager.requestFeedBack and requestUpdataInformation.
 */
public interface OnFeedbackBack {
    void backSuccess();

    void backFail(int code, String msg);
}
