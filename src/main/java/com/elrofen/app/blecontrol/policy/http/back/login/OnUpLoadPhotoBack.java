package com.elrofen.app.blecontrol.policy.http.back.login;

import java.util.List;

/**
 * Answer of HttpManager.requestUploadImg: the address of each uploaded image, in order.
 */
public interface OnUpLoadPhotoBack {
    void backSuccess(List<String> urls);

    void backFail(int code, String msg);
}
