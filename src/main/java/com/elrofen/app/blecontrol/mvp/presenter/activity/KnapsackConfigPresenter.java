/*
 * Runs the knapsack configuration screen. It posts Bluetooth commands on the event bus and matches
 * the replies, polls fingerprint permission every 30 seconds, reports device state to the backend,
 * fetches a web page address, and unpairs accessories. Each sendCmd or removeDevicePair call posts
 * a 15-second timeout on a main-thread handler, and a reply with the same cmd removes it.
 * Unpairing takes two steps: Bluetooth command 36 is sent first, and only after a successful reply
 * does toRelievePair call the backend two seconds later with the stored device. Event
 * subscriptions are active only between attchView and detchView.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.device.carbean.ConnectBreakPari;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.knapsackevent.CmdKnapsackReportEvent;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.instruct.PackSackCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.KnapsackConfigContract;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.Knapsack.KnapsackPackage;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 背包配置
 **/
public class KnapsackConfigPresenter extends BasePresenter<KnapsackConfigContract.View> implements KnapsackConfigContract.Presenter {
    private static final String TAG = "KnapsackControlPresente";
    private Context mContext;
    /**
     * Bound to the main looper, so timeout runnables run on the same thread as the MAIN-mode
     * subscribers that cancel them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public KnapsackConfigPresenter(Context context) {
        this.mContext = context;
    }

    /**
     * The last command sent. Replies with another cmd are ignored, and a new send replaces both
     * this value and the pending timeout.
     */
    private int mCurrentCmd = 0;
    /**
     * The executor for the fingerprint poll. Starting a new poll shuts down the previous one
     * first, so only one poll at a time is tracked here.
     */
    private ScheduledExecutorService mTiemrService;
    /**
     * The unpair target, kept from removeDevicePair until the reply to command 36 arrives, then
     * cleared once the backend call is scheduled.
     */
    private ConnectBreakPari mCurrentRemoveDevice;

    @Override
    public void attchView(KnapsackConfigContract.View mvpView) {
        super.attchView(mvpView);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detchView() {
        super.detchView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Creates a handler only when the field is null; otherwise the existing main-looper handler is
     * kept.
     */
    public void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    //查询指纹权限或者自动查询
    @Override
    public void sendQueryFingerPrintCmd() {
        if (mTiemrService != null) {
            mTiemrService.shutdown();
            mTiemrService = null;
        }
        final ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        mTiemrService = service;
        //定时30秒执行一次
        service.scheduleAtFixedRate(() -> {
            if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected) {
                LogUtils.i("发送读取指纹权限的cmd", "发送");
                EventBus.getDefault().post(new CmdSendEvent(new PackSackCmdFlag(), PackSackCmdFlag.CMD_KNAP_READ_FINGREPRINT,
                        new KnapsackPackage(PackSackCmdFlag.CMD_KNAP_READ_FINGREPRINT, null)));
            } else {
                service.shutdown();
                if (mTiemrService == service) {
                    mTiemrService = null;
                }
            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    //查询指纹成功，关闭状态上传的定时器
    @Override
    public void stopSendConfigCmdTimer() {
        // Called when the fingerprint report arrives, which ends the polling.
        if (mTiemrService != null) {
            mTiemrService.shutdown();
            mTiemrService = null;
        }
    }

    @Override
    public void disConnect() {
        // Removes any pending connection timeout before posting the action event. The existing
        // comment says action 1 cancels the Bluetooth connection.
        if (getView() != null)
            getView().hideDialog();
        mHandler.removeCallbacks(mConnTimeOutRunnable);
        //取消蓝牙连接
        EventBus.getDefault().post(new BleDevConActionEvent(1, null));
    }

    //发送动作命令
    @Override
    public void sendCmd(int cmd, Object object) {
        // Only one command timeout is pending at a time. Sending a second command before the first
        // reply restarts the 15 seconds and makes replies to the first command be ignored.
        initHandler();
        mCurrentCmd = cmd;
        EventBus.getDefault().post(new CmdSendEvent(new PackSackCmdFlag(), cmd, new KnapsackPackage(cmd, object)));
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15000);
    }

    //发送上报消息到后台
    @Override
    public void updateDeviceMessage(Context context, KnapDevice device, int revFigIngsNumber) {
        // Maps the device's reported state into the backend's field names. fingerprintNum is
        // omitted when the count is negative, an empty MAC becomes "", and an empty type falls
        // back to model "SP010".
        JsonObject mCarMessage = new JsonObject();
        //环境灯颜色
        mCarMessage.addProperty("ambientLightColor", device.reportStateInfo.outLedColor);
        //环境灯模式
        mCarMessage.addProperty("ambientLightMode", device.reportStateInfo.outLedState);
        //环境灯状态
        mCarMessage.addProperty("ambientLightState", device.reportStateInfo.outLedConfig);
        //设备sn号
        mCarMessage.addProperty("backpackSn", device.sn);
        //开关
        mCarMessage.addProperty("backpackState", device.reportStateInfo.openState);
        //设备蓝牙名字
        mCarMessage.addProperty("bleName", device.name);
        //消毒开始or停止
        mCarMessage.addProperty("disinfectionState", device.reportStateInfo.disinfectState);
        //消毒时长-总时长
        mCarMessage.addProperty("disinfectionTime", device.reportStateInfo.disinfectTime);
        //错误信息
        mCarMessage.addProperty("errorInfo", device.reportStateInfo.errCode);
        //指纹数量
        if (revFigIngsNumber >= 0)
            mCarMessage.addProperty("fingerprintNum", revFigIngsNumber);
        //灯光颜色
        mCarMessage.addProperty("flashLightColor", device.reportStateInfo.inLedColor);
        //灯光状态
        mCarMessage.addProperty("flashLightState", device.reportStateInfo.inLedState);
        //剩余时间
        mCarMessage.addProperty("lastDisinfectionTime", device.reportStateInfo.disinfectSurplus);
        //蓝牙mac地址
        mCarMessage.addProperty("macAddress", StringUtils.isEmpty(device.macAddress) ? "" : device.macAddress);
        //设备型号
        mCarMessage.addProperty("model", StringUtils.isEmpty(device.type) ? "SP010" : device.type);
        //充电宝电量
        mCarMessage.addProperty("powerBankBattery", device.reportStateInfo.battery);
        //背包无线充电状态
        mCarMessage.addProperty("wirelessChargeState", device.reportStateInfo.wireless);

        addDisposable(RetrofitManager.getRequest()
                .updateKnapsackInfo(mCarMessage)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(isSuccess -> {
                    LogUtils.i(TAG, "背包设置信息-请求网络成功：" + isSuccess.toString());
                }, e -> {
                    ApiException ex = (ApiException) e;
                    // A failed report only shows an error on the view, and the screen's dialog is
                    // not touched here.
                    LogUtils.i(TAG, "背包设置信息-请求网络失败：" + ex.getCode() + ",msg：" + ex.getDisplayMessage());
                    if (getView() != null)
                        getView().showError(ex.getCode(), ex.getDisplayMessage());
                }));
    }

    @Override
    public void removeDevicePair(Context context, String deviceType, String partsCode, String type) {
        //先发送蓝牙解绑命令，成功后再请求后台解绑
        if (getView() != null)
            getView().showDialog(context.getString(R.string.remove_pair));
        // A local object is filled in with code 0 and stored in the field, so the reply handler
        // can find it later.
        ConnectBreakPari mCurrentRemoveDevice = new ConnectBreakPari();
        mCurrentRemoveDevice.name = deviceType;
        mCurrentRemoveDevice.sn = partsCode;
        mCurrentRemoveDevice.code = 0;
        mCurrentRemoveDevice.type = type;
        this.mCurrentRemoveDevice = mCurrentRemoveDevice;

        initHandler();
        // Unbinding goes out as command 36 using the car flag and car packaging rather than the
        // knapsack ones. It shares the same 15-second timeout and mCurrentCmd matching as sendCmd.
        mCurrentCmd = 36;
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 36
                , new CarPackage(36, mCurrentRemoveDevice, CarCmdFlag.getCmdNo())));
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15000);
    }

    @Override
    public void getH5Url(Context context, String sn) {
        if (getView() != null)
            getView().showDialog(context.getString(R.string.loading));

        JsonObject object = new JsonObject();
        // The request body's "name" is MyApplication.captcha. The response is parsed as JSON and
        // the address is read from the key with that same value.
        object.addProperty("name", MyApplication.captcha);

        addDisposable(RetrofitManager.getRequest()
                .requestH5Url(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {
                    LogUtils.i("获取h5地址-网络请求成功", result.toString());
                    String url = new JSONObject(result.toString()).getString(MyApplication.captcha);
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().getH5UrlSuccessful(url);
                    }
                }, e -> {
                    // Errors that are not API errors only close the dialog and show no message.
                    if (!(e instanceof ApiException)) {
                        LogUtils.i("获取h5地址-网络请求失败", e.toString());
                        if (getView() != null)
                            getView().hideDialog();
                        return;
                    }
                    ApiException apiException = (ApiException) e;
                    LogUtils.i("获取h5地址-网络请求失败", apiException.getDisplayMessage());
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().showError(apiException.getCode(), apiException.getDisplayMessage());
                    }
                }));
    }

    //接收主动上报事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdKnapsackReportEvent event) {
        if (event == null) return;
        final RevResult revResult = event.revResult;
        if (revResult == null) return;
        switch (revResult.cmd) {
            // A fingerprint report ends the 30-second poll before the list is refreshed.
            case PackSackCmdFlag.CMD_KNAP_READ_FINGREPRINT:
                //查询指纹权限成功-更新状态
                stopSendConfigCmdTimer();
                //更新
                if (getView() != null)
                    getView().showListFingers();
                break;
            case PackSackCmdFlag.CMD_KNAP_REPORT:
                //状态上报
                if (getView() != null)
                    getView().showReportInfo();
                break;
        }
    }

    //接收动作反馈事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CmdRevEvent event) {
        if (event == null) return;
        //返回的数据
        final RevResult revResult = event.object;
        // Only a reply to the awaited command reaches this point, and it cancels that command's
        // timeout.
        if (revResult.cmd != mCurrentCmd) return;
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        if (mCurrentCmd == 36) {
            // For command 36, success is decided by the reply payload rather than result: any
            // payload other than "0" counts as the Bluetooth unbind succeeding.
            if (!event.object.object.equals("0")) {
                //平衡车的解绑命令下发成功-后台解绑
                if (mCurrentRemoveDevice != null) {
                    //解绑
                    toRelievePair(mCurrentRemoveDevice.type, mCurrentRemoveDevice.sn
                            , OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
                    // Clearing the target means a repeated reply to command 36 does not start a
                    // second backend unpair.
                    mCurrentRemoveDevice = null;
                }
            } else {
                //平衡车的解绑命令下发失败
                if (getView() != null) {
                    getView().hideDialog();
                    getView().toRemoveBindingFail(mContext.getString(R.string.car_close_pair_fialed));
                }
            }
            return;
        }
        // For every command other than 36, a result of 0 reports success and any other value
        // reports failure.
        if (revResult.result == 0) {
            if (getView() != null) {
                getView().hideDialog();
                getView().sendSuccessCmd(mCurrentCmd);
            }
        } else {
            if (getView() != null) {
                getView().hideDialog();
                getView().sendFailedCmd(mCurrentCmd);
            }
        }
    }

    /**
     * Calls disConnect, which hides the dialog and cancels the Bluetooth connection, then tells
     * the view the device disconnected.
     */
    private Runnable mConnTimeOutRunnable = () -> {
        disConnect();
        if (getView() != null) {
            getView().hideDialog();
            getView().disConnect();
        }
    };

    /**
     * Fires 15 seconds after a send unless a matching reply removed it first.
     */
    private Runnable mSendCmdOutRunnable = () -> {
        //发送动作命令超时
        if (getView() != null) {
            getView().hideDialog();
            getView().sendMessageTimerOut(mCurrentCmd);
        }
    };

    //解绑
    @Override
    public void toRelievePair(String type, String partsCode, String deviceImei) {
        //延迟2s
        mHandler.postDelayed(() -> {
            // Runs on the main handler two seconds after toRelievePair is called. The current
            // car's SN is sent as deviceImei, together with the accessory's partsCode and type and
            // newVersion set to true.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("deviceImei", deviceImei);
            jsonObject.addProperty("partsCode", partsCode);
            jsonObject.addProperty("type", type);
            jsonObject.addProperty("newVersion", true);
            addDisposable(RetrofitManager.getRequest()
                    .unpairDevice(jsonObject)
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(aBoolean -> {
                        if (getView() != null) {
                            getView().hideDialog();
                            getView().toRemoveBindingSuccess();
                        }
                    }, e -> {
                        if (getView() != null) {
                            ApiException ex = (ApiException) e;
                            getView().hideDialog();
                            // mContext must be an Activity for this cast. When responseErrorCode
                            // returns false, the failure message is not shown.
                            if (!ResultErrorCode.responseErrorCode((Activity) mContext, e))
                                return;
                            getView().toRemoveBindingFail(ex.getDisplayMessage());
                        }
                    }));
        }, 2000);
    }

    //接收连接状态事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event) {
        if (event == null) return;
        // Codes 2 and 4 report a failed connection, 3 means the device itself disconnected, and 1
        // means connected, which also cancels the connection timeout. Any other code is ignored.
        switch (event.code) {
            case 2:
            case 4://连接失败
                if (getView() != null) {
                    getView().hideDialog();
                    getView().connectFail();
                }
                break;
            case 3://设备主动断开
                if (getView() != null) {
                    getView().hideDialog();
                    getView().disConnect();
                }
                break;
            case 1://连接成功
                mHandler.removeCallbacks(mConnTimeOutRunnable);
                if (getView() != null) {
                    getView().hideDialog();
                }
                break;
        }
    }
}
