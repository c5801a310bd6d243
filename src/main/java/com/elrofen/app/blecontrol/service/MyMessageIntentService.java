/*
 * Receives push callbacks from the Aliyun push SDK. Both notifications and messages set
 * DebugInfo.isNotification and post a NotificationEvent on EventBus. A notification whose extras
 * contain an "image" key is shown in a custom RemoteViews layout once Glide has loaded that
 * picture. Other notifications with extras get a plain notification opening
 * KtxFragmentMainActivity, and a notification with no extras shows nothing of its own. The
 * remaining callbacks only log.
 */
package com.elrofen.app.blecontrol.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.DebugInfo;
import com.elrofen.app.blecontrol.bean.event.NotificationEvent;
import com.elrofen.app.blecontrol.util.NotifyUtils;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.baseapp.utils.LogUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyMessageIntentService extends AliyunMessageIntentService {

    private static final String TAG = "MyMessageIntentService";

    /**
     * 推送通知的回调方法
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.i(TAG, "收到一条推送通知 ： " + title + ", summary:" + summary);
        // The flag is set before any display work, so it is set even when extraMap is null.
        DebugInfo.isNotification = true;
        //展示自定义推送
        if (extraMap != null) {
            // Records whether an image entry was seen, so the plain notification is shown only
            // when there is none.
            boolean isHere=false;
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                LogUtils.i(TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
                // The key match is exact and case-sensitive; a key such as "Image" falls through
                // to the plain notification.
                if (entry.getKey().equals("image")){
                    isHere=true;
                     RemoteViews mViews = new RemoteViews(context.getPackageName(), R.layout.push_layout);
                    mViews.setTextViewText(R.id.tv_title, title);
                    mViews.setTextViewText(R.id.tv_content_push, summary);
                    // Glide loads asynchronously, and only onResourceReady shows the notification.
                    // If the load fails, this push shows nothing, because isHere is already true
                    // and the plain fallback is skipped.
                    Glide.with(context).asBitmap().load(entry.getValue()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            mViews.setImageViewBitmap(R.id.iv_content, resource);
                            NotifyUtils.show(context,title, summary, mViews, KtxFragmentMainActivity.class);
                        }
                    });
                    // Leaves the loop at the image entry, so entries after it are not logged.
                    break;
                }

            }
            if (!isHere){
                NotifyUtils.show(context,title, summary,  KtxFragmentMainActivity.class);
            }
        } else {
            // With null extras no notification is built here; only the event below follows.
            LogUtils.i(TAG, "@收到通知 && 自定义消息为空");
        }
        // Posted in every case, after display work has started but before any image has finished
        // loading.
        EventBus.getDefault().post(new NotificationEvent());

    }

    /**
     * 应用处于前台时通知到达回调。
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i(TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + extraMap +
                " : " + openType + " : " + openActivity + " : " + openUrl);
    }


    /**
     * 推送消息的回调方法
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        Log.i(TAG, "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        DebugInfo.isNotification = true;
        // A pushed message has no display step; the flag and this event are its only effects.
        EventBus.getDefault().post(new NotificationEvent());

    }

    /**
     * 从通知栏打开通知的扩展处理
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i(TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    /**
     * 无动作通知点击回调
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.i(TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
    }


    /**
     * 通知删除回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.i(TAG, "onNotificationRemoved ： " + messageId);
    }


}
