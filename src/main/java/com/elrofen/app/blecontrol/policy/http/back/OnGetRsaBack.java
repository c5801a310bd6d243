package com.elrofen.app.blecontrol.policy.http.back;

/**
 * Answer of MyApplication.requestGetRsa: e, whether the server still holds this session's login
 * (1), and the RSA public key.
 */
public interface OnGetRsaBack {
    void backSuccess(int e, int data, String random_key);

    void backFail(int index, String message);
}
