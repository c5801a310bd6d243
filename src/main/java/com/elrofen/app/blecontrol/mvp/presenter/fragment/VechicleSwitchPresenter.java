/*
 * Presenter for the vehicle switch screen that links the view to BLE work through EventBus events,
 * and to the backend through the model and RetrofitManager. Switching devices uses a connect
 * queue. goToConnect enqueues a task and asks for a disconnect. The disconnect result (code 3)
 * runs the head task, and a success, failure or timeout result removes it. Renames and unpairs
 * first send a BLE command, then call the server only after the device replies. Several event
 * handlers call getView() without a null check, so events should only arrive while attachView has
 * a view set.
 */
package com.elrofen.app.blecontrol.mvp.presenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.ConnectTask;
import com.elrofen.app.blecontrol.bean.device.carbean.ConnectBreakPari;
import com.elrofen.app.blecontrol.bean.event.AddVechiceSuccessful;
import com.elrofen.app.blecontrol.bean.event.EventRefreshRcy;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevScanEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.knapsackevent.CmdKnapConnectEvent;
import com.elrofen.app.blecontrol.bean.kanpsack.KFingerprintConfig;
import com.elrofen.app.blecontrol.bean.kanpsack.KOutLedControl;
import com.elrofen.app.blecontrol.data.ConnectQueue;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.instruct.HelmetCmdFlag;
import com.elrofen.app.blecontrol.instruct.PackSackCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.fragment.VechicleSwitchContract;
import com.elrofen.app.blecontrol.mvp.model.fragment.VechicleSwitchModel;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.Knapsack.KnapsackPackage;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.protocol.packaging.helemet.HelmetPackage;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.ByteUtils;
import com.elrofen.baseapp.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subscribes to EventBus only between attchView and detchView. All delayed work runs on the main
 * looper, the same thread as the MAIN-mode subscribers below, so timers and event handlers never
 * run concurrently.
 */
public class VechicleSwitchPresenter extends BasePresenter<VechicleSwitchContract.View> implements VechicleSwitchContract.Presenter {
    private VechicleSwitchModel model;

    private Context mContext;

    /**
     * Shared by the scan, connect and rename timeouts and by the delayed network calls. Removing
     * callbacks only works because each timeout is a single stored Runnable.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Built with 2. goToConnect ignores new tasks whenever isFull reports true.
     */
    private ConnectQueue queue;

    //当前命令
    private String mCurrentCmdNumber = "-1";

    /**
     * Code of the last rename command sent. mSendCmdOutRunnable reports it to the view when no
     * reply arrives in time.
     */
    private int mCurrentCmd;

    private boolean isSendClear = false;

    /**
     * Device whose unpair command is waiting for a reply. It is nulled once the server unpair
     * starts, so a repeated reply cannot trigger a second request.
     */
    private ConnectBreakPari mCurrentRemoveDevice;

    /**
     * mContext is later cast to Activity and to KtxFragmentMainActivity, so the context passed
     * here must be that activity.
     */
    public VechicleSwitchPresenter(Context context) {
        this.mContext = context;
        this.model = new VechicleSwitchModel();
        queue = new ConnectQueue(2);
    }

    @Override
    public void attchView(VechicleSwitchContract.View view) {
        super.attchView(view);
        // The guard makes a repeated attach harmless, because EventBus throws when the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//注册事件
        }
    }

    @Override
    public void detchView() {
        super.detchView();
        // After this the presenter no longer gets connection or command events, so pending timers
        // are the only work that can still reach the view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);//取消注册事件
        }
    }

    @Override
    public void getUserCarListDate(Context context, boolean isRefresh, boolean isFinish) {
        getView().showDialog(context.getResources().getString(R.string.later));
        //延迟一秒加载
        mHandler.postDelayed(() -> addDisposable(model.getUserCarList().compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers()).subscribe(list -> {
                    // The view may detach during the one second delay or the request itself. Both
                    // callbacks therefore check getView(), and isRefresh and isFinish are passed
                    // back unchanged.
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().getUserCarListSuccessful(list, isRefresh, isFinish);
                    }
                }, e -> {
                    if (getView() != null) {
                        //网络请求失败
                        getView().hideDialog();
                        getView().getUserCarListFail(isRefresh, e);
                    }
                }))
                , 1000);
    }

    //扫描超时后 需要结束扫描
    private Runnable mScanOutRunnable = () -> {
        // Runs 10 s after scanning really starts unless stopScaning removes it first. Because it
        // calls stopScaning itself, a timeout both ends the scan and reports failure code 4.
        stopScaning();
        if (getView() != null) {
            getView().hideDialog();
            getView().connectFail(4);
        }
    };

    @Override
    public void startScaning(Context context) {
        getView().showDialog(context.getString(R.string.connect));
        // Scanning starts one second after the dialog appears, and the 10 s timer is armed at that
        // moment, so about 11 s pass from this call to a timeout.
        mHandler.postDelayed(() -> {
            //开始扫描
            mHandler.postDelayed(mScanOutRunnable, 10000L);
            EventBus.getDefault().post(new BleDevScanEvent(1, null));
        }, 1000);
    }

    @Override
    public void stopScaning() {
        // The timer is removed before the stop event (code 2) is posted, so a stop on request
        // never later shows a scan failure.
        mHandler.removeCallbacks(mScanOutRunnable);
        EventBus.getDefault().post(new BleDevScanEvent(2, null));
    }

    @Override
    public void disConnect() {
        // Action code 1 asks for a disconnect. The disconnect result (code 3) handled in
        // onConEvent is what starts the queued connection.
        EventBus.getDefault().post(new BleDevConActionEvent(1, null));
    }

    @Override
    public void goToConnect(ConnectTask task) {
        // When the queue is full the request is dropped without any dialog or feedback.
        if (queue.isFull()) {
            return;
        }
        getView().showDialog(mContext.getString(R.string.connect));
        Log.i("进行切换设备的操作", "shi");
        // The task is enqueued before the disconnect is requested, so the head task already exists
        // when the disconnect result arrives.
        queue.addQueue(task);
        disConnect();
    }

    //执行连接任务-执行操作扫描到的对象
    @Override
    public void executeConnectTask(ConnectTask task) {
        // Without a device nothing is posted, and the view gets failure code 2 at once.
        if (task.connectdevice != null) {
            //延迟0.5s
            mHandler.postDelayed(() -> {
                // Action code 0 carries the device. The 15 s timeout is armed only after this
                // post, so it fires about 15.5 s after executeConnectTask was called.
                EventBus.getDefault().post(new BleDevConActionEvent(0, task.connectdevice));
                //启动连接超时定时器
                mHandler.postDelayed(mConnTimeOutRunnable, 15000L);
            }, 500);
        } else {
            getView().connectFail(2);
        }
    }

    /**
     * The order is: ask the link layer to abort (action 2), then feed a timeout result (code 4)
     * through onConEvent so the head task is dropped, this timer removed and the view told once.
     */
    private Runnable mConnTimeOutRunnable = () -> {
        connectTimeOut();
        onConEvent(new BleDevConResultEvent(4));
        LogUtils.i("queue", "mConnTimeOutRunnable");
    };

    @Override
    public void connectTimeOut() {
        // Action code 2 asks the link layer to abort the connection attempt.
        EventBus.getDefault().post(new BleDevConActionEvent(2, null));
    }

    @Override
    public void goToDevicePari(String devicename, String macAddress, String type) {
        getView().showDialog(mContext.getString(R.string.remove_pair));
        // Pairing record for the unpair command. sn holds the MAC address passed in, and code is
        // fixed at 0.
        ConnectBreakPari pari = new ConnectBreakPari();
        pari.name = devicename;
        pari.sn = macAddress;
        pari.code = 0;
        pari.type = type;
        // The number is kept so onMessageEvent can tell this command's reply apart from others by
        // comparing it through setCmdNo.
        mCurrentCmdNumber = CarCmdFlag.getCmdNo();
        mCurrentRemoveDevice = pari;
        // Helmets use command 37 and any other type uses 36, both built with CarCmdFlag and
        // CarPackage.
        if (type.equals("helmet")) {
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                    37, new CarPackage(37, pari, mCurrentCmdNumber)));
        } else {
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                    36, new CarPackage(36, pari, mCurrentCmdNumber)));
        }

    }

    @Override
    public void toRelievePair(String type, String partsCodeOne, String partsCode) {
        //链接网络
        getView().showDialog(mContext.getResources().getString(R.string.please_later));
        // Runs two seconds after the dialog appears. On success the list reloads with false, and
        // that callback does not check for a detached view.
        mHandler.postDelayed(() ->
                        addDisposable(model.unpairDevice(type, partsCodeOne, partsCode).compose(ResponseTransformer.handleResult())
                                .compose(SchedulerProvider.getInstance().applySchedulers()).subscribe(s -> {
                                            getView().hideDialog();
                                            getView().refreshRcyList(false);
                                        }, e -> {
                                            {
                                                if (getView() != null) {
                                                    // The cast expects errors from this chain to be
                                                    // ApiException. When
                                                    // ResultErrorCode.responseErrorCode returns false,
                                                    // the method returns before the failure message is
                                                    // shown.
                                                    ApiException exception = (ApiException) e;
                                                    getView().hideDialog();
                                                    if (!ResultErrorCode.responseErrorCode((Activity) mContext, e))
                                                        return;
                                                    getView().toRemoveBindingFail(exception.getDisplayMessage());
                                                }
                                            }
                                        }
                                )), 2000
        );
    }

    @Override
    public void toRemoveDeviceBinding(String partsCode, String userId, final int position) {
        getView().showDialog(mContext.getResources().getString(R.string.please_later));
        // Same pattern as toRelievePair, but on success position is returned to the view so it can
        // update that row.
        mHandler.postDelayed(() -> addDisposable(model.unBindUserParts(userId, partsCode).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers()).subscribe(s -> {
                            getView().hideDialog();
                            getView().toRemoveBindingSuccessful(partsCode, userId, position);
                        },
                        e -> {
                            ApiException exception = (ApiException) e;
                            if (getView() != null) {
                                getView().hideDialog();
                                if (!ResultErrorCode.responseErrorCode((Activity) mContext, e)) return;
                                getView().toRemoveBindingFail(exception.getDisplayMessage());
                            }
                        })), 2000);

    }

    /**
     * The rename target and new name are kept because the server call happens later, in
     * onMessageEvent, after the device acknowledges.
     */
    private String mDevImei = "";
    private String mDevName = "";

    @Override
    public void editDeviceName(String devimei, String type, String name) {
        mDevImei = devimei;
        mDevName = name;
        // Each known type sends its own rename command and records its code. Removing the timer
        // before posting it again gives a repeated rename a full 15 s. An unknown type sends
        // nothing and shows no dialog.
        switch (type) {
            case "device":
                if (getView() != null) {
                    getView().showDialog(mContext.getString(R.string.modifying));
                }
                EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(),
                        CarCmdFlag.CMD_BLE_NAME_CHANGE, new CarPackage(CarCmdFlag.CMD_BLE_NAME_CHANGE, name, CarCmdFlag.getCmdNo())));
                mCurrentCmd = CarCmdFlag.CMD_BLE_NAME_CHANGE;
                mHandler.removeCallbacks(mSendCmdOutRunnable);
                mHandler.postDelayed(mSendCmdOutRunnable, 15000L);
                break;
            case "helmet":
                if (getView() != null) {
                    getView().showDialog(mContext.getString(R.string.modifying));
                }
                EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(),
                        60, new HelmetPackage(60, name, HelmetCmdFlag.getCmdNo())));
                mCurrentCmd = 60;
                mHandler.removeCallbacks(mSendCmdOutRunnable);
                mHandler.postDelayed(mSendCmdOutRunnable, 15000L);
                break;
            case "backpack":
                if (getView() != null) {
                    getView().showDialog(mContext.getString(R.string.modifying));
                }
                // Unlike the car and helmet cases, the backpack package is built without a command
                // number.
                EventBus.getDefault().post(new CmdSendEvent(new PackSackCmdFlag(),
                        PackSackCmdFlag.CMD_KNAP_BLE_RENAME, new KnapsackPackage(PackSackCmdFlag.CMD_KNAP_BLE_RENAME, name)));
                mCurrentCmd = PackSackCmdFlag.CMD_KNAP_BLE_RENAME;
                mHandler.removeCallbacks(mSendCmdOutRunnable);
                mHandler.postDelayed(mSendCmdOutRunnable, 15000L);
                break;
        }
    }

    @Override
    public void updateDeviceMessage() {

    }

    /**
     * Fires when no successful reply has cancelled it within 15 s, hiding the dialog and reporting
     * which command timed out.
     */
    private Runnable mSendCmdOutRunnable = () -> {
        if (getView() != null) {
            getView().hideDialog();
            getView().cmdTimerOut(mCurrentCmd);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CmdRevEvent event) {
        // A reply whose cmdNo equals the stored unpair command number is treated as the unpair
        // reply. Everything else goes to the rename branch.
        if (event.object.cmdNo == setCmdNo(mCurrentCmdNumber)) {
            int cmd = event.object.cmd;
            if (cmd == 36 || cmd == 37) {
                // A payload other than "0" starts the server unpair. It uses the removed device's
                // type and sn plus the sn of the current car object. A payload of "0" shows the
                // pair-close failure message instead.
                if (!event.object.object.equals("0")) {
                    if (mCurrentRemoveDevice != null) {
                        toRelievePair(mCurrentRemoveDevice.type, mCurrentRemoveDevice.sn, OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
                        mCurrentRemoveDevice = null;
                    }
                } else {
                    getView().hideDialog();
                    getView().toRemoveBindingFail(mContext.getString(R.string.car_close_pair_fialed));
                }
            }
        } else {
            // Any reply with result 0 cancels the rename timer. cmd then picks which type string
            // is sent to the server with the stored IMEI and name.
            int cmd = event.object.cmd;
            if (event.object.result == 0) {
                //移除发送命令超时定时器
                mHandler.removeCallbacks(mSendCmdOutRunnable);
                if (cmd == CarCmdFlag.CMD_BLE_NAME_CHANGE) {
                    requestModifyName(mDevImei, "device", mDevName);
                } else if (cmd == 60) {
                    requestModifyName(mDevImei, "helmet", mDevName);
                } else if (cmd == PackSackCmdFlag.CMD_KNAP_BLE_RENAME) {
                    requestModifyName(mDevImei, "backpack", mDevName);
                }
            }
        }


    }

    private void requestModifyName(String devimei, String type, String name) {
        // Request body with partsCode, partsName and type. It uses the same type strings as
        // editDeviceName.
        JsonObject object = new JsonObject();
        object.addProperty("partsCode", devimei);
        object.addProperty("partsName", name);
        object.addProperty("type", type);

        addDisposable(RetrofitManager.getRequest().modifyDeviceName(object).compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(o -> {
                            LogUtils.i("修改设备名称-网络请求成功", o.toString());
                            if (getView() != null) {
                                getView().editNameSuccess();
                            }
                            // After the server accepts the name, the cached current object of the
                            // matching type is renamed. Other readers of OkDeviceManagerUtils then
                            // see the new name without a reload.
                            switch (type) {
                                case "device":
                                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().name = name;
                                    break;
                                case "helmet":
                                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().name = name;
                                    break;
                                case "backpack":
                                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().name = name;
                                    break;
                            }
                        }
                        , e -> {
                            {
                                // Only logged and shown through showError, and no dialog is hidden
                                // here. The rename dialog was already hidden when the reply was
                                // handled.
                                ApiException exception = (ApiException) e;
                                LogUtils.i("修改设备名称-网络请求失败", exception.getDisplayMessage());
                                if (getView() != null) {
                                    getView().showError(exception.getCode(), exception.getDisplayMessage());
                                }
                            }
                        }


                ));
    }

    //添加车辆成功后操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addVechicleSuccess(AddVechiceSuccessful successful) {
        ((KtxFragmentMainActivity) mContext).setForcedActivate(successful.isForcedActivate);
        // The forced-activate flag is handed to the hosting activity before the view hears the
        // connection succeeded.
        getView().connectSuccessful();
    }

    //刷新数据-在设备盒子里面刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMainPage(EventRefreshRcy rcy) {
        // The backpack pairing flag and sn are checked first, then the list is reloaded.
        getView().judgeIsBandingAndPari(rcy.isPariBackPack,rcy.sn);
        getView().refreshRcyList(false);
    }

    //设备扫描的结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(BleDevScanEvent objectsBleDevScanEvent) {
        // Only code 5 carries a scanned device, cast to OKAIDevice. Other scan codes are ignored
        // here.
        switch (objectsBleDevScanEvent.code) {
            case 5:
                OKAIDevice device = (OKAIDevice) objectsBleDevScanEvent.obj;
                getView().getScanResult(device);
                break;
        }
    }

    //背包连接后按需清除锁码
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(CmdKnapConnectEvent event) {
        if (event == null) {
            return;
        }
        // Only connectState 1 matters. When the current car object is flagged isNeedClearClock,
        // the view is asked to send an empty lock code.
        if (event.connectState == 1) {
            if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNeedClearClock) {
                getView().sendBackClock("");
            }
        }


    }

    /**
     * Results of connecting queued tasks. The queue head stays in place until a success, failure or
     * timeout removes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event) {
        if (event == null) {
            return;
        }
        // Whatever the code, including code 3 and any unknown code, the connect timer is removed
        // at the end. For code 3 this happens before executeConnectTask's 0.5 s delay arms a new
        // timer, so the new attempt keeps its timeout.
        switch (event.code) {
            case 1://连接成功
                if (!queue.isEmpty()) {
                    // Only tasks with connectTaskType 4 close the dialog and report success. Other
                    // tasks are removed from the queue silently.
                    if (queue.headQueue().connectTaskType == 4) {
                        getView().hideDialog();
                        getView().connectSuccessful();
                    }
                    //移除队列
                    queue.getQueue();
                }
                break;
            case 2://连接失败
                if (!queue.isEmpty()) {
                    //移除队列
                    queue.getQueue();
                    getView().hideDialog();
                    getView().connectFail(2);
                }
                break;
            case 3://断开
                // The head stays queued while it connects, so a later success, failure or timeout
                // removes that same task.
                if (!queue.isEmpty()) {
                    ConnectTask task = queue.headQueue();
                    executeConnectTask(task);
                }
                break;
            case 4://连接超时
                // The timeout runnable sends code 4 here itself, so an empty queue means the view
                // is not told.
                if (!queue.isEmpty()) {
                    //移除队列
                    queue.getQueue();
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().connectFail(4);
                    }
                }
                break;
        }
        //连接超时完成 及时移除定时器
        mHandler.removeCallbacks(mConnTimeOutRunnable);
    }

    /**
     * Converts a stored command number string to the int form used in replies. The bytes come from
     * ByteUtils.strToBytesByBig and are read big-endian by bytesToIntByBig with length 2. For
     * example, bytes 0x01 then 0x02 would give 258. The "-1" value returns -1 and skips the
     * conversion.
     */
    public int setCmdNo(String value) {
        if (!value.equals("-1")) {
            byte[] bytes = ByteUtils.strToBytesByBig(value);
            int no = ByteUtils.bytesToIntByBig(bytes, 2);
            return no;
        } else {
            return -1;
        }
    }

    @Override
    public void sendClearBackPackRecord() {
        //发送指纹配置到背包中
        KFingerprintConfig config = new KFingerprintConfig(3, 0);
        // The fingerprint config (3, 0) goes first. The LED reset follows two seconds later on the
        // main handler, and that pending post is not cancelled on detach.
        EventBus.getDefault().post(new CmdSendEvent(new PackSackCmdFlag(),
                PackSackCmdFlag.CMD_KNAP_FINGERPRINT, new KnapsackPackage(PackSackCmdFlag.CMD_KNAP_FINGERPRINT, config)));
        mHandler.postDelayed(() -> {
            // Values 3, 0, an empty string and four zeros make up the LED command that, per the
            // following comment, returns the color to default.
            KOutLedControl ledControl = new KOutLedControl(3, 0, "", 0, 0, 0, 0);
            //改变颜色的清空为默认颜色
            EventBus.getDefault().post(new CmdSendEvent(new PackSackCmdFlag(),
                    PackSackCmdFlag.CMD_KNAP_OUT_LED_CONTROL, new KnapsackPackage(PackSackCmdFlag.CMD_KNAP_OUT_LED_CONTROL, ledControl)));

        }, 2000);
    }
}
