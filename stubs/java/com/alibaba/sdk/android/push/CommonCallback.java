package com.alibaba.sdk.android.push;

/**
 * Stands in for Aliyun push's CommonCallback (the Aliyun push SDK is not served):
 * the outcome of a push service call.
 */
public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
