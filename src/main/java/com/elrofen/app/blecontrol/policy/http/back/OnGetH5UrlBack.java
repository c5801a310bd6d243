package com.elrofen.app.blecontrol.policy.http.back;

/**
 * Answer of HttpManager.requestGetH5Url: the address of the named H5 page.
 */
public interface OnGetH5UrlBack {
    void backSuccess(String url);

    void backFail(int code, String msg);
}
