/*
 * Drives the backpack fingerprint screen: it sends knapsack commands over EventBus, times each one
 * out after 15 seconds, and fetches the fingerprint name list from the server. attchView registers
 * for EventBus events and detchView unregisters them. While registered, onCmdEvent matches replies
 * to the last command sent and reports success or failure, onReportEvent refreshes the count view,
 * and onConEvent signals disconnection. mCurrentCmd and the main-looper handler are the shared
 * state: sendCmd sets the command and arms the timeout, and a matching reply or any report cancels
 * it.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.bean.FingerprintListInfo;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.knapsackevent.CmdKnapsackReportEvent;
import com.elrofen.app.blecontrol.instruct.PackSackCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.FingerprintConfigContract;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.Knapsack.KnapsackPackage;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintConfigPresenter extends BasePresenter<FingerprintConfigContract.View> implements FingerprintConfigContract.Presenter {
    private static final String TAG = "FingerprintConfigPresenter";
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reads mCurrentCmd when it fires, not when it is created, so the timeout names whichever
     * command was sent last; it does nothing once the view is gone.
     */
    private Runnable mSendCmdOutRunnable = () -> {
        if (getView()!=null){
            getView().sendMessageTimerOut(this.mCurrentCmd);
        }
    };
    /**
     * Last command passed to sendCmd; onCmdEvent ignores replies for any other command.
     */
    private int mCurrentCmd;

    @Override
    public void attchView(FingerprintConfigContract.View view) {
        super.attchView(view);
        //订阅事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detchView() {
        super.detchView();
        //取消事件订阅
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Rebuilds the handler only when the field is null; the no-argument Handler binds to the
     * calling thread's Looper, unlike the main-looper handler set at construction.
     */
    public void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    public void sendCmd(int cmd, Object object) {
        //指令处理
        initHandler();
        // Stored before posting so that a reply for this command is recognised by onCmdEvent.
        mCurrentCmd = cmd;
        // The command number goes both into the event and into the KnapsackPackage built from the
        // payload.
        CmdSendEvent cmdSendEvent = new CmdSendEvent(new PackSackCmdFlag(), cmd, new KnapsackPackage(cmd, object));
        EventBus.getDefault().post(cmdSendEvent);
        // 15 * 1000 = 15000 ms. Each call replaces the pending timeout, so only the latest
        // command is timed.
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15 * 1000);
    }

    @Override
    public void requestFingerprintList(Context context, String bagsn) {
        JsonObject params = new JsonObject();
        params.addProperty("backpackSn", bagsn);
        // Registered with addDisposable; the response passes through
        // ResponseTransformer.handleResult and the app's schedulers before either lambda runs.
        addDisposable(RetrofitManager.getRequest()
                .getFingerprintList(params)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(o -> {
                    JSONArray listArray;
                    LogUtils.i(TAG, "背包指纹列表-请求网络成功："+o.toString());
                    // The unwrapped result is re-serialised with toString and parsed as a JSON
                    // array, one element per fingerprint.
                    listArray = new JSONArray(o.toString());
                    List<FingerprintListInfo> listInfos = new ArrayList<>();
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = listArray.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject == null){
                            return;
                        }
                        FingerprintListInfo fingerprintListInfo = new FingerprintListInfo();
                        // The server's code field is stored in no; if any of the six fields is
                        // missing or has the wrong type, the exception is printed and that entry
                        // is left out while the loop goes on.
                        try {
                            fingerprintListInfo.id = jsonObject.getString("id");
                            fingerprintListInfo.userId = jsonObject.getString("userId");
                            fingerprintListInfo.backpackSn = jsonObject.getString("backpackSn");
                            fingerprintListInfo.no = jsonObject.getInt("code");
                            fingerprintListInfo.name = jsonObject.getString("name");
                            fingerprintListInfo.dateline = jsonObject.getString("dateline");
                            listInfos.add(fingerprintListInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    getView().refreshFingerprintNameList(listInfos);
                }, e -> {
                    // The error's code and display message are logged, and the message is shown as
                    // a toast.
                    ApiException apiException = (ApiException) e;
                    LogUtils.i(TAG, "背包指纹列表-请求网络失败："+apiException.getCode()+",msg："+apiException.getDisplayMessage());
                    ToastUtils.showToastView(context, apiException.getDisplayMessage());
                }));

    }


    /**
     * 指令回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    public void onCmdEvent(CmdRevEvent event) {
        if (event == null) {
            return;
        }
        RevResult revResult = event.object;
        int cmd = revResult.cmd;
        // Replies for other commands, such as a late answer to an earlier sendCmd, leave the
        // current timeout running.
        if (cmd != mCurrentCmd) {
            return;
        }
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        // A result of 0 counts as success and any other value as failure; for example, after
        // sendCmd(5, p), a reply with cmd 5 and result 0 cancels the timeout and calls
        // commandSuccess(5).
        if (revResult.result == 0) {
            getView().commandSuccess(cmd);
        } else {
            getView().commandFailed(cmd);
        }
    }

    /**
     * 数据上报回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    public void onReportEvent(CmdKnapsackReportEvent event) {
        // Any knapsack report cancels the pending command timeout, whatever its cmd.
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        // 处理数据上报回调   刷新数据
        if (event == null) {
            return;
        }
        RevResult revResult = event.revResult;
        // Only a report with cmd 0x70 refreshes the fingerprint count view.
        if (revResult.cmd == 0x70) {
            getView().refreshFingerprintNumView();
        }
    }


    /**
     * 连接结果事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    public void onConEvent(BleDevConResultEvent event) {
        if (event == null) {
            return;
        }
        int code = event.code;
        // Codes 2, 3 and 4 all call disConnect on the view; every other code is ignored.
        switch (code) {
            case 2:
            case 3:
            case 4:
                getView().disConnect();
                break;
        }
    }
}
