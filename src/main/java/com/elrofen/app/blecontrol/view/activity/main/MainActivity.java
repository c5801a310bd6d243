/*
 * Shows the signed-in user's vehicle list and a banner, and runs the Bluetooth connect sequence
 * for a chosen vehicle before handing off to ControlActivity. Most work is event-driven through
 * the default EventBus: the activity posts scan, connection and command requests, and it reacts to
 * scan results, connection status, command replies and download progress. A connect runs in this
 * order: item tap, a five-second scan countdown that collects devices, a binding check over HTTP,
 * a connection request, then a lock command guarded by a reply countdown. The reply then either
 * asks for a Bluetooth password or opens the control screen. Startup checks the login state,
 * fetches user info and the car list, chains permission requests that end in enabling Bluetooth
 * and starting BleService, and checks for an APK update that can be downloaded and installed. HTTP
 * failures with certain codes refresh the RSA key through MyApplication and retry, or log the user
 * out.
 */
package com.elrofen.app.blecontrol.view.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.BlueCarBean;
import com.elrofen.app.blecontrol.bean.CarInformation;
import com.elrofen.app.blecontrol.bean.DebugInfo;
import com.elrofen.app.blecontrol.bean.DeviceIsBanding;
import com.elrofen.app.blecontrol.bean.PersonalInfo;
import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack;
import com.elrofen.app.blecontrol.bean.event.BleDevRequestConEvent;
import com.elrofen.app.blecontrol.bean.event.BleDevScanEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.NotificationControlFinish;
import com.elrofen.app.blecontrol.bean.event.NotificationEvent;
import com.elrofen.app.blecontrol.bean.event.UserInfoChangeEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.data.BLEConfig;
import com.elrofen.app.blecontrol.data.CarConfig;
import com.elrofen.app.blecontrol.data.CmdFlag;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.policy.http.UserHttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnApkUpdateBack;
import com.elrofen.app.blecontrol.policy.http.back.OnGetH5UrlBack;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.OnUserCarInfoBack;
import com.elrofen.app.blecontrol.policy.http.back.user.OnBandingDevice;
import com.elrofen.app.blecontrol.policy.http.back.user.OnUserInfoBack;
import com.elrofen.app.blecontrol.policy.load.LoadManager;
import com.elrofen.app.blecontrol.policy.load.event.OnLoadEvent;
import com.elrofen.app.blecontrol.service.BleService;
import com.elrofen.app.blecontrol.util.ExternalViewUtils;
import com.elrofen.app.blecontrol.util.ServiceUtiles;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.app.blecontrol.view.activity.login.LoginForeignActivity;
import com.elrofen.app.blecontrol.view.activity.main.add.SearchDeviceActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.ControlActivity;
import com.elrofen.app.blecontrol.view.activity.user.GuideActivity;
import com.elrofen.app.blecontrol.view.activity.user.UserSetActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.DevicedManagerActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.UserInfoConfigActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.UserInfoConfigForeignActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.adapter.ShowCarDistanceAdapter;
import com.elrofen.app.blecontrol.view.custom.BannerViewPager;
import com.elrofen.app.blecontrol.view.custom.CircleImageView;
import com.elrofen.app.blecontrol.view.dialog.AppUpdateDialog;
import com.elrofen.app.blecontrol.view.dialog.BlueInputPassDialog;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.UpdateLoadDialog;
import com.elrofen.baseapp.bean.ApkUpdateInfo;
import com.elrofen.baseapp.utils.CheckPermissionUtils;
import com.elrofen.baseapp.utils.InstallUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.MySystemUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ToastUtil;
import com.elrofen.baseapp.view.activity.BasePerActivity;
import com.elrofen.baseapp.view.dialog.DialogBgWhite;
import com.elrofen.baseapp.view.dialog.OnBgWhiteDialogListener;
import com.elrofen.baseapp.view.dialog.OnLoadProgressListener;
import com.elrofen.downloadlib.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends BasePerActivity, whose permission hooks (ensure, refuse and showRequest methods) are
 * overridden below to chain the phone-state, storage and location requests; it is also the click
 * listener for the header and search views.
 */
public class MainActivity extends BasePerActivity implements View.OnClickListener {
    private final static String TAG = "MainActivity";
    /**
     * Static, so the one-second debounce on the bell icon is shared by every instance of this
     * activity; with spaceTime 1000, taps at 0 ms and 600 ms open one page, and a third tap at
     * 1200 ms opens another.
     */
    private static long lastClickTime;
    private static int spaceTime = 1000;
    private ImageView ivLeft, ivRight;
    private RecyclerView rvShow;
    private TextView tvSearchDevice, tvSearchHelp;
    /**
     * Set when the user taps the search-device text; onConnEvent leaves for SearchDeviceActivity
     * on a disconnect result only while this is true.
     */
    private boolean isOnClickSearch = false;
    /**
     * Picks the password prompt text: false asks for the password, true reports a wrong password;
     * showPermissionDialog sets it after each prompt and an item tap clears it when a previous
     * selection other than the literal "sn" exists.
     */
    private boolean isFirst = false;
    private BannerViewPager vpUseCar;
    private View leftMenu;
    private DrawerLayout drawerLayout;
    private CircleImageView civUserPhoto;
    private TextView tvUserName, tvUserState;
    private LinearLayout llUserName;
    private GestureDetector gestureDetector;
    private BluetoothAdapter bleAdapter = null;
    private List<CarInformation.DataBeanX.DataBean> showList;
    private ShowCarDistanceAdapter showAdapter;
    private BlueCarBean bean;
    /**
     * Scan countdown, decremented once a second by the scan task; the scan ends when it drops
     * below zero, and it is reset to 5 at that point.
     */
    private int showPercent=5;
    /**
     * Guards startTimeTaskScan and endTimerScan so only one scan countdown runs and the cancel
     * runs once per start.
     */
    private boolean isTimeStart=false;
    /**
     * timer and task drive the scan countdown, while mTimer and timerTask drive the command-reply
     * countdown built in startTimer.
     */
    private Timer timer;
    private Timer mTimer;
    /**
     * Main-thread handler holding the five-second post-connection delay; onDestroy removes its
     * callbacks, so a pending lock command is dropped once the activity is destroyed.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());
    private TimerTask task;
    private TimerTask timerTask;
    /**
     * Non-null once initService has started BleService, and used there as the only-once guard.
     */
    private Intent intent;
    private ViewGroup decorView =null;
    private ViewGroup rootView;
    private ViewGroup contentContainer;
    /**
     * Serial chosen in the list (the adapter passes it as address); goToConnect matches it against
     * each scanned BlueCarBean's getSn().
     */
    private String selectImei;
    /**
     * Devices collected from BleDevScanEvent code 5 during the current scan; emptied at each scan
     * start.
     */
    private List<BlueCarBean> list;
    private ServiceConnection serviceConnection =null;
    /**
     * Reply countdown in seconds, decremented on the Timer thread and reset on the main thread,
     * hence volatile; it starts at 5 and is set to 20 when a reply arrives while a countdown
     * exists.
     */
    private volatile int time = 5;
    List<String> urlList;
    /**
     * Last loading dialog created by showProgressDialog; hideProgressDialog closes only this
     * reference, so a second show before a hide replaces it.
     */
    private Dialog loadDialog;
    private AppUpdateDialog dialog;
    private LoadManager loadManager;
    /**
     * Download descriptor for the update APK; replaced by the copy carried in each matching
     * OnLoadEvent, so stop, resume, delete and install act on the latest state.
     */
    private FileInfo mFileInfo;
    private UpdateLoadDialog dialogLoadProgress = null;
    /**
     * Caches the views used by the rest of the class in fields.
     */
    @Override
    protected void findView() {
        ivLeft = findViewById(R.id.iv_left);
        ivRight = findViewById(R.id.iv_right);
        rvShow = findViewById(R.id.rv_show);
        tvSearchDevice = findViewById(R.id.tv_search_device);
        tvSearchHelp = findViewById(R.id.tv_search_help);
        vpUseCar = findViewById(R.id.rv_car);
        leftMenu = findViewById(R.id.menu_frame);
        drawerLayout = findViewById(R.id.drawer_layout);
        civUserPhoto = findViewById(R.id.civ_user_photo);
        tvUserName = findViewById(R.id.tv_user_name);
        tvUserState = findViewById(R.id.tv_user_state);
        llUserName = findViewById(R.id.ll_use_name);
    }

    /**
     * Sets up the banner and the car list, then routes by the saved login state: a logout value
     * sends the user to a login screen and finishes, otherwise the header is filled from
     * AccountData.info when cached, or fetched after a two-second delay.
     */
    @Override
    protected void initData() {
        list = new ArrayList<>();
        urlList = new ArrayList<>();
        // Two passes over two image ids give four banner pages that alternate between the two
        // images.
        for (int i =0; i < 2; i++) {
            urlList.add(String.valueOf(R.mipmap.car_brand_500));
            urlList.add(String.valueOf(R.mipmap.car_brand_200));
        }
        // Page margins 44 and 80 and an 8-second auto-flip timer; onResume restarts and onPause
        // stops that timer.
        vpUseCar.initBanner(urlList, true)
                .addPageMargin(44, 80)
                .addStartTimer(8)
                .finishConfig()
                .addBannerListener(new BannerViewPager.OnClickBannerListener() {
                    @Override
                    public void onBannerClick(int index) {
                    }
                });

        // The adapter is built only once; later data changes go through showList and
        // notifyDataSetChanged in requestUserCarList.
        if (showAdapter == null) {
            showList = new ArrayList<>();
            showAdapter = new ShowCarDistanceAdapter(MainActivity.this, showList);
            LinearLayoutManager llm = new LinearLayoutManager(MainActivity.this);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvShow.setLayoutManager(llm);
            rvShow.setAdapter(showAdapter);
            showAdapter.setOnItemListener(new ShowCarDistanceAdapter.onItemClick() {
                @Override
                public void onItemClick(View v, int pos, String address) {
                    // A tap after an earlier real selection resets the password prompt to its
                    // first-time wording.
                    if (selectImei!=null&&!selectImei.equals("sn")) {
                        isFirst=false;
                    }
                    selectImei =address;
                    // The dialog stays up across scan, binding check, connection and command
                    // reply; each failure path along the way hides it.
                    showProgressDialog(getString(R.string.connect));
                    startTimeTaskScan();
                }
            });
        }

        //上一次连接成功的状态保存重置
        SharedPreferencesUtils.getInstance(MainActivity.this).save("isControlStatus", 0);
        // getValue defaults to "logout", so a first run with nothing saved goes to the login
        // screen.
        if (((String) SharedPreferencesUtils.getInstance(MainActivity.this).getValue("login_state", "logout")).equals("logout")) {
            vpUseCar.stopTimer();
            if (DebugInfo.isForeign) {
                startActivity(new Intent(MainActivity.this, LoginForeignActivity.class));
            } else {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
            MainActivity.this.finish();
        } else {
            // Cached account info skips the user-info request and goes straight to the car list.
            if (AccountData.info != null) {
                if (StringUtils.isEmpty(AccountData.info.nickName)) {
                    tvUserName.setText(AccountData.info.mobile);
                } else {
                    tvUserName.setText(AccountData.info.nickName);
                }

                if (!StringUtils.isEmpty(AccountData.info.head)) {
                    Glide.with(MainActivity.this).load(AccountData.info.head).into(civUserPhoto);
                    Glide.with(MainActivity.this).load(AccountData.info.head).into(ivLeft);
                } else {
                    ivLeft.setImageResource(R.mipmap.head_28);
                    civUserPhoto.setImageResource(R.mipmap.head_56);
                }
                requestUserCarList();
            } else {
                // Without cached info the fetch waits two seconds; the bell and both search views
                // are made clickable only in this branch.
                showProgressDialog(getString(R.string.get_persion_info));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestUserInfo();

                        //获取消息首页面小铃铛显示
                        ivRight.setClickable(true);
                        tvSearchDevice.setClickable(true);
                        tvSearchHelp.setClickable(true);
                        if (DebugInfo.isNotification) {
                            ivRight.setImageResource(R.mipmap.news_have);
                        } else {
                            ivRight.setImageResource(R.mipmap.news_nothing);
                        }
                    }
                }, 2000);
            }
        }
    }


    @Override
    protected void initView() {
        // Opens the message page: sets the H5 key to "messageBox", requests its URL and clears the
        // unread flag and the icon at once, before the URL arrives.
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime >= spaceTime) {
                    lastClickTime = currentTime;

                    MyApplication.captcha = "messageBox";
                    requestGetH5Url();
                    DebugInfo.isNotification = false;
                    ivRight.setImageResource(R.mipmap.news_nothing);
                }
            }
        });

        ivLeft.setOnClickListener(this);
        tvSearchDevice.setOnClickListener(this);
        tvSearchHelp.setOnClickListener(this);
        civUserPhoto.setOnClickListener(this);
        llUserName.setOnClickListener(this);

        //动态权限申请
        if (!hasReadPhoneStatePermission()) {
            // Permissions are asked in sequence, phone state first and then storage, and each
            // grant callback moves on to the next; location is checked here as well and leads to
            // openBleFuc once granted.
            requestReadPhoneStatePermission();
            //申请程序所需权限
        } else if (!hasWriteOrReadPermission()) {
            requestSysWORPermission();
        }

        if (hasLocationPermission()) {
            openBleFuc();
        } else {
            requestLocationPermission();
        }

        initDrawer();

        // The update check runs on every initView call.
        requestUpdateInfo();

        // Registration is guarded so a second call does not throw; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume");
        // Restarts the banner's 8-second timer that onPause stops.
        vpUseCar.addStartTimer(8);
    }

    /**
     * 消息首页面铃铛刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent event) {
        ivRight.setImageResource(R.mipmap.news_have);
    }

    /**
     * 更改个人信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
        // Replaces the cached account first so later screens read the edited profile, then
        // refreshes the name and both avatars with the same nickname-or-mobile rule as initData.
        AccountData.info = event.getInfo();

        if (StringUtils.isEmpty(event.getInfo().nickName)) {
            tvUserName.setText(event.getInfo().mobile);
        } else {
            tvUserName.setText(event.getInfo().nickName);
        }

        if (!StringUtils.isEmpty(event.getInfo().head)) {
            Glide.with(MainActivity.this).load(event.getInfo().head).into(civUserPhoto);
            Glide.with(MainActivity.this).load(event.getInfo().head).into(ivLeft);
        } else {
            ivLeft.setImageResource(R.mipmap.head_28);
            civUserPhoto.setImageResource(R.mipmap.head_56);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ControlFinish(NotificationControlFinish event) {
        // Reloads the car list each time a NotificationControlFinish event arrives.
        requestUserCarList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops banner auto-flipping while the activity is not in the foreground.
        vpUseCar.stopTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.tv_search_device:
                // Search first asks for a disconnect with code 1; the resulting code 4 in
                // onConnEvent then opens SearchDeviceActivity because this flag is set.
                isOnClickSearch = true;
                showProgressDialog(getString(R.string.later));
                EventBus.getDefault().post(new BleDevRequestConEvent(1,null));
                break;
            case R.id.tv_search_help:
                // Stays disabled until requestGetH5Url reports success or failure, so repeated
                // taps do not send more requests.
                tvSearchHelp.setClickable(false);
                MyApplication.captcha = "blueToothHelp";
                requestGetH5Url();
                break;
            case R.id.civ_user_photo:
                //个人中心
                if (DebugInfo.isForeign) {
                    startActivity(new Intent(MainActivity.this, UserInfoConfigForeignActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this, UserInfoConfigActivity.class));
                }
                break;
            case R.id.ll_use_name:
                //个人中心
                if (DebugInfo.isForeign) {
                    startActivity(new Intent(MainActivity.this, UserInfoConfigForeignActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this, UserInfoConfigActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 is treated as the Bluetooth-enable result: OK continues to openBleSuccess, and
        // any other result shows the failure toast.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.i(TAG, "蓝牙再次请求成功");
                openBleSuccess();
            } else {
                LogUtils.i(TAG, "蓝牙再次请求失败");
                openBleFailed();
            }
        }
    }

    /**
     * 请求获取用户信息
     */
    private void requestUserInfo() {
        // Fetches the profile and, on success, caches it in AccountData.info, fills the header and
        // loads the car list.
        UserHttpManager.requestGetUserInfo(new OnUserInfoBack() {
            @Override
            public void backSuccess(List<PersonalInfo> info) {
                PersonalInfo personalInfo = new PersonalInfo();
                // The loop keeps only the last element of the returned list.
                for (int i = 0; i < info.size(); i++) {
                    personalInfo = info.get(i);
                }
                AccountData.info = (UserInfoBack) personalInfo;
                if (StringUtils.isEmpty(personalInfo.nickName)) {
                    tvUserName.setText(personalInfo.mobile);
                } else {
                    tvUserName.setText(personalInfo.nickName);
                }

                if (!StringUtils.isEmpty(personalInfo.head)) {
                    Glide.with(MainActivity.this).load(personalInfo.head).into(civUserPhoto);
                    Glide.with(MainActivity.this).load(personalInfo.head).into(ivLeft);
                } else {
                    ivLeft.setImageResource(R.mipmap.head_28);
                    civUserPhoto.setImageResource(R.mipmap.head_56);
                }
                requestUserCarList();
            }

            @Override
            public void backFail(int code, String msg) {
                LogUtils.i(TAG, "获取用户个人信息失败：" + code + "，" + msg);
                hideProgressDialog();
                // 100006 and 100009 re-request the RSA key through MyApplication and call this
                // method again on success; an RSA failure ends silently with the dialog already
                // hidden. 100010 logs out to the matching login screen, and other codes are only
                // logged.
                if (code == 100006) {
                    //重新申请rsa公钥
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int e, int result, String pubKey) {
                            requestUserInfo();
                        }

                        @Override
                        public void backFail(int code, String msg) {
                        }
                    });

                } else if (code == 100009) {
                    //重新申请rsa公钥
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int e, int result, String pubKey) {
                            requestUserInfo();
                        }

                        @Override
                        public void backFail(int code, String msg) {
                        }
                    });
                } else if (code == 100010) {
                    ToastUtils.showToastView(MainActivity.this, getString(R.string.login_error));
                    //登出
                    SharedPreferencesUtils.getInstance(MainActivity.this).save("login_state","logout");
                    if (DebugInfo.isForeign) {
                        startActivity(new Intent(MainActivity.this, LoginForeignActivity.class));
                    } else {
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }
                    MainActivity.this.finish();
                }
            }
        });
    }

    /**
     * 请求获取用户车辆列表
     */
    private void requestUserCarList() {
        // On success the list contents are replaced in place, because the adapter holds showList
        // itself; an empty result just clears the list.
        UserHttpManager.requestGetUserCarInfo(new OnUserCarInfoBack() {
            @Override
            public void backSuccess(List<CarInformation.DataBeanX.DataBean> info) {
                hideProgressDialog();
                if (info.size() != 0) {
                    showList.clear();
                    showList.addAll(info);
                } else {
                    showList.clear();
                }
                showAdapter.notifyDataSetChanged();
            }

            @Override
            public void backFail(int code, String msg) {
                hideProgressDialog();
                ToastUtils.showToastView(MainActivity.this, getString(R.string.get_list_fail));
            }
        });
    }


    /**
     * 打开蓝牙操作
     */
    private void openBleFuc() {
        // The adapter is fetched once and cached; a null result means the device has no Bluetooth.
        if (bleAdapter == null) {
            bleAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bleAdapter == null) {
            //不支持蓝牙
            ToastUtils.showToastView(MainActivity.this,getString(R.string.bluetooth_available));;
        } else {
            if (!bleAdapter.isEnabled()) {
                //蓝牙未打开，主动去打开
                if (bleAdapter.enable()) {
                    LogUtils.i(TAG, "蓝牙打开成功");
                    openBleSuccess();
                } else {
                    LogUtils.i(TAG, "蓝牙打开失败");
                    openBleFailed();
                    //跳转到蓝牙设置页面
                   ExternalViewUtils.jumpToBleOpenView(MainActivity.this);
                }
            } else {
                //蓝牙已经打开
                LogUtils.i(TAG, "蓝牙已打开");
                openBleSuccess();
            }
        }
    }

    /**
     * 蓝牙打开成功
     */
    private void openBleSuccess() {
        LogUtils.i(TAG, "蓝牙启动成功");


        // Starts BleService only when ServiceUtiles does not find it running under this class
        // name, so repeated Bluetooth successes do not start it twice.
        if (!ServiceUtiles.isServiceRunning("com.elrofen.app.blecontrol.service.BleService",
                MainActivity.this)) {
            initService();
        }

    }



    /**
     * 蓝牙打开失败
     */
    private void openBleFailed() {
        ToastUtils.showToastView(MainActivity.this,getString(R.string.bluetooth_failed));;
    }

    /**
     * 连接倒计时
     */
    private void startTimeTaskScan() {
        // Runs a scan of about five seconds. The task fires at once and then every second,
        // counting showPercent down from 5: ticks at 0, 1, 2, 3 and 4 s leave 4, 3, 2, 1 and 0,
        // and the tick at 5 s gives -1 and ends the scan.
        if (isTimeStart) {
            return;
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Decremented on the Timer thread; the check and all UI work are posted to the
                // main thread.
                showPercent--;
                LogUtils.i(TAG, "倒计时进度：" + showPercent);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // On expiry the counter is reset for the next scan, the timer cancelled
                        // and a stop-scan event (code 2) posted before the collected list is
                        // searched for the selected device.
                        if(showPercent < 0){
                            showPercent=5;
                            endTimerScan();
                            EventBus.getDefault().post(new BleDevScanEvent(2, null));

                            if (list.size() != 0) {
                                goToConnect();
                            } else {
                                hideProgressDialog();
                                ToastUtil.showShort(MainActivity.this, getString(R.string.not_find_ble));
                            }
                        }
                    }
                });

            }
        };
        // The flag is set and the list emptied before scheduling, and the start-scan event (code
        // 1) is posted afterwards, so results for this scan land in an empty list.
        isTimeStart = true;
        list.clear();
        timer.schedule(task, 0, 1000);
        EventBus.getDefault().post(new BleDevScanEvent(1, null));

    }

    /**
     * 结束扫描倒计时
     */
    private void endTimerScan() {
        // Returns early when no scan is running, so onDestroy can call it even if no scan was ever
        // started.
        if (!isTimeStart) {
            return;
        }
        isTimeStart = false;
        timer.cancel();
        task.cancel();
    }

    /**
     * 扫描到的设备加入列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(BleDevScanEvent event) {
        // Only code 5 carries a found device; duplicates are kept, and goToConnect takes the first
        // whose serial matches.
        if (event.code == 5) {
            list.add((BlueCarBean) event.obj);
        }
    }

    /**
     * Looks up the selected serial among the scanned devices and remembers the match in bean for
     * the connection request and the ControlActivity extra; a miss hides the dialog and reports
     * that no device was found.
     */
    private void goToConnect(){
        boolean isFind=false;
        String mac=null;
        for(int i=0;i<list.size();i++){
            if(selectImei.equals(list.get(i).getSn())) {
                mac = list.get(i).getAddress();
                isFind = true;
                bean = list.get(i);
                break;
            }
        }
        if (isFind) {
            if (mac != null) {
             requestIsBanding(selectImei);
            }
        }else {
            hideProgressDialog();
            ToastUtil.showShort(MainActivity.this, getString(R.string.not_find_ble));
        }

    }

    public void showProgressDialog(String strMsg) {
        // Each call creates a new dialog and overwrites loadDialog.
        loadDialog = LoadDialog.createLoadingDialog(MainActivity.this, strMsg);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    private void initViewGroup(int layoutResID) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        if (decorView == null) {
            decorView = (ViewGroup) getWindow().getDecorView();
        }
        getWindow().setStatusBarColor(0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        rootView = (ViewGroup) inflater.inflate(R.layout.tools_base_shade, decorView, false);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        contentContainer.setLayoutParams(params);

        decorView.addView(rootView);

        LayoutInflater.from(MainActivity.this).inflate(layoutResID, contentContainer);
    }

    private void dismissViewGroup() {
        decorView.post(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(rootView);
            }
        });
    }

    /**
     * 初始化侧滑菜单
     */
    private void initDrawer() {
        //获取左侧滑menu的布局参数
        ViewGroup.LayoutParams params = leftMenu.getLayoutParams();
        //根据设备屏幕大小，设置左侧滑菜单的宽度
        params.width = this.getWindowManager().getDefaultDisplay().getWidth();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        //设置左侧滑menu的布局参数
        leftMenu.setLayoutParams(params);

        // The toggle is created without a toolbar and with 0 for both description strings;
        // syncState aligns it with the drawer's current state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, 0, 0);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // A fling opens the drawer through dispatchTouchEvent when it moves right more than
        // vertically, by distance or by velocity, and starts outside the list and banner. For
        // example, with rvShow at y 300-500 and vpUseCar at 560-900, a rightward fling starting at
        // y 530 opens it, while one starting at y 400 does not and leaves the list to scroll.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                float deatlX = end.getX() - start.getX();
                float deatlY = end.getY() - start.getY();

                if ((deatlX > 0 && deatlX > Math.abs(deatlY)) || (velocityX > 0 && velocityX > Math.abs(velocityY))) {
                    if (start.getY() > vpUseCar.getBottom()
                            || start.getY() < rvShow.getTop()
                            || (start.getY() > rvShow.getBottom() && start.getY() < vpUseCar.getTop())
                    ) {
                        return true;
                    }
                }
                return false;
            }
        });

    }
    public void shareManagerClick(View view) {

    }

    public void deviceManagerClick(View view) {
        startActivity(new Intent(MainActivity.this, DevicedManagerActivity.class));
    }

    public void feedbackClick(View view) {
        // The feedback and help menu entries reuse the H5 flow, each with its own key.
        MyApplication.captcha = "feedbackForm";
        requestGetH5Url();
    }

    public void guideClick(View view) {
        startActivity(new Intent(MainActivity.this, GuideActivity.class));
    }

    public void helpClick(View view) {
        MyApplication.captcha = "serviceHelp";
        requestGetH5Url();
    }

    public void setClick(View view) {
        startActivity(new Intent(MainActivity.this, UserSetActivity.class));
    }

    @Override
    protected int getResId() {
        return R.layout.activity_add_main;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the drawer if it is open and otherwise finishes, returning false in both
        // cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
            } else {
                finish();
                vpUseCar.stopTimer();
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes through the gesture detector first; a matching fling is consumed and
        // never reaches child views.
        if (gestureDetector.onTouchEvent(ev)) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }



    @Override
    protected void onDestroy() {
        // Tears down everything this activity started: scan and reply timers, the pending
        // post-connection delay, the EventBus subscription, the dialogs and, if LoadManager was
        // ever fetched, the update download through delLoad.
        super.onDestroy();
        endTimerScan();
        vpUseCar.stopTimer();
        delayHandler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        hideProgressDialog();
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        if(dialogLoadProgress != null && dialogLoadProgress.isShowing()){
            dialogLoadProgress.dismiss();
        }
        if(loadManager != null){
            loadManager.delLoad(mFileInfo);
        }
    }

    @Override
    protected void ensureLocationPermission() {
        // Location granted continues to Bluetooth setup.
        openBleFuc();
    }

    @Override
    protected void refuseLocationPermission() {
        ToastUtil.showShort(MainActivity.this, getString(R.string.bluetooth_failed));;
    }

    @Override
    protected void showRequestLocationDialog() {
        // Confirm opens the system permission settings, and cancel closes the activity.
        DialogBgWhite dialog = new DialogBgWhite(this, "Warning",
                "App need to Location Permission，Click \"Confirm\"enter system permission set view。", true);

        dialog.setOnDialogListener(new OnBgWhiteDialogListener() {
            @Override
            public void onConfirm(boolean isChecked) {
                CheckPermissionUtils.requestJumpToPermissionSetView(MainActivity.this);
            }

            @Override
            public void onCancel(boolean isChecked) {
                finish();
            }
        });

        dialog.show();
    }

    @Override
    protected void ensureROWPermission() {
        // Storage granted continues the chain to location, with the same check as initView.
        if (hasLocationPermission()) {
            openBleFuc();
        } else {
            requestLocationPermission();
        }
    }

    @Override
    protected void refuseROWPermission() {
        ToastUtils.showToastView(MainActivity.this, getString(R.string.refuse_row_permission));
        finish();
    }

    @Override
    protected void showRequestROWPermissionDialog() {
        DialogBgWhite dialog = new DialogBgWhite(this, "Warning",
                "App need to Read_Or_Write Permission，Click \"Confirm\"enter system permission set view.", true);

        dialog.setOnDialogListener(new OnBgWhiteDialogListener() {
            @Override
            public void onConfirm(boolean isChecked) {
                CheckPermissionUtils.requestJumpToPermissionSetView(MainActivity.this);
            }

            @Override
            public void onCancel(boolean isChecked) {
                finish();
            }
        });

        dialog.show();
    }

    @Override
    protected void ensureReadPhoneStatePermission() {
        // Phone-state granted continues to the storage request if that permission is still
        // missing.
        if (!hasWriteOrReadPermission()) {
            requestSysWORPermission();
        }
    }

    @Override
    protected void refuseReadPhoneStatePermission() {
        ToastUtils.showToastView(MainActivity.this, getString(R.string.refuse_row_permission));
        finish();
    }

    /**
     * 开启蓝牙通讯服务
     */
    private void initService(){
        // Starts BleService once, guarded by the intent field; on Android 8.0 and later it uses
        // startForegroundService, which requires the service to call startForeground shortly after
        // starting.
        if(intent == null) {
            intent = new Intent(MainActivity.this, BleService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(MainActivity.this, BleService.class));
            } else {
                startService(new Intent(MainActivity.this, BleService.class));
            }
        }
    }

    /**
     * 关闭蓝牙通讯服务
     */
    private void destroyService(){
        if(intent != null) {
            stopService(intent);
            intent = null;
        }
    }

    /**
     * 蓝牙连接状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnEvent(BleDevRequestConEvent event) {
        // Status codes as logged: 2 connected, 3 connect failed, 4 disconnected, 5 disconnect
        // failed. Requests this class posts itself (code 0 connect, code 1 disconnect) arrive here
        // too and match no case.
        switch (event.code) {
            case 2:
                LogUtils.i(TAG, "连接成功");
                // Five seconds after connecting, the task resets allLock to 0, sends the lock
                // command and starts the reply countdown; running it on delayHandler lets
                // onDestroy drop it.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CarConfig.allLock=0;
                        EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_CAR_LOCK));
                        startTimer();
                    }
                },5000);

                break;
            case 3:
                LogUtils.i(TAG, "连接失败");
                break;
            case 4:
                LogUtils.i(TAG, "断开成功");
                // Only a user-started search turns a disconnect into a move to
                // SearchDeviceActivity; other disconnects are just logged.
                if (isOnClickSearch) {
                    isOnClickSearch = false;
                    hideProgressDialog();
                    startActivity(new Intent(MainActivity.this, SearchDeviceActivity.class));
                    tvSearchDevice.setClickable(false);
                    MainActivity.this.finish();
                }
                break;
            case 5:
                LogUtils.i(TAG, "断开失败");
                break;
        }
    }
    /**
     * Reply countdown: it replaces any running countdown and ticks every second. When time reaches
     * 0 it requests a disconnect, shows the connect-failed toast and hides the dialog. Starting
     * from 5, ticks at 0-4 s bring time to 0 and the tick at 5 s fires, about ten seconds after
     * the connection event.
     */
    private void startTimer(){
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        mTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (time == 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            //请求断开连接
                            EventBus.getDefault().post(new BleDevRequestConEvent(1,null));
                            Log.i(TAG,"断开连接");
                            ToastUtil.showShort(MainActivity.this, getString(R.string.connect_failed));
                            hideProgressDialog();
                        }
                    });

                    // Reset and cancel happen right away on the Timer thread, while the disconnect
                    // and UI work run later on the main thread.
                    time = 5;
                    cancel();
                    return;
                }
                time--;
            }
        };
        mTimer.schedule(timerTask, 0, 1000);

    }

    /**
     * Asks the server about the serial before connecting. e == 0 always leads to a connect request
     * (code 0) for the matched device's address, and result 1 first stores the server-supplied
     * password in BLEConfig.PWD. Any other e hides the dialog and shows the already-bound message.
     */
    private void requestIsBanding(final String imei) {
        UserHttpManager.requestDeviceIsBanding(imei, new OnBandingDevice() {
            @Override
            public void backSuccess(DeviceIsBanding info) {
                if (info.getE() == 0) {
                    if (info.getData().getResult() == 1) {
                        //保存蓝牙密码后去连接
                        BLEConfig.PWD=info.getData().getPwd();
                        EventBus.getDefault().post(new BleDevRequestConEvent(0,bean.getAddress()));
                    }else {
                        EventBus.getDefault().post(new BleDevRequestConEvent(0,bean.getAddress()));
                    }
                }else{
                    hideProgressDialog();
                    ToastUtils.showToastView(MainActivity.this, getString(R.string.dev_binded));
                }

            }

            @Override
            public void backFail(int code, String msg) {
                // Only 100006 is retried, after an RSA refresh; every other failure, and an RSA
                // failure, ends the attempt with a toast.
                if (code == 100006) {
                    //重新申请rsa公钥
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int e, int result, String pubKey) {
                            requestIsBanding(imei);
                        }

                        @Override
                        public void backFail(int code, String msg) {
                            hideProgressDialog();
                            ToastUtils.showToastView(MainActivity.this, getString(R.string.http_request_fail));
                        }
                    });

                } else {
                        hideProgressDialog();
                        ToastUtils.showToastView(MainActivity.this, getString(R.string.http_request_fail));
                        }
            }
        });
    }
    /**
     * Prompts for the Bluetooth password: confirm stores it in BLEConfig.PWD, sets allLock to 1
     * and resends the lock command, and cancel requests a disconnect. Setting isFirst afterwards
     * makes the next prompt use the wrong-password text.
     */
    private void showPermissionDialog() {
        String msg;
        if (isFirst){
            msg=getString(R.string.ble_pwd_error);
        }else {
            msg=getString(R.string.et_ble_pwd);
        }
        BlueInputPassDialog permissionDialog = new BlueInputPassDialog(MainActivity.this,msg);
        permissionDialog.setOnClickCancelListener(new BlueInputPassDialog.OnClickCancelListener() {
            @Override
            public void cancel() {
                EventBus.getDefault().post(new BleDevRequestConEvent(1,null));
            }

            @Override
            public void confirm(String pwd) {
                 BLEConfig.PWD=pwd;
                CarConfig.allLock=1;
                EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_CAR_LOCK));
            }
        });
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.show();
        isFirst =true;
    }
    /**
     * 收到命令回复事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnEvent(CmdRevEvent event) {
        // Any reply stops the reply countdown, and when one existed time becomes 20, so the next
        // startTimer counts from 20 instead of 5. cmdNo 0 opens the password prompt; a reply
        // numbered CmdFlag.CMD_NO - 1 with no error message opens ControlActivity with the matched
        // device.
        Log.i("收到的响应",event.object.cmdNo+":"+(CmdFlag.CMD_NO-1));
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null) {
            time=20;
            timerTask.cancel();
        }
        if (event.object.cmdNo==0){
            //弹出输入蓝牙密码框
            hideProgressDialog();
            showPermissionDialog();
          }else if (event.object.cmdNo==CmdFlag.CMD_NO-1){
            //读取响应回来

            if (event.object.errMsg==null||event.object.errMsg.equals("")) {
                if (bean!=null){
                    hideProgressDialog();
                    Intent intent=new Intent(MainActivity.this,ControlActivity.class);
                    intent.putExtra("carInformation",bean);
                    startActivity(intent);
                }
                // finish runs even when bean is null, so any successful final reply closes this
                // screen.
                finish();
            }
                  }

    }

    /**
     * 请求获取H5页面地址
     */
    private void requestGetH5Url() {
        // Requests the page URL for the key last stored in MyApplication.captcha, so callers must
        // set that key first; success opens WebViewActivity with the URL. Both outcomes re-enable
        // the help text that onClick disabled.
        HttpManager.requestGetH5Url(MyApplication.captcha, new OnGetH5UrlBack() {
            @Override
            public void backSuccess(String url) {
                tvSearchHelp.setClickable(true);
                Intent i = new Intent(MainActivity.this, WebViewActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }

            @Override
            public void backFail(int code, String msg) {
                tvSearchHelp.setClickable(true);
                // 100006 refreshes the RSA key and retries only when result is 1, otherwise it
                // logs out; 100009 retries after any successful refresh, 100010 logs out, and
                // other codes show the server message.
                if(code == 100006){
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int e, int result, String pubKey) {
                            if(result == 1){
                                requestGetH5Url();
                            }else {
                                ToastUtils.showToastView(MainActivity.this, getString(R.string.login_error));
                                //登出
                                SharedPreferencesUtils.getInstance(MainActivity.this).save("login_state","logout");
                                if (DebugInfo.isForeign) {
                                    startActivity(new Intent(MainActivity.this, LoginForeignActivity.class));
                                } else {
                                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                }
                                MainActivity.this.finish();
                            }
                        }

                        @Override
                        public void backFail(int code, String msg) {
                        }
                    });
                } else if (code == 100010) {
                    ToastUtils.showToastView(MainActivity.this, getString(R.string.login_error));
                    //登出
                    SharedPreferencesUtils.getInstance(MainActivity.this).save("login_state","logout");
                    if (DebugInfo.isForeign) {
                        startActivity(new Intent(MainActivity.this, LoginForeignActivity.class));
                    } else {
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }
                    MainActivity.this.finish();
                } else if(code == 100009){
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int e, int result, String pubKey) {
                            requestGetH5Url();
                        }

                        @Override
                        public void backFail(int code, String msg) {
                        }
                    });
                }else{
                    ToastUtils.showToastView(MainActivity.this, msg);
                }
            }
        });
    }

    /**
     * 请求获取更新信息
     */
    private void requestUpdateInfo() {
        //请求检测更新接口
        HttpManager.requestUpdateInfo(getPackageName(), MySystemUtils.getAppVersionName(this), new OnApkUpdateBack() {
            @Override
            public void backSuccess(String updateVersion, String packageName,
                                    String updateContent, long apkSize, boolean isForceUpdate) {
                // The download URL is fixed here; only size, notes and version come from the
                // response, and updateVersion must be a decimal integer string or parseInt throws
                // NumberFormatException.
                ApkUpdateInfo info = new ApkUpdateInfo();
                info.url = "https://download.kugou.com/download/kugou_android";
                info.apkSize = apkSize;
                info.updateContent = updateContent;
                info.versionCode = Integer.parseInt(updateVersion);

                showApkUpdateInfo(info, isForceUpdate);
            }

            @Override
            public void backSuccess() {
            }

            @Override
            public void backFailed(int code, String msg) {
                // 100003 is treated as no update and only logged; other codes get RSA-refresh
                // retries (100006, 100009), logout (100010) or the server message.
                if(code == 100003){
                    LogUtils.i(TAG, "应用没有更新");
                } else if(code == 100006){
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int e, int result, String pubKey) {
                            requestUpdateInfo();
                        }

                        @Override
                        public void backFail(int code, String msg) {
                        }
                    });
                } else if (code == 100010) {
                    ToastUtils.showToastView(MainActivity.this, getString(R.string.login_error));
                    //登出
                    SharedPreferencesUtils.getInstance(MainActivity.this).save("login_state","logout");
                    if (DebugInfo.isForeign) {
                        startActivity(new Intent(MainActivity.this, LoginForeignActivity.class));
                    } else {
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }
                    MainActivity.this.finish();
                } else if(code == 100009){
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int e, int result, String pubKey) {
                            requestUpdateInfo();
                        }

                        @Override
                        public void backFail(int code, String msg) {
                        }
                    });
                }else{
                    ToastUtils.showToastView(MainActivity.this, msg);
                }
            }
        });
    }

    /**
     * 显示更新信息
     */
    private void showApkUpdateInfo(final ApkUpdateInfo info, boolean isForceUpdate) {
        // Only one update dialog is shown at a time, and a result arriving while it shows is
        // dropped; back and outside taps cannot cancel it.
        if(dialog != null && dialog.isShowing()){
            return;
        }

        dialog = new AppUpdateDialog(MainActivity.this, info,isForceUpdate);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnClickListener(new AppUpdateDialog.onClickListener() {
            @Override
            public void onUpdateClick() {
                mFileInfo = new FileInfo();
                mFileInfo.url = info.url;
                mFileInfo.size = info.apkSize;
                String fileName = null;
                // The file name is the URL's last path segment when it ends in .apk, otherwise
                // base.apk; for example "a/b/app-2.apk" gives "app-2.apk" and "a/b/latest" gives
                // "base.apk".
                if(info.url.split("/").length > 0){
                    String name = info.url.split("/")[info.url.split("/").length-1];
                    if(!StringUtils.isEmpty(name)){
                        if(name.endsWith(".apk")){
                            fileName =name;
                        }
                    }
                }
                if(StringUtils.isEmpty(fileName)){
                    fileName = "base.apk";
                }
                //获取文件路径
                mFileInfo.localPath = Environment.getExternalStorageDirectory()+ "/OKScooter/" + fileName;

                // LoadManager is a singleton fetched lazily, so onDestroy deletes the download
                // only if an update was started.
                if(loadManager == null){
                    loadManager = LoadManager.getInstance();
                }
                //开始下载
                loadManager.startLoad(mFileInfo);
                //显示进度弹窗
                showLoadProgressDialog();
            }

            @Override
            public void onMoreClick() {
                openApplicationMarket(getPackageName());
            }
        });
        dialog.show();
    }

    /**
     * 根据包名打开应用市场
     */
    private void openApplicationMarket(String appPkg) {
        // If no app handles the market URI, startActivity throws and the fallback opens a web page
        // in the browser instead.
        try {
            String str = "market://details?id=" + appPkg;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(str));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastView(MainActivity.this,"打开应用商店失败");
            //未找到应用市场，则从网页端打开
            String url = "http://app.mi.com/detail/163525?ref=search";
            openLinkBySystem(url);
        }
    }

    /**
     * 调用系统浏览器打开网页
     */
    private void openLinkBySystem(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * 显示下载进度框
     */
    private void showLoadProgressDialog() {
        // Only one progress dialog at a time; its buttons map onto LoadManager: cancel deletes,
        // stop pauses, resume restarts the same FileInfo, and install passes the local path to
        // InstallUtils.
        if(dialogLoadProgress != null && dialogLoadProgress.isShowing()){
            return;
        }

        dialogLoadProgress = new UpdateLoadDialog(MainActivity.this, mFileInfo);
        dialogLoadProgress.setCanceledOnTouchOutside(false);
        dialogLoadProgress.setCancelable(false);
        dialogLoadProgress.setOnLoadProgressListener(new OnLoadProgressListener() {
            @Override
            public void onCancel() {
                loadManager.delLoad(mFileInfo);
            }

            @Override
            public void stopLoad() {
                loadManager.stopLoad(mFileInfo);
            }

            @Override
            public void resumeLoad() {
                loadManager.startLoad(mFileInfo);
            }

            @Override
            public void install() {
                InstallUtils.normalInstall(MainActivity.this, mFileInfo.localPath);
            }
        });
        dialogLoadProgress.show();
    }

    /**
     * 下载进度监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadChangeEvent(OnLoadEvent event){
        // Maps download codes to dialog states: 0 and 2 to state 1, 1 and 5 to state 2, 3 to 3, 6
        // to 4, and 4 closes the dialog. Events for another URL are ignored, and a matching one
        // replaces mFileInfo with the event's copy.
        if(event == null){
            return;
        }

        switch (event.code){
            case 0:
            case 2: {
                FileInfo file = (FileInfo) event.obj;
                if(file.url.equals(mFileInfo.url)){
                    mFileInfo = file;
                    if(dialogLoadProgress != null && dialogLoadProgress.isShowing()){
                        dialogLoadProgress.setLoadState(1, file.getPercent(), file);
                    }
                }
                break;
            }
            case 1:
            case 5: {
                FileInfo file = (FileInfo) event.obj;
                if(file.url.equals(mFileInfo.url)){
                    mFileInfo = file;
                    if(dialogLoadProgress != null && dialogLoadProgress.isShowing()){
                        dialogLoadProgress.setLoadState(2, file.getPercent(), file);
                    }
                }
                break;
            }
            case 3: {
                FileInfo file = (FileInfo) event.obj;
                if(file.url.equals(mFileInfo.url)){
                    mFileInfo = file;
                    if(dialogLoadProgress != null && dialogLoadProgress.isShowing()){
                        dialogLoadProgress.setLoadState(3, file.getPercent(), file);
                    }
                }
                break;
            }
            case 4:
                if(dialogLoadProgress != null && dialogLoadProgress.isShowing()){
                    dialogLoadProgress.dismiss();
                }
                break;
            case 6: {
                FileInfo file = (FileInfo) event.obj;
                if(file.url.equals(mFileInfo.url)){
                    mFileInfo = file;
                    if(dialogLoadProgress != null && dialogLoadProgress.isShowing()){
                        dialogLoadProgress.setLoadState(4, file.getPercent(), file);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
