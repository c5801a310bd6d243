/*
 * Sends headlight commands to the current helmet and routes results back to the headlight view.
 * Each send method shows a wait dialog, takes a new command number through
 * setCurrentMessageAndNumber and builds an HDriveLed. That HDriveLed copies every field from the
 * current helmet's reportInfo except the ones being changed; it is posted in a CmdSendEvent, and
 * then startTimer is called. sendLightSpeedCmd first posts an HLedConfig packet and delays the
 * HDriveLed packet by 500 ms. The remaining methods forward timeout, report and disconnect
 * callbacks to the view, closing the dialog where the wait is over.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.helemet.HDriveLed;
import com.elrofen.app.blecontrol.bean.helemet.HLedConfig;
import com.elrofen.app.blecontrol.instruct.HelmetCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.HelemetHeadLightContract;
import com.elrofen.app.blecontrol.mvp.presenter.BaseControlPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.helemet.HelmetPackage;
import com.elrofen.app.blecontrol.util.ColorUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 头盔进入头灯页面 presenter
 */
public class HelemetHeadLightPresenter extends BaseControlPresenter<HelemetHeadLightContract.View> implements HelemetHeadLightContract.presenter {

    /**
     * 发送灯效响应模式指令
     *
     * @param mode 灯光响应模式
     */
    @Override
    public void sendLightModeInstrction(Context context, int mode) {
        getView().showDialog(context.getString(R.string.please_later));
        // A fresh number from HelmetCmdFlag.getCmdNo is paired with 50; the event posted below
        // carries the resulting mCurrentCmdMessage and mCurrentCmdNumber.
        setCurrentMessageAndNumber(HelmetCmdFlag.getCmdNo(), 50);
        HDriveLed mHDriveLed = new HDriveLed();
        // The other fields are copied from reportInfo, so the packet re-sends the helmet's current
        // light state with only frontDriveState replaced by mode.
        mHDriveLed.frontTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontTurnState;
        mHDriveLed.frontDriveState = mode;
        mHDriveLed.frontDriveColor = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor;
        // The breathe colour is derived from the front drive colour through changeColorLight at
        // level 9, so it follows that colour.
        mHDriveLed.frontBreatheColor = ColorUtils.changeColorLight(9, OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor);
        mHDriveLed.rearTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState;
        mHDriveLed.rearDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveState;
        mHDriveLed.rearDriveColor = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveColor;
        mHDriveLed.warningState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.warningState;
        // Package type 48 carries the complete HDriveLed built above.
        EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(48, mHDriveLed, mCurrentCmdNumber)));
        startTimer(context);
    }

    /**
     * 发送头灯灯光指令
     *
     * @param frontLight 头灯亮度
     */
    @Override
    public void sendLightColorCmd(Context context, int frontLight, String mColorStr) {
        getView().showDialog(context.getString(R.string.please_later));
        // The chosen brightness is applied to the colour string, and the result becomes the new
        // front colour and, at level 9, the source of the breathe colour.
        String led_front_color = ColorUtils.changeColorLight(frontLight, mColorStr);
        setCurrentMessageAndNumber(HelmetCmdFlag.getCmdNo(), 53);
        HDriveLed mHDriveLed = new HDriveLed();
        mHDriveLed.frontTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontTurnState;
        mHDriveLed.frontDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveState;
        mHDriveLed.frontDriveColor = led_front_color;
        mHDriveLed.frontBreatheColor = ColorUtils.changeColorLight(9, led_front_color);
        mHDriveLed.rearTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState;
        mHDriveLed.rearDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveState;
        mHDriveLed.rearDriveColor = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveColor;
        mHDriveLed.warningState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.warningState;
        // Only the front drive colour and breathe colour differ from reportInfo in this packet.
        EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(48, mHDriveLed, mCurrentCmdNumber)));
        startTimer(context);
    }

    /**
     * 发送流水灯速度指令
     */
    @Override
    public void sendLightSpeedCmd(Context context, int speed, String mColorStr) {
        getView().showDialog(context.getString(R.string.please_later));
        String led_front_color = ColorUtils.changeColorLight(speed, mColorStr);
        setCurrentMessageAndNumber(HelmetCmdFlag.getCmdNo(), 53);
        //RGB灯带
        HDriveLed mHDriveLed = new HDriveLed();
        mHDriveLed.frontTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontTurnState;
        mHDriveLed.frontDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveState;
        mHDriveLed.frontDriveColor = led_front_color;
        mHDriveLed.frontBreatheColor = ColorUtils.changeColorLight(9, OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor);
        mHDriveLed.rearTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState;
        mHDriveLed.rearDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveState;
        mHDriveLed.rearDriveColor = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveColor;
        mHDriveLed.warningState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.warningState;
        // Type 53 carries an HLedConfig built from 0, speed, 0 and the reported rearLight; it is
        // posted before the drive-led packet.
        EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(53, new HLedConfig(0, speed, 0, OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearLight), mCurrentCmdNumber)));
        //灯效
        Handler handler = new Handler(Looper.getMainLooper());
        // The lambda captures mHDriveLed but reads mCurrentCmdMessage and mCurrentCmdNumber when
        // it runs, 500 ms later; if another send method runs within that time, this packet carries
        // the newer command's number.
        handler.postDelayed(() -> {
            EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(48, mHDriveLed, mCurrentCmdNumber)));
        }, 500);
        // startTimer is called at once, before the delayed packet is posted.
        startTimer(context);
    }

    /**
     * 隐藏弹窗
     */
    @Override
    public void hideDialog() {
        getView().hideDialog();
    }

    /**
     * 指令超时
     */
    @Override
    public void sendMessageTimerOut(int mCommandNumber) {
        // The dialog is closed first, so no wait dialog stays up over the timeout message.
        getView().hideDialog();
        getView().sendMessageTimerOut(mCommandNumber);
    }

    /**
     * 收到上报消息
     */
    @Override
    public void receiveReportInformation() {
        getView().refreshData();
    }

    /**
     * 连接断开
     */
    @Override
    public void disConnect() {
        // A dropped connection ends any wait, so the dialog is closed before the view handles it.
        getView().hideDialog();
        getView().disConnect();
    }


}
