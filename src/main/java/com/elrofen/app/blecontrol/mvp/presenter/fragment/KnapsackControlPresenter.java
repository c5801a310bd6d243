/*
 * Acts as the presenter between a knapsack control view and the BLE and network layers. Outgoing
 * actions post scan, connect and command events on the default EventBus. The subscribed handlers
 * turn incoming scan, connect, report and reply events into view callbacks, and they only receive
 * events between attchView and detchView. Each outgoing request also posts a delayed runnable on
 * the shared main-looper handler, and that runnable reports a timeout unless a matching reply
 * removes it first. A single-thread scheduled executor repeats the fingerprint query while the
 * current knapsack stays connected, and server calls are chained through RetrofitManager and
 * tracked with addDisposable.
 */
package com.elrofen.app.blecontrol.mvp.presenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.CutVechiceEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevScanEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleServiceStatus;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.knapsackevent.CmdKnapConnectEvent;
import com.elrofen.app.blecontrol.bean.event.knapsackevent.CmdKnapsackReportEvent;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.instruct.PackSackCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.fragment.KnapsackControlContract;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.Knapsack.KnapsackPackage;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.LogUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class KnapsackControlPresenter extends BasePresenter<KnapsackControlContract.View> implements KnapsackControlContract.Presenter{
    private static final String TAG = "KnapsackControlPresente";
    /**
     * Bound to the main looper, so the timeout runnables run on the same thread as the
     * ThreadMode.MAIN subscribers and can touch the view and the fields without extra locking.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the executor of the periodic fingerprint query that is running now, or null when none
     * runs; starting a new query or stopping the timer shuts it down.
     */
    private ScheduledExecutorService mTiemrService;
    /**
     * Tracks one command at a time: the code last passed to sendCmd. Replies are matched against
     * it, and the command timeout reports it.
     */
    private  int mCurrentCmd = 0x00;
    @Override
    public void attchView(KnapsackControlContract.View view) {
        super.attchView(view);
        LogUtils.i(TAG,"attchView");

        // EventBus throws if the same subscriber registers twice, so repeated attaches are
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detchView() {
        super.detchView();
        LogUtils.i(TAG,"detchView");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The field is already set at construction, so this fallback only runs if it is null, and then
     * it binds to the calling thread's looper.
     */
    public void initHandler(){
        if(mHandler==null){
            mHandler = new Handler();
        }
    }


    @Override
    public void sendQueryFingerPrintCmd() {
        // Shuts down any earlier timer first, so at most one periodic query is driven from this
        // presenter.
        if(mTiemrService!=null){
            mTiemrService.shutdown();
            mTiemrService = null;
        }
        // The task captures this local reference, so it stops its own executor even after
        // mTiemrService has moved on to a newer one.
        final ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        mTiemrService = service;
        // The initial delay of 0 sends the first query at once, and then every 30 seconds while
        // the device reports isConnected.
        service.scheduleAtFixedRate(()->{
            OKAIDevice device = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject();
            if(device.isConnected){
                LogUtils.i("发送读取指纹权限的cmd","发送");
                EventBus.getDefault().post(
                        new CmdSendEvent(new PackSackCmdFlag(),
                                PackSackCmdFlag.CMD_KNAP_READ_FINGREPRINT,
                                new KnapsackPackage(PackSackCmdFlag.CMD_KNAP_READ_FINGREPRINT,null)));
            }else{
                // On disconnect the task ends its own schedule. The field is cleared only if it
                // still points here, so a timer started later is not dropped.
                service.shutdown();
                if(mTiemrService==service){
                    mTiemrService = null;
                }
            }
        },0,30, TimeUnit.SECONDS);

    }

    @Override
    public void stopSendConfigCmdTimer() {
        if(mTiemrService!=null){
            mTiemrService.shutdown();
            mTiemrService = null;
        }
    }


    @Override
    public void startScaning(Context context){
        initHandler();
        getView().showDialog(context.getString(R.string.connect));
        // Scan event code 1 starts a scan here, and stopScaning posts code 2 to stop it.
        EventBus.getDefault().post(new BleDevScanEvent(1,null));
        // An 8 second watchdog; onScanEvent removes it only when the current knapsack is found,
        // otherwise mScanOutRunnable reports a failure.
        mHandler.postDelayed(mScanOutRunnable,8*1000);//8秒
    }

    @Override
    public void stopScaning(){
        EventBus.getDefault().post(new BleDevScanEvent(2,null));
        // Removing the watchdog keeps a deliberate stop from reporting a failure later.
        mHandler.removeCallbacks(mScanOutRunnable);
    }

    @Override
    public void goToConnect(Context context,OKAIDevice device){
        initHandler();
        getView().showDialog(context.getString(R.string.connect));
        // Connect action code 0 asks for a connection; disConnect posts 1 and connectTimeout posts
        // 2.
        EventBus.getDefault().post(new BleDevConActionEvent(0,device));
        // A 15 second connect timeout, cancelled by result code 1 in onConEvent or by disConnect.
        mHandler.postDelayed(mConnTimeOutRunnable,15*1000);
    }

    /**
     * Remembers the flag from the last disConnect call; the connection and service handlers hide
     * the dialog only while it is true. It starts as true.
     */
    private boolean isHideDialog = true;
    @Override
    public void disConnect(boolean isHideDialog) {
        this.isHideDialog = isHideDialog;
        if(isHideDialog){
            if(getView()!=null){
                getView().hideDialog();
            }
        }
        // Cancels any pending connect timeout, so a deliberate disconnect is not followed by a
        // timeout failure.
        mHandler.removeCallbacks(mConnTimeOutRunnable);
        EventBus.getDefault().post(new BleDevConActionEvent(1,null));
    }

    @Override
    public void connectTimeout() {
        EventBus.getDefault().post(new BleDevConActionEvent(2,null));
    }

    /**
     * Fires 8 seconds after startScaning with no match: it hides the dialog, reports connectFail,
     * and then stops the scan.
     */
    public Runnable mScanOutRunnable = ()->{
        if(getView()!=null){
            getView().hideDialog();
            getView().connectFail();
        }
        stopScaning();
    };

    /**
     * Posts abort code 2 to the BLE layer, then feeds a synthetic result code 4 into onConEvent,
     * which hides the dialog (if allowed) and calls connectFail. After that it also calls
     * disConnect on the view.
     */
    private Runnable mConnTimeOutRunnable = ()->{
        connectTimeout();
        onConEvent(new BleDevConResultEvent(4));
        if(getView()!=null){
            getView().hideDialog();
            getView().disConnect();
        }
    };

    /**
     * Reports whatever mCurrentCmd holds when it fires, which is the command of the latest
     * sendCmd.
     */
    private Runnable mSendCmdOutRunnable = ()->{
        if(getView()!=null){
            getView().hideDialog();
            getView().sendMessageTimerOut(mCurrentCmd);
        }
    };


    @Override
    public void sendCmd(int cmd,Object obj) {
        initHandler();
        // Stored before posting, so the reply handler can compare against this command.
        mCurrentCmd = cmd;
        EventBus.getDefault().post(new CmdSendEvent(new PackSackCmdFlag(),cmd,new KnapsackPackage(cmd,obj)));
        //15秒超时时间
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        // The earlier timeout was removed first, so only one is pending. For example, sendCmd(A)
        // followed 5 seconds later by sendCmd(B) leaves a single timeout 15 seconds after B, and
        // it reports B.
        mHandler.postDelayed(mSendCmdOutRunnable,15*1000);
    }

    @Override
    public void updateDeviceMessage(Context context, KnapDevice device) {
        // Builds the upload body from the device's last reported state; device.reportStateInfo
        // must be non-null. The keys are the server's field names, and the trailing comments give
        // their meanings.
        JsonObject object = new JsonObject();
        object.addProperty("bleName",device.name);//蓝牙名称
        object.addProperty("backpackSn",device.sn);//背包sn码
        object.addProperty("model",device.type);//型号
        object.addProperty("macAddress",device.macAddress);//蓝牙地址
        object.addProperty("backpackState",device.reportStateInfo.openState);//背包状态

        object.addProperty("flashLightState",device.reportStateInfo.inLedState);//射灯状态

        object.addProperty("ambientLightState",device.reportStateInfo.outLedConfig);//环境灯开关状态

        object.addProperty("flashLightColor",device.reportStateInfo.inLedColor);//射灯的颜色

        object.addProperty("disinfectionState",device.reportStateInfo.disinfectState);//消杀状态
        object.addProperty("disinfectionTime",device.reportStateInfo.disinfectTime);//消杀时长
        object.addProperty("lastDisinfectionTime",device.reportStateInfo.disinfectSurplus);//消杀剩余时长

        object.addProperty("powerBankBattery",device.reportStateInfo.battery);//充电宝电量

        object.addProperty("wirelessChargeState",device.reportStateInfo.wireless);//无线充电状态

        object.addProperty("ambientLightMode",device.reportStateInfo.outLedState);//环境灯的模式

        object.addProperty("ambientLightColor",device.reportStateInfo.outLedColor);//环境灯的颜色
        object.addProperty("fingerprintNum",device.reportStateInfo.fingerSize);//内置指纹数量
        object.addProperty("errorInfo",device.reportStateInfo.errCode);//错误的状态


        // A success is only logged. A failure is logged and shown through showError when a view is
        // attached.
        addDisposable(RetrofitManager.getRequest()
                .updateKnapsackInfo(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result->{
                    LogUtils.i(TAG,"背包设置信息-请求网络成功："+result.toString());
                },throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i(TAG,"背包设置信息-请求网络失败："+apiException.getCode()+",msg："+apiException.getDisplayMessage());
                    if(getView()!=null)
                        getView().showError(apiException.getCode(),apiException.getDisplayMessage());
                }));
    }

    @Override
    public void toRemoveDeviceBinding(Context context, String type,String partsCode) {

        if(getView()!=null)
            getView().showDialog(context.getResources().getString(R.string.please_later));
        // The unbind request starts 2 seconds after the dialog appears, and it runs from the main
        // handler.
        mHandler.postDelayed(()->{
            JsonObject object = new JsonObject();
            object.addProperty("partsCode",partsCode);
            // The type is converted by DeviceNameConversionUtils before upload, while partsCode is
            // sent unchanged.
            object.addProperty("type", DeviceNameConversionUtils.deviceUploadType(type));
            addDisposable(RetrofitManager.getRequest()
                    .unBindUserParts(object)
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(result->{
                        if(getView()!=null){
                            getView().hideDialog();
                            getView().toRemoveBindingSuccessful(type,partsCode);
                        }
                    },throwable -> {
                        ApiException apiException = (ApiException) throwable;
                        if(getView()!=null){
                            getView().hideDialog();
                            // The context must be an Activity for this cast. When
                            // responseErrorCode returns false, handling stops without calling
                            // toRemoveBindingFail.
                            if(!ResultErrorCode.responseErrorCode((Activity)context,throwable)){
                                return;
                            }
                            getView().toRemoveBindingFail(apiException.getDisplayMessage());
                        }
                    }));
        },2000);

    }

    @Override
    public void getUserCarListDate(Context context, boolean isRefresh, boolean isLoadHead) {
        if(getView()!=null)
            getView().showDialog(context.getResources().getString(R.string.later));
        // The same 2 second delay as the unbind request. Both view callbacks receive isRefresh,
        // and the success callback also receives isLoadHead, unchanged.
        mHandler.postDelayed(()->{
            addDisposable(RetrofitManager.getRequest()
                    .getUserCarList()
                    .compose(ResponseTransformer.handleResult())
                    .compose(SchedulerProvider.getInstance().applySchedulers())
                    .subscribe(list->{
                        if(getView()!=null){
                            getView().getUserCarListSuccessful(list,isRefresh,isLoadHead);
                        }
                    },throwable -> {
                        if(getView()!=null)
                        {
                            getView().getUserCarListFail(isRefresh);
                        }
                    }));
        },2000);
    }


    /**
     * 获取h5的地址链接
     * @param context
     * @param type
     */
    @Override
    public void getH5Url(Context context,String type){
        getView().showDialog(context.getString(R.string.loading));
        JsonObject object = new JsonObject();
        // MyApplication.captcha is both the request's name value and the key under which the URL
        // is read back from the result.
        object.addProperty("name", MyApplication.captcha);
        addDisposable(RetrofitManager.getRequest()
                .requestH5Url(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result->{
                    LogUtils.i("获取h5地址-网络请求成功",result.toString());
                    // The result is parsed from its toString form, and getString then reads the
                    // URL under the same captcha key.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String url = jsonObject.getString(MyApplication.captcha);
                    getView().hideDialog();
                    getView().getH5UrlSuccessful(url);
                },throwable -> {
                    // Errors that are not ApiException only close the dialog, and no message is
                    // shown.
                    if(!(throwable instanceof ApiException)){
                        LogUtils.i("获取h5地址-网络请求失败",String.valueOf(throwable));
                        if(getView()!=null) {
                            getView().hideDialog();
                        }
                        return;
                    }
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i("获取h5地址-网络请求失败",apiException.getDisplayMessage());
                    if(getView()!=null) {
                        getView().hideDialog();
                        getView().showError(apiException.getCode(),apiException.getDisplayMessage());
                    }

                }));
    }


    /* 事件接收 **/
    /**
     * 接收扫描事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(BleDevScanEvent event) {
        // Code 5 carries a found device. It is matched by MAC address against the current
        // knapsack, and other devices are ignored, so the scan watchdog keeps running for them.
        if(event.code == 5) {
            OKAIDevice device = (OKAIDevice)event.obj;
            OKAIDevice okaiDevice = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject();
            if(device.macAddress.equals(okaiDevice.macAddress)){//是当前背包
                mHandler.removeCallbacks(mScanOutRunnable);
                getView().getScanResult((OKAIDevice)event.obj);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdKnapsackReportEvent event) {
        if(event==null) return;
        if(event.revResult==null) return;
        int cmd = event.revResult.cmd;
        // A fingerprint-permission reply ends the periodic query and shows the list, and a report
        // command refreshes the report info. Any other cmd is ignored.
        if(cmd == PackSackCmdFlag.CMD_KNAP_READ_FINGREPRINT){//查询指纹权限
            stopSendConfigCmdTimer();
            getView().showListFingers();
        }else if(cmd == PackSackCmdFlag.CMD_KNAP_REPORT){
            getView().showReportInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CmdRevEvent event) {
        if(event==null) return;
        RevResult object = event.object;
        int cmd = object.cmd;
        // A CMD_KNAP_FINGERPRINT reply restarts the periodic query. This check is separate from
        // the mCurrentCmd match below, so both can apply to one reply.
        if(cmd == PackSackCmdFlag.CMD_KNAP_FINGERPRINT){
            sendQueryFingerPrintCmd();
        }

        //当前命令回复
        if(cmd == mCurrentCmd){
            // Only a reply to the tracked command cancels its timeout. A result of 0 means
            // success, and any other value means failure.
            mHandler.removeCallbacks(mSendCmdOutRunnable);
            if (object.result == 0) {
               if(getView()!=null) {
                   getView().hideDialog();
                   getView().sendSuccessCmd(mCurrentCmd);
               }
            } else {
                if(getView()!=null) {
                    getView().hideDialog();
                    getView().sendFailedCmd(mCurrentCmd);
                }
            }
        }

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(CmdKnapConnectEvent event) {
        if(event==null) return;
        // connectState 1 reports success and 0 reports a disconnect; other values are ignored.
        switch (event.connectState){
            case 1:
                if(getView()!=null){
                    getView().connectSuccessful();
                }
                break;
            case 0:
                if(getView()!=null){
                    getView().disConnect();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event) {
        if(event==null) return;
        // Code 1 is success and the only code that cancels the connect timeout. Codes 2 and 4 are
        // failures, with 4 also sent by mConnTimeOutRunnable, and code 3 is a disconnect.
        switch (event.code){
            case 1://连接成功
                mHandler.removeCallbacks(mConnTimeOutRunnable);
                if(getView()!=null){
                    if(isHideDialog)
                        getView().hideDialog();
                    getView().connectSuccessful();
                }
                break;
            case 2:
            case 4:
                if(getView()!=null){
                    if(isHideDialog)
                        getView().hideDialog();
                    getView().connectFail();
                }
                break;
            case 3://断开连接
                if(getView()!=null){
                    if(isHideDialog)
                        getView().hideDialog();
                    getView().disConnect();
                }
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReConnEvent(BleServiceStatus status) {
        // Status 4 asks the view to scan and connect, 2 reports a disconnect, and 5 reports the
        // closed Bluetooth. Other codes are ignored.
        switch (status.code){
            case 4:
                if(getView()!=null){
                    getView().getScanConnect();
                }
                break;
            case 2:
                if(getView()!=null){
                    if(isHideDialog)
                        getView().hideDialog();
                    getView().disConnect();
                }
                break;
            case 5:
                if(getView()!=null){
                    if(isHideDialog)
                        getView().hideDialog();
                    getView().closeBle();
                }
                break;
        }
    }

    /**
     * 切换车辆事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReConnEvent(CutVechiceEvent event) {
        // Only type 5 switch events reach the view.
        if(event.type == 5){
            getView().happenSwitchCarEvent();
        }
    }




}
