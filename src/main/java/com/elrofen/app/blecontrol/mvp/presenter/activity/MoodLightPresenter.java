/*
 * Sends ambient-light commands to a BLE device as CarPackage events on the default EventBus and
 * reflects the outcome in the view. Commands run with or without a 15-second timeout. The timed
 * path also shows a waiting dialog, which is later hidden by the timeout, by a matching reply or,
 * for the read, by the command-33 report. mCurrentCmd and hasTiming are the shared state: the
 * first decides which CmdRevEvent counts as the reply, and the second tells onReportEvent whether
 * a timer is pending. attchView must run first so the subscribers are registered.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.MoodLightContract;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoodLightPresenter extends BasePresenter<MoodLightContract.View> implements MoodLightContract.Presenter {

    private static final String TAG = "MoodLightPresenter";
    /**
     * A main-looper Handler, so the timeout runs on the UI thread and can hide the dialog.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int mCurrentCmd = 0;
    /**
     * When it fires, the dialog is hidden before the view is told that the awaited command timed
     * out.
     */
    private Runnable mSendCmdOutRunnable = () -> {
        if (getView() != null) {
            getView().hideDialog();
            getView().sendMessageTimerOut(mCurrentCmd);
        }
    };
    //读取氛围灯信息时是否启用超时计时
    private boolean hasTiming = false;
    
    
    /**
     * 发送命令，isTimeOut 为 true 时弹框并启用超时计时
     */
    @Override
    public void sendCmd(Context context, int cmd, Object object, boolean isTimeOut) {
        if (isTimeOut) {
            if (getView() != null) {
                getView().showDialog(context.getString(R.string.later));
            }
            initHandler();
            // Set before posting so that onMessageEvent matches the reply to this command.
            mCurrentCmd = cmd;
            EventBus.getDefault().post(new CmdSendEvent(
                new CarCmdFlag(),
                mCurrentCmd,
                new CarPackage(cmd, object, CarCmdFlag.getCmdNo())));
            // 15000L ms is 15 s, after which the runnable hides the dialog and reports a timeout.
            mHandler.postDelayed(mSendCmdOutRunnable, 15000L);
        } else {
            // The untimed path still records cmd, so its reply reaches sendSuccessCmd or
            // sendFailedCmd and calls hideDialog even though no dialog was shown here.
            mCurrentCmd = cmd;
            EventBus.getDefault().post(new CmdSendEvent(
                new CarCmdFlag(),
                cmd,
                new CarPackage(cmd, object, CarCmdFlag.getCmdNo())));
        }
    }

    /**
     * 获取氛围灯信息（命令 33）
     */
    @Override
    public void readAmbientLightInfo(Context context,boolean hasTiming){
        // Stored so onReportEvent knows whether a timeout for this read is queued and must be
        // cancelled.
        this.hasTiming = hasTiming;
        if (hasTiming){
            initHandler();
            EventBus.getDefault().post(new CmdSendEvent(
                    new CarCmdFlag(),
                    33,
                    new CarPackage(33, null, CarCmdFlag.getCmdNo())));
            // Recording 33 also lets a CmdRevEvent for 33 cancel the timeout and report through
            // sendSuccessCmd or sendFailedCmd, in addition to the report path.
            mCurrentCmd = 33;
            mHandler.postDelayed(mSendCmdOutRunnable, 15000L);
        }else {
            EventBus.getDefault().post(new CmdSendEvent(
                    new CarCmdFlag(),
                    33,
                    new CarPackage(33, null, CarCmdFlag.getCmdNo())));
            mCurrentCmd = 33;
        }
    }

    @Override
    public void attchView(MoodLightContract.View view) {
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

    public void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    /**
     * 接收到上报的氛围灯信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdReportEvent event) {
        if (event == null) return;
        // A report without a parsed result is dropped.
        if (event.revResult == null) return;
        int cmd = event.revResult.cmd;
        // Only reports for command 33 are handled here. When hasTiming is false, nothing is
        // cancelled and the view just shows the info.
        if (cmd == 33){
            //启用了超时计时时取消计时并关闭弹框
            if (hasTiming){
                mHandler.removeCallbacks(mSendCmdOutRunnable);
                getView().hideDialog();
            }
            if (getView() != null) {
                getView().showReportInfo();
            }
        }
    }

    /**
     * 命令发送反馈结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CmdRevEvent event) {
        if (event == null) return;
        RevResult revResult = event.object;
        int cmd = revResult.cmd;
        // A reply for any command other than the one last recorded is ignored, which leaves the
        // pending timeout and dialog untouched.
        if (cmd == mCurrentCmd) {
            mHandler.removeCallbacks(mSendCmdOutRunnable);
            if (getView() != null) {
                getView().hideDialog();
            }
            // A result of 0 means success, and any other value is reported as a failure.
            if (revResult.result == 0) {
                if (getView() != null) {
                    getView().sendSuccessCmd(cmd);
                }
            } else {
                if (getView() != null) {
                    getView().sendFailedCmd(mCurrentCmd);
                }
            }

        }
    }
}
