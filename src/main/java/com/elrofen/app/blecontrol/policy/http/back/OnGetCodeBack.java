/*
 * Reports that requesting a code succeeded, or why it failed.
 */
package com.elrofen.app.blecontrol.policy.http.back;

/**
 * Answer of HttpManager.requestGetCode.
 */
public interface OnGetCodeBack {
    void backSuccess();

    void backFail(int errorCode, String errorMsg);
}
