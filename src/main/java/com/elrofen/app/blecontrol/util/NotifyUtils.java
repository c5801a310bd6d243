/*
 * Builds and posts high-priority notifications that open a given activity when tapped, making sure
 * the channel exists on Android 8+ before each post. The short show overloads take the next id
 * from a static counter, so repeated calls stack instead of replacing each other. The full
 * overload lets a caller pass a fixed id to update that notification or cancel it later. The
 * shared static state is the application context saved by setNotificationChannel and the id
 * counter, and both last as long as the process.
 */
package com.elrofen.app.blecontrol.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.elrofen.app.blecontrol.R;

/**
 * Status-bar notifications of the app (push messages, fall alert). setNotificationChannel must run
 * first (MyApplication, CheckDumpReceiver); it also keeps the context that cancelNotify uses.
 */
public class NotifyUtils {

    private static final String CHANNEL_ID = "notify";
    private static final String CHANNEL_NAME = "OKAI";
    /**
     * Application context kept so cancelNotify can work without a caller's context; it is null
     * until setNotificationChannel runs, and cancelNotify does nothing until then.
     */
    private static Context appContext;
    /**
     * Ids of notifications shown without one; each push gets its own, above the fixed ids (1).
     */
    private static int nextId = 100;

    public static void setNotificationChannel(Context context) {
        appContext = context.getApplicationContext();
        createChannel(appContext, CHANNEL_ID);
    }

    public static void show(Context context, String title, String content, Class<?> cls) {
        show(context, title, content, null, nextId++, CHANNEL_ID, cls);
    }

    public static void show(Context context, String title, String content, RemoteViews views, Class<?> cls) {
        show(context, title, content, views, nextId++, CHANNEL_ID, cls);
    }

    /**
     * Shows notification id on channelId; views, when given, is the custom layout. A tap opens cls.
     */
    public static void show(Context context, String title, String content, RemoteViews views, int id, String channelId, Class<?> cls) {
        // Done on every post so a channelId other than the default, or a call before
        // setNotificationChannel, still has a channel; createChannel skips channels that already
        // exist.
        createChannel(context, channelId);
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using id as the request code keeps each notification's PendingIntent separate;
        // FLAG_UPDATE_CURRENT refreshes the existing one for the same id and cls, and Android 12+
        // requires a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher_okai)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis());
        if (views != null) {
            builder.setCustomContentView(views);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }

    public static void cancelNotify(int id) {
        if (appContext == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    private static void createChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // An existing channel is left as it is, because the system keeps a channel's
            // importance once it has been created.
            if (manager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                manager.createNotificationChannel(channel);
            }
        }
    }
}
