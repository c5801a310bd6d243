/*
 * Sends a custom helmet light pattern as a chain of Bluetooth commands, moving one step forward
 * each time the matching reply arrives. sendDIYLed stores the colors, mode and brightness in
 * fields and posts page 1 of command 56. onMessageEvent builds pages 2 to 4 from those same
 * fields, then calls sendStatusMode for command 71, and a successful 71 reply ends the chain. A
 * single countdown timer, guarded by isTimeStart, covers the whole chain, and disconnect events, a
 * nonzero reply result or the countdown expiring cancel it and notify the view. Replies are only
 * received between attchView and detchView, which register and unregister the event bus
 * subscriber.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.content.Context;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.helemetevent.CmdHelmetConnectEvent;
import com.elrofen.app.blecontrol.bean.helemet.HelmetDIYLedConfig;
import com.elrofen.app.blecontrol.instruct.HelmetCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.HelmetUserDefinedContract;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.helemet.HelmetPackage;
import com.elrofen.app.blecontrol.util.ColorUtils;
import com.elrofen.app.blecontrol.util.TimerUtil;
import com.elrofen.baseapp.mvp.presenter.BasePresenter;
import com.elrofen.baseapp.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 帽子自定义灯效
 **/
public class HelmetUserDefinedPresenter extends BasePresenter<HelmetUserDefinedContract.View> implements HelmetUserDefinedContract.Presenter {
    private static final String TAG = "HelmetUserDefinedPresen";

    /**
     * The command whose reply is awaited. Replies for any other cmd are ignored, and this value is
     * handed to the view on timeout, failure or success.
     */
    protected int mCurrentCmdMessage = 0;
    /**
     * True while the shared timer runs. startTimer will not restart a running timer, so in the
     * light chain the 15-count from sendDIYLed keeps running when sendStatusMode asks for 5.
     */
    private boolean isTimeStart = false;
    /**
     * Decremented once per timer tick, and the timeout fires only once it is below zero. A start
     * of 15 therefore fires on the 17th tick: 16 ticks take it from 15 to -1, and the next tick
     * sees -1.
     */
    private int countDownTimer = 5;//定时器倒计时次数
    private Context mContext;
    /**
     * Kept between replies so onMessageEvent can build later pages and the final mode command
     * without the caller.
     */
    private int[] mColors;
    private int mCurrentPage = 0;
    private int ledMode = 0;
    /**
     * Holds the value sendDIYLed receives as color, which getDIYColor passes as the brightness
     * argument to changeDIYColorLight.
     */
    private int mLight = 9;

    @Override
    public void attchView(HelmetUserDefinedContract.View mvpView) {
        super.attchView(mvpView);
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

    //连接事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event) {
        if (event == null) return;
        // Codes 2, 3 and 4 mean connection failure or device disconnect, and they stop the timer.
        // Other codes are ignored.
        switch (event.code) {
            case 2:
            case 3:
            case 4://连接失败或设备断开
                isTimeStart = false;
                TimerUtil.getInstance().cancel();
                if (getView() != null) {
                    getView().disConnect();
                }
                break;
        }
    }

    //连接事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(CmdHelmetConnectEvent event) {

        if (event == null) return;

        // A connectState of 0 is handled the same way as a Bluetooth disconnect.
        if (event.connectState == 0) {
            isTimeStart = false;
            TimerUtil.getInstance().cancel();
            if (getView() != null) {
                getView().disConnect();
            }
        }
    }

    public void startTimer(Context activity, int time) {
        if (isTimeStart) //判断是否开启定时
            return;
        countDownTimer = time;
        TimerUtil.getInstance().startRecyle(activity, () -> {
            // The tick that sees a negative count ends the wait, and a tick never both times out
            // and decrements.
            if (countDownTimer < 0) { //发送命令超时
                isTimeStart = false;
                TimerUtil.getInstance().cancel();
                if (getView() != null) {
                    getView().hideDialog();
                    getView().sendMessageTimerOut(mCurrentCmdMessage);
                }
                return;
            }
            countDownTimer--;
        });
        isTimeStart = true; //标记打开定时状态
    }

    @Override
    public void sendDIYLed(Context context, int color, int[] colors, int mode) {
        if (getView() != null)
            getView().showDialog(context.getString(R.string.please_later));
        this.mContext = context;
        this.mColors = colors;
        this.ledMode = mode;
        this.mLight = color;

        LogUtils.i(TAG, "当前传送：ledMode:" + ledMode + ",mLight:" + mLight);

        //发送第一个包
        mCurrentPage = 1;
        mCurrentCmdMessage = 56;
        // Page 1 uses the color argument directly, while later pages read the same value back from
        // mLight. The 15-count timer started next has to cover all four pages plus the mode
        // command.
        EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(mCurrentCmdMessage, getDIYColor(mColors, 24, mCurrentPage, color), HelmetCmdFlag.getCmdNo())));
        //超时时间定为15s
        startTimer(context, 15);
    }

    /**
     * Builds one page of the 96-slot pattern. Page p covers indices (p-1)*splitNum up to
     * p*splitNum-1, so with 24 per page, page 3 covers 48 to 71. Each zero entry becomes "000000",
     * and every other entry is converted with rgbToGrb, brightness-scaled and appended. Pages
     * before the last index up to pageEnd without a length check, so colors must reach that far.
     */
    private HelmetDIYLedConfig getDIYColor(int[] colors, int splitNum, int mCurrentPage, int light) {
        HelmetDIYLedConfig config = new HelmetDIYLedConfig();
        // Ceiling division: 96/24 gives 4 pages, and a splitNum of 25 would give 3 plus 1, which
        // is 4.
        int pageTotal = 96 / splitNum;
        if (96 % splitNum != 0) {
            pageTotal += 1;
        }
        config.pageTotal = pageTotal;
        config.mCurrentPage = mCurrentPage;

        LogUtils.i(TAG, "总包数：" + pageTotal);
        StringBuilder data = new StringBuilder();
        int pageEnd = splitNum * mCurrentPage;//每页的结尾索引数，如 24\48\72\96
        int pageStart = (mCurrentPage - 1) * splitNum;//每页的起始索引数，如  0\24\48\72
        LogUtils.i(TAG, "当前页面：" + mCurrentPage + ",初始数组的头：" + pageStart + ",数组最后一个的取值：" + pageEnd);
        if (mCurrentPage == pageTotal) {
            // Only the last page is clipped to the array. For example, 90 colors make page 4 read
            // indices 72 to 89, which is 18 colors instead of 24.
            if (pageEnd > colors.length) {
                //说明传入的数据不完整，只取到数组末尾
                for (int i = pageStart; i < colors.length; i++) {
                    if (colors[i] == 0) {
                        data.append("000000");
                    } else {
                        String color = ColorUtils.changeDIYColorLight(light, ColorUtils.rgbToGrb(colors[i]));
                        data.append(color);
                    }
                }
            } else {
                for (int i = pageStart; i < pageEnd; i++) {
                    if (colors[i] == 0) {
                        data.append("000000");
                    } else {
                        String color = ColorUtils.changeDIYColorLight(light, ColorUtils.rgbToGrb(colors[i]));
                        data.append(color);
                    }
                }
            }
        } else {
            for (int i = pageStart; i < pageEnd; i++) {
                if (colors[i] == 0) {
                    data.append("000000");
                } else {
                    String color = ColorUtils.changeDIYColorLight(light, ColorUtils.rgbToGrb(colors[i]));
                    data.append(color);
                }
            }
        }
        config.diyData = data.toString();
        return config;
    }

    @Override
    public void sendStatusMode(Context context, int mode) {
        if (getView() != null)
            getView().showDialog(context.getString(R.string.please_later));
        // Command 71 applies the light mode. When it is reached through the light chain,
        // startTimer(5) has no effect because the earlier timer is still running.
        mCurrentCmdMessage = 71;
        EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(mCurrentCmdMessage, mode, HelmetCmdFlag.getCmdNo())));
        startTimer(context, 5);
    }

    //接收动作反馈事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CmdRevEvent event) {
        if (event == null) return;
        //返回的数据
        final RevResult revResult = event.object;
        // A nonzero result is checked before the cmd match, so a failure reply for any command
        // aborts the current sequence.
        if (revResult.result != 0) {
            isTimeStart = false;
            TimerUtil.getInstance().cancel();
            if (getView() != null) {
                getView().hideDialog();
                getView().cmdFailed(mCurrentCmdMessage);
            }
            return;
        }
        if (revResult.cmd != mCurrentCmdMessage) return;
        switch (mCurrentCmdMessage) {
            case 56:
                //自定义灯效
                if (mCurrentPage == 1) {
                    mCurrentPage = 2;
                    mCurrentCmdMessage = 56;
                    EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(mCurrentCmdMessage, getDIYColor(mColors, 24, mCurrentPage, mLight), HelmetCmdFlag.getCmdNo())));
                } else if (mCurrentPage == 2) {
                    mCurrentPage = 3;
                    mCurrentCmdMessage = 56;
                    EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(mCurrentCmdMessage, getDIYColor(mColors, 24, mCurrentPage, mLight), HelmetCmdFlag.getCmdNo())));
                } else if (mCurrentPage == 3) {
                    mCurrentPage = 4;
                    mCurrentCmdMessage = 56;
                    EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(mCurrentCmdMessage, getDIYColor(mColors, 24, mCurrentPage, mLight), HelmetCmdFlag.getCmdNo())));
                } else {
                    // Reuses the context and mode stored by sendDIYLed, so that call must have
                    // come first.
                    sendStatusMode(mContext, ledMode);
                }
                break;
            case 71:
                // Command 71 acknowledged successfully ends the sequence and stops the timer.
                isTimeStart = false;
                TimerUtil.getInstance().cancel();
                if (getView() != null) {
                    getView().hideDialog();
                    getView().cmdSuccess(mCurrentCmdMessage);
                }
                break;
        }
    }
}
