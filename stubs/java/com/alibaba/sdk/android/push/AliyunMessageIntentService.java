package com.alibaba.sdk.android.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Aliyun push's AliyunMessageIntentService (the Aliyun push SDK is not served):
 * a service that hands each push it is started with to the callback the
 * intent's action names ("message", "notification", "notificationOpened",
 * "notificationClickedWithNoAction", "notificationRemoved" or "notificationReceivedInApp"). The
 * extras carry title, summary (or content), extraMap (a Bundle of strings, or a string for the
 * opened/clicked callbacks), messageId, openType, openActivity and openUrl. Callbacks run on the
 * main thread.
 */
public abstract class AliyunMessageIntentService extends Service {

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                                        int openType, String openActivity, String openUrl);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String title = intent.getStringExtra("title");
            String summary = intent.getStringExtra("summary");
            switch (intent.getAction()) {
                case "message":
                    onMessage(this, new CPushMessage(title, intent.getStringExtra("content")));
                    break;
                case "notification":
                    onNotification(this, title, summary, extraMap(intent));
                    break;
                case "notificationOpened":
                    onNotificationOpened(this, title, summary, intent.getStringExtra("extraMap"));
                    break;
                case "notificationClickedWithNoAction":
                    onNotificationClickedWithNoAction(this, title, summary, intent.getStringExtra("extraMap"));
                    break;
                case "notificationRemoved":
                    onNotificationRemoved(this, intent.getStringExtra("messageId"));
                    break;
                case "notificationReceivedInApp":
                    onNotificationReceivedInApp(this, title, summary, extraMap(intent), intent.getIntExtra("openType", 0),
                            intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
                    break;
                default:
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static Map<String, String> extraMap(Intent intent) {
        Bundle bundle = intent.getBundleExtra("extraMap");
        if (bundle == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.getString(key));
        }
        return map;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
