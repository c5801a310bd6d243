/*
 * Handles adding fingerprints to a backpack over BLE. sendCmd posts a CmdSendEvent with a
 * KnapsackPackage through EventBus, remembers the command number and arms a 60-second timeout that
 * calls sendMessageTimerOut. In onCmdEvent, a matching reply with result 0 cancels that timeout
 * only when its status object is 1, so other statuses leave it running, while a failed reply
 * always cancels it. Connection events with codes 2, 3 or 4 tell the view it is disconnected.
 * requestFingerprintAdd separately uploads the fingerprint's id and name to the server.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.knapsackevent.CmdKnapsackReportEvent;
import com.elrofen.app.blecontrol.instruct.PackSackCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.FingerprintAddContract;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.Knapsack.KnapsackPackage;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.LogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @描述: 背包指纹管理
 */
public class FingerprintAddPresenter extends BasePresenter<FingerprintAddContract.View> implements FingerprintAddContract.Presenter {

    private static final String TAG = "FingerprintAddPresenter";
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private int mCurrentCmd;  //发送的指令

    /**
     * 无应答计时清除
     */
    private Runnable mSendCmdOutRunnable = () -> {
        // The view is only told which command expired; no dialog is hidden here.
        if (getView() != null) getView().sendMessageTimerOut(mCurrentCmd);
    };

    @Override
    public void attchView(FingerprintAddContract.View view) {
        super.attchView(view);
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

    public void initHandler(){
        // If the field is null, the new Handler uses the calling thread's looper, not the main
        // looper the field starts with.
        if (mHandler == null ) mHandler = new Handler();
    }

    @Override
    public void sendCmd(int cmd, Object object) {
        initHandler();
        mCurrentCmd = cmd;
        EventBus.getDefault().post(new CmdSendEvent(new PackSackCmdFlag(), cmd, new KnapsackPackage(cmd,object)));
        // A pending timeout is not removed first, so each call schedules its own 60 s runnable. A
        // removeCallbacks in onCmdEvent cancels every pending copy at once.
        mHandler.postDelayed(mSendCmdOutRunnable, 60*1000);
    }

    /**
     * @param imei 背包序列号
     * @param code 背包指纹id
     * @param name 背包指纹 名字
     * */
    @Override
    public void requestFingerprintAdd(Context context, String imei, int code, String name) {
        // The IMEI goes into the body as backpackSn. On failure, the display message is shown as a
        // toast instead of being passed to the view.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("backpackSn",imei);
        jsonObject.addProperty("code",code);                    //是背包指纹id
        jsonObject.addProperty("name",name);       //是背包指纹 名字

        addDisposable(RetrofitManager.getRequest().addKnapsackFingerprint(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(dataResultResponse-> {
                    LogUtils.i(TAG,"添加背包指纹-请求网络成功："+dataResultResponse.toString());

                    getView().requestSuccess();
                }, throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i(TAG,"添加背包指纹-请求网络失败："+apiException.getCode()+",msg："+apiException.getDisplayMessage());
                    ToastUtils.showToastView(context,apiException.getDisplayMessage());
                }));
    }


    //==========================================================================================================================================================订阅区
    //==========================================================设备连接状态==========================================================================================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event) {
        if (event ==null){
            return;
        }
        // Codes 2 and 3 fall through to the same disConnect call as code 4; other codes are
        // ignored.
        switch (event.code) {
            case 2:
            case 3:
                getView().disConnect();
                break;
            case 4:
                getView().disConnect();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCmdEvent(CmdRevEvent event) {
        if (event ==null){
            return;
        }
        RevResult revResult = event.object;
        int cmdNo = revResult.cmd;
        // For example, a reply with result 0 and object 2 reaches commandSuccess with the timeout
        // still armed, while object 1 cancels it first.
        if (cmdNo == mCurrentCmd) {

            //对结果应答
            if (revResult.result == 0) {
                // The reply object must be an Integer here, since the cast unboxes it.
                int status = (int) revResult.object;
                if ( status== 1) {
                    mHandler.removeCallbacks(mSendCmdOutRunnable);
                }
                getView().commandSuccess(cmdNo,revResult);
            } else {//录入失败
                mHandler.removeCallbacks(mSendCmdOutRunnable);
                getView().commandFailed(cmdNo);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdKnapsackReportEvent event) {
        if (event ==null){
            return;
        }
        RevResult revResult = event.revResult;
        int cmdNo = revResult.cmd;
        // Only command 113 has a case, where the report object is cast to a List.
        switch (cmdNo) {
            case 113:
                List protocolType = (List) revResult.object;
                break;

        }
    }



}
