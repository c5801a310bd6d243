/*
 * Runs the main control screen for one Bluetooth vehicle. It shows live state from the shared
 * CarRunState, CarConfig and YBConfig statics, and it turns taps and a slide gesture into command
 * events posted on EventBus. Replies come back as EventBus events (reports, command replies, send
 * results, connection and lock state), and each is handled on the main thread to refresh the same
 * views. A command that waits for a reply shows a progress dialog and starts an 8-second timer
 * that closes the dialog if nothing arrives. Reconnecting posts a scan, then a connect request 15
 * seconds later, guarded by a 60-second timeout that a connect result cancels. The screen also
 * makes HTTP requests for the account, web pages and app or hardware updates, and it drives the
 * APK download dialog from load events.
 */
package com.elrofen.app.blecontrol.view.activity.main.device;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.BlueCarBean;
import com.elrofen.app.blecontrol.bean.DebugInfo;
import com.elrofen.app.blecontrol.bean.LockStateInfo;
import com.elrofen.app.blecontrol.bean.PersonalInfo;
import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack;
import com.elrofen.app.blecontrol.bean.UpdateInformation;
import com.elrofen.app.blecontrol.bean.event.BleDevRequestConEvent;
import com.elrofen.app.blecontrol.bean.event.BleDevScanEvent;
import com.elrofen.app.blecontrol.bean.event.BleErrorStaus;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleServiceStatus;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.NotificationControlFinish;
import com.elrofen.app.blecontrol.bean.event.NotificationEvent;
import com.elrofen.app.blecontrol.bean.event.UpdataInformaion;
import com.elrofen.app.blecontrol.bean.event.UpdateSwitchThing;
import com.elrofen.app.blecontrol.bean.event.UserInfoChangeEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.data.BLEConfig;
import com.elrofen.app.blecontrol.data.CarConfig;
import com.elrofen.app.blecontrol.data.CarRunState;
import com.elrofen.app.blecontrol.data.CmdFlag;
import com.elrofen.app.blecontrol.data.YBConfig;
import com.elrofen.app.blecontrol.database.CarManagerControlDB;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.policy.http.UserHttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnApkUpdateBack;
import com.elrofen.app.blecontrol.policy.http.back.OnGetH5UrlBack;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.user.OnFeedbackBack;
import com.elrofen.app.blecontrol.policy.http.back.user.OnUserInfoBack;
import com.elrofen.app.blecontrol.policy.load.LoadManager;
import com.elrofen.app.blecontrol.policy.load.event.OnLoadEvent;
import com.elrofen.app.blecontrol.port.OnHardwareUpdateBack;
import com.elrofen.app.blecontrol.receiver.BluetoothMonitorReceiver;
import com.elrofen.app.blecontrol.util.ScreenUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.app.blecontrol.view.activity.login.LoginForeignActivity;
import com.elrofen.app.blecontrol.view.activity.main.MainActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.config.BatteryCheckActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.config.BatteryMessageActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.config.DeviceInformationActivity;
import com.elrofen.app.blecontrol.view.activity.msg.NewsPushActivity;
import com.elrofen.app.blecontrol.view.activity.user.GuideActivity;
import com.elrofen.app.blecontrol.view.activity.user.UserSetActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.DevicedManagerActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.UserInfoConfigActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.UserInfoConfigForeignActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.custom.CircleImageView;
import com.elrofen.app.blecontrol.view.custom.LockView;
import com.elrofen.app.blecontrol.view.dialog.AppUpdateDialog;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.LoadingDialog;
import com.elrofen.app.blecontrol.view.dialog.UpdataDialog;
import com.elrofen.app.blecontrol.view.dialog.UpdateLoadDialog;
import com.elrofen.app.blecontrol.view.dialog.WarningTipDialog;
import com.elrofen.baseapp.bean.ApkUpdateInfo;
import com.elrofen.baseapp.utils.InstallUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.MySystemUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ToastUtil;
import com.elrofen.baseapp.view.activity.BasePerActivity;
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
 * Registered with EventBus at the end of initView and unregistered in onDestroy, so the subscriber
 * methods below receive events only between those two calls.
 */
public class ControlActivity extends BasePerActivity implements View.OnClickListener {
    private TextView tvCarName;
    private ImageView ivLeft;
    private ImageView ivRight;
    private ImageView iv_control_warning;
    private boolean islongEvent = false;
    private TextView tvElectric;
    private TextView tvSpeed;
    private ImageView ivConnectState;
    private LockView ivLockState;
    private ImageView iv_find_lock_status;
    private ImageView iv_car_brand;
    private TextView tvCurMile;
    private TextView tvRemainMile;
    private TextView tvTotalMile;
    private TextView tvCurMilein;
    private TextView tvRemainMilein;
    private TextView tvTotalMilein;
    private LinearLayout llMode;
    private ImageView ivMode;
    private LinearLayout llSearch;
    private ImageView ic_mileage_tip;
    private LinearLayout llLed;
    private ImageView ivLed;
    private LinearLayout llSet;
    private LinearLayout llDetect;
    private LinearLayout llBattery;
    private GestureDetector gestureDetector;
    private Dialog loadDialog;
    private LoadingDialog loadingViewdialog;
    private ImageView SlideView;
    /**
     * Seconds left before a pending command's dialogs are closed. startTimer sets it to 8 and the
     * timer task lowers it by one each second.
     */
    private int time = 8;
    /**
     * Current countdown timer. startTimer cancels it and timerTask before creating new ones, so
     * only one countdown runs at a time.
     */
    private Timer mTimer;
    private TimerTask timerTask;
    /**
     * Set while a reconnect is in progress so that a key press on the progress dialog also aborts
     * the connection attempt. The dialog's key listener clears it.
     */
    private boolean isConnectDialog = false;
    /**
     * Bound to the main thread because the activity is built there. It carries the connect timeout
     * and the delayed connect request, and onDestroy removes all of its callbacks.
     */
    private Handler mHandler = new Handler();
    private LinearLayout ll_mile;
    private LinearLayout ll_car_config;
    private LinearLayout ll_lock_status;
    /**
     * Vehicle under control. It is read from the launching intent in initData and replaced when a
     * car-switch event arrives. Its address, SN, name and type drive reconnecting, closing the
     * screen, the title and the brand image.
     */
    private BlueCarBean bean;
    //右滑屏
    private DrawerLayout drawerLayout;
    private View leftMenu;
    private CircleImageView civUserPhoto;
    private TextView tvUserName;
    private TextView tvUserState;
    private static final String TAG = "ControlActivity";
    private ImageView ivGuide;
    private ViewGroup rootView;
    private ViewGroup contentContainer;
    private int clicks = 0;  //版本显示引导页点击次数
    private boolean hasMode = true;
    private long timeMove, timeDown;  //手指首次触摸时间
    /**
     * Lock value last applied by receReceReport. It starts at 1, so a first report with lock 0
     * changes the layout and the slider.
     */
    private int lock_status = 1;
    /**
     * Singleton database helper used to store the current car's info under the saved user name.
     */
    private CarManagerControlDB carManagerControlDB;
    private BluetoothMonitorReceiver receiver;
    private LinearLayout llUserName;
    private AppUpdateDialog dialog;
    /**
     * Download shown in the progress dialog. Load events replace it only when their URL matches
     * its URL.
     */
    private FileInfo mFileInfo;
    /**
     * Created lazily on the first update tap and reused for stop, resume and delete requests from
     * the progress dialog.
     */
    private LoadManager loadManager;
    @Override
    protected void findView() {
        tvCarName = (TextView) findViewById(R.id.tv_car_name);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        iv_control_warning = (ImageView) findViewById(R.id.iv_control_warning);
        tvElectric = (TextView) findViewById(R.id.tv_electric);
        tvSpeed = (TextView) findViewById(R.id.tv_speed);
        ivConnectState = (ImageView) findViewById(R.id.iv_connect_state);
        ivLockState = (LockView) findViewById(R.id.slideUnlockView);
        iv_find_lock_status = (ImageView) findViewById(R.id.iv_find_lock_status);
        iv_car_brand = (ImageView) findViewById(R.id.iv_car_brand);
        tvCurMile = (TextView) findViewById(R.id.tv_cur_mile);
        tvRemainMile = (TextView) findViewById(R.id.tv_remain_mile);
        tvTotalMile = (TextView) findViewById(R.id.tv_total_mile);
        tvCurMilein = (TextView) findViewById(R.id.tv_cur_mile_in);
        tvRemainMilein = (TextView) findViewById(R.id.tv_remain_mile_in);
        tvTotalMilein = (TextView) findViewById(R.id.tv_total_mile_in);
        llMode = (LinearLayout) findViewById(R.id.ll_mode);
        ivMode = (ImageView) findViewById(R.id.iv_mode);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        ic_mileage_tip = (ImageView) findViewById(R.id.ic_mileage_tip);
        llLed = (LinearLayout) findViewById(R.id.ll_led);
        ivLed = (ImageView) findViewById(R.id.iv_led);
        llSet = (LinearLayout) findViewById(R.id.ll_set);
        llDetect = (LinearLayout) findViewById(R.id.ll_detect);
        llBattery = (LinearLayout) findViewById(R.id.ll_battery);
        leftMenu = findViewById(R.id.menu_frame);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        civUserPhoto = (CircleImageView) findViewById(R.id.civ_user_photo);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserState = (TextView) findViewById(R.id.tv_user_state);
        ll_mile = (LinearLayout) findViewById(R.id.ll_mile);
        ll_car_config = (LinearLayout) findViewById(R.id.ll_car_config);
        ll_lock_status = (LinearLayout) findViewById(R.id.ll_lock_status);
        ll_mile = (LinearLayout) findViewById(R.id.ll_mile);
        ll_car_config = (LinearLayout) findViewById(R.id.ll_car_config);
        ll_lock_status = (LinearLayout) findViewById(R.id.ll_lock_status);
        ivGuide = (ImageView) findViewById(R.id.iv_guide);
        llUserName = (LinearLayout) findViewById(R.id.ll_use_name);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_device_main;
    }

    @Override
    protected void initData() {
        carManagerControlDB = CarManagerControlDB.getInstance(this);
        // Asks the vehicle for its configuration at once. The reply arrives as a CmdRevEvent and
        // starts requestUpdataInformation.
        EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_READ_CONFIG));//请求车辆信息
        // The launching intent must carry this parcelable, since every later use of bean assumes
        // it is present.
        bean = getIntent().getParcelableExtra("carInformation");
        // Only a non-empty password overwrites the shared BLEConfig.PWD; otherwise the value set
        // earlier is kept.
        if (bean.getPassWord()!=null&& !bean.getPassWord().isEmpty()&&!bean.getPassWord().equals(""))
        {
            BLEConfig.PWD = bean.getPassWord();
        }
        // Stores the car under the user name saved in preferences, or under an empty string when
        // none is saved.
        carManagerControlDB.updateCarInfo(bean, (String) SharedPreferencesUtils.getInstance(ControlActivity.this).getValue("userName", ""));
        // With account info present, the name shows the nickname or, if that is empty, the mobile
        // number. Both avatar views load the head URL, or take the default images when there is
        // none.
        if (AccountData.info != null) {
            if (StringUtils.isEmpty(AccountData.info.nickName)) {
                tvUserName.setText(AccountData.info.mobile);
            } else {
                tvUserName.setText(AccountData.info.nickName);
            }
            if (!StringUtils.isEmpty(AccountData.info.head)) {
                Glide.with(this).load(AccountData.info.head).into(ivLeft);
                Glide.with(this).load(AccountData.info.head).into(civUserPhoto);
            } else {
                ivLeft.setImageResource(R.mipmap.head_28);//用户没有上传头像时的默认头像
                civUserPhoto.setImageResource(R.mipmap.head_56);
            }

        } else {
            // With no account info yet, a waiting dialog appears and the fetch starts 2 seconds
            // later. requestUserInfo hides the dialog whether it succeeds or fails.
            showProgressDialog(getString(R.string.get_persion_info));
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestUserInfo();
                }
            }, 2000);
        }

        if (DebugInfo.isNotification) {
            ivRight.setImageResource(R.mipmap.news_have);
        } else {
            ivRight.setImageResource(R.mipmap.news_nothing);
        }
        tvCarName.setText(bean.getName());
        // Only the exact type S200T gets the 200 brand image; any other type gets the 500 image.
        if (bean.getType().equals("S200T")) {
            iv_car_brand.setImageResource(R.mipmap.car_brand_200);
        } else {
            iv_car_brand.setImageResource(R.mipmap.car_brand_500);
        }
        // The connection icon doubles as a reconnect button, so it is visible only while
        // disconnected.
        if (CarRunState.isConnect) {
            ivConnectState.setVisibility(View.GONE);
        } else {
            ivConnectState.setVisibility(View.VISIBLE);
        }

        // Lock value 0 gives the slider the lock background and the unlock block; any other value
        // gives the reverse pair. reset returns the block to its start position.
        if (CarRunState.lock == 0) {
            //解锁状态
            ivLockState.setSlideUnlockBackground(R.mipmap.silde_lock_background);
            ivLockState.setSlideUnlockBlock(R.mipmap.unlock_image);
            ivLockState.reset();
        } else {
            ivLockState.setSlideUnlockBackground(R.mipmap.silde_unlock_background);
            ivLockState.setSlideUnlockBlock(R.mipmap.lock_image);
            ivLockState.reset();
        }

        // LED value 0 shows the white icon and any other value shows the green one.
        if (CarRunState.lightingCar == 0) {
            ivLed.setBackgroundResource(R.mipmap.led_white);
        } else {
            ivLed.setBackgroundResource(R.mipmap.led_green);
        }
        //模式切换
        if (CarRunState.motorPattern == 0) {
            // Modes 0, 1 and 2 select the e, l and h icons. Any other value leaves the icon as it
            // was.
            ivMode.setBackgroundResource(R.mipmap.iv_gear_adjust_e);
        } else if (CarRunState.motorPattern == 1) {
            ivMode.setBackgroundResource(R.mipmap.iv_gear_adjust_l);
        } else if (CarRunState.motorPattern == 2) {
            ivMode.setBackgroundResource(R.mipmap.iv_gear_adjust_h);
        }

        // Resizes the brand image and swaps the config row and the lock-status row for the current
        // lock value.
        lockViewChange(CarRunState.lock);

        // Display mode 0 labels distances in miles and speed in mph; any other mode labels them in
        // km and km/h. Values are printed as given with one decimal, e.g. 12.345 shows as 12.3,
        // and no unit conversion happens here.
        if (YBConfig.YB_SHOW_MODE == 0) {
            tvCurMile.setText(String.format("%.1f", CarRunState.curMileage));
            tvRemainMile.setText(String.format("%.1f", CarRunState.surplusMileage));
            tvTotalMile.setText(String.format("%.1f", CarRunState.totalMileage));
            tvSpeed.setText(CarRunState.speed + "mph");
            tvCurMilein.setText("mile");
            tvRemainMilein.setText("mile");
            tvTotalMilein.setText("mile");
        } else {
            tvCurMile.setText(String.format("%.1f", CarRunState.curMileage));
            tvRemainMile.setText(String.format("%.1f", CarRunState.surplusMileage));
            tvTotalMile.setText(String.format("%.1f", CarRunState.totalMileage));
            tvSpeed.setText(CarRunState.speed + "km/h");
            tvCurMilein.setText("km");
            tvRemainMilein.setText("km");
            tvTotalMilein.setText("km");
        }
        // Detects a rightward fling anywhere on the screen. dispatchTouchEvent opens the drawer
        // whenever onFling returns true.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                //向右滑动时打开侧边栏
                float disy = e2.getX() - e1.getX();  //x轴方向的差值
                float disx = e2.getY() - e1.getY();  //y轴方向的差值
                // disy holds the horizontal travel and disx the vertical travel. A fling qualifies
                // when it moves right more than it moves up or down: disy 200 with disx -50
                // passes, while disy 50 with disx 120 fails.
                if (disy > 0 && disy > Math.abs(disx)) {
                    return true;
                }
                // Falls back to velocity: a rightward speed larger than the vertical speed also
                // counts, so a short, fast swipe still opens the drawer.
                if (velocityX > 0 && velocityX > Math.abs(velocityY)) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * isOpen receives CarConfig.allLock. The slide listener sets it to 1 when the car is currently
     * unlocked and to 0 otherwise. A touch outside does not close the dialog.
     */
    private void showLoadingLockDialog(int isOpen) {
        loadingViewdialog = new LoadingDialog(this, isOpen);
        loadingViewdialog.setCanceledOnTouchOutside(false);
        loadingViewdialog.show();
    }
    /**
     * Closes and clears the lock dialog and snaps the slider back. It does nothing when no lock
     * dialog is showing, so both a command result and the timer can call it in any order.
     */
    private void HideLoadingLockDialog()
    {
        if (loadingViewdialog != null && loadingViewdialog.isShowing()) {
            loadingViewdialog.dismiss();
            loadingViewdialog = null;
            ivLockState.reset();
        }
    }
    /**
     * Keeps only entries whose newVersion is not "-1" and lists them in an update dialog that a
     * touch outside cannot close. If none remain, only a latest-version toast is shown.
     */
    private void showPermissionDialog(UpdateInformation.DataBeanX list) {
        List<UpdateInformation.DataBeanX.DataBean> data = new ArrayList<>();
        for (int i = 0; i < list.getData().size(); i++) {
            if (!list.getData().get(i).getNewVersion().equals("-1")) {
                data.add(list.getData().get(i));
            }
        }
        if (data.size() == 0) {
            ToastUtil.showShort(this, getString(R.string.latest_version));
            return;
        }
        UpdataDialog dialog = new UpdataDialog(this, new ArrayList<>(data));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void initView() {
        // Every tap here goes to onClick, which picks a branch by view id.
        ivRight.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
        ivConnectState.setOnClickListener(this);
        llMode.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        llLed.setOnClickListener(this);
        llSet.setOnClickListener(this);
        llDetect.setOnClickListener(this);
        llBattery.setOnClickListener(this);
        tvCarName.setOnClickListener(this);
        iv_find_lock_status.setOnClickListener(this);
        llUserName.setOnClickListener(this);
        civUserPhoto.setOnClickListener(this);
        tvCarName.setTextColor(Color.parseColor("#004BDC"));
        //注册蓝牙监听广播
        receiver = new BluetoothMonitorReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver gets only adapter on/off changes, and onDestroy unregisters it.
        registerReceiver(receiver, intentFilter);

        initDrawer();
        iv_control_warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "";
                int id = 0;
                // Maps the shared ybCode to a fault title and icon: 11 or 12 pick one kind, 18
                // another, and 05, 06 or 15 a third. Any other code leaves id at 0, and no dialog
                // appears.
                if (CarConfig.ybCode.equals("11") || CarConfig.ybCode.equals("12")) {
                    title = getString(R.string.meter_fault);
                    id = R.mipmap.ic_instrument_error;
                } else if (CarConfig.ybCode.equals("18")) {
                    title = getString(R.string.shifters_fault);
                    id = R.mipmap.ic_center_error;
                } else if (CarConfig.ybCode.equals("05") || CarConfig.ybCode.equals("06") || CarConfig.ybCode.equals("15")) {
                    title = getString(R.string.control_fault);
                    id = R.mipmap.ic_controller_error;
                }
                if (id != 0) {
                    WarningTipDialog dialog = new WarningTipDialog(ControlActivity.this, title, id);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        });
        ic_mileage_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestGetH5Url reads its page key from MyApplication.captcha, so the key must
                // be set before the call. The side-menu handlers do the same with their own keys.
                MyApplication.captcha = "mileageDescription";
                requestGetH5Url();
            }
        });

        ivLockState.setOnUnLockListener(new LockView.OnUnLockListener() {
            @Override
            public void setUnLocked(boolean isUnlocked) {
                // false from the slider starts a lock toggle; true only snaps the slider back.
                if (!isUnlocked) {
                    if (CarRunState.lock == 0) {//解锁
                        CarConfig.allLock = 1;
                    } else {//上锁
                        CarConfig.allLock = 0;
                    }
                    // The dialog appears at once, but the command is posted and the 8-second timer
                    // started 2 seconds later. Without a reply, the dialog therefore stays up for
                    // about 10 seconds.
                    showLoadingLockDialog(CarConfig.allLock);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_CAR_LOCK));
                            startTimer();
                        }
                    }, 2000);
                } else {
                    ivLockState.reset();
                }
            }
        });
        // Starts the app update check. Its reply may also show the guide overlay.
        requestUpdateInfo();
        // The guard stops a second registration, which EventBus refuses with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Saves 1 under isControlStatus every time this screen comes to the front.
        SharedPreferencesUtils.getInstance(this).save("isControlStatus", 1);
        // Refreshes the header on each resume, because screens opened from here can change the
        // account. With no account info, both avatars fall back to the defaults and the name text
        // is left unchanged.
        if (AccountData.info != null) {
            if (StringUtils.isEmpty(AccountData.info.nickName)) {
                tvUserName.setText(AccountData.info.mobile);
            } else {
                tvUserName.setText(AccountData.info.nickName);
            }
            if (!StringUtils.isEmpty(AccountData.info.head)) {
                Glide.with(this).load(AccountData.info.head).into(ivLeft);
                Glide.with(this).load(AccountData.info.head).into(civUserPhoto);
            } else {
                ivLeft.setImageResource(R.mipmap.head_28);//用户没有上传头像时的默认头像
                civUserPhoto.setImageResource(R.mipmap.head_56);
            }

        } else {
            ivLeft.setImageResource(R.mipmap.head_28);//用户没有上传头像时的默认头像
            civUserPhoto.setImageResource(R.mipmap.head_56);
        }
        // The shared unread flag picks the message icon; onNotificationEvent and the message tap
        // change it while the screen is showing.
        if (DebugInfo.isNotification) {
            ivRight.setImageResource(R.mipmap.news_have);
        } else {
            ivRight.setImageResource(R.mipmap.news_nothing);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(NotificationEvent event) {
        // Any notification event marks the icon unread, whatever its content.
        ivRight.setImageResource(R.mipmap.news_have);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_right) {
            Intent intent = new Intent(this, NewsPushActivity.class);
            startActivity(intent);
            // Clears the shared unread flag so that later resumes also show the empty icon.
            DebugInfo.isNotification = false;
            ivRight.setImageResource(R.mipmap.news_nothing);
        } else if (v.getId() == R.id.iv_connect_state) {
            // The dialog is shown first, so onReConnEvent finds it showing and does not create a
            // second one.
            showProgressDialog(getString(R.string.connect));
            onReConnEvent(new BleServiceStatus(1, null));
        } else if (v.getId() == R.id.iv_left) {
            drawerLayout.openDrawer(Gravity.START);
        } else if (v.getId() == R.id.iv_find_lock_status) {
            // Find-car, like the other commands, needs a live connection; otherwise only a toast
            // appears.
            if (CarRunState.isConnect) {
                showProgressDialog(getString(R.string.later));
                EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_FIND_CAR));
                startTimer();
            } else {
                ToastUtils.showToastView(this,getString(R.string.ble_current_disconnect));
            }

        } else if (v.getId() == R.id.ll_mode) {
            if (CarRunState.isConnect) {
                // Each tap moves the mode on by one, e to l to h and back to e: 0 becomes 1 with
                // max speed 20, 1 becomes 2 with 25, and 2 becomes 0 with 15. The shared state
                // changes before the command is sent, and ADD_MODE later drives the icon in
                // onSendResult.
                if (CarRunState.motorPattern == 0) {//e
                    CarConfig.MAX_SPEED = 20;
                    CarRunState.motorPattern = 1;
                    CarConfig.ADD_MODE = 1;
                } else if (CarRunState.motorPattern == 1) {//l
                    CarConfig.MAX_SPEED = 25;
                    CarRunState.motorPattern = 2;
                    CarConfig.ADD_MODE = 2;
                } else if (CarRunState.motorPattern == 2) {//h
                    CarConfig.MAX_SPEED = 15;
                    CarRunState.motorPattern = 0;
                    CarConfig.ADD_MODE =  0;
                }
                showProgressDialog(getString(R.string.later));
                // Command number 7 is the same number onSendResult checks before it updates the
                // mode icon.
                EventBus.getDefault().post(new CmdSendEvent(7));
                startTimer();
            } else {
                ToastUtils.showToastView(this,getString(R.string.ble_current_disconnect));
            }
        } else if (v.getId() == R.id.ll_search) {
            if (CarRunState.isConnect) {
                showProgressDialog(getString(R.string.later));
                EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_FIND_CAR));
                startTimer();
            } else {
                ToastUtils.showToastView(this,getString(R.string.ble_current_disconnect));
            }

        } else if (v.getId() == R.id.ll_led) {
            if (CarRunState.isConnect) {
                // isOpen asks for the opposite of the current LED state: lighting 0 requests on,
                // and anything else requests off.
                if (CarRunState.lightingCar == 0) {
                    CarConfig.isOpen = true;
                } else {
                    CarConfig.isOpen =  false;
                }
                showProgressDialog(getString(R.string.later));
                startTimer();
                EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_LED_CONTROL));
            } else {
                ToastUtils.showToastView(this,getString(R.string.ble_current_disconnect));
            }
        } else if (v.getId() == R.id.ll_set) {
            // The settings screen and both battery screens open only while connected. The settings
            // screen also receives the current bean.
            if (CarRunState.isConnect) {
                Intent intent = new Intent(this, DeviceInformationActivity.class);
                intent.putExtra("bean", bean);
                startActivity(intent);
            } else {
                ToastUtils.showToastView(this,getString(R.string.ble_current_disconnect));
            }
        } else if (v.getId() == R.id.ll_detect) {
            if (CarRunState.isConnect) {
                Intent intent = new Intent(this, BatteryCheckActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showToastView(this,getString(R.string.ble_current_disconnect));
            }
        } else if (v.getId() == R.id.ll_battery) {
            if (CarRunState.isConnect) {
                Intent intent = new Intent(this, BatteryMessageActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showToastView(this,getString(R.string.ble_current_disconnect));
            }
        } else if (v.getId() == R.id.tv_car_name) {
            // Opens the car-switch screen with this car's SN. The return ends the handler before
            // the profile branches.
            Intent intent = new Intent(this, CutCarActivity.class);
            intent.putExtra("SN", bean.getSn());
            startActivity(intent);
            return;
        }else if(v.getId()==R.id.civ_user_photo)
        {
            // isForeign picks which profile screen opens. Tapping the name row below does the
            // same.
            if (DebugInfo.isForeign) {
                Intent intent = new Intent(this, UserInfoConfigForeignActivity.class);
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, UserInfoConfigActivity.class);
                startActivity(intent);
            }
        }else if(v.getId()==R.id.ll_use_name)
        {
            if (DebugInfo.isForeign) {
                Intent intent = new Intent(this, UserInfoConfigForeignActivity.class);
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, UserInfoConfigActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 监听Back键按下事件
     * 注意:
     * 返回值表示:是否能完全处理该事件
     * 在此处返回false,所以会继续传播该事件.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with the drawer open only closes the drawer. Otherwise it posts a code 1
            // BleDevRequestConEvent, opens the main screen and finishes this one.
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
            } else {
                EventBus.getDefault().post(new BleDevRequestConEvent(1, null));
                Intent intent = new Intent(ControlActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // gestureDetector is created in initData, so initData must run before touches arrive. A
        // qualifying rightward fling opens the drawer and is consumed, so child views never see
        // it.
        if (gestureDetector.onTouchEvent(ev)) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private void showLockAction() {
        // Adds the lock-action overlay on top of the whole window through initViewGroup.
        initViewGroup(R.layout.alert_lock_car, Gravity.FILL);
        ImageView imageAction = (ImageView) findViewById(R.id.iv_lock_action);
    }

    /**
     * Adds the same overlay and sets its image by lock value: 0 shows the lock image, and any
     * other value shows the unlock image. The image view is kept in SlideView.
     */
    private void showIsLockAction(int isLocked) {
        initViewGroup(R.layout.alert_lock_car, Gravity.FILL);
        // Activity.findViewById searches the decor view, so it finds the image inside the overlay
        // that was just added.
        ImageView imageAction = (ImageView) findViewById(R.id.iv_lock_action);
        SlideView = imageAction;
        if (isLocked == 0) {
            //解锁状态
            imageAction.setImageResource(R.mipmap.lock_white);
        } else {//如果是锁车状态
            imageAction.setImageResource(R.mipmap.unlock_white);
        }
    }

    /**
     * Window decor view, cached on first use. Overlays are added to and removed from it.
     */
    private ViewGroup decorView = null;
    private void initDrawer() {
        ViewGroup.LayoutParams layoutParams = leftMenu.getLayoutParams();
        // The menu is widened to the full display width, so the open drawer covers the whole
        // screen.
        layoutParams.width = this.getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        leftMenu.setLayoutParams(layoutParams);
        //添加DrawerLayout的监听
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(ControlActivity.this,
                drawerLayout, null, 0, 0);
        // The toggle has no toolbar and zero description ids, so it only tracks drawer state.
        // syncState aligns it with the drawer's current open state.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * This and the following public handlers take a View argument, the form that layout onClick
     * attributes call; initView does not attach them.
     */
    public void deviceManagerClick(View view) {
        Intent intent = new Intent(ControlActivity.this, DevicedManagerActivity.class);
        startActivity(intent);
    }

    public void shareManagerClick(View view) {
    }

    public void feedbackClick(View view) {
        // Each web-page entry sets its own captcha key before requestGetH5Url reads it.
        MyApplication.captcha = "feedbackForm";
        requestGetH5Url();
    }

    public void guideClick(View view) {
        Intent intent = new Intent(ControlActivity.this, GuideActivity.class);
        startActivity(intent);
    }

    public void helpClick(View view) {
        MyApplication.captcha = "serviceHelp";
        requestGetH5Url();
    }

    public void setClick(View view) {
        Intent intent = new Intent(this, UserSetActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a full-screen shade from tools_base_shade, places its content container with the
     * given gravity, adds the shade to the decor view and inflates the layout into the container.
     * Each call adds a new shade, and rootView points only at the newest one.
     */
    private void initViewGroup(int layout, int gravity) {
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        LayoutInflater inflater = LayoutInflater.from(this);

        if (decorView == null) decorView = (ViewGroup) getWindow().getDecorView();

        rootView = (ViewGroup) inflater.inflate(R.layout.tools_base_shade, decorView, false);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        contentContainer.setLayoutParams(fl);

        decorView.addView(rootView);

        // Inflated after the shade is attached, with the container as parent so the layout picks
        // up the container's params.
        LayoutInflater.from(this).inflate(layout, contentContainer);
    }

    /**
     * Resets the connection icon background, then posts the removal of the current rootView to run
     * on a later pass of the main thread.
     */
    private void dismissViewGroup() {
        ivConnectState.setBackgroundResource(R.color.result_text);
        if (decorView != null) {
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    decorView.removeView(rootView);
                }
            });
        }
    }

    /**
     * Handles reports the vehicle sends on its own. Layout and slider change only when the lock
     * value differs from lock_status; mileage, speed, battery, LED and mode are refreshed from
     * CarRunState every time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receReceReport(CmdReportEvent event) {//主动上报
        // lockViewChange runs before lock_status is updated below, so both checks compare against
        // the old value.
        if (lock_status != CarRunState.lock) {
            lockViewChange(CarRunState.lock);
        }
            if (lock_status != CarRunState.lock) {
                if (CarRunState.lock == 0) {
                    //解锁状态
                    lock_status = 0;
                    ivLockState.setSlideUnlockBackground(R.mipmap.silde_lock_background);
                    ivLockState.setSlideUnlockBlock(R.mipmap.unlock_image);
                    ivLockState.reset();
                } else {//如果是锁车状态
                    lock_status = 1;
                    ivLockState.setSlideUnlockBackground(R.mipmap.silde_unlock_background);
                    ivLockState.setSlideUnlockBlock(R.mipmap.lock_image);
                    ivLockState.reset();
                }
            }

        if (YBConfig.YB_SHOW_MODE == 0) {
            tvCurMile.setText(String.format("%.1f", CarRunState.curMileage));
            tvRemainMile.setText(String.format("%.1f", CarRunState.surplusMileage));
            tvTotalMile.setText(String.format("%.1f", CarRunState.totalMileage));
            tvSpeed.setText(CarRunState.speed + "mph");
            tvCurMilein.setText("mile");
            tvRemainMilein.setText("mile");
            tvTotalMilein.setText("mile");
        } else {
            tvCurMile.setText(String.format("%.1f", CarRunState.curMileage));
            tvRemainMile.setText(String.format("%.1f", CarRunState.surplusMileage));
            tvTotalMile.setText(String.format("%.1f", CarRunState.totalMileage));
            tvSpeed.setText(CarRunState.speed + "km/h");
            tvCurMilein.setText("km");
            tvRemainMilein.setText("km");
            tvTotalMilein.setText("km");
        }
        // Shows one tenth of power with a percent sign: power 856 gives 85.6%.
        tvElectric.setText(String.format("%.1f", 0.1 * CarRunState.power) + "%");
            if (CarRunState.lightingCar == 0) {
                ivLed.setBackgroundResource(R.mipmap.led_white);
            } else {
                ivLed.setBackgroundResource(R.mipmap.led_green);
            }
        //模式切换
        if (CarRunState.motorPattern == 0) {
            ivMode.setBackgroundResource(R.mipmap.iv_gear_adjust_e);
        } else if (CarRunState.motorPattern == 1) {
            ivMode.setBackgroundResource(R.mipmap.iv_gear_adjust_l);
        } else if (CarRunState.motorPattern == 2) {
            ivMode.setBackgroundResource(R.mipmap.iv_gear_adjust_h);
        }

    }

    /**
     * Restarts the reply countdown for a pending command. Earlier timers are cancelled, so a new
     * command never leaves two countdowns racing to close the dialogs.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        time = 8;
        // The task holds this final local, so it cancels its own timer even after mTimer points at
        // a newer one.
        final Timer timer = new Timer();
        mTimer = timer;
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (time == 0) {
                    // Timer threads must not touch views, so closing the dialogs is posted to the
                    // main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            HideLoadingLockDialog();
                        }
                    });
                    time = 8;
                    timer.cancel();
                }
                time--;
            }
        };
        // The first run is immediate, then one run per second. time falls from 8 to 0 over runs 0
        // to 7, and the run at about 8 seconds sees 0, closes both dialogs and cancels the timer.
        mTimer.schedule(timerTask, 0, 1000);
    }


    /**
     * Code 2 cancels the connect timeout and, 3 seconds later, hides the progress dialog and the
     * reconnect icon. Code 3 cancels the timeout, hides the dialog and shows the icon. Codes 4 and
     * 5 only show the icon, and any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//连接状态
    public void onConnEvent(BleDevRequestConEvent stateInfo) {
        if (stateInfo.code == 2) {//连接成功
            LogUtils.i(TAG, "连接成功");
          mHandler.removeCallbacks(mConnTimeOutRunnable);
           // A separate handler, so onDestroy's removeCallbacksAndMessages on mHandler does not
           // reach this delayed task.
           Handler handler = new Handler();
           handler.postDelayed(new Runnable() {
               public void run() {
                   if (loadDialog != null && loadDialog.isShowing()) {
                       hideProgressDialog();
                   }
                   if (ivConnectState.getVisibility() == View.VISIBLE) {
                       ivConnectState.setImageResource(R.mipmap.ic_ble_unconnect);
                       ivConnectState.setVisibility(View.GONE);
                   }
               }
           }, 3000);
        }  else if (stateInfo.code == 3) {
            LogUtils.i(TAG, "连接失败");
            mHandler.removeCallbacks(mConnTimeOutRunnable);
            hideProgressDialog();
            if (ivConnectState.getVisibility() == View.GONE) {
                ivConnectState.setImageResource(R.mipmap.ic_ble_unconnect);
                ivConnectState.setVisibility(View.VISIBLE);
            }

        } else if (stateInfo.code == 4) {
            LogUtils.i(TAG+"111", "断开成功");
            if (ivConnectState.getVisibility() == View.GONE) {
                ivConnectState.setImageResource(R.mipmap.ic_ble_unconnect);
                ivConnectState.setVisibility(View.VISIBLE);
            }

        } else if (stateInfo.code == 5) {
            if (ivConnectState.getVisibility() == View.GONE) {
                ivConnectState.setImageResource(R.mipmap.ic_ble_unconnect);
                ivConnectState.setVisibility(View.VISIBLE);
            }
            LogUtils.i(TAG, "断开失败");

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//锁车状态
    public void onConnEvent(LockStateInfo infomation) {
        if (CarRunState.lock == 0) {
            //解锁状态
            ivLockState.setSlideUnlockBackground(R.mipmap.silde_lock_background);
            ivLockState.setSlideUnlockBlock(R.mipmap.unlock_image);
            ivLockState.reset();
        } else {
            ivLockState.setSlideUnlockBackground(R.mipmap.silde_unlock_background);
            ivLockState.setSlideUnlockBlock(R.mipmap.lock_image);
            ivLockState.reset();
        }

        lockViewChange(infomation.vehicleLock);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//发送指令返回结果
    public void onSendResult(CmdResultEvent event) {
        if (event.isSuccess) {
            if (event.cmd == 7) {
                if (CarConfig.ADD_MODE == 0) {
                    ivMode.setBackgroundResource(R.mipmap.iv_gear_adjust_e);
                } else if (CarConfig.ADD_MODE == 1) {
                    ivMode.setBackgroundResource(R.mipmap.iv_gear_adjust_l);
                } else if (CarConfig.ADD_MODE == 2) {
                    ivMode.setBackgroundResource(R.mipmap.iv_gear_adjust_h);
                }
            }
            hideProgressDialog();
            HideLoadingLockDialog();
        } else {
            ToastUtils.showToastView(this,getString(R.string.cmd_send_fail));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//错误状态
    public void onReceiveErrorMessage(BleErrorStaus information) {
        if (!CarConfig.ybCode.equals("0")) {
            if (iv_control_warning.getVisibility() == View.GONE)
                iv_control_warning.setVisibility(View.VISIBLE);
        } else {
            if (iv_control_warning.getVisibility() == View.VISIBLE)
                iv_control_warning.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//更新车名
    public void upDataInforamtion(UpdataInformaion informaion) {
        bean.setName((String) informaion.getInformation());
        tvCarName.setText((String) informaion.getInformation());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)//重连状态
    public void onReConnEvent(BleServiceStatus stateInfo) {
        if (stateInfo.code == 1) {
            // The timeout fires after 60 seconds unless a connect success or failure, or a key
            // press on the dialog, removes it first.
            mHandler.postDelayed(mConnTimeOutRunnable, 60000);
            if (loadDialog == null || !loadDialog.isShowing()) {
                showProgressDialog(getString(R.string.connect));
            }
            isConnectDialog = true;
            // Starts a scan, then asks to connect to the bean's address 15 seconds later. Both
            // delays run on mHandler, so onDestroy cancels them.
            EventBus.getDefault().post(new BleDevScanEvent(1, null));
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    EventBus.getDefault().post(new BleDevRequestConEvent(0, bean.getAddress()));
                }
            }, 15000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//车辆控制返回
    public void onConnEvent(CmdRevEvent infomation) {
        // Only a reply whose cmdNo equals CmdFlag.CMD_NO minus one is handled. Any other reply is
        // ignored, and its progress dialog is left to the timer.
        if (infomation.object.cmdNo==CmdFlag.CMD_NO-1) {
            if ((infomation.object.cmd == CmdFlag.CMD_READ_CONFIG)) {
                // A configuration reply starts the name upload, which then checks for hardware
                // updates.
                requestUpdataInformation();
            }
            if ((infomation.object.cmd == CmdFlag.CMD_CAR_LOCK)) {
                // lock_status is not updated here, so a later report compares against its older
                // value.
                if (lock_status != CarRunState.lock) {
                    lockViewChange(CarRunState.lock);
                }
                if (CarRunState.lock == 0) {
                    //解锁状态
                    ivLockState.setSlideUnlockBackground(R.mipmap.silde_lock_background);
                    ivLockState.setSlideUnlockBlock(R.mipmap.unlock_image);
                    ivLockState.reset();
                } else {
                    ivLockState.setSlideUnlockBackground(R.mipmap.silde_unlock_background);
                    ivLockState.setSlideUnlockBlock(R.mipmap.lock_image);
                    ivLockState.reset();
                }
            }
            hideProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//切换车调整界面
    public void switchCarThing(UpdateSwitchThing childFragment) {
        if (childFragment.getBean().getType().equals("S200T")) {
            iv_car_brand.setImageResource(R.mipmap.car_brand_200);
        } else {
            iv_car_brand.setImageResource(R.mipmap.car_brand_500);
        }
        bean = childFragment.getBean();
        carManagerControlDB.updateCarInfo(bean, (String) SharedPreferencesUtils.getInstance(ControlActivity.this).getValue("userName", ""));
        tvCarName.setText(bean.getName());
        //请求车辆信息
        EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_READ_CONFIG));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ControlFinish(NotificationControlFinish notificationControlFinish)
    {
        // 结束本界面
        if(notificationControlFinish.getImei().equals(bean.getSn())) {
            EventBus.getDefault().post(new BleDevRequestConEvent(1, null));
            Intent intent = new Intent(ControlActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)//用户信息改变
    public void onUserInfoChangeEvent(UserInfoChangeEvent event) {
        // The event's info replaces the shared account info, so later resumes show it too.
        AccountData.info = event.getInfo();
        if (StringUtils.isEmpty(event.getInfo().nickName)) {
            tvUserName.setText(event.getInfo().mobile);
        } else {
            tvUserName.setText(event.getInfo().nickName);
        }
        if (!StringUtils.isEmpty(event.getInfo().head)) {
            Glide.with(this).load(event.getInfo().head).into(civUserPhoto);
            Glide.with(this).load(event.getInfo().head).into(ivLeft);
        } else {
            ivLeft.setImageResource(R.mipmap.head_28);//用户没有上传头像时的默认头像
            civUserPhoto.setImageResource(R.mipmap.head_56);
        }
    }

    /**
     * 延时提示连接超时
     */
    private Runnable mConnTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 60 seconds after a reconnect starts: it hides the dialog, shows a timeout toast
            // and posts a code 1 BleDevRequestConEvent, the same event posted when this screen is
            // left.
            if (loadDialog != null && loadDialog.isShowing()) {
                hideProgressDialog();
            }
            ToastUtils.showToastView(ControlActivity.this,getString(R.string.connect_time_out));
            EventBus.getDefault().post(new BleDevRequestConEvent(1, null));
        }
    };

    /**
     * Value 0 gives the smaller brand image (184 by 194 dp, top margin 13), a 20 dp mileage bottom
     * margin and the config row. Any other value gives the larger image (223 by 222 dp, top margin
     * 30), a 143 dp margin and the lock-status row.
     */
    private void lockViewChange(int infomation) {
        if (infomation == 0) {
            ConstraintLayout.LayoutParams brandParams = (ConstraintLayout.LayoutParams) iv_car_brand.getLayoutParams();
            brandParams.width = ScreenUtils.dip2px(this, 184);
            brandParams.height = ScreenUtils.dip2px(this, 194);
            brandParams.topMargin = ScreenUtils.dip2px(this, 13);
            iv_car_brand.setLayoutParams(brandParams);
            iv_car_brand.postInvalidate();
            ConstraintLayout.LayoutParams mileParams = (ConstraintLayout.LayoutParams) ll_mile.getLayoutParams();
            mileParams.bottomMargin = ScreenUtils.dip2px(this, 20);
            ll_mile.setLayoutParams(mileParams);
            ll_car_config.setVisibility(View.VISIBLE);
            ll_lock_status.setVisibility(View.GONE);
        } else {
            ConstraintLayout.LayoutParams brandParams = (ConstraintLayout.LayoutParams) iv_car_brand.getLayoutParams();
            brandParams.width = ScreenUtils.dip2px(this, 223);
            brandParams.height = ScreenUtils.dip2px(this, 222);
            brandParams.topMargin = ScreenUtils.dip2px(this, 30);
            iv_car_brand.setLayoutParams(brandParams);
            iv_car_brand.postInvalidate();
            ConstraintLayout.LayoutParams mileParams = (ConstraintLayout.LayoutParams) ll_mile.getLayoutParams();
            mileParams.bottomMargin = ScreenUtils.dip2px(this, 143);
            ll_mile.setLayoutParams(mileParams);
            ll_car_config.setVisibility(View.GONE);
            ll_lock_status.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 获取用户信息
     */
    private void requestUserInfo() {
        // Fetches the profile and fills the header with it. It retries on its own after some key
        // refresh codes and logs out on another.
        UserHttpManager.requestGetUserInfo(new OnUserInfoBack() {
            @Override
            public void backSuccess(List<PersonalInfo> data) {
                hideProgressDialog();
                PersonalInfo info = new PersonalInfo();
                // The loop ends with info set to the last element of data.
                for (int i = 0; i < data.size(); i++) {
                    info = data.get(i);
                }
                // Stores the result as the shared account info that onResume and initData read.
                AccountData.info = (UserInfoBack) info;
                if (StringUtils.isEmpty(info.nickName)) {
                    tvUserName.setText(info.mobile);
                } else {
                    tvUserName.setText(info.nickName);
                }
                if (!StringUtils.isEmpty(info.head)) {
                    Glide.with(ControlActivity.this).load(info.head).into(civUserPhoto);
                    Glide.with(ControlActivity.this).load(info.head).into(ivLeft);
                } else {
                    ivLeft.setImageResource(R.mipmap.head_28);//用户没有上传头像时的默认头像
                    civUserPhoto.setImageResource(R.mipmap.head_56);
                }
            }

            @Override
            public void backFail(int code, String info) {
                LogUtils.i("ControlActivity", "获取用户个人信息失败：" + code + "，" + info);
                hideProgressDialog();
                // Codes 100006 and 100009 refresh the key through requestGetRsa and, on success,
                // repeat this request; a failed refresh ends quietly. Code 100010 logs the user
                // out, and any other code only hides the dialog.
                if (code == 100006) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code1, int randomAESKey_length, String randomAESKey) {
                            requestUserInfo();
                        }

                        @Override
                        public void backFail(int code, String info) {

                        }
                    });
                } else if (code == 100009) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code1, int randomAESKey_length, String randomAESKey) {
                            requestUserInfo();
                        }

                        @Override
                        public void backFail(int code, String info) {

                        }
                    });
                } else if (code == 100010) {
                    hideProgressDialog();
                    ToastUtils.showToastView(ControlActivity.this, getString(R.string.login_error));
                    // login_state is saved as logout before the login screen opens and this screen
                    // finishes.
                    SharedPreferencesUtils.getInstance(ControlActivity.this).save("login_state", "logout");
                    if (DebugInfo.isForeign) {
                        startActivity(new Intent(ControlActivity.this, LoginForeignActivity.class));
                    } else {
                        startActivity(new Intent(ControlActivity.this, LoginActivity.class));
                    }
                    finish();
                }
            }
        });
    }

    /**
     * 获取h5相关连接
     */
    private void requestGetH5Url() {
        // Asks for the page URL of the key set in MyApplication.captcha and opens it in the web
        // view screen.
        HttpManager.requestGetH5Url(MyApplication.captcha, new OnGetH5UrlBack() {
            @Override
            public void backSuccess(String url) {
                Intent intent = new Intent(ControlActivity.this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }

            @Override
            public void backFail(int code, String info) {
                // Codes 100006 and 100009 refresh the key and retry with the same captcha. Any
                // other failure shows the server's message as a toast.
                if (code == 100006 || code == 100009) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code, int randomAESKey_length, String randomAESKey) {
                            requestGetH5Url();
                        }

                        @Override
                        public void backFail(int code, String info) {

                        }
                    });
                } else {
                    ToastUtils.showToastView(ControlActivity.this, info);
                }
            }
        });
    }

    private void requestUpdataInformation() {
        // Uploads the current bean name. Only after that succeeds does it ask whether the meter
        // and controller firmware need an update.
        UserHttpManager.requestUpdataInformation(bean.getName(), new OnFeedbackBack() {
            @Override
            public void backSuccess() {
                String type = null;
                // A typeName containing 200 selects the 200 model string; anything else selects
                // the 500 one.
                if (CarConfig.typeName.contains("200")){
                    type = "ES200D-B2C";
                }else {
                    type = "ES500A-B2C";
                }
                Log.i("type", type);
                HttpManager.requestUpdateInfo(YBConfig.softVersion, CarConfig.controlSV, type, new OnHardwareUpdateBack() {
                    @Override
                    public void backSuccess(UpdateInformation data) {
                        // The list is shown only when at least one entry has isForce Y.
                        // showPermissionDialog then drops entries with newVersion -1, so a single
                        // Y entry with -1 ends in only the latest-version toast.
                        if (data.getData().getData().size() != 0) {
                            for (int i = 0; i < data.getData().getData().size(); i++) {
                                if (data.getData().getData().get(i).getIsForce().equals("Y")) {
                                    showPermissionDialog(data.getData());
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void backFailed(int code, String info) {

                    }
                });
            }

            @Override
            public void backFail(int code, String info) {
                // Only 100006 is retried here. Other failures, and failures of the update query
                // itself, are ignored.
                if (code == 100006) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code, int randomLength, String randomAESKey) {
                            requestUpdataInformation();
                        }

                        @Override
                        public void backFail(int code, String info) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Each call replaces loadDialog with a new loading dialog. During a reconnect, a key press on
     * it posts a code 1 BleDevRequestConEvent and cancels the timeout; returning false still lets
     * the dialog handle the key.
     */
    public void showProgressDialog(String message) {
        loadDialog = LoadDialog.createLoadingDialog(this, message);
        loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (isConnectDialog) {
                    EventBus.getDefault().post(new BleDevRequestConEvent(1, null));
                    mHandler.removeCallbacks(mConnTimeOutRunnable);
                    isConnectDialog = false;
                }
                return false;
            }
        });
    }

    public void hideProgressDialog() {
        // Closes whichever dialog loadDialog currently refers to.
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    protected void onDestroy() {
        LogUtils.i("ControlActivity","onDestroy");
        // Removes the pending connect timeout and delayed connect request before the activity goes
        // away.
        mHandler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }
    private void requestUpdateInfo() {
        // Sends the package name and version name. The callback reports an update with details, no
        // update, or a failure code.
        HttpManager.requestUpdateInfo(getPackageName(), MySystemUtils.getAppVersionName(this), new OnApkUpdateBack() {
            @Override
            public void backFailed(int code, String info) {

                // 200007 runs the same guide logic as the plain backSuccess below and logs that
                // there is no update.
                if (code == 200007) {
                    // The stored versionCode defaults to the current version, so a first run
                    // counts as unchanged and shows the guide once while isShowGuide holds. After
                    // an upgrade the stored value differs, and the guide shows once while
                    // isUpdateGuide holds, then the new version is stored.
                    if (((String) SharedPreferencesUtils.getInstance(ControlActivity.this).getValue("versionCode", MyApplication.appVersion)).equals(MyApplication.appVersion)) {
                        if (DebugInfo.isShowGuide) {
                            showGuideView();
                            DebugInfo.isShowGuide = false;
                        }
                    } else {
                        if (DebugInfo.isUpdateGuide) {
                            showGuideView();
                            SharedPreferencesUtils.getInstance(ControlActivity.this).save("versionCode", MyApplication.appVersion);
                            DebugInfo.isUpdateGuide = false;
                        }
                    }
                    LogUtils.i("ControlActivity", "应用没有更新");
                } else if (code == 100006) {
                    // 100006 and 100009 refresh the key and repeat the check. 100010 logs out as
                    // requestUserInfo does, and other codes show the message.
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code, int randomLength, String randomAESKey) {
                            requestUpdateInfo();
                        }

                        @Override
                        public void backFail(int code, String info) {

                        }
                    });
                } else if (code == 100010) {
                    ToastUtils.showToastView(ControlActivity.this, getString(R.string.login_error));
                    SharedPreferencesUtils.getInstance(ControlActivity.this).save("login_state", "logout");
                    if (DebugInfo.isForeign) {
                        startActivity(new Intent(ControlActivity.this, LoginForeignActivity.class));
                    } else {
                        startActivity(new Intent(ControlActivity.this, LoginActivity.class));
                    }
                    finish();
                } else if (code == 100009) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code, int randomAESKey_length, String randomAESKey) {
                            requestUpdateInfo();
                        }

                        @Override
                        public void backFail(int code, String info) {

                        }
                    });
                } else {
                    ToastUtils.showToastView(ControlActivity.this, info);
                }
            }

            @Override
            public void backSuccess() {
                if (((String) SharedPreferencesUtils.getInstance(ControlActivity.this).getValue("versionCode", MyApplication.appVersion)).equals(MyApplication.appVersion)) {
                    if (DebugInfo.isShowGuide) {
                        showGuideView();
                        DebugInfo.isShowGuide = false;
                    }
                } else {
                    if (DebugInfo.isUpdateGuide) {
                        showGuideView();
                        SharedPreferencesUtils.getInstance(ControlActivity.this).save("versionCode", MyApplication.appVersion);
                        DebugInfo.isUpdateGuide = false;
                    }
                }

            }

            @Override
            public void backSuccess(String versionCode, String versionURL, String updateDes, long apkSize, boolean isForceUpdate) {
                ApkUpdateInfo info = new ApkUpdateInfo();
                info.url = versionURL;
                info.apkSize = apkSize;
                info.updateContent = updateDes;
                // versionCode must be a decimal integer string for Integer.parseInt.
                info.versionCode = Integer.parseInt(versionCode);
                showApkUpdateInfo(info, isForceUpdate);
            }
        });
    }

    private void showApkUpdateInfo(ApkUpdateInfo info, boolean isForce) {
        // Returns early while an update dialog is already showing, so repeated checks never stack
        // dialogs. The dialog cannot be dismissed by back or by an outside touch.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new AppUpdateDialog(this, info, isForce);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnClickListener(new AppUpdateDialog.onClickListener() {
            @Override
            public void onUpdateClick() {
                mFileInfo = new FileInfo();
                mFileInfo.url = info.url;
                mFileInfo.size = info.apkSize;
                // The file name is the last URL segment when it ends in .apk, e.g. a URL ending in
                // /app-release.apk gives app-release.apk. Otherwise base.apk is used.
                String[] path = info.url.split("/");
                String url = null;
                if (path.length > 0) {
                    String name = path[path.length - 1];
                    if (!StringUtils.isEmpty(name) && name.endsWith(".apk")) {
                        url = name;
                    }
                }
                if (StringUtils.isEmpty(url)) url = "base.apk";
                // The download goes to a fixed folder under the external storage directory.
                mFileInfo.localPath = Environment.getExternalStorageDirectory() + "/OKScooter/" + url;

                if (loadManager == null) loadManager = LoadManager.getInstance();
                // Starts the download and shows a progress dialog that follows it through load
                // events.
                loadManager.startLoad(mFileInfo);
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
     * 打开应用市场
     *
     * @param appPackageName 安卓APP的包名
     */
    private void openApplicationMarket(String appPackageName) {
        try {
            // Builds a market details link for the given package.
            String str = "market://details?id=" + appPackageName;
            Intent localIntent = new Intent(Intent.ACTION_VIEW);
            localIntent.setData(Uri.parse(str));
            startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastView(this, getString(R.string.store_fialed));
            openLinkBySystem("http://app.mi.com/detail/APP_ID?ref=search");
        }
    }

    /**
     * 使用浏览器打开网址
     *
     * @param url 网址链接
     */
    private void openLinkBySystem(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private UpdateLoadDialog dialogLoadProgress = null;

    private void showLoadProgressDialog() {
        // Only one progress dialog at a time. It cannot be cancelled, so the user leaves through
        // its own buttons.
        if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) return;
        dialogLoadProgress = new UpdateLoadDialog(ControlActivity.this, mFileInfo);
        dialogLoadProgress.setCanceledOnTouchOutside(false);
        dialogLoadProgress.setCancelable(false);
        dialogLoadProgress.setOnLoadProgressListener(new OnLoadProgressListener() {
            @Override
            public void onCancel() {
                // Cancel deletes the download, stop pauses it, resume restarts it through
                // startLoad, and install installs from mFileInfo.localPath.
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
                InstallUtils.normalInstall(ControlActivity.this, mFileInfo.localPath);
            }
        });
        dialogLoadProgress.show();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadChangeEvent(OnLoadEvent event) {
        // Maps load codes to dialog states: 0 and 2 to state 1, 1 and 5 to state 2, 3 to state 3
        // and 6 to state 4. Code 4 closes the dialog, and any other code is ignored.
        if (event == null) return;
        FileInfo info;
        switch (event.code) {
            case 0:
            case 2:
                info = (FileInfo) event.obj;
                // Matching is by URL, so mFileInfo must already hold the download started from the
                // update dialog. Events for other files leave it alone.
                if (info.url.equals(mFileInfo.url)) {
                    mFileInfo = info;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(1, info.getPercent(), info);
                    }
                }
                break;

            case 1:
            case 5:
                info = (FileInfo) event.obj;
                if (info.url.equals(mFileInfo.url)) {
                    mFileInfo = info;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(2, info.getPercent(), info);
                    }
                }
                break;

            case 3:
                info = (FileInfo) event.obj;
                if (info.url.equals(mFileInfo.url)) {
                    mFileInfo = info;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(3, info.getPercent(), info);
                    }
                }
                break;

            case 6:
                info = (FileInfo) event.obj;
                if (info.url.equals(mFileInfo.url)) {
                    mFileInfo = info;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(4, info.getPercent(), info);
                    }

                }
                break;
            case 4:
                // Code 4 closes the dialog without checking which file the event is for.
                if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                    dialogLoadProgress.dismiss();
                }
                break;
        }
    }
    /**
     * 展示引导页
     */
    private void showGuideView() {
        // Shows the first of five guide images and moves on with each tap: taps 1 to 4 show images
        // 1 to 4, and tap 5 hides the guide. isForeign selects the image set, and clicks is an
        // activity field that is not reset here.
        if (DebugInfo.isForeign) {
            ivGuide.setBackgroundResource(R.mipmap.guide_for0);
        } else {
            ivGuide.setBackgroundResource(R.mipmap.guide0);
        }
        ivGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;
                if (DebugInfo.isForeign) {
                    if (clicks == 1) {
                        ivGuide.setBackgroundResource(R.mipmap.guide_for1);
                    } else if (clicks == 2) {
                        ivGuide.setBackgroundResource(R.mipmap.guide_for2);
                    } else if (clicks == 3) {
                        ivGuide.setBackgroundResource(R.mipmap.guide_for3);
                    } else if (clicks == 4) {
                        ivGuide.setBackgroundResource(R.mipmap.guide_for4);
                    } else if (clicks == 5) {
                        ivGuide.setVisibility(View.GONE);
                    }
                } else {
                    if (clicks == 1) {
                        ivGuide.setBackgroundResource(R.mipmap.guide1);
                    } else if (clicks == 2) {
                        ivGuide.setBackgroundResource(R.mipmap.guide2);
                    } else if (clicks == 3) {
                        ivGuide.setBackgroundResource(R.mipmap.guide3);
                    } else if (clicks == 4) {
                        ivGuide.setBackgroundResource(R.mipmap.guide4);
                    } else if (clicks == 5) {
                        ivGuide.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
