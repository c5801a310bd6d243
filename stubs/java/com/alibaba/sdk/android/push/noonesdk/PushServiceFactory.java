package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

/**
 * Plain stand-in for Aliyun push's PushServiceFactory (the Aliyun push SDK and its servers can't
 * be had). init() gives this installation a device id, made here once and kept
 * in SharedPreferences; register() succeeds with it; the message service class is only
 * remembered. Nothing is received unless something starts that service with a message.
 */
public class PushServiceFactory {

    private static final PushService SERVICE = new PushService();

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        SERVICE.deviceId = id;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static class PushService implements CloudPushService {
        String deviceId;
        Class<? extends AliyunMessageIntentService> serviceClass;

        @Override
        public void register(Context context, CommonCallback callback) {
            if (deviceId == null) {
                callback.onFailed("NOT_INITIALIZED", "PushServiceFactory.init was not called");
            } else {
                callback.onSuccess(deviceId);
            }
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void setPushIntentService(Class<? extends AliyunMessageIntentService> serviceClass) {
            this.serviceClass = serviceClass;
        }
    }
}
