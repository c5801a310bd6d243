/*
 * Presenter for the helmet riding settings. Each send method shows a wait dialog and builds a
 * payload. It then records the command number and message value in the inherited mCurrentCmdNumber
 * and mCurrentCmdMessage, posts a CmdSendEvent on EventBus and starts the inherited countdown. A
 * payload changes one setting and copies the others from the current helmet's last report info in
 * OkDeviceManagerUtils, so the unchanged settings are sent back as they were. The remaining
 * overrides pass dialog, disconnect, timeout and report notifications straight to the view.
 */
package com.elrofen.app.blecontrol.mvp.presenter.activity;

import android.content.Context;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.helemet.HDriveLed;
import com.elrofen.app.blecontrol.bean.helemet.HShowMode;
import com.elrofen.app.blecontrol.instruct.HelmetCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.activity.HelmetRideContract;
import com.elrofen.app.blecontrol.mvp.presenter.BaseControlPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.helemet.HelmetPackage;
import com.elrofen.app.blecontrol.util.ColorUtils;

import org.greenrobot.eventbus.EventBus;

public class HelmetRidePresenter extends BaseControlPresenter<HelmetRideContract.View> implements HelmetRideContract.Presenter {
    @Override
    public void getH5Url(Context context, String name) {

    }

    @Override
    public void getGetRsaKey() {

    }

    @Override
    public void sendRidingMode(Context context, int cmd) {
        getView().showDialog(MyApplication.getContext().getString(R.string.please_later));
        HShowMode hShowMode = new HShowMode();
        hShowMode.cmd = cmd;
        // Only the display mode changes; the turn mode is taken from the last report, so this 0x32
        // packet does not reset it.
        hShowMode.turnMode = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.trunOnMode;
        mCurrentCmdNumber = HelmetCmdFlag.getCmdNo();
        mCurrentCmdMessage = 0x32;
        CmdSendEvent cmdSendEvent = new CmdSendEvent(
                new HelmetCmdFlag()
                , mCurrentCmdMessage
                , new HelmetPackage(mCurrentCmdMessage
                , hShowMode
                , mCurrentCmdNumber));
        EventBus.getDefault().post(cmdSendEvent);
        startTimer(context);
    }

    @Override
    public void sendTurnOnBackMode(Context context, int turnMode) {
        getView().showDialog(context.getString(R.string.please_later));
        HShowMode hShowMode = new HShowMode();
        // Same as sendRidingMode, but here the display mode comes from the report and the turn
        // mode from the caller, both in the same 0x32 packet.
        hShowMode.cmd = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.showMode;
        hShowMode.turnMode = turnMode;
        mCurrentCmdNumber = HelmetCmdFlag.getCmdNo();
        mCurrentCmdMessage = 0x32;
        CmdSendEvent cmdSendEvent = new CmdSendEvent(
                new HelmetCmdFlag()
                , mCurrentCmdMessage
                , new HelmetPackage(mCurrentCmdMessage
                , hShowMode
                , mCurrentCmdNumber));
        EventBus.getDefault().post(cmdSendEvent);
        startTimer(context);
    }

    @Override
    public void sendTrunOnShowMode(Context context, int mTurnMode) {
        getView().showDialog(context.getString(R.string.please_later));
        // The LED packet carries every front and rear light field; only rearTurnState takes the
        // new value, and the rest are copied from the report.
        HDriveLed hDriveLed = new HDriveLed();
        hDriveLed.frontTurnState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontTurnState;
        hDriveLed.frontDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveState;
        hDriveLed.frontDriveColor = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor;
        // The breathe colour is not read from the report but derived from the front drive colour
        // through ColorUtils.changeColorLight with 9.
        hDriveLed.frontBreatheColor = ColorUtils.changeColorLight(9, OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.frontDriveColor);
        hDriveLed.rearTurnState = mTurnMode;
        hDriveLed.rearDriveState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveState;
        hDriveLed.rearDriveColor = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearDriveColor;
        hDriveLed.warningState = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.warningState;
        mCurrentCmdNumber = HelmetCmdFlag.getCmdNo();
        mCurrentCmdMessage = 0x32;
        CmdSendEvent cmdSendEvent = new CmdSendEvent(
                new HelmetCmdFlag()
                , mCurrentCmdMessage
                , new HelmetPackage(0x30
                , hDriveLed
                , mCurrentCmdNumber));
        EventBus.getDefault().post(cmdSendEvent);
        startTimer(context);
    }

    @Override
    public void sendFeelingTowards(Context context, int mFeelingTowards) {
        getView().showDialog(context.getString(R.string.please_later));
        mCurrentCmdNumber = HelmetCmdFlag.getCmdNo();
        mCurrentCmdMessage = 0x34;
        // Command 0x34 carries the caller's int as its only payload.
        CmdSendEvent cmdSendEvent = new CmdSendEvent(
                new HelmetCmdFlag()
                , mCurrentCmdMessage
                , new HelmetPackage(mCurrentCmdMessage
                , mFeelingTowards
                , mCurrentCmdNumber));
        EventBus.getDefault().post(cmdSendEvent);
        startTimer(context);
    }

    @Override
    public void hideDialog() {
        getView().hideDialog();
    }

    @Override
    public void disConnect() {
        getView().hideDialog();
        getView().disConnect();
    }

    @Override
    public void sendMessageTimerOut(int cmd) {
        // Closes the wait dialog before passing the timed-out command value on.
        getView().hideDialog();
        getView().sendMessageTimerOut(cmd);
    }

    @Override
    public void receiveReportInformation() {
        // A new report only triggers a view refresh; no command state is changed here.
        getView().refreshData();
    }
}
