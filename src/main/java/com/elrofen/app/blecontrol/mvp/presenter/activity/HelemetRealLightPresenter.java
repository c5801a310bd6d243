/*
 * Sends rear-light commands to the current helmet and routes results back to the rear-light view.
 * Every send method shows a wait dialog and takes a new command number. It then fills an HDriveLed
 * with the current helmet's reportInfo, overriding only the rear colour, the rear drive state or
 * the warning state. The HDriveLed is posted as a type-48 HelmetPackage in a CmdSendEvent, and
 * startTimer is called. The brightness method first posts a type-53 HLedConfig and delays the
 * HDriveLed packet by 500 ms. The remaining methods pass timeout, report and disconnect callbacks
 * to the view.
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
import com.elrofen.app.blecontrol.mvp.contract.activity.HelemetRealLightContract;
import com.elrofen.app.blecontrol.mvp.presenter.BaseControlPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.helemet.HelmetPackage;
import com.elrofen.app.blecontrol.util.ColorUtils;

import org.greenrobot.eventbus.EventBus;

public class HelemetRealLightPresenter extends BaseControlPresenter<HelemetRealLightContract.View> implements HelemetRealLightContract.presenter {

    /**
     * 发送亮度指令
     * @param mBrightness 亮度
     */
    @Override
    public void sendRealLightBrightCmd(Context context, int mBrightness, String mColorStr) {
        getView().showDialog(context.getString(R.string.please_later));
        // Brightness is applied to the colour string; the result replaces only the rear drive
        // colour, while the front colours come from reportInfo.
        String led_rear_color = ColorUtils.changeColorLight(mBrightness, mColorStr);
        // Pairs a new number from HelmetCmdFlag.getCmdNo with 53, the value also used by the
        // colour method; the two pattern methods use 50.
        setCurrentMessageAndNumber(HelmetCmdFlag.getCmdNo(), 53);
        HDriveLed mHDriveLed = new HDriveLed();
        mHDriveLed.frontTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontTurnState;
        mHDriveLed.frontDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveState;
        mHDriveLed.frontDriveColor =  OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor;
        // The breathe colour is recomputed from the reported front colour at level 9 rather than
        // copied from the report.
        mHDriveLed.frontBreatheColor = ColorUtils.changeColorLight(9, OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor);
        mHDriveLed.rearTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState;
        mHDriveLed.rearDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveState;
        mHDriveLed.rearDriveColor = led_rear_color;
        mHDriveLed.warningState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.warningState;
        // The HLedConfig is built from 0, the reported frontLight, 0 and mBrightness, and it goes
        // out before the drive-led packet.
        EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(53, new HLedConfig(0, OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontLight,  0, mBrightness), mCurrentCmdNumber)));
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs 500 ms after the config packet; mCurrentCmdMessage and mCurrentCmdNumber are read
        // when it runs, so a send made in between gives this packet the newer number.
        handler.postDelayed(() -> {
            EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(48, mHDriveLed, mCurrentCmdNumber)));
        }, 500);
        // Called at once, before the delayed drive-led packet has been posted.
        startTimer(context);
    }

    /**
     * 发送颜色指令
     * @param mColorStr 颜色值
     */
    @Override
    public void sendRealLightColorCmd(Context context, int mBrightness, String mColorStr) {
        getView().showDialog(context.getString(R.string.please_later));
            // Unlike the brightness method, only the HDriveLed packet is sent here; the colour,
            // with mBrightness applied, replaces the rear drive colour, and no HLedConfig goes
            // out.
            String led_rear_color = ColorUtils.changeColorLight(mBrightness, mColorStr);
            setCurrentMessageAndNumber(HelmetCmdFlag.getCmdNo(), 53);
            HDriveLed mHDriveLed = new HDriveLed();
            mHDriveLed.frontTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontTurnState;
            mHDriveLed.frontDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveState;
            mHDriveLed.frontDriveColor = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor;
            mHDriveLed.frontBreatheColor = ColorUtils.changeColorLight(9, OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor);
            mHDriveLed.rearTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState;
            mHDriveLed.rearDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveState;
            mHDriveLed.rearDriveColor = led_rear_color;
            mHDriveLed.warningState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.warningState;
            EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(48, mHDriveLed, mCurrentCmdNumber)));
        startTimer(context);
    }

    /**
     * 发送骑行图案指令
     */
    @Override
    public void sendRealRidingPicture(Context context, int mrearDriveState) {
        getView().showDialog(context.getString(R.string.please_later));
        setCurrentMessageAndNumber(HelmetCmdFlag.getCmdNo(), 50);
        HDriveLed mHDriveLed = new HDriveLed();
        mHDriveLed.frontTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontTurnState;
        mHDriveLed.frontDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveState;
        mHDriveLed.frontDriveColor = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor;
        mHDriveLed.frontBreatheColor = ColorUtils.changeColorLight(9,OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor);
        mHDriveLed.rearTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState;
        // The only field taken from the argument; the others repeat reportInfo, so only the riding
        // pattern changes.
        mHDriveLed.rearDriveState = mrearDriveState;
        mHDriveLed.rearDriveColor = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveColor;
        mHDriveLed.warningState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.warningState;
        EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(48, mHDriveLed, mCurrentCmdNumber)));
        startTimer(context);
    }

    /**
     * 发送刹车图案指令
     */
    @Override
    public void sendRealBrakePicture(Context context, int mwarningState) {
        getView().showDialog(context.getString(R.string.please_later));
        setCurrentMessageAndNumber(HelmetCmdFlag.getCmdNo(), 50);
        HDriveLed mHDriveLed = new HDriveLed();
        mHDriveLed.frontTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontTurnState;
        mHDriveLed.frontDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveState;
        mHDriveLed.frontDriveColor = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor;
        mHDriveLed.frontBreatheColor =  ColorUtils.changeColorLight(9,OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor);
        mHDriveLed.rearTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState;
        mHDriveLed.rearDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveState;
        mHDriveLed.rearDriveColor = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveColor;
        // Only warningState comes from the argument, so the brake pattern changes while the drive
        // states and colours stay as reported.
        mHDriveLed.warningState = mwarningState;
        EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), mCurrentCmdMessage, new HelmetPackage(48, mHDriveLed, mCurrentCmdNumber)));
        startTimer(context);
    }

    @Override
    public void hideDialog() {
        // Forwards straight to the view; unlike the timeout and disconnect callbacks, it reports
        // nothing else.
        getView().hideDialog();
    }

    /**
     * 指令超时
     */
    @Override
    public void sendMessageTimerOut(int mCommandNumber) {
        // The wait dialog is closed first, then the view receives the command number that timed
        // out.
        getView().hideDialog();
        getView().sendMessageTimerOut(mCommandNumber);
    }

    /**
     * 收到上报消息
     */
    @Override
    public void receiveReportInformation() {
        // Report data only triggers a refresh; the dialog is left as it is.
        getView().refreshData();
    }

    /**
     * 连接断开
     */
    @Override
    public void disConnect() {
        // A dropped connection ends any wait, so the dialog is closed before the view handles the
        // disconnect.
        getView().hideDialog();
        getView().disConnect();
    }


}
