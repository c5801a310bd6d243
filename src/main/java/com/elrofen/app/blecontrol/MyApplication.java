/*
 * Sets up the app when the process starts. onCreate applies the saved theme, loads token and
 * userId from shared preferences into static fields, and starts the cache, screen sizing, logging,
 * device config and Retrofit layers. It also adds this instance to AppObserable. The remaining SDK
 * setup is in init(), which onCreate calls only if one of three saved agreement flags is true;
 * init() ends by calling AppObserable's remove(). Static helpers use the saved application context
 * to start and stop the location and track services and to pass RSA key requests to HttpManager.
 */
package com.elrofen.app.blecontrol;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatDelegate;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elrofen.app.blecontrol.database.CacheManager;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.observer.AppObserable;
import com.elrofen.app.blecontrol.observer.Observer;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.load.LoadManager;
import com.elrofen.app.blecontrol.service.LocationService;
import com.elrofen.app.blecontrol.service.MyMessageIntentService;
import com.elrofen.app.blecontrol.service.TrackServices;
import com.elrofen.app.blecontrol.util.NotifyUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.MySystemUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;

import me.jessyan.autosize.AutoSizeConfig;

public class MyApplication extends Application implements Observer {
    /**
     * Set in onCreate. getContext and the service start and stop helpers read it, so they need
     * onCreate to have run first.
     */
    private static Context context;
    public static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    /**
     * Loaded in onCreate from the "token" preference, which defaults to an empty string when it is
     * not set.
     */
    public static String token;
    public static String moreUrl = "http://h5.example/#/download";
    public static String moreUrlTest = "http://192.168.2.245:9530/#/download";
    private static final String TAG = "Init";
    public static boolean isThemeChange;
    /**
     * Filled only in init(), so they stay null until an agreement flag has been saved.
     */
    public static String appVersion, imei;
    public static int mCurrentFragment;
    public static String userId;
    public static String captcha = "";
    public static int DEVICE_PAGE = 1;


    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Theme mode 0 follows the system, 1 forces light, and any other value forces night mode.
        if (SystemUtils.getThemeMode(context) == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (SystemUtils.getThemeMode(context) == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        token = (String) SharedPreferencesUtils.getInstance(this).getValue("token", "");
        userId = (String) SharedPreferencesUtils.getInstance(this).getValue("userId", "");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        CacheManager.getInstance(this);
        AutoSizeConfig.getInstance().setCustomFragment(true);
        AutoSizeConfig.getInstance().setBaseOnWidth(false);
        // Registers this Application as an Observer; init() is the Observer callback.
        AppObserable.getInstance().add(this);
        LoadManager.init(this);

        // Log output has no thread info and no method stack lines, and is tagged "bleControl".
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .tag("bleControl")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));

        //初始化公共配置数据
        OkDeviceManagerUtils.getInstance().initDeviceDate();

        RetrofitManager.getInstance().init();

        // If any one of the three saved flags is true, init() runs at once. If all three are
        // false, the SDK setup in init() is not run from onCreate.
        boolean selected = (boolean) SharedPreferencesUtils.getInstance(this).getValue("agree_select", false);
        boolean isDialog = (boolean) SharedPreferencesUtils.getInstance(this).getValue("agree_select_dialog", false);
        boolean isLogin = (boolean) SharedPreferencesUtils.getInstance(this).getValue("agree_select_login", false);
        if (selected || isDialog || isLogin) {
            init();
        }
    }

    @Override
    public void init() {
        initWXShare();
        appVersion = MySystemUtils.getAppVersionName(this);
        imei = MySystemUtils.getIMEI(this);
        // The last argument, false, starts crash reporting with its debug mode off.
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID_PLACEHOLDER", false);
        initCloudChannel(this);
        AppObserable.getInstance().remove();
    }

    public static Context getContext() {
        return context;
    }


    /**
     * 注册微信
     */
    private void initWXShare() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        wxapi.registerApp(APP_ID);
    }

    /**
     * Sets up the notification channel before the push service is initialised and registered. The
     * push intent service is set only in the success callback; on failure, only the error code and
     * message are logged.
     */
    private void initCloudChannel(final Context applicationContext) {
        NotifyUtils.setNotificationChannel(applicationContext);
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.i(TAG, "init cloudchannel success");
                pushService.setPushIntentService(MyMessageIntentService.class);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.i(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * On API 26 and above, creates a high-importance channel with id "1", lights and vibration.
     * Below API 26 it does nothing.
     */
    private void registerNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("1",
                    "notification channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("notification description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Starts LocationService with a plain startService call on the saved application context.
     */
    public static void startLoactionServer() {
        Intent intent = new Intent(context, LocationService.class);
        context.startService(intent);
    }


    public static void closeLoactionServer() {
        Intent intent = new Intent(context, LocationService.class);
        context.stopService(intent);
    }


    /**
     * Starts TrackServices in the same way; closeRecordServer stops it with the same intent.
     */
    public static void startRecordServer() {
        Intent intent = new Intent(context, TrackServices.class);
        context.startService(intent);
    }


    public static void closeRecordServer() {
        Intent intent = new Intent(context, TrackServices.class);
        context.stopService(intent);
    }

    /**
     * The older screens' session with their server: fetches the RSA key that HttpManager encodes
     * each request with (HttpManager.requestGetRsa).
     */
    public static void requestGetRsa() {
        requestGetRsa(null);
    }

    /**
     * back may be null, as the no-argument overload passes; the call is handed to HttpManager
     * unchanged.
     */
    public static void requestGetRsa(OnGetRsaBack back) {
        HttpManager.requestGetRsa(back);
    }

    public static void clearData() {

    }
}
