/*
 * Drives a screen that lists LED timing entries on a BLE device by exchanging events with the rest
 * of the app through the default EventBus. sendCmd posts a CmdSendEvent wrapping a KnapsackPackage
 * and arms a 15-second timeout on a main-looper Handler. A CmdRevEvent for the same command
 * cancels that timeout and reports success or failure, and a report with cmd 113 hands its list to
 * the view. A separate one-minute refresh loop runs from refreshListTime until stopRefreshList.
 * attchView registers the subscribers, so it must run before any reply can be handled.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.os.Handler;
import android.os.Looper;

import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.knapsackevent.CmdKnapsackReportEvent;
import com.elrofen.app.blecontrol.instruct.PackSackCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.LightTimingContract;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.Knapsack.KnapsackPackage;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LightTimingPresenter extends BasePresenter<LightTimingContract.View>implements LightTimingContract.Presenter{

    /**
     * Bound to the main looper, so the timeout and refresh runnables run on the UI thread, like
     * the MAIN-mode subscribers below.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the latest command sent, and replies for any other cmd are ignored. For example,
     * sending 5 and then 7 leaves 7 here, so a late reply for 5 neither cancels the timeout nor
     * reaches the view.
     */
    private int mCurrentCmd;

    /**
     * Fires 15 s after the latest sendCmd unless a matching reply or any knapsack report removes
     * it first.
     */
    private Runnable mSendCmdOutRunnable = () -> {
        if (getView() != null){
            getView().sendMessageTimerOut(mCurrentCmd);
        }
    };
    /**
     * Reposts itself through refreshListTime after each run, so once started the view refreshes
     * every 60 s until stopRefreshList removes the pending post.
     */
    private Runnable mRefreshRunnable = () -> {
        if (getView() != null){
            getView().refreshListView();
        }
        refreshListTime();
    };
    @Override
    public void attchView(LightTimingContract.View view) {
        super.attchView(view);
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detchView() {
        super.detchView();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    public void initHandler() {
        if (mHandler == null){
            mHandler =  new Handler();
        }
    }

    @Override
    public void sendCmd(int cmd, Object object) {
        initHandler();
        mCurrentCmd = cmd;
        EventBus.getDefault().post(new CmdSendEvent(
                new PackSackCmdFlag(),
                mCurrentCmd,
                new KnapsackPackage(cmd, object)));
        // Removing first keeps at most one timeout queued, so a resend restarts the full 15000 ms
        // window instead of letting the earlier one fire.
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15000L);
    }

    @Override
    public void refreshListTime() {
        // 60*1000 ms is one minute. Calling this while a refresh is already pending queues a
        // second post, and removeCallbacks in stopRefreshList drops every queued post of the
        // runnable.
        mHandler.postDelayed(mRefreshRunnable,60*1000);
    }

    @Override
    public void stopRefreshList() {
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCmdEvent(CmdRevEvent event){
        if (event == null){
            return;
        }
        RevResult revResult = event.object;
        int cmd = revResult.cmd;
        if (cmd == mCurrentCmd){
            mHandler.removeCallbacks(mSendCmdOutRunnable);
            // A result of 0 counts as success, and any other value goes to commandFailed.
            if (revResult.result == 0){
                getView().commandSuccess(cmd);
            }else {
                getView().commandFailed(cmd);
            }
        }
    }

    @Subscribe(threadMode =ThreadMode.MAIN )
    public void onReportEvent(CmdKnapsackReportEvent event){
        // Any knapsack report cancels the pending command timeout, whatever its cmd, and the
        // cancel happens before the null check.
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        if (event == null){
            return;
        }
        RevResult revResult = event.revResult;
        // 113: LED timing list report
        if (revResult.cmd == 113){
            List list = (List) revResult.object;
            getView().refreshList(list);
        }
    }

    @Subscribe(threadMode =ThreadMode.MAIN )
    public void onConEvent(BleDevConResultEvent event){
        if (event == null){
            return;
        }
        int cmd = event.code;
        // Codes 2, 3 and 4 all end in disConnect, and any other connection code is ignored.
        switch (cmd){
            case 2:
            case 3:
                getView().disConnect();
                break;
            case 4:
                getView().disConnect();
                break;
        }
    }
}
