/*
 * Presenter for the vehicle-control screen that links the view to REST calls in
 * VechicleControlModel and to the Bluetooth layer, which it reaches only through EventBus events.
 * Commands go out as CmdSendEvent posts. Replies and reports come back through the @Subscribe
 * handlers, which run on the main thread. A tracked command stores its serial number in
 * mCurrentCmdNumber and its code in mCurrentCmdMessage, then starts a countdown. A matching reply
 * in onMessageEvent stops the countdown and hides the dialog; otherwise the view is told the
 * command timed out. Scan, connect and forced-activate timeouts are main-looper Handler runnables,
 * and a scheduled executor re-sends the config-read command 10 every 30 seconds until it gets a
 * reply. The handlers receive events only between attchView and detchView.
 */
package com.elrofen.app.blecontrol.mvp.presenter.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.UpdateSuccessfulNotify;
import com.elrofen.app.blecontrol.bean.VideoFile;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.device.carbean.CarConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.DialStyleConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.ErrInfo;
import com.elrofen.app.blecontrol.bean.device.carbean.HeadLightConfig;
import com.elrofen.app.blecontrol.bean.event.CutVechiceEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevScanEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleServiceStatus;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.database.CacheManager;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.fragment.VechicleControlContract;
import com.elrofen.app.blecontrol.mvp.model.activity.VechiceCheckModel;
import com.elrofen.app.blecontrol.mvp.model.fragment.VechicleControlModel;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.util.TimerUtil;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.ByteUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Describe： 车辆控制
 */
public class VechicleControlPresenter extends BasePresenter<VechicleControlContract.View> implements VechicleControlContract.Presenter {
    /**
     * Used as the log tag only by requestActivate.
     */
    private static final String TAG = "VechicleControlPresente";

    private Context context;
    /**
     * Bound to the main looper, so every timeout runnable posted here runs on the UI thread, as
     * the subscribers do.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Serial of the last command whose reply is awaited. onMessageEvent compares it, after
     * setCmdNo converts it, with each reply's cmdNo.
     */
    private String mCurrentCmdNumber = "9999";
    /**
     * Code of the pending command. It is handed to sendMessageTimerOut when the countdown expires
     * and to lockSuccess when a lock reply arrives.
     */
    private int mCurrentCmdMessage = 0;

    private VechicleControlModel model;

    /**
     * Stops startTimer from starting a second countdown. It is cleared on timeout and when a reply
     * matches mCurrentCmdNumber.
     */
    private boolean isTimeStart = false;

    /**
     * Countdown ticks left. Starting at 5, the callbacks take it 5→4→3→2→1→0→-1, and the seventh
     * callback sees -1 and reports the timeout.
     */
    private int countDownTimer = 5;

    /**
     * Selects the branch that mScanOutRunnable takes. onConEvent sets it in case 4 and clears it
     * in case 5.
     */
    private boolean isSTScan = false;//蓝牙搜索模式
    /**
     * Cache that looks up saved VideoFile records by file path for downLoadVideoCheck.
     */
    private CacheManager manager;

    /**
     * The stored context supplies dialog strings, SharedPreferences and the timer in command
     * methods that take no context argument.
     */
    public VechicleControlPresenter(Context context) {
        model = new VechicleControlModel();
        this.context = context;
        this.manager = CacheManager.getInstance(context);
    }

    @Override
    public void attchView(VechicleControlContract.View view) {
        // The isRegistered check keeps a repeated attach from registering twice, which EventBus
        // rejects with an exception.
        super.attchView(view);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detchView() {
        // Unregistering here means no subscriber method runs for a view that has been detached.
        super.detchView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The field initializer already creates a main-looper handler, so this branch runs only if
     * mHandler has been set to null somewhere.
     */
    public void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    /**
     * Resolves a street address from the last known fix only; it never asks for a fresh location.
     * It returns null when neither GPS nor network is enabled, when neither location permission is
     * granted, when there is no cached fix, when the geocoder returns nothing, or when the
     * geocoder throws IOException.
     */
    @Override
    public Address getLocationInformation(Context mContext) {
        Address address = null;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        String provider;
        // GPS is preferred over the network provider whenever both are enabled.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            provider = LocationManager.GPS_PROVIDER;
            System.out.println("=====GPS_PROVIDER=====");
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            provider = LocationManager.NETWORK_PROVIDER;
            System.out.println("=====NETWORK_PROVIDER=====");
        } else {
            return address;
        }
        // Either the fine or the coarse permission is enough; null is returned only when both are
        // denied.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location location = locationManager.getLastKnownLocation(provider);
        if (location != null) {
            System.out.println("==显示当前设备的位置信息==");
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            //返回1个地址    
            try {
                // Requests at most one result; only the first address is used.
                List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                if (addresses != null && addresses.size() != 0) {
                    address = addresses.get(0);
                    return address;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return address;
    }

    /**
     * A call made while a countdown is running returns at once, so a second command sent during
     * that time keeps the earlier countdown and its remaining ticks.
     */
    @Override
    public void startTimer(Context activity) {
        if (isTimeStart) return;
        countDownTimer = 5;
        TimerUtil.getInstance().startRecyle(activity, new TimerUtil.onTimerListener() {
            @Override
            public void schedule() {
                // On expiry the timer is cancelled and the flag cleared before the view is told,
                // so the next command can start a fresh countdown.
                if (countDownTimer < 0) {//超时
                    isTimeStart = false;
                    TimerUtil.getInstance().cancel();
                    getView().hideDialog();
                    getView().sendMessageTimerOut(mCurrentCmdMessage);
                } else {
                    countDownTimer--;
                }
            }
        });
        isTimeStart = true;
    }

    /**
     * Upload with no follow-up: both the result and any error are ignored.
     */
    public void addAutoRecordMessage() {
        addDisposable(model.addAutoRecordMessage()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(needUpgrade -> {
                }, throwable -> {
                }));
    }

    // 修改车辆颜色
    @Override
    public void requestDeviceColor(String color) {
        // The request body pairs the chosen color with the current car's sn as "imei". On success
        // the view is told to show the new color.
        JsonObject object = new JsonObject();
        object.addProperty("color", color);
        object.addProperty("imei", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
        addDisposable(RetrofitManager.getRequest().modifyDeviceColor(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> getView().showSetDeviceColor(color), throwable -> {
                    ApiException exception = (ApiException) throwable;
                    if (getView() != null) {
                        getView().showError(exception.getCode(), exception.getDisplayMessage());
                    }
                }));

    }

    @Override
    public void downLoadVideoCheck(String filePath) {
        // There are three cases. A cached file that already has a localUrl triggers nothing. A
        // cached file with only a loadUrl is downloaded directly. Anything else, including an
        // uncached path, first asks the server for the URL, keyed by the path.
        VideoFile file = manager.getLoadFileInfo(filePath);
        if (file != null) {
            if (file.localUrl == null || file.localUrl.isEmpty()) {
                if (file.loadUrl != null && !file.loadUrl.isEmpty()) {
                    downLoadCheckVideo(file);
                } else {
                    // getCheckVideoNetUrl uses fileKey both as the request argument and as the key
                    // it reads from the response, so it must be set first.
                    file.fileKey = filePath;
                    getCheckVideoNetUrl(file);
                }
            }
        } else {
            VideoFile mFile = new VideoFile();
            mFile.fileKey = filePath;
            getCheckVideoNetUrl(mFile);
        }
    }

    public void getCheckVideoNetUrl(final VideoFile file) {
        addDisposable(model.getCheckVideoUrl(file.fileKey)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object -> {
                    // The response object maps each fileKey to its download URL. That value
                    // becomes loadUrl before the download starts.
                    file.loadUrl = object.get(file.fileKey).getAsString();
                    downLoadCheckVideo(file);
                }, throwable -> {

                }));
    }

    public void downLoadCheckVideo(VideoFile file) {
        // Both download callbacks are empty, so the presenter and view are not told about the
        // outcome.
        model.downLoadVideo(file, new VechiceCheckModel.DownResult() {
            @Override
            public void downSuccessful(VideoFile file) {
            }

            @Override
            public void downFile() {
            }
        });
    }

    /**
     * The one active config-polling executor. Every read and write of it happens while holding the
     * presenter's monitor.
     */
    private ScheduledExecutorService mTiemrService;

    @Override
    public synchronized void sendStartTimerSendConfigCmd() {
        // Shuts down any earlier executor so that only one polling loop sends command 10 at a
        // time.
        if (mTiemrService != null) {
            mTiemrService.shutdown();
            mTiemrService = null;
        }
        final ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        mTiemrService = service;
        //每隔30秒发送一次读取配置指令
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Once the car is no longer connected, the task shuts down its own executor. It
                // clears the field only if that executor is still the current one, so a newer
                // executor started in the meantime is left in place.
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                    Log.i("发送读取配置的cmd", "发送");
                    // Config-read command 10 with payload 0. Its reply, handled in onMessageEvent
                    // case 10, calls stopSendConfigCmdTimer.
                    EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 10,
                            new CarPackage(10, 0, CarCmdFlag.getCmdNo())));
                } else {
                    synchronized (VechicleControlPresenter.this) {
                        service.shutdown();
                        if (mTiemrService == service) {
                            mTiemrService = null;
                        }
                    }
                }
            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    @Override
    public synchronized void stopSendConfigCmdTimer() {
        if (mTiemrService != null) {
            mTiemrService.shutdown();
            mTiemrService = null;
        }
    }


    @Override
    public void startScaning(Context context) {
        // Scan start code 1 pairs with stop code 2 in stopScaning. If no matching device is
        // reported within 10 seconds, mScanOutRunnable ends the scan.
        getView().showDialog(context.getString(R.string.connect));
        EventBus.getDefault().post(new BleDevScanEvent(1, null));
        // onScanEvent cancels this timeout when a scanned device's sn equals the current car's sn.
        mHandler.postDelayed(mScanOutRunnable, 10 * 1000);
    }

    @Override
    public void stopScaning() {
        EventBus.getDefault().post(new BleDevScanEvent(2, null));
        mHandler.removeCallbacks(mScanOutRunnable);
    }

    @Override
    public void startSTScaning(Context context) {
        // Variant scan using codes 6 and 8 with an 8-second timeout. It shows no dialog of its
        // own, because it is entered from onConEvent case 4 while the connect dialog is still up.
        EventBus.getDefault().post(new BleDevScanEvent(6, null));
        mHandler.postDelayed(mScanOutRunnable, 8 * 1000);
    }

    @Override
    public void stopSTScaning() {
        EventBus.getDefault().post(new BleDevScanEvent(8, null));
        mHandler.removeCallbacks(mScanOutRunnable);
    }

    /**
     * Only the score of the first record reaches the view. An empty record list and any error
     * leave the view unchanged.
     */
    @Override
    public void getCarScore(Context context) {
        /** 获取车辆评分**/
        addDisposable(model.getCarCheckRecord()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(recordsBeans -> {
                    if (recordsBeans.getRecords().size() != 0) {
                        getView().getCarScore(recordsBeans.getRecords().get(0).getScore());
                    }
                }, throwable -> {
                }));
    }

    /**
     * Shared by both scan modes, which is why each stop method removes this same runnable. It
     * always posts the normal stop first. With a view attached, ST mode also stops the ST scan and
     * feeds result code 5 into onConEvent, which clears isSTScan and reports the failure. The
     * normal mode hides the dialog and reports the failure directly.
     */
    public Runnable mScanOutRunnable = () -> {
        //扫描超时,没有获取到设备，提示不能连接
        stopScaning();
        if (getView() != null) {
            if (isSTScan) {
                stopSTScaning();
                onConEvent(new BleDevConResultEvent(5));
            } else {
                stopScaning();
                if (getView() != null) {
                    getView().hideDialog();
                    getView().connectFail();
                }
            }
        }
    };

    @Override
    public void goToConnect(Context context, OKAIDevice device) {
        // Posts connect action 0 for the given device and arms a 15-second timeout. onConEvent
        // case 1 cancels that timeout when the connection succeeds.
        initHandler();
        getView().showDialog(context.getString(R.string.connect));
        EventBus.getDefault().post(new BleDevConActionEvent(0, device));
        mHandler.postDelayed(mConnTimeOutRunnable, 15 * 1000);
    }

    @Override
    public void disConnect() {
        if (getView() != null) {
            getView().hideDialog();
        }
        mHandler.removeCallbacks(mConnTimeOutRunnable);
        EventBus.getDefault().post(new BleDevConActionEvent(1, null));
    }

    @Override
    public void connectTimeout() {
        // Action 2 tells the Bluetooth layer to abandon the connection attempt.
        EventBus.getDefault().post(new BleDevConActionEvent(2, null));
    }

    /**
     * Besides posting action 2, this calls onConEvent with code 4 directly. For the listed ST car
     * types that starts an ST scan; for other types it shows a connection failure.
     */
    private Runnable mConnTimeOutRunnable = () -> {
        //连接超时,提示连接不成功
        connectTimeout();
        onConEvent(new BleDevConResultEvent(4));
    };

    @Override
    public void getUserCarDate(Context context, String sn) {
        addDisposable(model.getCarMessageByImei(sn)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(carMessage -> {
                    getView().showMapInformation(carMessage.getLatitude(), carMessage.getLongitude(), carMessage.getUpdateTime());
                    getView().showDeviceImg(String.valueOf(carMessage.getColor()));
                }, throwable -> {

                }));
    }

    @Override
    public void getH5Url(String sn) {
        // The response is parsed again with org.json to read the field named by
        // MyApplication.captcha, and that value is handed to the view.
        addDisposable(model.getH5Url(sn)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(jsonObject -> {
                    LogUtils.i("获取h5地址-网络请求成功", jsonObject.toString());
                    String captcha = new JSONObject(jsonObject.toString()).getString(MyApplication.captcha);
                    getView().hideDialog();
                    getView().getH5UrlSuccessful(captcha);
                }, throwable -> {
                    // Failures that are not ApiException, including one thrown while parsing
                    // above, which RxJava's lambda subscriber routes here, only close the dialog
                    // and show no message.
                    if (!(throwable instanceof ApiException)) {
                        if (getView() != null) {
                            getView().hideDialog();
                        }
                        return;
                    }
                    ApiException exception = (ApiException) throwable;
                    LogUtils.i("获取h5地址-网络请求失败", exception.getDisplayMessage());
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().showError(exception.getCode(), exception.getDisplayMessage());
                    }
                }));
    }

    /// 上传设备状态信息
    @Override
    public void updateDeviceMessage() {
        // Uploads the whole current car object. The result and any error are ignored.
        addDisposable(model.upLoadDeviceInformation(OkDeviceManagerUtils.getInstance().getCurrentCarObject())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(needUpgrade -> {
                }, throwable -> {
                }));

    }

    /**
     * 上传设备位置
     */
    @Override
    public void updateDeviceLocation() {
        // Sends the current car object to the location endpoint. The result and any error are
        // ignored.
        addDisposable(model.updateDeviceLocation(OkDeviceManagerUtils.getInstance().getCurrentCarObject())
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(needUpgrade -> {
                }, throwable -> {
                }));
    }

    @Override
    public void updataDeviceTroubleMessage(String code, String ybCode) {
        // The result and any error are ignored. onReportEvent is the caller, and it passes the
        // fault code and the mapped status.
        addDisposable(model.updataDeviceTroubleMessage(code, ybCode)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(needUpgrade -> {
                }, throwable -> {
                }));
    }

    @Override
    public void getHardWareInfo() {
        // Sends the BLE software version, controller software version, car type and BLE MCU
        // version of the current car. Only a non-empty list reaches the view, and
        // showHardUpdateDialog is called once for each entry, each time with the whole list.
        addDisposable(model.requestHardUpdate(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.versionInfo.bleSoftVersion,
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.versionInfo.controlSoftVersion,
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type,
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.versionInfo.bleMcuSoftVersion)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(originPage -> {
                    if (originPage != null && originPage.size() != 0) {
                        if (originPage != null) {
                            for (int i = 0; i < originPage.size(); i++) {
                                getView().showHardUpdateDialog(originPage);
                            }
                        }
                    }
                }, throwable -> {
                }));
    }

    @Override
    public void getMcuVersionCode() {
        //获取硬件版本信息，判断是否有固件升级
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 87, new CarPackage(87, null, CarCmdFlag.getCmdNo())));
    }

    @Override
    public void getHistoryRecourd(Context activity) {
        // Shows the first track of the first day returned. An absent or empty day list shows
        // nothing.
        addDisposable(model.queryTrackPageList()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(dayDeviceTrackInfos -> {
                    if (dayDeviceTrackInfos.getDayDeviceTrackInfos() != null) {
                        if (dayDeviceTrackInfos.getDayDeviceTrackInfos().size() != 0) {
                            getView().getHistoryTrack(dayDeviceTrackInfos.getDayDeviceTrackInfos().get(0).getDeviceTracks().get(0));
                        }
                    }
                }, throwable -> {
                    if (getView() != null) {
                        // Unlike the other error handlers, this one passes getMessage rather than
                        // getDisplayMessage to the view.
                        ApiException exception = (ApiException) throwable;
                        getView().showError(exception.getCode(), exception.getMessage());
                    }
                }));
    }

    @Override
    public void sendSearchCar() {
        //发送寻车指令
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), CarCmdFlag.CMD_FIND_CAR, new CarPackage(CarCmdFlag.CMD_FIND_CAR, null, CarCmdFlag.getCmdNo())));
    }

    @Override
    public void sendOpenBatteryLock() {
        // Recording the serial and code before posting lets onMessageEvent match the reply and
        // lets a timeout report command 50.
        getView().showDialog(context.getString(R.string.please_later));
        mCurrentCmdNumber = CarCmdFlag.getCmdNo();
        mCurrentCmdMessage = 50;
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                50,
                new CarPackage(50, null, mCurrentCmdNumber)));
        startTimer(context);
    }

    @Override
    public void sendOpenCloseHeadLight(int state) { /*控制大灯*/
        getView().showDialog(context.getString(R.string.please_later));
        mCurrentCmdNumber = CarCmdFlag.getCmdNo();
        mCurrentCmdMessage = CarCmdFlag.CMD_HEAD_LIGHT;
        // The headlight state is wrapped in HeadLightConfig with 0 as the first field. This
        // command is tracked with a dialog and countdown like command 50.
        HeadLightConfig configBean = new HeadLightConfig(0, state);
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                CarCmdFlag.CMD_HEAD_LIGHT,
                new CarPackage(CarCmdFlag.CMD_HEAD_LIGHT, configBean, mCurrentCmdNumber)));
        startTimer(context);
    }

    @Override
    public void sendSetDriveMode(Context activity, int driveType) {
        getView().showDialog(activity.getString(R.string.please_later));
        mCurrentCmdNumber = CarCmdFlag.getCmdNo();
        // Command 49 carries the raw driveType as its payload.
        mCurrentCmdMessage = 49;
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                mCurrentCmdMessage,
                new CarPackage(49, driveType, mCurrentCmdNumber)));
        startTimer(activity);
    }

    @Override
    public void sendES200AndES500LockCar() { /*执行ES200 /ES500 锁车动作*/
        // Sends the opposite of the reported lock state: lock==1 sends 0 and any other value sends
        // 1. Only mCurrentCmdMessage is set, so the reply reaches lockSuccess, but no serial,
        // dialog or countdown is tracked.
        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock == 1) { /** 解锁**/
            mCurrentCmdMessage = CarCmdFlag.CMD_CAR_LOCK;
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                    CarCmdFlag.CMD_CAR_LOCK,
                    new CarPackage(CarCmdFlag.CMD_CAR_LOCK, 0, CarCmdFlag.getCmdNo())));
        } else { /** 锁车**/
            mCurrentCmdMessage = CarCmdFlag.CMD_CAR_LOCK;
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                    CarCmdFlag.CMD_CAR_LOCK,
                    new CarPackage(CarCmdFlag.CMD_CAR_LOCK, 1, CarCmdFlag.getCmdNo())));
        }
    }

    @Override
    public void sendOtherLockCar() { /*执行其他车型锁车动作*/
        // Same toggle as above, using carLock and command 14. It records no pending state, so
        // replies are not tracked.
        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.carLock == 1) { /** 解锁**/
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                    14,
                    new CarPackage(14, 0, CarCmdFlag.getCmdNo())));
        } else { /** 锁车**/
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                    14,
                    new CarPackage(14, 1, CarCmdFlag.getCmdNo())));
        }
    }

    @Override
    public void sendPowerRecycle() {
    }

    //修改ACC
    public void sendCutMode(Context activity, int cutMode) {
        // The car's carConfig object is changed in place, so accMode is updated in the cached
        // state before the device confirms. The whole config is then sent as command 7, and
        // onMessageEvent case 7 reports success.
        getView().showDialog(activity.getString(R.string.please_later));
        CarConfig config = OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig;
        config.accMode = cutMode;
        mCurrentCmdNumber = CarCmdFlag.getCmdNo();
        mCurrentCmdMessage = 7;
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                mCurrentCmdMessage,
                new CarPackage(7, config, mCurrentCmdNumber)));
        startTimer(activity);

    }

    /**
     * Last accMode passed to sendForcedActivate. When it is 3, a forced-activate reply shows
     * neither success nor failure.
     */
    private int forcedActivateCode = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(final BleDevScanEvent event) {
        // Code 5 carries a found device, and only one whose sn equals the current car's cancels
        // the scan timeout and reaches the view. Code 7 closes the dialog, cancels the timeout and
        // shows the ST dialog.
        switch (event.code) {
            case 5:
                OKAIDevice device = (OKAIDevice) event.obj;
                if (device.sn.equals(OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn)) {
                    mHandler.removeCallbacks(mScanOutRunnable);
                    getView().getScanResult((OKAIDevice) event.obj);
                }
                break;
            case 7:
                if (getView() != null) {
                    getView().hideDialog();
                    mHandler.removeCallbacks(mScanOutRunnable);
                    getView().showSTDialog();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdReportEvent event) {
        // Command 87 triggers the firmware check. An error report maps ybCode to a status string
        // and uploads both. Every report that gets past the null check refreshes the four view
        // sections at the end.
        if (event.revResult.cmd == 87) {
            getHardWareInfo();
        }
        else if (event.revResult.cmd == CarCmdFlag.CMD_REPORT_ERR) {
            final ErrInfo errInfo = ((ErrInfo) event.revResult.object);
            if (errInfo == null) {
                return;
            }
            // Code "0" is reported as "REPAIR" with an empty status.
            if (errInfo.ybCode.equals("0")) {
                updataDeviceTroubleMessage("REPAIR", "");
            } else {
                // Mapping example: ybCode "5" gives "2", "7" gives "4" and "14" gives "1". A code
                // that is not listed, such as "13", keeps "" and is still uploaded.
                String sta = "";
                if (errInfo.ybCode.equals("2")) {
                    sta = "3";
                } else if (errInfo.ybCode.equals("1") || errInfo.ybCode.equals("5") ||
                        errInfo.ybCode.equals("6") || errInfo.ybCode.equals("12") ||
                        errInfo.ybCode.equals("15")) {
                    sta = "2";
                } else if (errInfo.ybCode.equals("3") || errInfo.ybCode.equals("4") ||
                        errInfo.ybCode.equals("7") || errInfo.ybCode.equals("8")) {
                    sta = "4";
                } else if (errInfo.ybCode.equals("9") || errInfo.ybCode.equals("10") ||
                        errInfo.ybCode.equals("11") || errInfo.ybCode.equals("14") || errInfo.ybCode.equals("18") || errInfo.ybCode.equals("19") || errInfo.ybCode.equals("20")) {
                    sta = "1";
                }
                //故障上报
                updataDeviceTroubleMessage(errInfo.ybCode, sta);
            }
        }
        // A null ErrInfo returns early, so it skips these refreshes as well.
        getView().showTotalMillageAndSurplusAndPower();
        getView().showCarStatus();
        getView().showForcedActivate();
        getView().showCarInfo();
    }

    public int setCmdNo(String cmdNo) {
        // Turns the serial string into bytes with ByteUtils' big-endian helper and reads two bytes
        // back as a big-endian int, the same form as a reply's cmdNo.
        int cmdNumber = ByteUtils.bytesToIntByBig(ByteUtils.strToBytesByBig(cmdNo), 2);
        return cmdNumber;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final CmdRevEvent event) {
        // Dispatches on the reply's command code. Afterwards, whatever the code, a reply whose
        // serial matches the pending one ends the countdown and closes the dialog.
        switch (event.object.cmd) {
            case CarCmdFlag.CMD_CAR_LOCK:
                if (getView() != null) {
                    getView().lockSuccess(mCurrentCmdMessage);
                    getView().showCarStatus();
                    mCurrentCmdMessage = 0;
                }
                break;
            case 7:
                if (getView() != null) {
                    getView().modifySuccess();
                }
                break;
            // A config-read reply uploads the car state, stops the 30-second polling and refreshes
            // the mileage unit. The listed types ask for the MCU version first (command 87, whose
            // reply calls getHardWareInfo); other types query firmware updates at once.
            case 10:
                updateDeviceMessage();
                stopSendConfigCmdTimer();
                getView().updateMillageUnit();
                String type = OkDeviceManagerUtils.getInstance().getCurrentCarObject().type;
                if (type.equals("S010T") || type.equals("S010H") || type.equals("S020T") || type.equals("S020H") ||
                        type.equals("S011T") || type.equals("S011H") || type.equals("S030H") || type.equals("S030T")) {
                    getMcuVersionCode();
                } else {
                    getHardWareInfo();
                }
                break;
            case 87:
                getHardWareInfo();
                break;
            /**设备强制激活**/
            case CarCmdFlag.CMD_FORCED_ACTIVATE:
                // Cancels the 15-second fallback. When accMode was not 3, payload "1" means
                // success and anything else means failure.
                mHandler.removeCallbacks(mSendTimeOutRunnable);
                if (forcedActivateCode != 3) {
                    if (event.object.object.equals("1")) {
                        if (getView() != null) {
                            getView().forcedActivateSuccess();
                        }
                    } else {
                        if (getView() != null) {
                            getView().forcedActivateFailed();
                        }
                    }
                }
                break;
        }
        // Serials are compared as integers because mCurrentCmdNumber is kept as a string.
        if (event.object.cmdNo == setCmdNo(mCurrentCmdNumber)) {//标记一致，
            isTimeStart = false;
            TimerUtil.getInstance().cancel();
            getView().hideDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event) {
        if (event == null) {
            return;
        }
        switch (event.code) {
            case 1:
                mHandler.removeCallbacks(mConnTimeOutRunnable);
                // When language sync is on, a dial style config is sent after connecting. The
                // middle value is 0 only for "zh"; an unset preference reads as "language" and so
                // sends 1.
                if ((boolean) SharedPreferencesUtils.getInstance(context).getValue("languageSync", false)) {
                    String language = (String) SharedPreferencesUtils.getInstance(context).getValue("language_select", "language");
                    DialStyleConfig configBean = new DialStyleConfig(3, !language.equals(("zh")) ? 1 : 0, 1);
                    EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                            CarCmdFlag.CMD_STYLE_CONFIG,
                            new CarPackage(CarCmdFlag.CMD_STYLE_CONFIG, configBean, CarCmdFlag.getCmdNo())));
                }
                if (getView() != null) {
                    getView().hideDialog();
                    getView().connectSuccessful();
                }
                break;
            case 2:
                if (getView() != null) {
                    getView().hideDialog();
                    getView().connectFail();
                }
                break;
            case 3:
                if (getView() != null) {
                    getView().hideDialog();
                    getView().disConnect();
                }
                break;
            case 4:
                String type = OkDeviceManagerUtils.getInstance().getCurrentCarObject().type;
                // This type list leaves out S011T and S011H, which the command-10 reply list
                // includes. Only these types fall back to an ST scan after a connect timeout.
                if (type.equals("S010T") || type.equals("S010H") || type.equals("S020T") || type.equals("S020H") || type.equals("S030H") || type.equals("S030T")) {
                    isSTScan = true;
                    startSTScaning(context);
                } else {
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().connectFail();
                    }
                }
                break;
            case 5:
                // Clearing the mode makes the next scan timeout take the normal branch.
                isSTScan = false;
                if (getView() != null) {
                    getView().hideDialog();
                    getView().connectFail();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReConnEvent(BleServiceStatus event) {
        // Service status 4 asks the view to start its scan-and-connect flow.
        if (event.code == 4) {
            getView().getScanConnect();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReConnEvent(CutVechiceEvent event) {
        // Type 1 tells the view that the selected car has been switched.
        if (event.type == 1) {
            getView().happenSwitchCarEvent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNotify(UpdateSuccessfulNotify notify) {
        if (getView() != null) {
            getView().updateSuccessful();
        }
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                10,
                new CarPackage(10, 0, CarCmdFlag.getCmdNo())));
    }

    @Override
    public void getUserCarListDate(boolean isToControl) {
        // With isToControl the whole list refreshes the control page. Otherwise isNotOwner is set
        // from authUser == "Y" for each "device" entry whose partsCode equals the current sn; if
        // several match, the last one decides.
        addDisposable(model.getUserCarList()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    if (isToControl) {
                        if (getView() != null) {
                            getView().freshControlPage(response);
                        }
                    } else {
                        for (int i = 0; i < response.size(); i++) {
                            DeviceMessageBean device = response.get(i);
                            if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(device.getPartsCode())) {
                                if (device.getType().equals("device")) {
                                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = device.getAuthUser().equals("Y");
                                }
                            }
                        }
                    }
                }, throwable -> {
                }));
    }

    @Override
    public void sendForcedActivate(int accMode) {
        // Records the serial so a running countdown would end on the reply, and stores accMode for
        // the reply check. Only the 15-second Handler fallback, cancelled by the reply, covers a
        // missing answer.
        LogUtils.w("强制激活功能点", "sendForcedActivate:发送激活指令");
        mCurrentCmdNumber = CarCmdFlag.getCmdNo();
        forcedActivateCode = accMode;
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                CarCmdFlag.CMD_FORCED_ACTIVATE,
                new CarPackage(CarCmdFlag.CMD_FORCED_ACTIVATE, accMode, mCurrentCmdNumber)));
        mHandler.postDelayed(mSendTimeOutRunnable, 15 * 1000);
    }

    /**
     * Fires only if no forced-activate reply arrives within 15 seconds.
     */
    private Runnable mSendTimeOutRunnable = () -> {
        if (getView() != null) {
            getView().forcedActivateFailed();
        }
    };

    @Override
    public void requestActivate(String startTime, String endTime, String mNumber) {
        // Both outcomes are logged. Failures go to the view with the server code and display
        // message.
        addDisposable(model.changeActivateState(startTime, endTime, mNumber)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {
                    LogUtils.i(TAG, "激活状态修改成功");
                    if (getView() != null) {
                        getView().requestActivateSuccess();
                    }
                }, throwable -> {
                    LogUtils.i(TAG, "激活状态修改失败");
                    ApiException exception = (ApiException) throwable;
                    if (getView() != null) {
                        getView().requestActivateFailed(exception.getCode(), exception.getDisplayMessage());
                    }
                }));
    }

    //车辆使用者绑定
    @Override
    public void requestAuthBanding(Context context, String sn, String number) {
        // On success the current car is marked isNotOwner before the view is told. Failures reuse
        // requestActivateFailed.
        addDisposable(model.bindAuthDevice(sn, number)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = true;
                    getView().requestBangdingSuccessful();
                }, throwable -> {
                    ApiException exception = (ApiException) throwable;
                    if (getView() != null) {
                        getView().requestActivateFailed(exception.getCode(), exception.getDisplayMessage());
                    }
                }));
    }

    @Override
    public void requestBanding(Context context, String sn, String number) {
        // The model takes the number first and the sn second, the reverse of this method's
        // parameters.
        addDisposable(model.bindUserDevice(number, sn)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> getView().requestBangdingSuccessful(), throwable -> {
                    ApiException exception = (ApiException) throwable;
                    if (getView() != null) {
                        getView().requestActivateFailed(exception.getCode(), exception.getDisplayMessage());
                    }
                }));
    }

    @Override
    public void getBlueWareVersion() {
        // Asks for the BLE firmware version for the current car type. The dialog closes on both
        // outcomes, then the view either opens the update screen with the version or reports the
        // failure.
        getView().showDialog(context.getString(R.string.please_later));
        addDisposable(model.requestBleHardUpdate(OkDeviceManagerUtils.getInstance().getCurrentCarObject().type)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(version -> {
                    getView().hideDialog();
                    getView().gotoSTUploadActivity(version);
                }, throwable -> {
                    getView().hideDialog();
                    getView().gotoStUploadFail();
                }));
    }
}
