package com.elrofen.app.blecontrol.policy.http.back.user;

import com.elrofen.app.blecontrol.bean.DeviceIsBanding;

/**
 * Answer of UserHttpManager's vehicle binding requests: the server's reply.
 */
public interface OnBandingDevice {
    void backSuccess(DeviceIsBanding info);

    void backFail(int code, String msg);
}
