/*
 * Sends LED timing edit commands to a BLE device over the default EventBus and turns the replies
 * into success, failure, timeout or disconnect callbacks on the view. sendCmd records the command,
 * posts a CmdSendEvent carrying a KnapsackPackage and arms a 15-second timeout on a main-looper
 * Handler. A CmdRevEvent for the same command cancels that timeout. attchView registers the event
 * subscribers and detchView unregisters them, so replies are only handled between those two calls.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.os.Handler;
import android.os.Looper;

import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.knapsackevent.CmdKnapsackReportEvent;
import com.elrofen.app.blecontrol.instruct.PackSackCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.ModifyLedTimingContract;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.Knapsack.KnapsackPackage;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyLedTimingPresenter extends BasePresenter<ModifyLedTimingContract.View> implements ModifyLedTimingContract.Presenter{
    /**
     * On the main looper, so the timeout runnable and the MAIN-mode subscribers run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the latest command, and replies for other commands are ignored. A second sendCmd
     * before the first reply replaces the command being awaited.
     */
    private int mCurrentCmd;

    /**
     * Runs at most once per sendCmd, 15 s later, if nothing cancels it, and reports the awaited
     * command as timed out.
     */
    private Runnable mSendCmdOutRunnable = () -> {
        if (getView() != null){
            getView().sendMessageTimerOut(mCurrentCmd);
        }
    };

    @Override
    public void attchView(ModifyLedTimingContract.View view) {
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
        // Clearing any queued timeout first keeps one pending at a time, so each send gets a fresh
        // 15000 ms window.
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        mHandler.postDelayed(mSendCmdOutRunnable, 15000L);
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
            // A result of 0 counts as success and any other value as failure. Both are reported
            // with the awaited command number, which equals cmd here.
            if (revResult.result == 0){
                getView().cmdSuccess(mCurrentCmd);
            }else {
                getView().cmdFailed(mCurrentCmd);
            }
        }
    }

    @Subscribe(threadMode =ThreadMode.MAIN )
    public void onReportEvent(CmdKnapsackReportEvent event){
        // Any knapsack report cancels the pending timeout, whatever its cmd, and the cancel
        // happens before the null check.
        mHandler.removeCallbacks(mSendCmdOutRunnable);
        if (event == null){
            return;
        }
        RevResult revResult = event.revResult;
        // 113: LED timing list report
        if (revResult.cmd == 113){
            List list = (List) revResult.object;
        }
    }

    @Subscribe(threadMode =ThreadMode.MAIN )
    public void onConEvent(BleDevConResultEvent event){
        if (event == null){
            return;
        }
        int cmd = event.code;
        // Codes 2, 3 and 4 each call disConnect, and other codes are ignored.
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
