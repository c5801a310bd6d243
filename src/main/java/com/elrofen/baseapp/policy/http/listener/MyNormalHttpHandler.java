package com.elrofen.baseapp.policy.http.listener;

/**
 * Answer of a MyHttp request, on the main thread: the response body, or what went wrong.
 */
public interface MyNormalHttpHandler {

    void onSuccess(Object resultData);

    void onFiled(Object errorMsg);
}
