/*
 * Runs a firmware update screen for the current car: it downloads the package named in the
 * launching intent through LoadManager, follows download events from EventBus and, when the file
 * is ready, picks an install route from the current car's type string. An intent type of "0" means
 * a Bluetooth-module update run through updateBle; any other type means a controller update handed
 * off as an UpgradeActionEvent. updateBle chooses among an STBleUpdatePresenter upload, an
 * EasyDfu2 copy-mode transfer to a rescanned device, and a DfuServiceInitiator run. Each route
 * writes progress into the same two text views and, on success, opens UpdataSuccessfulActivity
 * with the same type extra and finishes. The back key and the back icon only show a toast instead
 * of leaving.
 */
package com.elrofen.app.blecontrol.view.activity.main.device;

import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.goodix.ble.gr.toolbox.app.libfastdfu.DfuProgressCallback;
import com.goodix.ble.gr.toolbox.app.libfastdfu.EasyDfu2;
import com.goodix.ble.libcomx.ILogger;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.UpgradeActionEvent;
import com.elrofen.app.blecontrol.bean.event.UpgradeResultEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevScanEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.policy.load.LoadManager;
import com.elrofen.app.blecontrol.policy.load.event.OnLoadEvent;
import com.elrofen.app.blecontrol.policy.stble.STBleUpdatePresenter;
import com.elrofen.app.blecontrol.policy.stble.fwUpgradeConsole.UploadOtaFileActionReceiver;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.service.DfuService;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;
import com.elrofen.downloadlib.bean.FileInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceUpdateActivity extends BaseActivity {
    private static final String TAG = "DeviceUpdateActivity";
    private LoadManager loadManager;
    private TextView tv_update_show;
    private TextView tv_title;
    private TextView tv_load_progress;
    private ImageView iv_back;
    /**
     * Set in initData: false when the intent type is "0". It decides which of fileInfoBule or
     * fileInfoHard download events are matched against.
     */
    private boolean isUpdateHardware = false;
    /**
     * Highest percent shown so far from UpgradeResultEvent progress; it only grows, so the
     * displayed value never moves backwards.
     */
    private int nowProgress = 0;
    /**
     * Raw "type" intent extra. "0" selects the Bluetooth route. For the listed controller models,
     * "2" sends UpgradeActionEvent code 1 and any other value sends code 3.
     */
    private String type = "";
    /**
     * Only one of these two is set on a given screen. At first it holds just the url, which is the
     * key for recognising this download's events; later it is replaced by the event's FileInfo so
     * localPath becomes available.
     */
    private FileInfo fileInfoBule ;
    private FileInfo fileInfoHard ;

    /**
     * Main-looper handler that owns the mRunnable timeout, so onScanEvent can cancel it with
     * removeCallbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Timeout for the "ble" route: armed 15 s after the rescan request. If no scan result with
     * code 3 arrives first, it shows failure and posts BleDevScanEvent code 2 with the current car
     * name.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            tv_update_show.setText(R.string.upgrade_fail);
            EventBus.getDefault().post(new BleDevScanEvent(2,OkDeviceManagerUtils.getInstance().getCurrentCarObject().name));
        }
    };

    /**
     * Package path stored by the "ble" branch of updateBle and read by onScanEvent once the device
     * is found; no other code sets it.
     */
    private String path;
    /**
     * Created lazily in onResume for three model types only. The "st" route of updateBle
     * dereferences it, so that route relies on this creation having happened.
     */
    private STBleUpdatePresenter stPresenter;

    @Override
    protected void onResume() {
        super.onResume();
        // Only S020T, S010T and S030T create a presenter. The null check keeps one instance across
        // repeated resumes.
        if((OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S020T")||OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S010T")||OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S030T"))&&stPresenter==null){
            stPresenter = new STBleUpdatePresenter(this, stUploadListener);
        }
        if(stPresenter!=null){
            // Registration here is paired with unregisterUpdateReceiver in onPause, so the
            // receiver is registered once per resume.
            stPresenter.registerUpdateReceiver();
        }

        // 设置状态栏字体颜色
        changeStatusBar(getResources().getConfiguration());

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The bar is restyled for the new night mode before recreate() rebuilds the activity with
        // the new configuration.
        changeStatusBar(newConfig);
        recreate();
    }
    //改变状态栏颜色和字体，适配BLACK主题是白色字体
    private void changeStatusBar(Configuration newConfig) {
        // Only the night bits of uiMode are compared. UI_MODE_NIGHT_UNDEFINED matches neither case
        // and leaves the status bar unchanged.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                //设置状态栏的字体颜色为黑色
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                //设置状态栏的字体颜色为白色
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
        }
    }
    @Override
    protected void findView() {
        tv_update_show = (TextView) findViewById(R.id.tv_update_show);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_load_progress = (TextView) findViewById(R.id.tv_load_progress);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void initData() {
        // Both extras must be present: a null type or fileinfo would throw a NullPointerException
        // on the next lines.
        type = getIntent().getStringExtra("type");
        FileInfo fileInfo = getIntent().getParcelableExtra("fileinfo");
        if(type.equals("0")){   //蓝牙升级
            isUpdateHardware = false;
            // A fresh FileInfo with only the url copied, used as the key to pick this download's
            // events out of all OnLoadEvents.
            fileInfoBule = new FileInfo();
            fileInfoBule.url = fileInfo.url;
            tv_title.setText(R.string.ble_update);

        }else {
            isUpdateHardware = true;
            fileInfoHard = new FileInfo();
            fileInfoHard.url = fileInfo.url;
            tv_title.setText(R.string.control_update);

        }
        //开始下载升级包
        if (loadManager == null) {
            loadManager = LoadManager.getInstance();
        }
        // Progress and completion of this download come back through onLoadChangeEvent.
        loadManager.startLoad(fileInfo);

    }

    @Override
    protected void initView() {
        // The guard matters because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon never closes the screen; it only reminds the user that quitting
                // during an update is blocked.
                ToastUtils.showToastView(DeviceUpdateActivity.this, getString(R.string.update_stop_quit));
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up events of the back key are consumed, so the system back handling never
        // runs on this screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ToastUtils.showToastView(this, getString(R.string.update_stop_quit));
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 下载监听
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.POSTING)
    public void onLoadChangeEvent(OnLoadEvent loadEvent) {
        // This subscriber has priority 100 on the posting thread, where EventBus allows
        // cancelEventDelivery. Cancelling keeps lower-priority subscribers from receiving the same
        // OnLoadEvent.
        EventBus.getDefault().cancelEventDelivery(loadEvent);
        if (loadEvent == null)
            return;
        // Codes: 0 start, 2 and 3 progress, 1 and 5 failure, 6 finished. Case 0 has no break, so
        // the start event also runs the progress update with its FileInfo.
        switch (loadEvent.code) {
            case 0://开始下载
                tv_update_show.setText(R.string.start_download);
            case 2://下载中
            case 3:
                //更改进度
                FileInfo fileInfo = (FileInfo) loadEvent.obj;
                //判断下载的小程序的信息
                if (!isUpdateHardware) {
                    // Events whose url differs from the stored key belong to other downloads and
                    // are ignored.
                    if (fileInfo.url.equals(fileInfoBule.url)) {
                        fileInfoBule = fileInfo;
                        // getPercent is divided by ten before formatting, so a value of 735 shows
                        // as "73.5%".
                        tv_load_progress.setText(String.format(Locale.US, "%.1f%%", fileInfo.getPercent() / 10.0f));
                        tv_update_show.setText(R.string.upgrade_download);
                    }
                } else {
                    if (fileInfo.url.equals(fileInfoHard.url)) {
                        fileInfoHard = fileInfo;
                        tv_load_progress.setText(String.format(Locale.US, "%.1f%%", fileInfo.getPercent() / 10.0f));
                        tv_update_show.setText(R.string.control_download);
                    }
                }
                break;
            case 1://下载失败
                // A failed download only shows a toast; the status text and progress keep their
                // last values.
                ToastUtils.showToastView(this, getString(R.string.download_fail));
                break;
            case 5:
                ToastUtils.showToastView(this, getString(R.string.download_fail));
                break;
            case 6://下载成功
                FileInfo fileInfo2 = (FileInfo) loadEvent.obj;
                //判断下载的小程序的信息
                if (!isUpdateHardware) {
                    // On success the event's FileInfo replaces the key so its localPath can be
                    // handed to the install route.
                    if (fileInfo2.url.equals(fileInfoBule.url)) {
                        //更改进度
                        fileInfoBule = fileInfo2;

                        tv_load_progress.setText(String.format(Locale.US, "%.1f%%", fileInfo2.getPercent() / 10.0f));


                        tv_update_show.setText(R.string.ble_start_upgrade);
                        //下载完成, 下载成功, 需要开始安装了
                       if(OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S020T")||OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S030T")||OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S010T")){
                           updateBle(fileInfo2.localPath,"st");


                       }else if(OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S020H")||OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S030H")||OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S010H")){
                           updateBle(fileInfo2.localPath,"ble");

                       }else {
                           updateBle(fileInfo2.localPath,"dfu");

                       }
                    }
                } else {

                    if (fileInfo2.url.equals(fileInfoHard.url)) {
                        fileInfoHard = fileInfo2;
                        tv_load_progress.setText(String.format(Locale.US, "%.1f%%", fileInfo2.getPercent() / 10.0f));

                        tv_update_show.setText(R.string.control_start_upgrade);
                        // For these six models the action code depends on the intent type: "2"
                        // gives 1, anything else gives 3; every other model gets code 0. After
                        // posting, this screen changes only through UpgradeResultEvent in
                        // receiveUpdatePercent.
                        if(OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S020T")||OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S010T")||
                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S010H")||OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S020H")||
                                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S030H")||OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S030T")){
                            if(type.equals("2")){
                                EventBus.getDefault().post(new UpgradeActionEvent(1,
                                        0,fileInfoHard.localPath));
                            }else {
                                EventBus.getDefault().post(new UpgradeActionEvent(3,
                                        0,fileInfoHard.localPath));
                            }

                        }else {
                            EventBus.getDefault().post(new UpgradeActionEvent(0,
                                    0,fileInfoHard.localPath));
                        }
                    }
                }
                break;
        }
    }
    /**
     * The type parameter here is the route string "st", "ble" or "dfu", and it shadows the type
     * field holding the intent extra.
     */
    private void updateBle(String localPath,String type) {
        LogUtils.i(TAG, "updateBle: 开始升级");
        if(type.equals("st")){
            // Sends car command 0x66 first. The two delayed posts are scheduled at the same
            // moment, so the BleDevConActionEvent fires 0.5 s later and the upload 6 s later.
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 0x66,
                    new CarPackage(0x66,null, CarCmdFlag.getCmdNo())));
            new Handler().postDelayed(()->EventBus.getDefault().post(new BleDevConActionEvent(1,null)),500);
            new Handler().postDelayed(() -> {
                String ota_path = FileManager.UPGRADE_DIR;
                File path = new File(ota_path);
                // When the upgrade directory is missing it is only created and the upload is not
                // started on this call; it starts only if the directory already exists.
                if (!path.exists()) {
                    path.mkdirs();
                } else {
                    //获取文件路径的URI
                    Uri fileUri = Uri.fromFile(new File(localPath));
                    // Target name by model: S011T or S010T gives "ES010", S030T gives "ES030", and
                    // anything else gives "ES020".
                    stPresenter.startSTBleUpdate(fileUri,
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S011T")||
                                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S010T") ?
                                    "ES010"
                                    :
                                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().type.equals("S030T") ? "ES030" : "ES020");
                }
            }, 6000);
        }else if(type.equals("ble")){
            // Stored for startDfu, which runs later from onScanEvent with this path.
            this.path = localPath;

            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 0x66,
                    new CarPackage(0x66,null, CarCmdFlag.getCmdNo())));
            new Handler().postDelayed(()->EventBus.getDefault().post(new BleDevConActionEvent(1,null)),500);
            new Handler().postDelayed(() -> {
                // Requests scan code 9 for the current car name, then arms the 15 s timeout. If
                // the device is never reported, failure appears about 21 s after the download
                // finished (6 s plus 15 s).
                EventBus.getDefault().post(new BleDevScanEvent(9,OkDeviceManagerUtils.getInstance().getCurrentCarObject().name));
                mHandler.postDelayed(mRunnable,15000);

            }, 6000);
        }else {


            // The listener is registered before the service starts so no early callbacks are lost;
            // onDestroy unregisters it.
            DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);

            startUpgrade(localPath);
        }
    }

    /**
     * Device reported by the scan result; startDfu reads it and needs it to be non-null.
     */
    private BluetoothDevice targetDevice;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(BleDevScanEvent event){
        // Only code 3 is handled here, and its obj must be a BluetoothDevice. Cancelling the
        // timeout first stops mRunnable from overwriting a running update with a failure.
        if (event.code == 3) {
            mHandler.removeCallbacks(mRunnable);
            targetDevice = (BluetoothDevice) event.obj;
            startDfu(path);
        }
    }

    private void startDfu(String path) {

        // The path is only set by the "ble" branch of updateBle, so an empty value here ends the
        // attempt with a failure text and toast.
        if (StringUtils.isEmpty(path)) {

            tv_update_show.setText(R.string.upgrade_fail);
            ToastUtils.showToastView(this, getString(R.string.not_find_file));
            return;
        }
        String ota_path = FileManager.UPGRADE_DIR;
        File path_ota = new File(ota_path);
        // Same directory rule as the other routes: a missing directory is created and nothing else
        // happens on this call.
        if (!path_ota.exists()) {
            path_ota.mkdirs();
        } else {
            //获取文件路径的URI
            Uri fileUri = Uri.fromFile(new File(path));
            if (targetDevice != null){

                // Stays true unless the input stream opens, so the toast after the block covers
                // both a null Uri and a failed open.
                boolean notFoundFile = true;

                if (fileUri != null) {
                    ContentResolver contentResolver = getContentResolver();
                    InputStream inputStream = null;
                    try {
                        inputStream = contentResolver.openInputStream(fileUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (inputStream != null) {
                        notFoundFile = false;
                        EasyDfu2 easyDfu2 = new EasyDfu2();
                        // Forwards library log calls to LogUtils. The three-argument error goes to
                        // android Log so the throwable is kept.
                        easyDfu2.setLogger(new ILogger() {
                            @Override
                            public void v(String s, String s1) {
                                LogUtils.v(s, s1);
                            }

                            @Override
                            public void d(String s, String s1) {
                                LogUtils.d(s, s1);
                            }

                            @Override
                            public void i(String s, String s1) {
                                LogUtils.i(s, s1);
                            }

                            @Override
                            public void w(String s, String s1) {
                                LogUtils.w(s, s1);
                            }

                            @Override
                            public void e(String s, String s1) {
                                LogUtils.e(s, s1);
                            }

                            @Override
                            public void e(String s, String s1, Throwable throwable) {
                                Log.e(s, s1, throwable);
                            }
                        });
                        easyDfu2.setListener(new DfuProgressCallback() {
                            @Override
                            public void onDfuStart() {
                                LogUtils.d(TAG, "onDfuStart() called");

                                // Resets the progress text, since it still shows the 100% download
                                // figure.
                                tv_load_progress.setText("0%");
                                tv_update_show.setText(R.string.connect_start_upgrade);
                            }

                            @Override
                            public void onDfuProgress(int i) {

                                LogUtils.d(TAG, "onDfuProgress() called with: i = [" + i + "]");
                                tv_update_show.setText(R.string.upgrading);
                                tv_load_progress.setText(i + "%");

                            }

                            @Override
                            public void onDfuComplete() {
                                LogUtils.d(TAG, "onDfuComplete() called");
                                // Success follows the same exit as the other routes: the original
                                // type extra goes to UpdataSuccessfulActivity and this screen
                                // finishes.
                                Intent intent = new Intent(DeviceUpdateActivity.this, UpdataSuccessfulActivity.class);
                                intent.putExtra("type",getIntent().getStringExtra("type"));
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onDfuError(String s, Error error) {
                                LogUtils.d(TAG, "onDfuError() called with: s = [" + s + "], error = [" + error + "]");
                                // Errors only change the status text; the progress figure keeps
                                // its last value.
                                tv_update_show.setText(R.string.upgrade_fail);

                            }
                        });
                        // The hex string is parsed with radix 16 into the int argument of
                        // startDfuInCopyMode. The stream is closed as soon as this call returns.
                        easyDfu2.startDfuInCopyMode(this, targetDevice, inputStream, Integer.valueOf("01040000", 16));
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (notFoundFile) {
                    ToastUtils.showToastView(this, getString(R.string.not_find_file));
                }
            }else{
                // A literal, untranslated toast shown when no scanned device is available.
                ToastUtils.showToastView(this, "请选择设备");

            }
        }
    }

    /**
     * 开始升级
     */
    protected void startUpgrade(String path) {
        // Route for models outside the T and H lists: the DFU service targets the current car's
        // macAddress and uses the downloaded file as a zip package.
        String ota_path = FileManager.UPGRADE_DIR;
        File path_ota = new File(ota_path);
        if (!path_ota.exists()) {
            path_ota.mkdirs();
        } else {
            File file = new File(path);
            LogUtils.i(TAG, "startUpgrade: file:" + path);
            // A missing file only shows a toast. The progress listener registered in updateBle
            // stays registered until onDestroy.
            if (!file.exists()) {
                // 提示没有找到文件
                ToastUtils.showToastView(this, getString(R.string.not_find_file));

                return;
            } else {
                // Android O and later need a notification channel before the DFU service starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 创建通知渠道
                    DfuServiceInitiator.createDfuNotificationChannel(this);

                }
                // Kept in a field so stopDfu can tell whether a run was started.
                dfuServiceInitiator = new DfuServiceInitiator(OkDeviceManagerUtils.getInstance().getCurrentCarObject().macAddress)
                        .setDisableNotification(true).setZip(path);
                LogUtils.i(TAG, "startUpgrade: " + OkDeviceManagerUtils.getInstance().getCurrentCarObject().macAddress);
                dfuServiceInitiator.start(this, DfuService.class);
            }

        }
    }

    private void stopDfu() {
        // Returns at once when no run was started, so repeated completion or error callbacks stop
        // the service at most once.
        if (dfuServiceInitiator == null) {
            return;
        }
        stopService(new Intent(this, DfuService.class));
        dfuServiceInitiator = null;
    }

    private DfuServiceInitiator dfuServiceInitiator;


    /**
     * Callbacks from the ST upload started in updateBle's "st" route.
     */
    private final UploadOtaFileActionReceiver.UploadFinishedListener stUploadListener = new UploadOtaFileActionReceiver.UploadFinishedListener() {
        @Override
        public void onUploadFinished(float bytesForSuccess) {

            // After a successful upload the link is dropped and the current car object's
            // macAddress is cleared before the success screen opens.
            stPresenter.disConnect();
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().macAddress = null;
            //设备升级成功
            Intent intent = new Intent(DeviceUpdateActivity.this, UpdataSuccessfulActivity.class);
            intent.putExtra("type",getIntent().getStringExtra("type"));
            startActivity(intent);
            finish();
        }

        @Override
        public void onUploadProgressStatus(long bytesCopied, long bytesCount) {
            //升级进度
            int progress = (int) Math.ceil((double) bytesCopied / bytesCount * 100);
            tv_load_progress.setText(progress + "%");
        }

        @Override
        public void onUploadError(String s) {
            //设备升级失败
            tv_update_show.setText(R.string.upgrade_fail);
        }
    };


    /**
     * Listener for the DfuServiceInitiator route, registered in updateBle and removed in
     * onDestroy.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            LogUtils.i(TAG, "连接中");
            // The connect and start stages all reset the display to 0% with the same "connect and
            // start" text.
            tv_load_progress.setText("0%");
            tv_update_show.setText(R.string.connect_start_upgrade);
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            LogUtils.i(TAG, "已连接");
            tv_load_progress.setText("0%");
            tv_update_show.setText(R.string.connect_start_upgrade);

        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            LogUtils.i(TAG, "开始升级1\n");
            tv_load_progress.setText("0%");
            tv_update_show.setText(R.string.connect_start_upgrade);


        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            LogUtils.i(TAG, "开始升级2\n");
            tv_update_show.setText(R.string.connect_start_upgrade);


        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            LogUtils.i(TAG, "使能dfu");

        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            // percent is shown as a whole number with no scaling, unlike the download figure,
            // which is divided by ten.
            tv_update_show.setText(R.string.upgrading);
            LogUtils.i("-是否在升级", percent + "");
            tv_load_progress.setText(percent + "%");

        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            LogUtils.i(TAG, "警告");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            LogUtils.i(TAG, "正在断开连接");

        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            LogUtils.i(TAG, "连接断开");

        }

        @Override
        public void onDfuCompleted(String deviceAddress) {

            // The service is stopped before moving on, and the intent type is forwarded to the
            // success screen.
            stopDfu();
            LogUtils.i(TAG, "升级成功");
            Intent intent = new Intent(DeviceUpdateActivity.this, UpdataSuccessfulActivity.class);
            intent.putExtra("type",getIntent().getStringExtra("type"));
            startActivity(intent);
            finish();
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            // An abort only stops the service and logs; the status text is not changed.
            stopDfu();
            LogUtils.i(TAG, "升级流产" + deviceAddress);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // Stops the service and shows failure; the error code, type and message go only to the
            // log.
            stopDfu();
            tv_update_show.setText(R.string.upgrade_fail);
            LogUtils.i(TAG, "升级流产onError" + error + "  error type:" + errorType + " msg:" + message);
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        if(stPresenter!=null){
            // Pairs with the registration in onResume.
            stPresenter.unregisterUpdateReceiver();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUpdatePercent(UpgradeResultEvent event) {
        // Result codes: 0 success, 1 failure with progress reset to 0%, 2 progress. Other codes
        // are ignored.
        switch (event.result) {
            case 1:
                tv_update_show.setText(R.string.upgrade_fail);
                tv_load_progress.setText("0%");

                break;
            case 0:
                //设备升级成功
                Intent intent = new Intent(DeviceUpdateActivity.this, UpdataSuccessfulActivity.class);
                intent.putExtra("type",getIntent().getStringExtra("type"));
                startActivity(intent);
                finish();
                break;
            case 2:
                tv_update_show.setText(R.string.upgrading);
                // Only rising values are shown: after 55%, a later 40% is dropped and nowProgress
                // stays at 55.
                if (event.percent > nowProgress) {
                    //升级进度
                    tv_load_progress.setText(event.percent + "%");
                    nowProgress = event.percent;
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and removes the DFU progress listener, so events and DFU
        // callbacks stop reaching this destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_device_update;
    }
}
