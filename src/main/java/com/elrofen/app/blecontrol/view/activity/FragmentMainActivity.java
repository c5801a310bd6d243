/*
 * Hosts the app's main screen: one FrameLayout whose content showFragment swaps between the home,
 * device-control, device-switch and personal pages, with a bottom tab bar that follows the active
 * page. At start it reads the autoConnect extra and asks for storage and location permission. Once
 * location is granted it turns Bluetooth on and starts BleService. It also checks the server for
 * an app update unless BindData.IsSendUpdataInformation is already set. An accepted update
 * downloads through LoadManager, whose OnLoadEvent progress is pushed into UpdateLoadDialog.
 * EventBus events also drive page jumps, language and theme changes and the riding-ban screen.
 */
package com.elrofen.app.blecontrol.view.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.BanClickEvent;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.data.BindData;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.policy.load.LoadManager;
import com.elrofen.app.blecontrol.policy.load.event.OnLoadEvent;
import com.elrofen.app.blecontrol.service.BleService;
import com.elrofen.app.blecontrol.util.ExternalViewUtils;
import com.elrofen.app.blecontrol.util.GpsUtil;
import com.elrofen.app.blecontrol.util.ServiceUtiles;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.login.LogoActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.RidingActivity;
import com.elrofen.app.blecontrol.view.custom.GradientColorTextView;
import com.elrofen.app.blecontrol.view.dialog.AppUpdateDialog;
import com.elrofen.app.blecontrol.view.dialog.UpdateLoadDialog;
import com.elrofen.app.blecontrol.view.fragment.FragmentMain;
import com.elrofen.app.blecontrol.view.fragment.FragmentPerson;
import com.elrofen.app.blecontrol.view.fragment.HelmetControlFragment;
import com.elrofen.app.blecontrol.view.fragment.KnapsackControlFragment;
import com.elrofen.app.blecontrol.view.fragment.VechicleControlFragment;
import com.elrofen.app.blecontrol.view.fragment.VechicleSwitchFragment;
import com.elrofen.baseapp.bean.ApkUpdateInfo;
import com.elrofen.baseapp.event.LangChangeEvent;
import com.elrofen.baseapp.event.ThemeChangeEvent;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.InstallUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.MySystemUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BasePerFragmentActivity;
import com.elrofen.baseapp.view.dialog.OnLoadProgressListener;
import com.elrofen.downloadlib.bean.FileInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentMainActivity extends BasePerFragmentActivity {

    private static final String TAG = "FragmentMainActivity";
    private FrameLayout flContent;
    private LinearLayout llDevice;
    private LinearLayout llPerson;
    private GradientColorTextView tvDevice;
    private TextView tvPerson;
    private ImageView ivDevice, ivPerson, ivGo;
    private FragmentMain fragmentMain;
    public VechicleControlFragment controlFragment;
    private FragmentPerson fragmentPerson;
    private FragmentTransaction ft;
    public VechicleSwitchFragment vechicleSwitchFragment;
    public HelmetControlFragment helemetControlFragment;
    public KnapsackControlFragment knapsackFragment;
    public boolean isMustUpdate = false;
    /**
     * Position last handled by showFragment; it is mirrored into MyApplication.mCurrentFragment
     * after every commit.
     */
    public int mCurrentFragment = 0;
    /**
     * Taken from the launching intent's autoConnect extra. It is handed to the first
     * VechicleControlFragment or KnapsackControlFragment that gets built and then cleared, so any
     * later build gets false.
     */
    private boolean isAutoConnect = false;
    /**
     * Last device page shown (0, 1, 5 or 6) and the target of the device tab. It stays -1 until
     * one of those cases runs, and showFragment(3) and showFragment(4) leave it unchanged.
     */
    public int devicePage = -1;
    private RelativeLayout rlTab;
    private FragmentManager manager;
    /**
     * Set from each PageJump; while true, onKeyDown swallows the back key.
     */
    public boolean isForcedActivate = false;
    public int lastPage = 0;//当前fragment前一个的位置
    private BluetoothAdapter bleAdapter = null;
    /**
     * A non-null value marks that this activity has already started BleService. initService checks
     * it and destroyService clears it.
     */
    private Intent intent;
    private ServiceConnection serviceConnection = null;
    /**
     * Holds the pending update while WRITE_EXTERNAL_STORAGE is requested, so the result with code
     * 1001 can start the download.
     */
    private ApkUpdateInfo updateInfo;
    /**
     * The download being tracked. onLoadChangeEvent only reacts to events whose url equals this
     * one's, and it swaps in the event's newer object.
     */
    private FileInfo mFileInfo;
    private LoadManager loadManager;
    private AppUpdateDialog dialog;
    private UpdateLoadDialog dialogLoadProgress = null;
    /**
     * Guards against launching BanRideActivity twice before a code 1 BanClickEvent closes it.
     */
    private boolean isShowActivity = false;

    @Override
    protected int getResId() {
        return R.layout.activity_fragment_main;
    }

    @Override
    protected void findView() {
        flContent = findViewById(R.id.fl_content);
        llDevice = findViewById(R.id.ll_device);
        llPerson = findViewById(R.id.ll_person);
        tvDevice = findViewById(R.id.tv_device);
        tvPerson = findViewById(R.id.tv_person);
        ivDevice = findViewById(R.id.iv_device);
        ivPerson = findViewById(R.id.iv_person);
        ivGo = findViewById(R.id.iv_go);
        rlTab = findViewById(R.id.rl_tab);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Only stored here; initView reads it to choose between the last device page and the home
        // page.
        isAutoConnect = intent.getBooleanExtra("autoConnect", false);
        if (!hasWriteOrReadPermission()) {
            requestSysWORPermission();
        }
        // The flag is set only after a successful update response, so a failed request is tried
        // again the next time this runs.
        if (!BindData.IsSendUpdataInformation) {
            requestUpdateInfo();
        }
        // Bluetooth is only switched on once location permission is held. Otherwise the request's
        // grant callback, ensureLocationPermission, continues with openBleFuc.
        if (hasLocationPermission()) {
            openBleFuc();
        } else {
            requestLocationPermission();
        }
    }

    @Override
    protected void initView() {
        //注册eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        manager = getSupportFragmentManager();
        llDevice.setOnClickListener(v -> {
            // The page switches only when SystemUtils.hasRepeatedClicks() returns true; other
            // clicks are dropped.
            if (SystemUtils.hasRepeatedClicks()) {
                showFragment(devicePage);
            }
        });
        llPerson.setOnClickListener(v -> {
            if (SystemUtils.hasRepeatedClicks()) {
                showFragment(4);
            }
        });
        ivGo.setOnClickListener(v -> {
            // GPS must be on, and the button only acts on page 1. Other pages fall to default and
            // nothing happens.
            if (!GpsUtil.isOPen(this)) {
                ToastUtils.showToastView(this, getString(R.string.gps_location_hint));
            } else {
                switch (mCurrentFragment) {
                    case 1:
                        //蓝牙连接时可以使用
                        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                            Intent intent1 = new Intent(this, RidingActivity.class);
                            startActivity(intent1);
                        } else {
                            ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // An auto-connect launch reopens the device page saved in MyApplication.DEVICE_PAGE and
        // also refreshes the user profile.
        if (isAutoConnect) {
            showFragment(MyApplication.DEVICE_PAGE);
            requestUserInfo();
        } else {
            //默认展示主页面
            showFragment(0);
        }
    }

    @Override
    protected void jumpLogo() {
        // Closing every tracked activity and using NEW_TASK with CLEAR_TASK leaves LogoActivity as
        // the only screen, so back cannot return to a logged-in page.
        ActivityManagerUtils.getInstance().finishAllActivity();
        Intent intent = new Intent(this, LogoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void requestUserInfo() {
        // The profile for MyApplication.userId is stored in the static AccountData.info. The error
        // branch casts to ApiException, so it depends on the transformer chain delivering errors
        // of that type.
        addRx(RetrofitManager.getRequest().getUserInfo(MyApplication.userId)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(userInfoBack -> {
                    LogUtils.i("获取用户个人信息-网络请求成功：", userInfoBack.toString());
                    AccountData.info = userInfoBack;
                }, throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i(TAG, "获取用户个人信息-网络请求失败：" + apiException.getCode() + ",msg：" + apiException.getDisplayMessage());
                    ResultErrorCode.responseErrorCode(this, throwable);
                }));
    }

    /**
     * true highlights the device tab and false highlights the personal tab. The 8-digit colour
     * strings in the false branch add an alpha byte to the same two gradient colours, and the icon
     * is dimmed to 0.3.
     */
    private void showTab(boolean state) {
        if (state) {//设备
            tvDevice.setColor(Color.parseColor("#39ABEA"), Color.parseColor("#4E4DF8"));
            ivDevice.setBackgroundResource(R.mipmap.icon_iv_device);
            ivDevice.setAlpha(1f);
            ivPerson.setBackgroundResource(R.mipmap.icon_iv_person);
            tvPerson.setTextColor(Color.parseColor("#4D1252BB"));
        } else {//我的
            tvDevice.setColor(Color.parseColor("#8039ABEA"), Color.parseColor("#804E4DF8"));
            ivDevice.setBackgroundResource(R.mipmap.icon_iv_device);
            ivDevice.setAlpha(0.3f);
            ivPerson.setBackgroundResource(R.mipmap.icon_iv_person_selected);
            tvPerson.setTextColor(Color.parseColor("#1252BB"));
        }
    }

    private void visivityTab() {
        rlTab.setVisibility(View.VISIBLE);
    }

    private void hideTab() {
        rlTab.setVisibility(View.GONE);
    }

    /**
     * 便捷方式跳转以及车辆连接跳转页面
     *
     * @param position 页面编号
     */
    public void showFragment(int position) {
        // Records the page being left before any case changes mCurrentFragment.
        lastPage = mCurrentFragment;
        // Each call starts and commits its own transaction. Cases 0, 1, 5 and 6 reuse an existing
        // fragment, while cases 3 and 4 build a new one every time.
        FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
        ft = transaction1;
        switch (position) {
            case 0:
                if (fragmentMain == null) {
                    fragmentMain = new FragmentMain(false);
                }
                ft.replace(R.id.fl_content, fragmentMain);
                devicePage = 0;
                mCurrentFragment = 0;
                visivityTab();
                showTab(true);
                break;
            case 1://连接车辆页面
                if (controlFragment == null) {
                    controlFragment = new VechicleControlFragment(isAutoConnect);
                    isAutoConnect = false;
                }
                ft.replace(R.id.fl_content, controlFragment);
                devicePage = 1;
                mCurrentFragment = 1;
                visivityTab();
                // Saved so that a later auto-connect launch reopens this same device page.
                MyApplication.DEVICE_PAGE = position;
                showTab(true);
                break;
            case 3:
                //从app图标进来app，mCurrentFragment默认为0,使hideFragment 无法执行
                if (devicePage == 1 && mCurrentFragment == 1) {
                    hideFragment(transaction1);
                } else if (devicePage == 5 && mCurrentFragment == 5) {
                    hideFragment(transaction1);
                }

                vechicleSwitchFragment = new VechicleSwitchFragment();
                ft.replace(R.id.fl_content, vechicleSwitchFragment);
                mCurrentFragment = 3;
                hideTab();
                break;
            case 4:
                // The personal page never calls visivityTab, so it relies on the tab bar already
                // being visible from the page before.
                showTab(false);
                fragmentPerson = new FragmentPerson();
                ft.replace(R.id.fl_content, fragmentPerson);
                mCurrentFragment = 4;
                break;
            case 5://连接背包页面
                if (knapsackFragment == null) {
                    knapsackFragment = new KnapsackControlFragment(isAutoConnect);
                    isAutoConnect = false;
                }
                ft.replace(R.id.fl_content, knapsackFragment);
                devicePage = 5;
                mCurrentFragment = 5;
                visivityTab();
                MyApplication.DEVICE_PAGE = position;
                showTab(true);
                break;
            case 6://连接头盔页面
                if (helemetControlFragment == null) {
                    helemetControlFragment = new HelmetControlFragment();
                }
                ft.replace(R.id.fl_content, helemetControlFragment);
                devicePage = 6;
                mCurrentFragment = 6;
                visivityTab();
                MyApplication.DEVICE_PAGE = position;
                showTab(true);
            default:
                break;
        }
        // Allowing state loss lets event-driven calls commit even after onSaveInstanceState
        // instead of throwing IllegalStateException.
        ft.commitAllowingStateLoss();
        MyApplication.mCurrentFragment = mCurrentFragment;
    }

    //隐藏fragment
    private void hideFragment(FragmentTransaction transaction) {
        // A device fragment is hidden only when devicePage and mCurrentFragment agree that it is
        // the one on screen.
        if (mCurrentFragment == 1 && devicePage == 1) {
            transaction.hide(controlFragment);
        }
        if (devicePage == 5 && mCurrentFragment == 5) {
            transaction.hide(knapsackFragment);
        }

    }

    /**
     * POSTING delivers on the poster's thread, and showFragment changes views, so PageJump must be
     * posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void eventSwitchPage(PageJump pageJump) {
        isForcedActivate = pageJump.isForcedActivate;
        LogUtils.w("强制激活功能点", "eventSwitchPage:跳转逻辑:" + isForcedActivate);
        showFragment(pageJump.postion);
    }

    /**
     * Always shows VechicleSwitchFragment, reusing the instance showFragment(3) last built. It
     * needs manager from initView, and its plain commit throws if state has already been saved.
     */
    public void switchFragment(int page) {
        FragmentTransaction beginTransaction = manager.beginTransaction();
        if (vechicleSwitchFragment == null) {
            vechicleSwitchFragment = new VechicleSwitchFragment();
        }
        beginTransaction.replace(R.id.fl_content, vechicleSwitchFragment);
        beginTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from initView so the bus no longer holds this finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void ensureLocationPermission() {
        openBleFuc();
    }

    @Override
    protected void refuseLocationPermission() {
        ToastUtils.showToastView(this, getString(R.string.bluetooth_failed));
    }

    @Override
    protected void showRequestLocationDialog() {
        ToastUtils.showToastView(this, getString(R.string.refuse_location_per));
    }

    @Override
    protected void ensureROWPermission() {
        // After storage access is granted, the flow moves on to the location check and then to
        // Bluetooth, the same as initData.
        if (hasLocationPermission()) {
            openBleFuc();
        } else {
            requestLocationPermission();
        }
    }

    @Override
    protected void showRequestROWPermissionDialog() {
        ToastUtils.showToastView(this, getString(R.string.refuse_row_per));
    }

    @Override
    protected void ensureReadPhoneStatePermission() {
        if (!hasWriteOrReadPermission()) {
            requestSysWORPermission();
        }
    }

    private void openBleFuc() {
        if (bleAdapter == null) {
            // getDefaultAdapter returns null on hardware without Bluetooth, which leads to the
            // unavailable toast and no service.
            bleAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bleAdapter == null) {
            ToastUtils.showToastView(this, getString(R.string.bluetooth_available));
            return;
        }
        if (bleAdapter.isEnabled()) {
            LogUtils.i(TAG, "蓝牙已打开");
            openBleSuccess();
        } else {
            // enable() returning true only means switching on has begun, so openBleSuccess may run
            // while the adapter is still powering up. On false, the user gets a failure toast and
            // is sent to a screen opened by ExternalViewUtils.
            boolean enable = bleAdapter.enable();
            if (enable) {
                LogUtils.i(TAG, "蓝牙打开成功");
                openBleSuccess();
            } else {
                LogUtils.i(TAG, "蓝牙打开失败");
                openBleFailed();
                ExternalViewUtils.jumpToBleOpenView(this);
            }
        }
    }

    private void openBleSuccess() {
        LogUtils.i(TAG, "蓝牙启动成功");
        // The running check matches the service by its fully qualified class name string, so
        // renaming or moving BleService requires updating this literal.
        if (!ServiceUtiles.isServiceRunning("com.elrofen.app.blecontrol.service.BleService", this)) {
            initService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 carries the answer to a repeated Bluetooth request. RESULT_OK continues
        // exactly like an adapter that was already enabled.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                LogUtils.i(TAG, "蓝牙再次请求成功");
                openBleSuccess();
            } else {
                LogUtils.i(TAG, "蓝牙再次请求失败");
                openBleFailed();
            }
        }
    }

    private void openBleFailed() {
        ToastUtils.showToastView(this, getString(R.string.bluetooth_failed));
    }

    private void initService() {
        // Starts the service at most once per activity instance. On Android O and later it must
        // start in the foreground, so the service has to call startForeground soon after.
        if (intent == null) {
            intent = new Intent(this, BleService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, BleService.class));
            } else {
                startService(new Intent(this, BleService.class));
            }
        }
    }

    private void destroyService() {
        if (intent != null) {
            // Stopping by the stored intent matches the component started in initService, even
            // though that call built its own Intent.
            stopService(intent);
            intent = null;
        }
    }

    private void requestUpdateInfo() {
        // The request body names the app, the platform, this package and the installed version
        // code so the server can decide whether a newer build exists.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appName", "okai_c_app");
        jsonObject.addProperty("type", "android");
        jsonObject.addProperty("packageName", getPackageName());
        jsonObject.addProperty("versionCode", MySystemUtils.getAppVersion(this));
        addRx(RetrofitManager.getRequest().requestAppVersionUpdate(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(appUpdateResponse -> {
                    LogUtils.i("获取app最新版本--网络请求成功", appUpdateResponse.toString());
                    ApkUpdateInfo info = new ApkUpdateInfo();
                    info.url = appUpdateResponse.getLoadUrl();
                    info.apkSize = appUpdateResponse.getSize();
                    info.updateContent = appUpdateResponse.getUpdateContent();
                    info.versionCode = appUpdateResponse.getVersionCode();
                    info.versionName = appUpdateResponse.getVersionName();
                    info.updateTime = appUpdateResponse.getDateline();
                    // A mustUpdate value of exactly "Y" marks the update as forced. Any other
                    // value offers it as optional.
                    showApkUpdateInfo(info, appUpdateResponse.getMustUpdate().equals("Y"));
                    BindData.IsSendUpdataInformation = true;
                }, throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i(TAG, "获取app最新版本--网络请求失败：" + apiException.getCode() + ",msg：" + apiException.getDisplayMessage());
                    ResultErrorCode.responseErrorCode(this, throwable);
                }));
    }

    /**
     * 显示版本信息
     */
    private void showApkUpdateInfo(ApkUpdateInfo info, boolean isMustUpdate) {
        // isMustUpdate is recorded even when a dialog is already open, and the early return keeps
        // dialogs from stacking.
        this.isMustUpdate = isMustUpdate;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AppUpdateDialog(this, info, isMustUpdate);
        // The dialog cannot be dismissed by back or an outside touch, so the user must choose one
        // of its buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnClickListener(new AppUpdateDialog.onClickListener() {
            @Override
            public void onUpdateClick() {
                updateInfo = info;
                if (hasWriteOrReadPermission()) {
                    requestSuccess(updateInfo);
                } else {
                    // Without storage permission the download waits; onRequestPermissionsResult
                    // with code 1001 starts it once the permission is granted.
                    ActivityCompat.requestPermissions(FragmentMainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                }
            }

            @Override
            public void onMoreClick() {
                // 如果用户选择了更多，则引导到应用商店
                openApplicationMarket(getPackageName());
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            // Only one permission is requested per code, so checking only the first grant result
            // is enough.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestSuccess(updateInfo);
            } else {
                ToastUtils.showToastView(this, getString(R.string.permission));
            }
        } else if (requestCode == 1002) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Code 1002 comes from a request made elsewhere and assumes controlFragment has
                // already been built.
                controlFragment.updateVersion();
            } else {
                ToastUtils.showToastView(this, getString(R.string.permission));
            }
        }
    }

    private void requestSuccess(ApkUpdateInfo info) {
        mFileInfo = new FileInfo();
        mFileInfo.url = info.url;
        mFileInfo.size = info.apkSize;
        String name = null;
        // The file name is the last path segment if it ends in .apk. For example, a url ending
        // "pkg/v2/app-2.apk" gives "app-2.apk". A url with no .apk segment, such as one ending
        // "dir/", saves as "base.apk", because split drops trailing empty pieces.
        String[] strings = info.url.split("/");
        if (strings.length > 0) {
            String s = strings[strings.length - 1];
            if (!StringUtils.isEmpty(s) && s.endsWith(".apk")) {
                name = s;
            }
        }
        if (StringUtils.isEmpty(name)) {
            name = "base.apk";
        }
        mFileInfo.localPath = FileManager.ROOT_FILE + name;
        if (loadManager == null) {
            loadManager = LoadManager.getInstance();
        }
        // LoadManager is a shared singleton fetched lazily. The progress dialog opens right after
        // the load starts and is then fed by onLoadChangeEvent.
        loadManager.startLoad(mFileInfo);
        showLoadProgressDialog();
    }

    /**
     * 跳转到应用商店app详情界面
     * @param appPackageName 应用包名
     */
    private void openApplicationMarket(String appPackageName) {
        // If no app handles the market URI, startActivity throws ActivityNotFoundException. The
        // catch then falls back to a store web page opened in the browser.
        try {
            String str = "market://details?id=" + appPackageName;
            Intent localIntent = new Intent(Intent.ACTION_VIEW);
            localIntent.setData(Uri.parse(str));
            startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            // 打开应用商店失败 可能是没有手机没有安装应用市场
            openLinkBySystem("http://app.mi.com/detail/163525?ref=search");
        }
    }

    /**
     * 通过系统浏览器打开指定浏览器地址
     * @param url 网址
     */
    private void openLinkBySystem(String url) {
        // Nothing is caught here, so a device without a browser throws out of this call.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }


    private void showLoadProgressDialog() {
        // Only one progress dialog is shown at a time, and it cannot be cancelled by touch or
        // back.
        if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
            return;
        }
        dialogLoadProgress = new UpdateLoadDialog(this, mFileInfo);
        dialogLoadProgress.setCanceledOnTouchOutside(false);
        dialogLoadProgress.setCancelable(false);
        // Maps the dialog's buttons onto LoadManager for the same mFileInfo: cancel deletes the
        // download, stop pauses it, resume calls startLoad again and install passes the saved
        // local path to InstallUtils.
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
                InstallUtils.normalInstall(FragmentMainActivity.this, mFileInfo.localPath);
            }
        });
        dialogLoadProgress.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadChangeEvent(OnLoadEvent event) {
        if (event == null) {
            return;
        }
        // Event codes map onto dialog states: 0 and 2 give state 1, 1 and 5 give 2, 3 gives 3 and
        // 6 gives 4. Code 4 dismisses the dialog without comparing urls.
        switch (event.code) {
            case 0:
            case 2:
                FileInfo fileInfo0 = (FileInfo) event.obj;
                if (fileInfo0.url.equals(mFileInfo.url)) {
                    mFileInfo = fileInfo0;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(1, fileInfo0.getPercent(), fileInfo0);
                    }
                }
                break;
            case 1:
            case 5:
                FileInfo fileInfo1 = (FileInfo) event.obj;
                if (fileInfo1.url.equals(mFileInfo.url)) {
                    mFileInfo = fileInfo1;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(2, fileInfo1.getPercent(), fileInfo1);
                    }
                }
                break;
            case 3:
                FileInfo fileInfo3 = (FileInfo) event.obj;
                if (fileInfo3.url.equals(mFileInfo.url)) {
                    mFileInfo = fileInfo3;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(3, fileInfo3.getPercent(), fileInfo3);
                    }
                }
                break;
            case 4:
                if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                    dialogLoadProgress.dismiss();
                }
                break;
            case 6:
                FileInfo fileInfo6 = (FileInfo) event.obj;
                if (fileInfo6.url.equals(mFileInfo.url)) {
                    mFileInfo = fileInfo6;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(4, fileInfo6.getPercent(), fileInfo6);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status bar, language and tab labels are reapplied on every resume so that changes made
        // while the activity was paused take effect.
        changeStatusBar(getResources().getConfiguration());
        // 改变语言
        changeAppLanguage();

        tvPerson.setText(R.string.my);
        tvDevice.setText(R.string.deivce);

    }

    /**
     * 改变字符串
     *
     * @param event 语言切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LangChangeEvent event) {
        changeAppLanguage();
        // Dropping the personal fragment and reopening page 4 rebuilds it, so its text reloads in
        // the new language.
        fragmentPerson = null;
        showFragment(4);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThemeChangeEvent event) {
        changeThemeMode();
        fragmentPerson = null;
        showFragment(4);
        // Tab and navigation bar colours are reread from resources after the theme switch.
        // Navigation bar colour can only be set on API 21 and above.
        rlTab.setBackgroundColor(getResources().getColor(R.color.bg_table));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //导航栏颜色仅5.0及以上可设置
            getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_Bar));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBanClick(BanClickEvent event) {
        if (event == null) {
            return;
        }
        // Code 0 opens BanRideActivity once, and code 1 closes it and resets the flag so a later
        // code 0 can open it again. Other codes do nothing.
        if (event.code == 0) {
            if (!isShowActivity) {
                startActivity(new Intent(this, BanRideActivity.class));
                isShowActivity = true;
            }
        } else if (event.code == 1) {
            ActivityManagerUtils.getInstance().finishActivity(BanRideActivity.class);
            isShowActivity = false;
        }

    }

    // 在Activity中得到新的Configuration
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only for changes the manifest declares as handled. The page and colours are
        // reapplied, and then recreate() rebuilds the whole activity.
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        showFragment(mCurrentFragment);
        rlTab.setBackgroundColor(getResources().getColor(R.color.bg_table));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //导航栏颜色仅5.0及以上可设置
            getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_Bar));
        }
        recreate();
    }

    /**
     * 通过配置判断状态栏白字还是黑字，系统切换时可以实时生效
     *
     * @param newConfig 当前配置
     */
    private void changeStatusBar(Configuration newConfig) {
        // Only the night bits of uiMode are compared. UI_MODE_NIGHT_UNDEFINED changes nothing, and
        // the boolean is true for dark status-bar text in light mode.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                // 深色模式
                //状态栏白字
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                // 浅色模式
                //状态栏黑字
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.i(TAG, "activatePopWindow===onKey:" + event.getAction());
            // During forced activation back is always consumed. If controlFragment's activation
            // popup is showing, it is given the cancel message instead.
            if (isForcedActivate) {//强制激活功能点
                if (controlFragment != null && controlFragment.activatePopWindow != null && controlFragment.activatePopWindow.isShowing()) {
                    controlFragment.showActivate(getResources().getString(R.string.activate_cancel));
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
