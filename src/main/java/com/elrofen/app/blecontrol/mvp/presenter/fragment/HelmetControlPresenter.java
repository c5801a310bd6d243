/*
 * Presenter for the helmet control screen: it turns view requests into EventBus commands for the
 * Bluetooth layer and Retrofit calls to the server, and turns the events that come back into view
 * updates. Scan and connect attempts each arm a timeout on the main-thread handler, which a
 * matching scan hit or a successful connection cancels. Two single-thread executors resend status
 * queries 65 and 70 every 30 seconds until a reply arrives or the helmet drops. A power command
 * (49) starts a countdown, and only a reply carrying that command's number clears it. Events reach
 * the presenter only between attchView and detchView.
 */
package com.elrofen.app.blecontrol.mvp.presenter.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.BleHeadServiceStatus;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevScanEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleServiceStatus;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.helemetevent.CmdHelemetReportEvent;
import com.elrofen.app.blecontrol.bean.event.helemetevent.CmdHelmetConnectEvent;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.instruct.HelmetCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.fragment.HelmetControlContract;
import com.elrofen.app.blecontrol.mvp.model.fragment.HelmetManagerModel;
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

public class HelmetControlPresenter extends BasePresenter<HelmetControlContract.View> implements HelmetControlContract.Presenter{
    /**
     * Executor for the repeating 65 query; it is replaced on each start and set to null once shut
     * down.
     */
    private ScheduledExecutorService mTiemrService;

    /**
     * Ticks left before the power command times out; startTimer resets it to 5.
     */
    private int countDownTimer = 5;

    /**
     * True while the power countdown runs, so a second startTimer call is ignored and the reply or
     * detach knows to cancel it.
     */
    private boolean isTimeStart = false;

    /**
     * Bound to the main looper, so both timeout runnables run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Command code reported to the view if the countdown expires; sendShowDownHelmet sets it to
     * 49.
     */
    private int mCurrentCmdMessage = 0;
    /**
     * "9999" is the value setCmdNo maps to -1, so replies match nothing until a power command
     * stores a real number.
     */
    private String mCurrentCmdNumber = "9999";

    /**
     * Posted 8 seconds after a scan starts; onScanEvent removes it when the saved helmet is found,
     * so it only runs when the scan came up empty.
     */
    public Runnable mScanOutRunnable = ()->{
        stopScaning();
        if (getView()!= null){
            getView().hideDialog();
            getView().connectFail();
        }
    };

    /**
     * Posted 15 seconds after goToConnect and removed on a code 1 result or by disConnect. When it
     * fires it posts action code 2, runs the code 4 branch of onConEvent directly (connectFail),
     * then calls disConnect on the view.
     */
    private Runnable mConnTimeOutRunnable = ()->{
        connectTimeout();
        onConEvent(new BleDevConResultEvent(4));
        if (getView()!= null){
            getView().hideDialog();
            getView().disConnect();
        }
    };
    /**
     * Its requestHardUpdate call is used only by getVersionCode.
     */
    public HelmetManagerModel model = new HelmetManagerModel();
    private Context mContext;

    /**
     * The context is kept for string resources and the countdown, since sendShowDownHelmet and
     * getVersionCode take no context argument.
     */
    public HelmetControlPresenter(Context context){
        this.mContext = context;
    }

    @Override
    public void attchView(HelmetControlContract.View view) {
        super.attchView(view);
        // EventBus rejects registering the same subscriber twice, so a repeated attach must skip
        // it.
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
        // The polls and a running countdown end with the view, as nothing is left to answer them.
        stopSendConfigCmdTimer();
        stopSendDeviceCmdTimer();
        if (isTimeStart) {
            isTimeStart = false;
            TimerUtil.getInstance().cancel();
        }
    }

    @Override
    public void getH5Url(Context context,String languageCode) {
        getView().showDialog(context.getString(R.string.loading));
        JsonObject jsonObject = new JsonObject();
        // The request names its key with MyApplication.captcha, and the success branch reads the
        // URL back from the response field under that same key.
        jsonObject.addProperty("name",MyApplication.captcha);

        addDisposable(RetrofitManager.getRequest().requestH5Url(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(responseBody -> {
                    LogUtils.i("获取h5地址-网络请求成功", responseBody.toString());
                    JSONObject jsonObject1 = new JSONObject(responseBody.toString());
                    String domainUrl = jsonObject1.getString(MyApplication.captcha);
                    getView().hideDialog();
                    getView().getH5UrlSuccessful(domainUrl);
                }, throwable -> {
                    // Errors other than ApiException only close the dialog; only an ApiException
                    // carries a code and message to show.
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

    //搜索设备
    @Override
    public void startScaning(Context context) {
        getView().showDialog(context.getString(R.string.connect));
        EventBus.getDefault().post(new BleDevScanEvent(1,null));
        // The scan timeout is armed after the start event is posted; stopScaning removes it again.
        mHandler.postDelayed(mScanOutRunnable,8*1000);
    }

    @Override
    public void stopScaning() {
        // Removing the runnable here also covers calls from mScanOutRunnable itself, where there
        // is nothing left to remove.
        EventBus.getDefault().post(new BleDevScanEvent(2,null));
        mHandler.removeCallbacks(mScanOutRunnable);
    }

    @Override
    public void sendStartTimerSendConfigCmd() {
        // Any earlier executor is shut down first, so at most one 65 poll runs however often this
        // is called.
        if (mTiemrService!= null){
            mTiemrService.shutdown();
            mTiemrService = null;
        }
        final ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        mTiemrService = service;
        // Delay 0 sends the first query at once, then every 30 seconds until onMessageEvent sees a
        // 65 reply and stops the poll.
        service.scheduleAtFixedRate(new Runnable(){
            @Override
            public void run() {
                // This runs on the executor thread, not the main thread. The poll keeps its own
                // command number, so a power command's wait is not disturbed.
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected){
                    String configCmdNumber = HelmetCmdFlag.getCmdNo();
                    EventBus.getDefault().post(new CmdSendEvent(
                            new HelmetCmdFlag(),65,
                            new HelmetPackage(65, null,configCmdNumber)));
                }else {
                    // The executor stops itself once the helmet reports not connected. The field
                    // is cleared only if it still holds this executor, because a later start may
                    // already have replaced it.
                    service.shutdown();
                    if (mTiemrService == service){
                        mTiemrService = null;
                    }
                }
            }
        }, 0, 30, TimeUnit.SECONDS);
    }


    /**
     * Executor for the repeating 70 query, handled like mTiemrService.
     */
    private ScheduledExecutorService mDeviceService;

    @Override
    public void sendStartTimerSendDeviceCmd() {
        // Same replacement rule as the config poll: shut down any running executor before starting
        // another.
        if (mDeviceService!= null){
            mDeviceService.shutdown();
            mDeviceService = null;
        }
        final ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        mDeviceService = service;
        // The 2-second initial delay means that when both polls start together, the 70 query goes
        // out two seconds after the 65 query.
        service.scheduleAtFixedRate(new Runnable(){
            @Override
            public void run() {
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected){
                    String deviceCmdNumber = HelmetCmdFlag.getCmdNo();
                    EventBus.getDefault().post(new CmdSendEvent(
                            new HelmetCmdFlag(),70,
                            new HelmetPackage(70, null,deviceCmdNumber)));
                }else {
                    service.shutdown();
                    if (mDeviceService == service){
                        mDeviceService = null;
                    }
                }
            }
        }, 2, 30, TimeUnit.SECONDS);

    }

    @Override
    public void stopSendConfigCmdTimer() {
        if (mTiemrService!= null){
            mTiemrService.shutdown();
            mTiemrService = null;
        }
    }

    @Override
    public void stopSendDeviceCmdTimer() {
        if (mDeviceService!= null){
            mDeviceService.shutdown();
            mDeviceService = null;
        }
    }

    @Override
    public void startTimer(Context context) {
        // Only one countdown runs at a time; a call during a running countdown leaves the count as
        // it is.
        if (isTimeStart)return;
        countDownTimer = 5;
        TimerUtil.getInstance().startRecyle(context, new TimerUtil.onTimerListener() {
            @Override
            public void schedule() {
                // The count runs 5, 4, 3, 2, 1, 0, -1 over six ticks, and the seventh tick sees -1
                // and reports the timeout with mCurrentCmdMessage.
                if (countDownTimer < 0) {
                    isTimeStart = false;
                    TimerUtil.getInstance().cancel();
                    getView().hideDialog();
                    getView().sendMessageTimerOut(mCurrentCmdMessage);
                } else {
                    countDownTimer--;
                }
            }
        });
        // Set after startRecyle so that onMessageEvent and detchView know a countdown needs
        // cancelling.
        isTimeStart = true;
    }

    @Override
    public void sendShowDownHelmet() {
        getView().showDialog(mContext.getString(R.string.please_later));
        // A fresh number is stored before sending so that onMessageEvent can match the reply
        // through setCmdNo.
        this.mCurrentCmdNumber = HelmetCmdFlag.getCmdNo();
        this.mCurrentCmdMessage = 49;
        EventBus.getDefault().post(new CmdSendEvent(
                new HelmetCmdFlag(),mCurrentCmdMessage,
                new HelmetPackage(49, 0,mCurrentCmdNumber)));
        // If a countdown is already running, this call does not restart it, and the older
        // countdown keeps its count.
        startTimer(mContext);
    }


    @Override
    public void getGetRsaKey() {

    }

    @Override
    public void goToConnect(Context context,OKAIDevice device) {
        getView().showDialog(context.getString(R.string.connect));
        EventBus.getDefault().post(new BleDevConActionEvent(0,device));
        // Only a BleDevConResultEvent with code 1 or disConnect cancels this 15-second timeout.
        mHandler.postDelayed(mConnTimeOutRunnable,15*1000);
    }

    @Override
    public void disConnect() {
        if (getView() != null){
            getView().hideDialog();
        }
        // Cancelling the timeout here keeps mConnTimeOutRunnable from reporting a failure after
        // the user has disconnected.
        mHandler.removeCallbacks(mConnTimeOutRunnable);
        EventBus.getDefault().post(new BleDevConActionEvent(1,null));
    }

    @Override
    public void connectTimeout() {
        // This only posts the action event; the view is updated by mConnTimeOutRunnable, which
        // calls this.
        EventBus.getDefault().post(new BleDevConActionEvent(2,null));
    }

    /**
     * 保存机器的参数信息....
     */
    @Override
    public void updateDeviceMessage(Context context) {
        // This reads reportInfo and hFirmWareConfig of the current helmet, so both must already be
        // filled in when a report or a 65/70 reply triggers it.
        HelemetDevice helemetDevice = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name",helemetDevice.name);
        jsonObject.addProperty("helmetCode",helemetDevice.sn);
        jsonObject.addProperty("durationHour",helemetDevice.reportInfo.surplusTime);
        jsonObject.addProperty("batteryCapacity",helemetDevice.reportInfo.battery);
        jsonObject.addProperty("ridingMode",helemetDevice.reportInfo.showMode);
        jsonObject.addProperty("returnMode",helemetDevice.reportInfo.trunOnMode);
        jsonObject.addProperty("steeringMode",helemetDevice.reportInfo.rearTurnState);
        jsonObject.addProperty("mainHardVersion",helemetDevice.hFirmWareConfig.mainHardVersion);
        jsonObject.addProperty("mainSoftVersion",helemetDevice.hFirmWareConfig.mainSoftVersion);
        jsonObject.addProperty("voiceMacAddress",helemetDevice.voiceMacaddress);
        jsonObject.addProperty("",helemetDevice.reportInfo.errCode);

        // The upload's result and errors are both ignored, so the screen does not depend on it.
        addDisposable(RetrofitManager.getRequest().updateHelmetInfo(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(integer -> {

                }, throwable -> {

                }));
    }

    /**
     * 获取版本信息
     */
    @Override
    public void getVersionCode(boolean showloading) {
        if (showloading)getView().showDialog(mContext.getString(R.string.please_later));
        // The main and music software versions are sent as strings, together with the type, so the
        // server can compare them with the latest builds.
        String version = String.valueOf(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().hFirmWareConfig.mainSoftVersion);
        String versionNRF = String.valueOf(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().hFirmWareConfig.musicSoftVersion);
        String typeNo = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().type;
        addDisposable(model.requestHardUpdate(version,versionNRF,typeNo)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(softVersions -> {
                    if (showloading)getView().hideDialog();
                    // A null list leaves the view untouched. An empty list reports no update and a
                    // non-empty one reports an update, and showloading is passed on in both cases.
                    if (softVersions != null){
                        if (softVersions.size()!= 0){
                            getView().getVersionTip(true, showloading,softVersions);
                        }else {
                            getView().getVersionTip(false, showloading, softVersions);
                        }
                    }

                }, throwable -> {
                    if (showloading)getView().hideDialog();
                }));
    }

    /**
     * 机器信息更新
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdHelemetReportEvent event){
        // Each status report refreshes the screen and also uploads the device data again.
        getView().showHelmetStatus();
        updateDeviceMessage(mContext);
    }

    /**
     * 搜索到设备的话，去掉轮寻，地址做匹配
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(BleDevScanEvent event){
        // Only code 5 carries a found OKAIDevice in obj; other scan codes are ignored here.
        if (event.code == 5){
            // Devices whose MAC differs from the saved helmet's are ignored and the scan timeout
            // keeps running. A match cancels it, but the scan itself is not stopped here.
            if (((OKAIDevice)event.obj).macAddress.equals(OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().macAddress)){
                mHandler.removeCallbacks(mScanOutRunnable);
                getView().getScanResult((OKAIDevice) event.obj);
            }
        }
    }


    @Override
    public void requestDeviceColor(String colorString) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("color",colorString);
        jsonObject.addProperty("helmetCode",OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn);

        addDisposable(RetrofitManager.getRequest().setHelmetInfo(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(aBoolean -> {
                    // The view shows the new color only after the server accepts it; a failed
                    // request changes nothing on screen.
                    getView().showSetDeviceColor(colorString);
                }, throwable -> {

                }));
    }

    /**
     * 收到头盔指令回复
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CmdRevEvent event) {
        // event.object.cmd names the command this reply answers; codes other than 70, 65 and 49
        // get only the number check below.
        switch (event.object.cmd) {

            // A 70 reply ends the device poll, uploads the data and checks for firmware quietly,
            // since getVersionCode is called with showloading false.
            case 70://获取机器状态信息

                updateDeviceMessage(mContext);
                getVersionCode(false);
                stopSendDeviceCmdTimer();
                getView().judgeHeadSetConnectStatus();
                break;

            // A 65 reply ends the config poll after the data has been uploaded.
            case 65:

                updateDeviceMessage(mContext);
                stopSendConfigCmdTimer();
                getView().judgeHeadSetConnectStatus();
                break;
            // The power reply updates the view here; the countdown is cleared below only if the
            // command number matches.
            case 49://开关机

                getView().changePowerOnoff();
                break;


        }

        // The reply clears the wait only when its cmdNo equals the number of the last power
        // command sent; the periodic 65 and 70 sends keep their own numbers.
        int hashCode = setCmdNo(mCurrentCmdNumber);
        // For example, before any power command mCurrentCmdNumber is "9999", so hashCode is -1 and
        // only a reply with cmdNo -1 could clear the wait.
        if (event.object.cmdNo == hashCode) {
            isTimeStart = false;
            TimerUtil.getInstance().cancel();
            getView().hideDialog();
        }
    }

    /**
     * 连接情况 连接成功 或者连接失败
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event){
        // EventBus picks among the three onConEvent overloads by the event's type; each ignores
        // codes it does not list.
        if (event == null)
            return;
        switch (event.code) {
            case 1://连接成功
                // Only a successful connection cancels the connect timeout. Code 4 is also
                // delivered directly by mConnTimeOutRunnable.
                mHandler.removeCallbacks(mConnTimeOutRunnable);
                if (getView()!=null){
                    getView().hideDialog();
                    getView().connectSuccessful();
                }
                break;
            case 2://连接失败
                if (getView() != null){
                    getView().hideDialog();
                    getView().connectFail();
                }
                break;
            case 3://断开连接
                if (getView() != null){
                    getView().hideDialog();
                    getView().disConnect();
                }
                break;
            // This is the same view call as code 2, apart from where the event comes from.
            case 4://连接超时
                if (getView() != null){
                    getView().hideDialog();
                    getView().connectFail();
                }
                break;
        }
    }

    /**
     * 耳机连接状态
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleHeadServiceStatus event){
        if (event == null)
            return;
        switch (event.code) {
            case 1://connect headset

                if (getView()!= null){
                    getView().connectHeadSet();
                }
                break;

            case 2://disconnect headset
                if (getView() != null){
                    getView().disConnectHeadSet();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(CmdHelmetConnectEvent event){
        if (event == null) {
            return;
        }
        // Any connectState other than 1 or 0 leaves the view unchanged.
        switch (event.connectState) {

            case 1://connected
                if (getView() != null) {
                    getView().connectSuccessful();
                }
                break;

            case 0://disconnect
                if (getView() != null){
                    getView().disConnect();
                }
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReConnEvent(BleServiceStatus event){
        // Only code 4 asks the view to scan and connect again; other service statuses are ignored.
        if (event.code == 4){
            getView().getScanConnect();
        }
    }


    /**
     * Converts a stored command number string into the integer that onMessageEvent compares with a
     * reply's cmdNo.
     */
    public int setCmdNo(String cmdNo){
        int cmdNumber = -1;
        // The "9999" sentinel maps to -1 instead of being converted through ByteUtils.
        if (!cmdNo.equals("9999")){
            cmdNumber = ByteUtils.bytesToIntByBig(ByteUtils.strToBytesByBig(cmdNo),2);
        }
        return cmdNumber;
    }




}
