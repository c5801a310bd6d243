/*
 * Drives a car's settings screen over BLE. Each action posts a CmdSendEvent through EventBus,
 * carrying a CarPackage with a command number, and stores that number in mCurrentCmd. Most actions
 * also show a progress dialog and arm a 15-second timeout on the main looper. Replies arrive on
 * the main thread as CmdRevEvent; only one whose cmd equals mCurrentCmd cancels the timeout, hides
 * the dialog and reports success or failure by its result field. Reports for commands 32 and 87
 * count as successes. Unit switching, unbinding and the car list go through RetrofitManager, with
 * each subscription kept by addDisposable.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.device.carbean.CarConfig;
import com.elrofen.app.blecontrol.bean.device.carbean.HeadLightConfig;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.DeviceSettingContract;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.TimerUtil;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @描述: 设备设置
 */
public class DeviceSettingPresenter extends BasePresenter<DeviceSettingContract.View> implements DeviceSettingContract.Presenter {
    private static final String TAG = "DeviceSettingPresenter";
    /**
     * Command number of the latest send. The timeout runnable reports it, and onMessageEvent
     * accepts only replies carrying it, so each new send makes a late reply to an earlier command
     * be dropped.
     */
    private int mCurrentCmd;
    /**
     * Bound to the main looper, so the timeout runnable and the delayed network requests run on
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    //无应答计时清除
    private Runnable mSendCmdOutRunnable = () -> {
        // Runs 15 s after the latest send with no matching reply and reports mCurrentCmd.
        if (getView() != null) {
            getView().hideProgressDialog();
            getView().cmdTimerOut(mCurrentCmd);
        }
    };
    @Override
    public void attchView(DeviceSettingContract.View view) {
        super.attchView(view);
        // Guarded so a repeated attach does not register the same subscriber twice; the @Subscribe
        // methods below only fire while registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detchView() {
        super.detchView();
        // Unregistering on detach stops the @Subscribe methods from running after the view is
        // detached; those methods call getView() without null checks.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Recreates the handler only if the field is null. Each method that arms the timeout calls
     * this first, but the unbinding and car-list methods use mHandler directly.
     */
    public void initHandler(){
        if (mHandler == null ) mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Left empty: this presenter sends through the dedicated methods below.
     */
    @Override
    public void sendCmd(int cmd, Object object) {
    }

    /**
     * 读取车辆配置
     */
    @Override
    public void readCarConfig(Context context) {
        initHandler();
        // Command 10 carries no payload. No dialog is shown for this read, but the timeout still
        // calls hideProgressDialog and cmdTimerOut(10) if no cmd-10 reply arrives.
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 10,new CarPackage(10, null,CarCmdFlag.getCmdNo())));
        mCurrentCmd = 10;
        // Each send replaces the pending timeout, so only the latest command is timed.
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15 * 1000);
    }

    /**
     * 车辆配置
     *
     * @param b 车辆配置内容
     */
    @Override
    public void carConfig(Context context, int type, CarConfig b) {
        // The dialog is shown before sending so that either the matching reply or the timeout can
        // dismiss it; the whole CarConfig object is the packet payload, and type is not put in the
        // packet.
        getView().showProgressDialog(context.getString(R.string.switching));
        initHandler();
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 7,new CarPackage(7, b,CarCmdFlag.getCmdNo())));
        mCurrentCmd = 7;
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15 * 1000);
    }

    /**
     * 日间行车灯控制
     */
    @Override
    public void controlDLCC(Context context, int b) {
        getView().showProgressDialog(context.getString(R.string.later));
        initHandler();
        // Command 13 carries the int b as its value; the same number is stored so the reply can be
        // matched.
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 13,new CarPackage(13, b,CarCmdFlag.getCmdNo())));
        mCurrentCmd = 13;
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15 * 1000);
    }

    /**
     * 驾驶模式控制
     */
    @Override
    public void driveModeControl(Context context, int b) {
        getView().showProgressDialog(context.getString(R.string.later));
        initHandler();
        // Command 15 is timed the same way as the other controls; it is a different command from
        // driveModeSwitch's 49.
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 15,new CarPackage(15, b,CarCmdFlag.getCmdNo())));
        mCurrentCmd = 15;
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15 * 1000);
    }

    /**
     * 车辆告警
     */
    @Override
    public void carWarnConfig(Context context, int b) {
        getView().showProgressDialog(context.getString(R.string.later));
        initHandler();
        // Command 22 sends b as the warning setting; a reply with a nonzero result goes to
        // cmdFailed(22).
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 22,new CarPackage(22, b,CarCmdFlag.getCmdNo())));
        mCurrentCmd = 22;
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15 * 1000);
    }
    /**
     * hasTiming keeps the mode of the last readAmbientLightInfo call; isTimeStart stops
     * carLockTimeTask from starting a second countdown while one runs.
     */
    private boolean hasTiming = false;
    private boolean isTimeStart = false;

    /**
     * 读取环境光信息
     */
    @Override
    public void readAmbientLightInfo(Context context ,boolean hasTiming) {
        this.hasTiming = hasTiming;
        // When true, command 33 is timed like the others. When false, the same packet is sent but
        // no timeout is armed or cancelled, so a pending one keeps running and would now report
        // 33.
        if (hasTiming){
            initHandler();
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 33,new CarPackage(33, null,CarCmdFlag.getCmdNo())));
            mCurrentCmd = 33;
            mHandler.removeCallbacks(mSendCmdOutRunnable);
            mHandler.postDelayed(mSendCmdOutRunnable, 15 * 1000);
        }else {
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 33,new CarPackage(33, null,CarCmdFlag.getCmdNo())));
            mCurrentCmd = 33;
        }
    }

    /**
     * 复位车辆控制
     */
    @Override
    public void reSetCar(Context context, int b) {
        getView().showProgressDialog(context.getString(R.string.later));
        initHandler();
        // Command 4 is always sent with the fixed value 2.
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 4,new CarPackage(4, 2,CarCmdFlag.getCmdNo())));
        mCurrentCmd = 4;
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15 * 1000);
    }

    /**
     * Ticks left in the lock countdown; reset to 5 on each start.
     */
    private int countDownTimer = 5;

    /**
     * 锁车，并在倒计时结束后关闭进度框
     */
    @Override
    public void carLockTimeTask(Context context, int value) {
        // While a countdown is running, further lock requests return without sending anything.
        if (isTimeStart) {
            return;
        }
        countDownTimer = 5; //默认计时5秒
        // Each tick decrements the counter, and the tick that finds it below zero stops the timer.
        // From 5 it goes 4, 3, 2, 1, 0, -1 over six ticks, and the seventh tick cancels the timer,
        // clears isTimeStart and hides the dialog.
        TimerUtil.getInstance().startRecyle(context, () -> {
            if (countDownTimer < 0) {
                isTimeStart = false;
                TimerUtil.getInstance().cancel();
                getView().hideProgressDialog();
                return;
            }
            countDownTimer--;
        });
        // No 15-second timeout is armed for the lock. The dialog closes when the countdown ends,
        // or earlier on a matching reply in onMessageEvent.
        isTimeStart = true;
        getView().showProgressDialog(context.getString(R.string.later));
        int sendValue = 1;
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), CarCmdFlag.CMD_CAR_LOCK,new CarPackage(CarCmdFlag.CMD_CAR_LOCK, sendValue,CarCmdFlag.getCmdNo())));
        mCurrentCmd = CarCmdFlag.CMD_CAR_LOCK;
    }

    @Override
    public void readCarStateInfo(Context context) {
        // Command 29 is sent without a dialog or a timeout. A CmdReportEvent with cmd 29 reaches
        // only an empty case in onReportEvent, while a CmdRevEvent with cmd 29 still goes through
        // onMessageEvent.
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 29,new CarPackage(29, null,CarCmdFlag.getCmdNo())));
        mCurrentCmd = 29;
    }

    @Override
    public void requestSwitchUnit(String imei, int state) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", imei);
        jsonObject.addProperty("unit", state);
        // Success is only logged. The error handler casts the throwable to ApiException, so it
        // depends on the response pipeline delivering that type, and it passes the code and
        // message to showError.
        addDisposable(RetrofitManager.getRequest().modifySwitchUnit(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    LogUtils.i("上传公英制切换-网络请求成功", response.toString());
                }, throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i("上传公英制切换-网络请求失败", apiException.getDisplayMessage());
                    getView().showError(apiException.getCode(), apiException.getDisplayMessage());
                }));
    }
    /**
     * 驾驶模式切换
     */
    @Override
    public void driveModeSwitch(Context context, int type) {
        getView().showProgressDialog(context.getString(R.string.switching));
        initHandler();
        // Command 49 carries the chosen mode type and shows the switching text rather than the
        // wait text.
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 49,new CarPackage(49, type,CarCmdFlag.getCmdNo())));
        mCurrentCmd = 49;
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15 * 1000);
    }

    /**
     * 切换大灯档位
     */
    @Override
    public void switchHeadlightLevel(Context context, HeadLightConfig config) {
        getView().showProgressDialog(context.getString(R.string.switching));
        initHandler();
        // The HeadLightConfig object is the payload, and mCurrentCmd takes the same CMD_HEAD_LIGHT
        // constant so the reply can be matched.
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), CarCmdFlag.CMD_HEAD_LIGHT,new CarPackage(CarCmdFlag.CMD_HEAD_LIGHT, config,CarCmdFlag.getCmdNo())));
        mCurrentCmd = CarCmdFlag.CMD_HEAD_LIGHT;
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15 * 1000);
    }

    /**
     * 读取仪表皮肤
     */
    @Override
    public void readDialStyle(Context context) {
        initHandler();
        // Command 32 can finish two ways, by a CmdRevEvent with cmd 32 or by a CmdReportEvent with
        // cmd 32, and either cancels the timeout and calls cmdSuccess.
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 32,new CarPackage(32, null,CarCmdFlag.getCmdNo())));
        mCurrentCmd = 32;
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15 * 1000);
    }

    /**
     * @param context
     * @param deviceName 设备类型
     * @param partsCode 设备编码
     */
    @Override
    public void toRemoveDeviceBinding(Context context, String deviceName, String partsCode) {
        // The dialog appears at once, but the request is posted 2 s later on the main handler. The
        // device name is turned into an upload type by DeviceNameConversionUtils.
        getView().showProgressDialog(context.getResources().getString(R.string.please_later));
        mHandler.postDelayed(() -> {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("partsCode", partsCode);
            jsonObject.addProperty("type", DeviceNameConversionUtils.deviceUploadType(deviceName));
            addDisposable(RetrofitManager.getRequest().unBindUserParts(jsonObject)
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(response -> {
                        getView().hideProgressDialog();
                        getView().toRemoveBindingSuccessful(deviceName, partsCode);
                    }, throwable -> {
                        ApiException apiException = (ApiException) throwable;
                        if (getView() == null)return;
                        getView().hideProgressDialog();
                        // responseErrorCode sees the failure first. When it returns false, only
                        // the dialog is hidden and toRemoveBindingFail is not called.
                        if (!ResultErrorCode.responseErrorCode((Activity) context, throwable))return;
                        getView().toRemoveBindingFail(apiException.getCode(), apiException.getDisplayMessage());
                    }));
        }, 2000);
    }

    /**
     * @param context
     * @param imei 设备IMEI字符串
     * @param bindOption 绑定选项
     */
    @Override
    public void toAuthDeviceUnbinding(Context context, String imei, String bindOption) {
        // Here the view is null-checked before both the dialog and the success callback. On
        // success the fixed name "device" is reported, with the IMEI where a parts code would go.
        if (getView() != null)getView().showProgressDialog(context.getResources().getString(R.string.please_later));
        mHandler.postDelayed(() -> {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("imei", imei);
            jsonObject.addProperty("bindOption", bindOption);
            addDisposable(RetrofitManager.getRequest().authBindDevice(jsonObject)
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(response -> {
                        if (getView() == null)return;
                        getView().hideProgressDialog();
                        getView().toRemoveBindingSuccessful("device", imei);
                    }, throwable -> {
                        ApiException apiException = (ApiException) throwable;
                        if (getView() == null) return;
                        getView().hideProgressDialog();
                        if (!ResultErrorCode.responseErrorCode((Activity) context, throwable))return;
                        getView().toRemoveBindingFail(apiException.getCode(), apiException.getDisplayMessage());
                    }));
        }, 2000);
    }

    /**
     * @param context context
     * @param isRefresh 是否刷新
     */
    @Override
    public void getUserCarListDate(Context context, boolean isRefresh, boolean  isShowLoadDialog) {
        if (getView() != null)getView().showProgressDialog(context.getResources().getString(R.string.later));
        // The car list request is delayed by 1 s; isRefresh and isShowLoadDialog are passed through
        // unchanged to both outcomes.
        mHandler.postDelayed(() -> {
            addDisposable(RetrofitManager.getRequest().getUserCarList()
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(userCarBeans -> {
                        if (getView() == null)return;
                        getView().hideProgressDialog();
                        getView().getUserCarListSuccessful(userCarBeans,isRefresh, isShowLoadDialog);
                    }, throwable -> {
                        if (getView() == null)return;
                        getView().hideProgressDialog();
                        getView().getUserCarListFail(isRefresh);
                    }));
        }, 1000);
    }


    //===========================================================================================================================================订阅区

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CmdRevEvent event) {
        // Only a reply for the command last sent is handled, and the timeout is cancelled before
        // the view is told, so cmdTimerOut does not follow for that send. For example, after
        // readDialStyle sets mCurrentCmd to 32, a reply with cmd 29 is dropped, and one with cmd
        // 32 and result 0 reaches cmdSuccess.
        RevResult revResult = event.object;
        int cmdNo = revResult.cmd;
        if (cmdNo == mCurrentCmd) {
            mHandler.removeCallbacks(mSendCmdOutRunnable);
            getView().hideProgressDialog();
            //对结果应答
            if (revResult.result == 0) {
                getView().cmdSuccess(cmdNo,revResult);
            } else {
                getView().cmdFailed(cmdNo);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdReportEvent event) {
        // initShowData runs for every report, whatever its command number, before the switch.
        getView().initShowData();
        RevResult revResult = event.revResult;
        int cmdNo = revResult.cmd;
        // Reports 32 and 87 act like a successful reply even when mCurrentCmd differs: the timeout
        // is cancelled, the dialog hidden and cmdSuccess called. Report 29 and any other number do
        // nothing further.
        switch (cmdNo) {
            case 32://读取仪表皮肤事件上报
                mHandler.removeCallbacks(mSendCmdOutRunnable);
                getView().hideProgressDialog();
                getView().cmdSuccess(cmdNo, revResult);
                break;
            case 29:
                break;
            case 87:
                mHandler.removeCallbacks(mSendCmdOutRunnable);
                getView().hideProgressDialog();
                getView().cmdSuccess(cmdNo, revResult);
                break;
        }
    }









}
