/*
 * Presenter for the helmet settings screen. It sends helmet commands as EventBus events, listens
 * on the main thread for connection, report and reply events, and turns them into view calls. A
 * sent command stores its number in mCurrentCmdNumber and starts a countdown through TimerUtil.
 * The countdown ends in one of two ways: a reply event carrying that number arrives, or the
 * countdown runs out. Either way isTimeStart is cleared and the dialog is hidden. A separate
 * single-thread executor requests the config (0x41) every 30 seconds while the helmet is
 * connected, and onMessageEvent stops it once a 0x41 reply comes in; helmet reports and config
 * replies are uploaded through updateDeviceMessage.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.content.Context;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.BleHeadServiceStatus;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.helemetevent.CmdHelemetReportEvent;
import com.elrofen.app.blecontrol.bean.event.helemetevent.CmdHelmetConnectEvent;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.instruct.HelmetCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.HelmetConfigContract;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.helemet.HelmetPackage;
import com.elrofen.app.blecontrol.util.TimerUtil;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.ByteUtils;
import com.elrofen.baseapp.utils.LogUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class HelmetConfigPresenter extends BasePresenter<HelmetConfigContract.View> implements HelmetConfigContract.Presenter {

    private static final String TAG = "HelmetConfigPresenter";
    //当前发送指令的消息序号
    private int mCurrentCmdMessage = 0;
    //当前发送的指令编号
    private String mCurrentCmdNumber = "9999";
    /**
     * Stays true from startTimer until the countdown expires or a reply with the current command
     * number arrives; while it is true, further startTimer calls return at once, so only one
     * countdown runs.
     */
    private boolean isTimeStart = false;
    /**
     * Ticks left before the timeout fires; reset to 5 by each startTimer that actually starts a
     * countdown.
     */
    private int countDownTimer = 5;
    //发送数据的定时器
    private ScheduledExecutorService mTiemrService;

    @Override
    public void attchView(HelmetConfigContract.View view) {
        super.attchView(view);
        //订阅事件
        if (!EventBus.getDefault().isRegistered(this)) {
            // Guarded by isRegistered because EventBus rejects a second registration of the same
            // subscriber, which would happen if attchView ran twice.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detchView() {
        super.detchView();
        //取消订阅
        if (EventBus.getDefault().isRegistered(this)) {
            // After this the @Subscribe handlers below no longer receive events.
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void requestH5Url(Context context, String name) {
        if (getView() != null) {
            getView().showDialog(context.getString(R.string.loading));
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", name);
        addDisposable(RetrofitManager.getRequest()
                .requestH5Url(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(o -> {
                    LogUtils.i(TAG, "获取h5地址-网络请求成功:" + o.toString());
                    // The response is parsed again as JSON, and the URL is read from the field
                    // whose key equals the requested name.
                    JSONObject jsonObject1 = new JSONObject(o.toString());
                    String urlStr = jsonObject1.getString(name);
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().resultH5UrlSuccessful(urlStr);
                    }
                }, throwable -> {
                    // Errors other than ApiException only close the dialog; an ApiException also
                    // carries a code and a display message, which are shown.
                    if (!(throwable instanceof ApiException)) {
                        LogUtils.i(TAG, "获取h5地址-网络请求失败:" + throwable.getMessage());
                        if (getView() != null) {
                            getView().hideDialog();
                        }
                        return;
                    }
                    ApiException exception = (ApiException) throwable;
                    LogUtils.i(TAG, "获取h5地址-网络请求失败:" + exception.getDisplayMessage());
                    if (getView() != null) {
                        getView().hideDialog();
                        getView().showError(exception.getCode(), exception.getDisplayMessage());
                    }
                }));

    }

    @Override
    public void startTimer(Context context) {
        // While a countdown runs, a new command reuses it instead of restarting it, so
        // countDownTimer is not reset and the deadline is not extended.
        if (isTimeStart) {
            return;
        }
        countDownTimer = 5;
        TimerUtil.getInstance().startRecyle(context, () -> {
            // Trace from 5: six ticks take the counter 5→4→3→2→1→0→-1, and the seventh tick sees
            // -1 and fires, so the timeout comes on the seventh TimerUtil callback.
            if (countDownTimer < 0) {
                isTimeStart = false;
                TimerUtil.getInstance().cancel();
                if (getView() != null) {
                    getView().hideDialog();
                    // Reports mCurrentCmdMessage as the value of the command that timed out.
                    getView().sendMessageTimerOut(mCurrentCmdMessage);
                }
            } else {
                countDownTimer = countDownTimer - 1;
            }
        });
        isTimeStart = true;
    }

    @Override
    public void sendShowDownHelemet(Context context) {
        if (getView() != null) {
            getView().showDialog(context.getString(R.string.please_later));
        }
        // A fresh number from HelmetCmdFlag is kept so that onMessageEvent can match the reply to
        // this command.
        mCurrentCmdNumber = HelmetCmdFlag.getCmdNo();
        // Command 0x31 with payload 0; a reply with cmd 0x31 makes onMessageEvent call
        // changePowerOnoff.
        CmdSendEvent cmdSendEvent = new CmdSendEvent(
                new HelmetCmdFlag()
                , mCurrentCmdMessage
                , new HelmetPackage(0x31
                , 0
                , mCurrentCmdNumber));
        EventBus.getDefault().post(cmdSendEvent);
        startTimer(context);
    }

    @Override
    public void sendStartTimerSendConfigCmd() {
        // The previous executor is shut down first, so calling this again does not leave two
        // 30-second loops running.
        if (mTiemrService != null) {
            mTiemrService.shutdown();
            mTiemrService = null;
        }
        final ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        // The task keeps this local reference, so it can shut down its own executor even after
        // mTiemrService has been replaced.
        mTiemrService = service;

        // 定时任务执行
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, not the main thread: the first run is immediate
                // (delay 0), then once every 30 seconds until the helmet is found disconnected or
                // the executor is shut down.
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected) {
                    // Each config request gets its own number, which is not stored in
                    // mCurrentCmdNumber, so its reply does not end the dialog countdown.
                    String configCmdNumber = HelmetCmdFlag.getCmdNo();
                    CmdSendEvent cmdSendEvent = new CmdSendEvent(
                            new HelmetCmdFlag()
                            , 0x41
                            , new HelmetPackage(0x41
                            , null
                            , configCmdNumber));
                    EventBus.getDefault().post(cmdSendEvent);
                } else {
                    service.shutdown();
                    // The field is cleared only if it still points at this executor, so a newer
                    // one started by sendStartTimerSendConfigCmd is not dropped.
                    if (mTiemrService == service) {
                        mTiemrService = null;
                    }
                }

            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    @Override
    public void stopSendConfigCmdTimer() {
        if (mTiemrService != null) {
            mTiemrService.shutdown();
            mTiemrService = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event) {
        if (event == null) {
            return;
        }
        // Code 1 means connected, 3 means disconnected, 2 and 4 are both handled as a connection
        // failure, and any other code is ignored.
        switch (event.code) {
            case 1:
                //连接成功
                if (getView() != null) {
                    getView().hideDialog();
                    getView().connectSuccessful();
                }
                break;
            case 3:
                if (getView() != null) {
                    getView().hideDialog();
                    getView().disConnect();
                }
                break;
            case 2:
            case 4:
                if (getView() != null) {
                    getView().hideDialog();
                    getView().connectFail();
                }
                break;
            default:
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(CmdHelmetConnectEvent event) {
        if (event == null) {
            return;
        }
        int connectState = event.connectState;
        // Only state 0 reaches the view, as a disconnect.
        switch (connectState) {
            case 1:
                //连接成功
                if (getView() != null) {
                }
                break;
            case 0:
                if (getView() != null) {
                    getView().disConnect();
                }
                break;
            default:
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleHeadServiceStatus event) {
        if (event == null) {
            return;
        }
        int code = event.code;
        // Codes 1 and 2 map to headset connected and headset disconnected; other codes are
        // ignored.
        switch (code) {
            case 1:
                //连接成功
                getView().connectHeadSet();
                break;
            case 2:
                getView().disConnectHeadSet();
                break;
            default:
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdHelemetReportEvent event) {
        // Every helmet report refreshes the shown status and uploads the device data.
        if (getView() != null) {
            getView().showHelmetStatus();
        }
        updateDeviceMessage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CmdRevEvent event) {
        int cmd = event.object.cmd;
        switch (cmd) {
            case 0X31:
                if (getView() != null) {
                    getView().changePowerOnoff();
                }
                break;
            case 0X41:
                // A 0x41 reply means the config has arrived, so the data is uploaded and the
                // 30-second request loop is stopped.
                updateDeviceMessage();
                //上报了配置信息，就停掉计时器
                stopSendConfigCmdTimer();
                getView().judgeHeadSetConnectStatus();
                break;
            default:
        }
        // Runs after the switch for any cmd. The reply's int cmdNo is compared with
        // mCurrentCmdNumber converted by setCmdNo, and a match ends the countdown and hides the
        // dialog before the timeout can fire.
        if (event.object.cmdNo == setCmdNo(mCurrentCmdNumber)) {
            isTimeStart = false;
            TimerUtil.getInstance().cancel();
            getView().hideDialog();
        }
    }

    /**
     * Builds the upload body from the current helmet object in OkDeviceManagerUtils, using its
     * name, serial, report info and firmware config, and sends it with updateHelmetInfo; success
     * and failure are only logged, and the view is not told.
     */
    public void updateDeviceMessage() {
        HelemetDevice helemetDevice = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", helemetDevice.name);
        jsonObject.addProperty("helmetCode", helemetDevice.sn);
        jsonObject.addProperty("durationHour", helemetDevice.reportInfo.surplusTime);
        jsonObject.addProperty("batteryCapacity", helemetDevice.reportInfo.battery);
        jsonObject.addProperty("ridingMode", helemetDevice.reportInfo.showMode);
        jsonObject.addProperty("returnMode", helemetDevice.reportInfo.trunOnMode);
        jsonObject.addProperty("steeringMode", helemetDevice.reportInfo.rearTurnState);
        jsonObject.addProperty("mainHardVersion", helemetDevice.hFirmWareConfig.mainHardVersion);
        jsonObject.addProperty("mainSoftVersion", helemetDevice.hFirmWareConfig.mainSoftVersion);
        jsonObject.addProperty("voiceMacAddress", helemetDevice.voiceMacaddress);
        jsonObject.addProperty("errorInfo", helemetDevice.reportInfo.errCode);

        addDisposable(RetrofitManager.getRequest()
                .updateHelmetInfo(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(o -> {
                    LogUtils.i(TAG, "头盔设置信息-请求网络成功：" + o.toString());
                }, throwable -> {
                    ApiException exception = (ApiException) throwable;
                    LogUtils.i(TAG, "头盔设置信息-请求网络失败：" + exception.getCode() + ",msg：" + exception.getDisplayMessage());
                }));
    }

    /**
     * Turns a command-number string into the int form that is compared against the cmdNo of a
     * CmdRevEvent, using the ByteUtils big-endian helpers with 2 passed to bytesToIntByBig.
     */
    public int setCmdNo(String cmdNum) {
        return ByteUtils.bytesToIntByBig(ByteUtils.strToBytesByBig(cmdNum),2);
    }
}
