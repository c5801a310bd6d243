/*
 * Drives device discovery, connection, part pairing and account binding for Bluetooth devices. It
 * posts EventBus requests to the Bluetooth layer and gets the results back through the @Subscribe
 * handlers on the main thread. Connection requests wait in a ConnectQueue: goToConnect queues a
 * task and posts a disconnect, the disconnect result starts the task at the head, and the connect,
 * failure or timeout result removes that task and runs its follow-up. Each car command carries a
 * sequence number held in mCurrentCmdNumber, and only the reply to the latest command is handled.
 * Server calls go through the model as RxJava streams registered with addDisposable.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.ConnectTask;
import com.elrofen.app.blecontrol.bean.device.carbean.ConnectBreakPari;
import com.elrofen.app.blecontrol.bean.device.carbean.DesignConfig;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevScanEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.kanpsack.KFingerprintConfig;
import com.elrofen.app.blecontrol.bean.kanpsack.KOutLedControl;
import com.elrofen.app.blecontrol.data.ConnectQueue;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.instruct.PackSackCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.SearchConnectDevicieContract;
import com.elrofen.app.blecontrol.mvp.model.activity.SearchConnectDeviceModel;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.Knapsack.KnapsackPackage;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.TimerUtil;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.ByteUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The presenter gets no events until attchView registers it on EventBus, and detchView removes
 * that registration, so the view must be attached before any scan or connect request.
 */
public class SeacrchConnectDevicePresenter extends BasePresenter<SearchConnectDevicieContract.View> implements SearchConnectDevicieContract.Presenter {

    private static final String TAG = "SeacrchConnectDevicePre";
    private SearchConnectDeviceModel searchModel;
    /**
     * Pending connection tasks. The head is the task being connected; onConEvent removes it when a
     * result arrives, except on a disconnect, which starts it instead.
     */
    private ConnectQueue queue;
    private boolean requestIsBinding = false;

    private Context context;
    /**
     * Bound to the main looper, so the delayed connect and the timeout runnable run on the same
     * thread as the MAIN-mode subscribers and never race with them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Sequence number of the last car command sent. "-1" means none has been sent yet. Each send
     * replaces it, so a late reply to an older command no longer matches in onMessageEvent.
     */
    private String mCurrentCmdNumber = "-1";
    /**
     * Guards startTimer so that only one pairing countdown runs at a time. It is cleared when the
     * countdown expires or a pairing reply arrives.
     */
    private boolean isTimeStart = false;
    /**
     * Ticks left before pairing fails. Starting from 5, ticks one to six count it down to -1, and
     * the seventh tick sees a value below zero and reports the failure.
     */
    private int countDownTimer = 5;

    /**
     * Runs 15 seconds after a connect request unless a connection result removes it first. It
     * posts the timeout action and then calls onConEvent directly with code 4, which drops the
     * head task and reports connectFail(3).
     */
    private Runnable mConnTimeOutRunnable = () -> {
        connectTimeout();
        onConEvent(new BleDevConResultEvent(4));
        LogUtils.i("queue", "mConnTimeOutRunnable");
    };

    public SeacrchConnectDevicePresenter(Context context) {
        this.context = context;
        // The queue is created with the value 2. goToConnect queues a task only while
        // queue.isFull() is false.
        queue = new ConnectQueue(2);
        searchModel = new SearchConnectDeviceModel();
    }

    @Override
    public void attchView(SearchConnectDevicieContract.View view) {
        super.attchView(view);
        // EventBus throws if the same subscriber registers twice, so the check lets attchView be
        // called again without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 倒计时结束仍未收到回复，则设备配对失败
     */
    public void startTimer(Context context) {
        // A second call during a running countdown keeps the existing count instead of restarting
        // it.
        if (isTimeStart) {
            return;
        }
        countDownTimer = 5;
        TimerUtil.getInstance().startRecyle(context, new TimerUtil.onTimerListener() {
            @Override
            public void schedule() {
                // When time is up, the flag is cleared before cancelling, so a later pairing can
                // start a new countdown. TimerUtil is a shared singleton, so cancel() stops
                // whatever it is running.
                if (countDownTimer < 0) {
                    isTimeStart = false;
                    TimerUtil.getInstance().cancel();
                    getView().pariFail(context.getString(R.string.psir_failed_send_cmd_time_out));
                } else {
                    countDownTimer--;
                }
            }
        });
        // The flag is set only after the timer is scheduled. onMessageEvent clears it and cancels
        // the timer when a pairing reply matches.
        isTimeStart = true;
    }

    /**
     * 开始扫描
     */
    @Override
    public void startScaning() {
        // The presenter is itself subscribed to BleDevScanEvent, so onScanEvent also receives this
        // code-1 request and ignores it. Only code 5 is acted on there.
        EventBus.getDefault().post(new BleDevScanEvent(1, null));
    }

    /**
     * 停止扫描
     */
    @Override
    public void stopScaning() {
        EventBus.getDefault().post(new BleDevScanEvent(2, null));
    }

    /**
     * 断开连接
     */
    @Override
    public void disConnect() {
        // Action code 1 requests a disconnect. The resulting BleDevConResultEvent code 3 is what
        // starts the head of the connection queue in onConEvent.
        EventBus.getDefault().post(new BleDevConActionEvent(1, null));
    }


    /**
     * 连接超时
     */
    @Override
    public void connectTimeout() {
        // Action code 2 is posted when a connection attempt times out, both from
        // mConnTimeOutRunnable and from any caller of this method.
        EventBus.getDefault().post(new BleDevConActionEvent(2, null));
    }

    /**
     * 配对设备
     */
    @Override
    public void requestPariDevice(String type, String deviceSn, String deviceName, OKAIDevice device) {
        LogUtils.w("强制激活功能点", "requestPariDevice:" + device.getDeviceType());
        // Device type 0 must be connected before it can be paired, so the part details go into a
        // connection task for executeConnectSuccessfulTask to pair later. Any other type is paired
        // right away over the current link.
        if (device.getDeviceType() == 0) {
            // 车身需先连接，连接成功后再配对
            ConnectTask.PartDeviceInformation partDeviceInformation = new ConnectTask.PartDeviceInformation(deviceName, deviceSn, type);
            ConnectTask connectTask = new ConnectTask(1, deviceSn, device, 2, partDeviceInformation, false);
            goToConnect(connectTask);
        } else {
            goToPari(deviceName, deviceSn, type);
        }
    }

    //获取设备里所有配置指令
    @Override
    public void sendWriteConfigInstruct() {
        // A new sequence number is taken so that the reply to command 10 passes the filter.
        // onMessageEvent case 10 then starts the problem-vehicle check.
        mCurrentCmdNumber = CarCmdFlag.getCmdNo();
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 10, new CarPackage(10, Integer.valueOf(0), mCurrentCmdNumber)));
    }

    /**
     * 强制激活Devices
     */
    @Override
    public void requestForceActivate(String car_type) {
        // Success passes the activation details to the view only if it is still attached. Failure
        // shows the error and drops the Bluetooth connection.
        addDisposable(searchModel.forcedActivateState(car_type)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(activedev -> {
                    LogUtils.i(TAG, "接口--激活详情(/scu-device/device-active/get/{" + car_type + "})：" + activedev.getActiveStatus());
                    if (!(getView() == null)) {
                        getView().requestForcedActivateSuccessful(activedev);
                    }
                }, error -> {
                    // The cast assumes handleResult turns every failure into an ApiException.
                    ApiException apiException = (ApiException) error;
                    LogUtils.i(TAG, "接口--激活详情(/scu-device/device-active/get/{" + car_type + "})：" + apiException.getDisplayMessage());
                    getView().showError(apiException.getCode(), apiException.getDisplayMessage());
                    disConnect();
                }));
    }

    /**
     * 添加到连接队列
     */
    @Override
    public void goToConnect(ConnectTask connectTask) {
        //连接队列未满
        if (!queue.isFull()) {
            //加入队列
            queue.addQueue(connectTask);
            //断开当前连接
            disConnect();
        }
    }

    /**
     * 执行连接任务
     */
    @Override
    public void executeConnectTask(ConnectTask connectTask) {
        //延迟后发起连接，并开始连接超时计时
        if (connectTask.connectdevice != null) {
            // Waits 500 ms before posting the connect action (code 0) and only then arms the
            // 15-second timeout. Any connection result removes that pending timeout in onConEvent.
            mHandler.postDelayed(() -> {
                EventBus.getDefault().post(new BleDevConActionEvent(0, connectTask.connectdevice));
                mHandler.postDelayed(mConnTimeOutRunnable, 15000L);
            }, 500L);
        } else {
            // A task without a device fails at once with code 2, the same code used for a reported
            // connection failure.
            getView().connectFail(2);
        }
    }

    /**
     * 连接设备成功后基于TaskType的后续任务
     */
    @Override
    public void executeConnectSuccessfulTask(ConnectTask connectTask) {
        LogUtils.w("强制激活功能点", "executeConnectSuccessfulTask:======");
        LogUtils.w("强制激活功能点", "executeConnectSuccessfulTask:连接成功,task.connectTaskType：" + connectTask.connectTaskType);
        // Type 1 and type 5 both report success to the view and differ only in the last flag. Type
        // 2 pairs the part carried in the task. Type 3 is handled in onConEvent before reaching
        // this method, and any other type does nothing.
        switch (connectTask.connectTaskType) {
            case 1:
                getView().connectDeviceSuccessful(connectTask.requestIsBinding, connectTask.isSaveWorld, false);
                break;
            case 2:  //连接成功后进行部件配对
                goToPari(connectTask.partInformation.connectName, connectTask.partInformation.connectSN, connectTask.partInformation.PartType);
                break;
            case 5:
                getView().connectDeviceSuccessful(connectTask.requestIsBinding, connectTask.isSaveWorld, true);
                break;
        }
    }

    /**
     * 信息获取成功后去配对
     */
    @Override
    public void goToPari(String connectName, String connectSN, String PartType) {
        ConnectBreakPari data = new ConnectBreakPari();
        data.name = connectName;
        data.sn = connectSN;
        // Code 2 asks the car to pair. removePari sends the same structure with code 0 to unpair.
        data.code = 2;  //配对
        data.type = PartType;
        mCurrentCmdNumber = CarCmdFlag.getCmdNo();
        // "helmet" parts use command 37 and every other part uses command 36. PartType must not be
        // null, since equals is called on it.
        if (PartType.equals("helmet")) {
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 37, new CarPackage(37, data, mCurrentCmdNumber)));
        } else {
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 36, new CarPackage(36, data, mCurrentCmdNumber)));
        }
        // Starts the countdown only after the command is posted. A matching 36/37 reply stops it,
        // and otherwise pairing fails when it expires.
        startTimer(context);
    }

    @Override
    public void sendClearBackPackRecord() {
        // Sends the fingerprint command first and the LED command two seconds later. Neither goes
        // through CarPackage or changes mCurrentCmdNumber, so onMessageEvent does not track their
        // replies.
        KFingerprintConfig fingerprintConfig = new KFingerprintConfig(3, 0);
        EventBus.getDefault().post(new CmdSendEvent(new PackSackCmdFlag(), PackSackCmdFlag.CMD_KNAP_FINGERPRINT,
                new KnapsackPackage(PackSackCmdFlag.CMD_KNAP_FINGERPRINT, fingerprintConfig)));


        mHandler.postDelayed(() -> {
            KOutLedControl ledControl = new KOutLedControl(3, 0, "", 0, 0, 0, 0);
            EventBus.getDefault().post(new CmdSendEvent(new PackSackCmdFlag(),
                    PackSackCmdFlag.CMD_KNAP_OUT_LED_CONTROL, new KnapsackPackage(PackSackCmdFlag.CMD_KNAP_OUT_LED_CONTROL, ledControl)));
        }, 2000L);
    }

    @Override
    public void removePari(String connectSN, String deviceName) {
        ConnectBreakPari data = new ConnectBreakPari();
        data.sn = connectSN;
        data.code = 0;  //解除配对
        // The part type comes from the device name through deviceUploadType. The same helper picks
        // the command below.
        data.type = DeviceNameConversionUtils.deviceUploadType(deviceName);
        // No countdown is started for unpairing. Its reply still arrives in the 36/37 branch of
        // onMessageEvent, the same branch a pairing reply uses.
        mCurrentCmdNumber = CarCmdFlag.getCmdNo();
        if (DeviceNameConversionUtils.deviceUploadType(deviceName).equals("helmet")) {
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 37, new CarPackage(37, data, mCurrentCmdNumber)));
        } else {
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 36, new CarPackage(36, data, mCurrentCmdNumber)));
        }
    }

    /**
     * 同步配对到服务器
     */
    @Override
    public void requestToPari(Context context, String deviceName, String sn, String car_type) {
        LogUtils.w("强制激活功能点", "requestToPari:");
        // Records the pairing on the server. If that call fails, an unpair command is sent to the
        // car, so the pairing does not stay on the car without being recorded on the server.
        addDisposable(searchModel.userPairDevice(deviceName, sn, car_type)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bangdinginfo -> {
                            getView().requestPariDeviceDeviceSuccessful(deviceName, sn);
                        },
                        error -> {
                            removePari(sn, deviceName);
                        }));
    }

    /**
     * 判断该设备是否绑定了别人
     */
    @Override
    public void requestIsBanding(Context context, String car_type, String sn, boolean isBinding, boolean isSaveWorld) {
        LogUtils.w("强制激活功能点", "requestIsBanding:判断是否绑定");
        // On success the view gets a fixed 0 along with the server data and the caller's two
        // flags, unchanged. On failure it gets the error code and message.
        addDisposable(searchModel.checkUserBinding(sn, car_type)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bangdinginfo -> getView().requestIsBangdingSuccessful(0, bangdinginfo, isBinding, isSaveWorld),
                        error -> {
                            ApiException apiException = (ApiException) error;
                            getView().requestIsBangdingFaile(apiException.getCode(), apiException.getDisplayMessage());
                        }));
    }

    /**
     * 绑定设备
     */
    @Override
    public void requestBanding(Context context, String topic_TYPE, String sn) {
        // Note the argument order here: bindUserDevice takes the serial first, while
        // bindAuthDevice below takes the type first.
        addDisposable(searchModel.bindUserDevice(sn, topic_TYPE)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bangdinginfo -> {
                            getView().requestBangdingSuccessful();
                        },
                        error -> {
                            ApiException apiException = (ApiException) error;
                            getView().showError(apiException.getCode(), apiException.getDisplayMessage());
                            disConnect();
                        }));
    }

    @Override
    public void requestAuthBanding(Context context, String topic_TYPE, String sn) {
        // An authorized binding marks the current car as not owned by this user before the view is
        // told that binding succeeded. A failure disconnects, the same as in requestBanding.
        addDisposable(searchModel.bindAuthDevice(topic_TYPE, sn)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(bangdinginfo -> {
                            //被授权的设置为非Owner
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = true;
                            getView().requestBangdingSuccessful();
                        },
                        error -> {
                            ApiException apiException = (ApiException) error;
                            getView().showError(apiException.getCode(), apiException.getDisplayMessage());
                            disConnect();
                        }));
    }

    /**
     * 上传设备信息到服务器
     */
    @Override
    public void requestUploadDevices(Context context, OKAIDevice mCurrentDevice) {
        // Fire-and-forget upload: both the result and any error are dropped, and the view gets no
        // callback.
        addDisposable(searchModel.upLoadDeviceInformation(mCurrentDevice)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(uploadinfo -> {
                        },
                        error -> {
                        }));
    }

    /**
     * 上传背包设备信息到服务器
     */
    @Override
    public void requestUploadKnapsack(Context context, KnapDevice mCurrentKnapsackDevice) {
        // Same pattern as requestUploadDevices, for the backpack's details.
        addDisposable(searchModel.setBackpackInfo(mCurrentKnapsackDevice)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(uploadinfo -> {
                        },
                        error -> {
                        }));
    }

    /**
     * 上传头盔设备信息到服务器
     */
    @Override
    public void requestUploadHead(Context context, HelemetDevice mCurrentHelmetDevice) {
        // Same pattern as requestUploadDevices, for the helmet's details.
        addDisposable(searchModel.setHelmetInfo(mCurrentHelmetDevice)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(uploadinfo -> {
                        },
                        error -> {
                        }));
    }

    @Override
    public void requestIsPariDevice(Context context, String deviceName, String deviceSn, String car_type) {
        LogUtils.w("强制激活功能点", "requestIsPariDevice:");
        // On success the view gets the part type derived from the device name together with the
        // server's answer.
        addDisposable(searchModel.checkDevicePair(deviceName, deviceSn, car_type)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(havedevice -> getView().requestIsPariDeviceSuccessful(DeviceNameConversionUtils.deviceUploadType(deviceName), havedevice),
                        error -> {
                            // context is cast to Activity, so the caller must pass an Activity.
                            // When responseErrorCode returns true the error is shown as a pairing
                            // failure; otherwise only the progress dialog is hidden.
                            if (ResultErrorCode.responseErrorCode((Activity) context, error)) {
                                ApiException apiException = (ApiException) error;
                                getView().pariFail(apiException.getDisplayMessage());
                            } else {
                                getView().hideProgressDialog();
                            }
                        }));
    }

    @Override
    public void detchView() {
        super.detchView();
        // Unregisters only if registered, matching the guard in attchView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 以下是车身发送 接受命令
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CmdRevEvent event) {
        // Replies whose sequence number differs from the latest command are ignored. Before any
        // command is sent, "-1" converts to -1.
        if (event.object.cmdNo == setCmdNo(mCurrentCmdNumber)) {
            switch (event.object.cmd) {
                case 36:  //  配对结果
                case 37:
                    // A pairing reply, success or failure, stops the countdown so it cannot also
                    // report a timeout.
                    isTimeStart = false;
                    TimerUtil.getInstance().cancel();
                    // A status of "0" means the car refused the operation. Otherwise object1 of
                    // "2" means paired, "0" means pairing failed, and any other value gives no
                    // view callback.
                    if (event.object.object.equals("0")) {
                        getView().pariFail(context.getString(R.string.opera_failed_car_open));
                    } else {
                        if (event.object.object1.equals("2")) {
                            getView().pariSuccessful();
                        } else if (event.object.object1.equals("0")) {
                            getView().pariFail(context.getString(R.string.pari_failed));
                        }
                    }
                    break;
                case 10:  //配置指令
                    // The reply to the configuration query (command 10) starts the problem check
                    // with the first 15 characters of the reported SN. An SN shorter than that
                    // would throw here.
                    judgeHaveProblem(OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.designConfig.SN.substring(0, 15));
                    break;
                case 4: // "0" 上报问题车辆，"1" 修改绑定码
                    // Replies to command 4 arrive here. Judging by how they are handled, "0" leads
                    // to reporting the car and "1" leads to rewriting its bind code.
                    String str = String.valueOf(event.object.object);
                    if (str.equals("0")) {
                        reportProBlemCar(OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
                    } else if (str.equals("1")) {
                        sendBindCodeCMD();
                    }
                    break;
                case 2: // 绑定码写入后回复，再发送指令4
                    // After the car confirms the bind-code write (command 2), command 4 is sent
                    // with value 0, and its reply comes back to case 4.
                    mCurrentCmdNumber = CarCmdFlag.getCmdNo();
                    EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 4, new CarPackage(4, Integer.valueOf(0), mCurrentCmdNumber)));
                    break;
            }
        }
    }


    /**
     * The SN prefix sent in the problem report. judgeHaveProblem sets it just before sending
     * command 4, and reportProBlemCar uploads this value, not its own argument.
     */
    private String errSn = "0";

    /**
     * 1 上报绑定码错误车辆
     */
    private void reportProBlemCar(String sn) {
        // After the report is accepted, binding continues through the normal check using the sn
        // parameter, with isBinding false and isSaveWorld true.
        addDisposable(searchModel.upDataHandleEA10(errSn)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object -> {
                            requestIsBanding(context, OkDeviceManagerUtils.getInstance().getCurrentCarObject().type, sn, false, true);
                        },
                        error -> {
                            ApiException apiException = (ApiException) error;
                            getView().showError(apiException.getCode(), apiException.getDisplayMessage());
                            disConnect();
                        }));
    }

    /**
     * 2  修改车身搜索出来的绑定码
     */
    public void sendBindCodeCMD() {
        String snTemp = OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.designConfig.SN;
        // At least 16 characters are needed for the slices below; a shorter SN sends nothing.
        if (snTemp.length() < 16) {
            return;
        }
        StringBuffer sbSN = new StringBuffer();
        // The new SN is characters 1 to 14 of the old one followed by "00". For example,
        // "ABCDEFGHIJKLMNOP" becomes "BCDEFGHIJKLMNO00", which is also 16 characters.
        sbSN.append(snTemp.substring(1, 15));
        sbSN.append("00");

        DesignConfig designConfig = new DesignConfig();
        // Only the type name is copied from the reported configuration. Every other DesignConfig
        // field keeps its default.
        designConfig.typeName = OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.designConfig.typeName;
        designConfig.SN = sbSN.toString();
        mCurrentCmdNumber = CarCmdFlag.getCmdNo();
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 2, new CarPackage(2, designConfig, mCurrentCmdNumber)));

        sbSN.toString().substring(2, 14);
        // The local car serial is updated right after the command is posted, without waiting for
        // the reply. It is "OK" plus characters 2 to 13 of the new SN, so "BCDEFGHIJKLMNO00" gives
        // "OKDEFGHIJKLMNO".
        OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn = "OK" + sbSN.toString().substring(2, 14);
    }

    /**
     * 3 向服务器检查该车辆之前是否已被报问题
     */
    private void judgeHaveProblem(String sn) {
        // Three outcomes: an empty answer or one that cannot be parsed leads to the normal binding
        // check. A status of 0 stores the SN and sends command 4 with value 1. Any other status
        // also leads to the normal binding check.
        addDisposable(searchModel.judgeHaveProblemEA10(sn)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object -> {
                            LogUtils.i(TAG, "查询问题车辆成功：" + object.toString());
                            // An empty answer means the car has never been reported, so it is
                            // bound like any other car.
                            if (StringUtils.isEmpty(object.toString())) { //返回空，未被报过问题，则按普通车辆绑定
                                requestIsBanding(context, OkDeviceManagerUtils.getInstance().getCurrentCarObject().type, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn, false, true);
                            } else {

                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(object.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.i(TAG, "查询问题车辆错误");
                                }
                                // A body that is not valid JSON is handled like an empty answer.
                                if (jsonObject == null) {
                                    requestIsBanding(context, OkDeviceManagerUtils.getInstance().getCurrentCarObject().type, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn, false, true);
                                    return;
                                }
                                if (jsonObject.getInt("status") == 0) { //状态为0，问题未处理
                                    // Stored for reportProBlemCar, which runs later from the reply
                                    // to this command 4.
                                    errSn = sn;
                                    mCurrentCmdNumber = CarCmdFlag.getCmdNo();
                                    EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 4, new CarPackage(4, Integer.valueOf(1), mCurrentCmdNumber)));
                                } else {
                                    //其他状态按普通车辆绑定逻辑
                                    requestIsBanding(context, OkDeviceManagerUtils.getInstance().getCurrentCarObject().type, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn, false, true);
                                }
                            }
                        },
                        error -> {
                            ApiException apiException = (ApiException) error;
                            LogUtils.i(TAG, "查询问题车辆失败：" + apiException.getDisplayMessage());
                            getView().showError(apiException.getCode(), apiException.getDisplayMessage());
                            disConnect();
                        }));
    }

    /**
     * 以下是底层事件响应
     */
    //扫描事件处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(BleDevScanEvent event) {
        // Only code 5 carries a found device, cast to OKAIDevice. The other codes, including this
        // presenter's own start and stop requests, are ignored.
        switch (event.code) {
            case 5:
                OKAIDevice okaiDevice = (OKAIDevice) event.obj;
                getView().getScanResult(okaiDevice);
                break;
        }
    }

    /**
     * 电池续航
     */
    public void sendQueryPowerRecycle() {
    }


    /**
     * 连接车身连接结果回调  只管控连接 UI变化需要跟随结果，
     * 不需要跟随连接过程页面无需切换
     * 如，重连，断开连接 不需要更改页面内容。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event) {
        // Result codes: 1 connected, 2 failed, 3 disconnected, 4 timed out. Codes 1, 2 and 4
        // remove the head task; code 3 starts the head task and leaves it in the queue.
        if (event == null) return;
        switch (event.code) {
            case 1: //连接成功
                if (queue.isEmpty()) {
                } else {
                    // A type-3 task is removed and only reports its retry result to the view, with
                    // no follow-up task.
                    if (queue.headQueue().connectTaskType == 3) {
                        queue.getQueue();
                        getView().pariFailRetryConnectResult();
                    } else {
                        executeConnectSuccessfulTask(queue.getQueue());
                    }
                }
                break;
            case 2:
                if (queue.isEmpty()) {
                } else {
                    // For a type-3 task the view gets the retry result and then connectFail(2),
                    // just like any other failed task.
                    if (queue.headQueue().connectTaskType == 3) {
                        getView().pariFailRetryConnectResult();
                    }
                    queue.getQueue();
                    LogUtils.i("queue", "连接失败");
                    getView().connectFail(2);
                }
                break;

            case 3:
                LogUtils.i("queue", "断开");
                if (queue.isEmpty()) {
                } else {
                    // This is how a task queued by goToConnect starts: its disconnect request
                    // comes back here, and executeConnectTask connects 500 ms later.
                    executeConnectTask(queue.headQueue());
                }
                break;
            case 4:  //连接超时
                if (queue.isEmpty()) {
                } else {
                    if (queue.headQueue().connectTaskType == 3) {
                        getView().pariFailRetryConnectResult();
                    }
                    this.queue.getQueue();
                }
                LogUtils.i("queue", "超时");
                // The view may already be detached here, because the timeout runnable can fire
                // after the screen has gone.
                if (!(getView() == null)) {
                    getView().connectFail(3);
                }
                break;
        }
        // Every result removes any pending timeout, including the disconnect that comes before a
        // queued connect. That is safe because executeConnectTask arms the new timeout only after
        // its 500 ms delay.
        mHandler.removeCallbacks(mConnTimeOutRunnable);
    }

    /**
     * 将命令序号转换为整数，"-1" 表示无效
     */
    public int setCmdNo(String mCurrentCmdNumber) {
        // Converts the number string to bytes big-endian and reads two bytes back as an int, so it
        // can be compared with the reply's cmdNo. The string must not be null.
        if (!mCurrentCmdNumber.equals("-1")) {
            return ByteUtils.bytesToIntByBig(ByteUtils.strToBytesByBig(mCurrentCmdNumber), 2);
        }
        return -1;
    }
}
