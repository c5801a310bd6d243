package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * Stands in for Aliyun push's CloudPushService (the Aliyun push SDK is not served):
 * this phone's registration with the push service.
 */
public interface CloudPushService {

    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void setPushIntentService(Class<? extends AliyunMessageIntentService> serviceClass);
}
