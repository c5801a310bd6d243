/*
 * Only failure is reported here, as a code and a message.
 */
package com.elrofen.app.blecontrol.policy.http.back;

/**
 * Failure of AddHttpManager.requestUserCarList.
 */
public interface OnUserCarList {
    void backFail(int code, String msg);
}
