/*
 * Callback for a login result: success, or a failure code and message.
 */
package com.elrofen.app.blecontrol.police.http.back;

public interface BackLoginState {

    void loginSuccess();

    void loginFailed(int code,String errorMsg);
}
