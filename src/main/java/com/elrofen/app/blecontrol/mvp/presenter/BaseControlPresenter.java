/*
 * Base presenter for device control screens: it tracks the command in flight, times out waiting
 * for its reply, and reacts to connection events. While a view is attached it is registered on
 * EventBus. startTimer runs a countdown through the shared TimerUtil instance. onMessageEvent
 * stops the countdown when a reply's cmdNo matches the stored long command number. Disconnect
 * events stop the countdown and call disConnect. If no reply arrives, sendMessageTimerOut receives
 * the stored short command. Callers should call setCurrentMessageAndNumber before startTimer so
 * that both reply matching and the timeout use the intended command.
 */
package com.elrofen.app.blecontrol.mvp.presenter;

import android.content.Context;

import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.helemetevent.CmdHelemetReportEvent;
import com.elrofen.app.blecontrol.bean.event.helemetevent.CmdHelmetConnectEvent;
import com.elrofen.app.blecontrol.util.TimerUtil;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.mvp.view.BaseView;
import com.elrofen.baseapp.utils.ByteUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 控制界面基类处理
 */
public abstract class BaseControlPresenter<V extends BaseView> extends BasePresenter<V> {

    /**
     * Guards against a second countdown; cleared on timeout, on a disconnect event, or when the
     * reply for the current long command arrives.
     */
    private boolean isTimeStart = false;

    /**
     * Counts down once per TimerUtil tick and is reset to 5 on each start. Ticks take it
     * 5→4→…→0→-1, so the timeout fires on the seventh tick, the first one that sees a negative
     * value.
     */
    private int countDownTimer = 5;

    //当前命令号 短指令
    protected int mCurrentCmdMessage = 0;
    //当前命令号 长编号指令
    protected String mCurrentCmdNumber = "9999";

    @Override
    public void attchView(V view) {
        super.attchView(view);
        // EventBus rejects registering the same subscriber twice, so repeated attaches are
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detchView() {
        super.detchView();
        // Unregistering here stops reply and connection events from reaching a presenter whose
        // view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 超时定时器
     *
     * @param context 上下文
     */
    public void startTimer(Context context) {
        // A second call while a countdown is running is ignored and does not restart the count.
        if (isTimeStart)
            return;
        //重置倒计时
        countDownTimer = 5;
        // 开始创建
        TimerUtil.getInstance().startRecyle(context, new TimerUtil.onTimerListener() {
            @Override
            public void schedule() {
                if (countDownTimer < 0) {
                    isTimeStart = false;
                    TimerUtil.getInstance().cancel();
                    // Reports the short command stored when the timeout fires, so changing it
                    // mid-countdown changes what is reported.
                    sendMessageTimerOut(mCurrentCmdMessage);
                    return;
                }
                countDownTimer--;
            }
        });
        // Set after the timer starts. A timeout, a matching reply or a disconnect event clears it.
        isTimeStart = true;
    }

    /**
     * 设置当前的长短指令和数据
     *
     * @param currentCmdNumber  长指令
     * @param currentCmdMessage 短指令
     */
    public void setCurrentMessageAndNumber(String currentCmdNumber, int currentCmdMessage) {
        this.mCurrentCmdNumber = currentCmdNumber;
        this.mCurrentCmdMessage = currentCmdMessage;
    }

    /**
     * 把指令编号字符串转换为数字
     *
     * @param cmdNo 指令值
     * @return 指令编号数字
     */
    public int setCmdNo(String cmdNo) {
        // The long command string is turned into big-endian bytes, and the first two are read back
        // as an int. This lets it be compared with the numeric cmdNo of a reply.
        byte[] cmdNoByte = ByteUtils.strToBytesByBig(cmdNo);
        return ByteUtils.bytesToIntByBig(cmdNoByte, 2);
    }

    /**
     * 收到上报的信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdHelemetReportEvent event) {
        // Every report event triggers the subclass hook, whatever its content.
        receiveReportInformation();
    }

    /**
     * 收到命令返回处理 Presenter处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CmdRevEvent event) {
        // Replies for any other command are ignored, and the countdown keeps running.
        if (event.object.cmdNo == setCmdNo(mCurrentCmdNumber)) {
            isTimeStart = false;
            TimerUtil.getInstance().cancel();
            hideDialog();
        }
    }

    /**
     * 收到连接命令返回处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event) {
        if (event == null) {
            return;
        }
        switch (event.code) {
            // Code 1 needs no action. Codes 2, 3 and 4 all stop the countdown and disconnect in
            // the same way.
            case 1:
                break;
            case 2:
            case 3:
                isTimeStart = false;
                TimerUtil.getInstance().cancel();
                disConnect();
                break;
            case 4:
                isTimeStart = false;
                TimerUtil.getInstance().cancel();
                disConnect();
                break;
        }
    }

    /**
     * 收到头盔连接状态处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(CmdHelmetConnectEvent event) {
        if (event == null) {
            return;
        }

        switch (event.connectState) {
            // Only state 0 tears down. State 1 and any unlisted state are ignored.
            case 0:
                isTimeStart = false;
                TimerUtil.getInstance().cancel();
                disConnect();
                break;
            case 1:
                break;
        }
    }

    /**
     * 隐藏对话框
     */
    public abstract void hideDialog();

    /**
     * 断开连接
     */
    public abstract void disConnect();

    /**
     * 接收到的相关数据
     */
    public abstract void receiveReportInformation();

    /**
     * 超时处理
     */
    public abstract void sendMessageTimerOut(int mCurrentCmdMessage);

}
