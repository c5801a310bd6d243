package com.elrofen.app.blecontrol.policy.http.back;

import org.json.JSONObject;

/**
 * Answer of ForeignHttpManager.requestHttp: the whole reply when its e is 0.
 */
public interface OnRequestBack {
    void backSuccess(JSONObject data);

    void backFailed(int errorCode, String errorMsg);
}
