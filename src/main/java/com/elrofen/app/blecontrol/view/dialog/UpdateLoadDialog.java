/*
 * Shows the download of an app update in a dialog and in a custom ongoing notification, and keeps
 * the two in step. A caller reports progress through setLoadState as tenths of a percent (0–1000)
 * plus the current FileInfo. initView builds the notification and sets mNotificationManager,
 * mBuilder and views, so setLoadState and the close button must not run before it. Each state
 * gives the dialog button and the notification buttons a new meaning: the dialog button calls the
 * OnLoadProgressListener (pause, resume, install), and the notification buttons send broadcasts to
 * UpdateNotiReceiver with a FileInfo extra. The receiver registered in initData is unregistered in
 * dismiss.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.policy.load.LoadManager;
import com.elrofen.app.blecontrol.receiver.UpdateNotiReceiver;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.baseapp.utils.InstallUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.dialog.BaseDialog;
import com.elrofen.baseapp.view.dialog.OnLoadProgressListener;
import com.elrofen.downloadlib.bean.FileInfo;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 版本更新下载、安装
 */
public class UpdateLoadDialog extends BaseDialog implements View.OnClickListener {

    private final static String TAG = "UpdateLoadDialog";

    private ImageView ivClose;

    private TextView tvLoadProgress;
    private ProgressBar pbLoadProgress;
    private TextView tvLoadSize;
    private TextView tvTotalSize;
    private TextView tvCancel;
    private Context context;
    private FileInfo fileInfo;

    /**
     * Download states. Callers pass one of these to setLoadState, and onClick reads the last one
     * applied to choose what the dialog button does.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_LOAD = 1;
    public static final int STATE_FAIL = 2;
    public static final int STATE_STOP = 3;
    public static final int STATE_FINISH = 4;
    /**
     * Last state applied by setLoadState. The per-state switch runs only when a different state
     * arrives.
     */
    private int mState = STATE_INIT;

    private OnLoadProgressListener loadListener;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Every notify call uses this one id, so each call replaces the same notification instead of
     * adding another.
     */
    private int notificationId = 100;
    /**
     * Custom big content view of the notification. setLoadState edits it before each rebuild.
     */
    private RemoteViews views;
    private UpdateNotiReceiver receiver;

    public UpdateLoadDialog(Context context, FileInfo fileInfo) {
        super(context);
        this.context = context;
        this.fileInfo = fileInfo;
    }

    @Override
    protected void findView() {
        ivClose = findViewById(R.id.iv_close);
        tvLoadProgress = findViewById(R.id.tv_load_progress);
        pbLoadProgress = findViewById(R.id.pb_load_progress);
        tvLoadSize = findViewById(R.id.tv_load_size);
        tvTotalSize = findViewById(R.id.tv_total_size);
        tvCancel = findViewById(R.id.tv_cancel);
    }

    @Override
    protected void initData() {
        receiver = new UpdateNotiReceiver();
        IntentFilter filter = new IntentFilter();
        // These actions match the actions set on the PendingIntents built below, so the
        // notification buttons reach the registered receiver.
        filter.addAction("cancel");
        filter.addAction("stop");
        filter.addAction("opera");
        filter.addAction("install");
        // androidx.core 1.6 has no ContextCompat.registerReceiver: the framework call, with the flag from 13 on and
        // the manifest's signature permission before
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    protected void initView() {
        ivClose.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        pbLoadProgress.setProgress(0);
        tvLoadProgress.setText(String.format(Locale.US, "%.1f%%", 0.0f));
        tvTotalSize.setText(String.format(Locale.US, "%s", byteToMB(fileInfo.size)));
        showNotification(fileInfo);
        startTime = System.currentTimeMillis();
        lastSize = fileInfo.finished;

    }

    /**
     * Converts bytes to megabytes with one decimal below 10 MB and none above. For example,
     * 5,242,880 bytes gives "5.0 M" and 15,728,640 bytes gives "15 M". Unlike the other formats
     * here, this one uses the default locale.
     */
    private String byteToMB(long size) {
        float mb = (float) size / (1024 * 1024);
        String format = mb > 10 ? "%.0f M" : "%.1f M";
        return String.format(format, mb);
    }

    /**
     * Time and byte count of the previous speed sample. initView seeds them and showNetSpeed
     * advances them.
     */
    private long startTime;
    private long lastSize;

    /**
     * Returns KB/s for the interval since the previous call, then makes this call the new
     * reference point. For example, 512,000 more bytes in 500 ms gives 512000*1000/500/1024 =
     * 1000. A byte count that went down is clamped to 0, and an elapsed time of 0 becomes 1 ms so
     * the division stays defined.
     */
    private long showNetSpeed(long size) {
        long now = System.currentTimeMillis();
        long time = now - startTime;
        if (time <= 0) {
            time = 1;
        }
        long speed = Math.max(0, size - lastSize) * 1000 / time / 1024;
        startTime = now;
        lastSize = size;
        return speed;
    }

    /**
     * Called on every progress report. The percentage, sizes, speed and bar of both the dialog and
     * the notification are refreshed on each call. For example, progress 537 shows "53.7%" out of
     * a maximum of 1000. Only a change of state rebinds buttons and shows toasts.
     */
    public void setLoadState(int state, int progress, FileInfo info) {
        LogUtils.i(TAG, "更新弹窗:" + progress);
        tvLoadProgress.setText(String.format(Locale.US, "%.1f%%", progress / 10.0f));
        tvLoadSize.setText(String.format(Locale.US, "%s", byteToMB(info.finished)));
        tvTotalSize.setText(String.format(Locale.US, "%s", byteToMB(info.size)));
        pbLoadProgress.setProgress(progress);
        //通知栏进度
        views.setProgressBar(R.id.pb_percent, 1000, progress, false);
        views.setTextViewText(R.id.tv_percent, String.format(Locale.US, "%.1f%%", progress / 10.0f));
        views.setTextViewText(R.id.tv_size, String.format(Locale.US, "%s/%s", byteToMB(info.finished), byteToMB(info.size)));
        views.setTextViewText(R.id.tv_network, String.format(Locale.US, "%sK/s", showNetSpeed(info.finished)));
        views.setTextViewText(R.id.tv_opera, context.getString(R.string.pause));

        // Rebinds the notification's cancel button with the latest FileInfo. Each action has its
        // own request code (0 cancel, 1 stop, 2 opera, 3 install), and FLAG_UPDATE_CURRENT
        // replaces the extras of an existing PendingIntent.
        Intent intent = new Intent(context, UpdateNotiReceiver.class);
        intent.putExtra("file", info);
        intent.setAction("cancel");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.tv_cancel, pendingIntent);

        Notification notification = mBuilder.build();
        // From here on, views points at the content view held by the built notification, so the
        // next edits act on that object before the next build and notify.
        views = notification.bigContentView;
        mNotificationManager.notify(notificationId, mBuilder.build());
        // A repeated state stops here, so the steps below run once per transition.
        if (state == mState) {
            return;
        }
        mState = state;
        switch (mState) {
            case STATE_INIT:
                LogUtils.i(TAG, "准备下载");
                tvCancel.setText(R.string.pause);
                break;
            case STATE_LOAD:
                LogUtils.i(TAG, "下载中");
                tvCancel.setText(R.string.pause);
                // While downloading, the notification's operation button sends "stop" so the user
                // can pause from the shade.
                Intent stop_intent = new Intent(context, UpdateNotiReceiver.class);
                stop_intent.putExtra("file", info);
                stop_intent.setAction("stop");
                PendingIntent stop_pIntent = PendingIntent.getBroadcast(context, 1, stop_intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.tv_opera, stop_pIntent);
                views.setTextViewText(R.id.tv_opera, context.getString(R.string.pause));
                Notification stop_notification = mBuilder.build();
                views = stop_notification.bigContentView;
                mNotificationManager.notify(notificationId, mBuilder.build());
                break;
            case STATE_FAIL:
                LogUtils.i(TAG, "下载失败");
                ToastUtils.showToastView(context, getContext().getString(R.string.install_failed));
                tvCancel.setText(R.string.install_fail);
                break;
            case STATE_STOP:
                LogUtils.i(TAG, "下载暂停");
                tvCancel.setText(R.string.continue_load);
                views.setTextViewText(R.id.tv_opera, context.getString(R.string.continue_load));

                // While paused, the same button shows the continue text and sends "opera" to
                // resume.
                Intent opera_intent = new Intent(context, UpdateNotiReceiver.class);
                opera_intent.putExtra("file", info);
                opera_intent.setAction("opera");
                PendingIntent opera_pIntent = PendingIntent.getBroadcast(context, 2, opera_intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.tv_opera, opera_pIntent);

                Notification opera_notification = mBuilder.build();
                views = opera_notification.bigContentView;
                mNotificationManager.notify(notificationId, mBuilder.build());
                break;
            case STATE_FINISH:
                LogUtils.i(TAG, "下载完成");
                ToastUtils.showToastView(context, getContext().getString(R.string.install_success));
                tvCancel.setText(R.string.install);
                // Installation starts on its own as soon as the download finishes, and the dialog
                // button also changes to an install action.
                loadListener.install();

                Notification install_notification = mBuilder.build();
                views = install_notification.bigContentView;
                // The progress area is hidden and a success text shown. A tap anywhere on the
                // notification (cl_noti) then sends "install".
                views.setViewVisibility(R.id.tv_load_success, View.VISIBLE);
                views.setViewVisibility(R.id.cl_progress, View.GONE);

                Intent install_intent = new Intent(context, UpdateNotiReceiver.class);
                install_intent.putExtra("file", info);
                install_intent.setAction("install");
                PendingIntent install_pIntent = PendingIntent.getBroadcast(context, 3, install_intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.cl_noti, install_pIntent);
                mNotificationManager.notify(notificationId, mBuilder.build());
                break;
        }
    }

    public void setOnLoadProgressListener(OnLoadProgressListener listener) {
        loadListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The notification is removed only when a listener is present. The dialog is dismissed
        // either way.
        if (view.getId() == R.id.iv_close) {
            if (loadListener != null) {
                loadListener.onCancel();
                mNotificationManager.cancel(notificationId);
            }
            dismiss();
        } else if (view.getId() == R.id.tv_cancel) {
            // An empty button label means no action is offered, so the tap is ignored.
            if (StringUtils.isEmpty(tvCancel.getText().toString())) {
                return;
            } else if (loadListener != null) {
                switch (mState) {
                    // Preparing and downloading both pause the download. STATE_INIT falls through
                    // to the STATE_LOAD call.
                    case STATE_INIT:
                        LogUtils.i(TAG, "准备下载");
                        // falls through
                    case STATE_LOAD:
                        LogUtils.i(TAG, "下载中");
                        loadListener.stopLoad();
                        break;
                    case STATE_FAIL:
                        LogUtils.i(TAG, "下载失败");
                        loadListener.resumeLoad();
                        break;
                    case STATE_STOP:
                        LogUtils.i(TAG, "下载暂停");
                        loadListener.resumeLoad();
                        break;
                    case STATE_FINISH:
                        LogUtils.i(TAG, "下载完成");
                        // Stores the app version under "versionCode" before asking the listener to
                        // install.
                        SharedPreferencesUtils.getInstance(context).save("versionCode", MyApplication.appVersion);
                        loadListener.install();
                        break;
                }
            }
        }
    }

    /**
     * Builds the notification's first content. The title is the last URL segment when it ends in
     * ".apk": ".../app-release.apk" gives "app-release.apk", while ".../get?id=3" falls back to
     * "base.apk".
     */
    private void showNotification(FileInfo fileInfo) {
        views = new RemoteViews(context.getPackageName(), R.layout.layout_notification);

        String[] split = fileInfo.url.split("/");
        String fileName = null;
        if (split.length > 0) {
            String end = split[split.length - 1];
            if (!StringUtils.isEmpty(end) && end.endsWith(".apk")) {
                fileName = end;
            }
        }
        if (StringUtils.isEmpty(fileName)) {
            fileName = "base.apk";
        }
        views.setTextViewText(R.id.tv_apk_name, fileName);//设置标题
        views.setTextViewText(R.id.tv_percent, "0%");
        views.setTextViewText(R.id.tv_size, String.format(Locale.US, "%s/%s", byteToMB(0), byteToMB(fileInfo.size)));
        views.setTextViewText(R.id.tv_network, "0" + "/s");
        views.setProgressBar(R.id.pb_percent, 1000, 0, false);

        //通知栏删除
        Intent intent = new Intent(context, UpdateNotiReceiver.class);
        intent.setAction("cancel");
        intent.putExtra("file", fileInfo);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // At first the operation button sends "cancel". setLoadState rebinds it once downloading
        // begins.
        views.setOnClickPendingIntent(R.id.tv_opera, pendingIntent);

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL = "CHANNEL";
        // From API 26 a notification must be posted to a channel, so a channel with id "CHANNEL"
        // is created first.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL, "下载更新", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new NotificationCompat.Builder(context, CHANNEL);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }
        // The notification is ongoing, so the user cannot swipe it away while the download runs.
        mBuilder.setChannelId(CHANNEL)
                .setCustomBigContentView(views)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher_okai)
                .setTicker("OKAI")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis());
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Closes the notification shade by calling the status bar service through reflection. It calls
     * "collapse" up to API 16 and "collapsePanels" after that. Any failure, such as a missing
     * method or denied access, is printed and ignored.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    @Override
    protected int getResId() {
        return R.layout.dialog_update_load;
    }

    private BroadcastReceiver broadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileInfo fileInfo = intent.getParcelableExtra("file");
            collapseStatusBar(context);
            if (intent.getAction().equals("stop")) {
                LogUtils.e(TAG, "stop");
                LoadManager.getInstance().stopLoad(fileInfo);
            } else if (intent.getAction().equals("cancel")) {
                LogUtils.e(TAG, "cancel");
                LoadManager.getInstance().delLoad(fileInfo);
                dismiss();
            } else if (intent.getAction().equals("opera")) {
                LogUtils.e(TAG, "opera");
                LoadManager.getInstance().startLoad(fileInfo);
            } else if (intent.getAction().equals("install")) {
                InstallUtils.normalInstall(context, fileInfo.localPath);
                mNotificationManager.cancel(notificationId);
                context.unregisterReceiver(receiver);
            }
        }
    };

    /**
     * Unregisters the receiver registered in initData once the dialog closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(receiver != null){
            context.unregisterReceiver(receiver);
        }
    }
}
