/*
 * Drives the control screen for the current backpack over Bluetooth LE. It reads the shared
 * backpack object from OkDeviceManagerUtils and shows its name, picture and connection badge, plus
 * its lock, disinfection, atmosphere light and fingerprint state. Taps become commands sent
 * through KnapsackControlPresenter. The presenter answers through the contract callbacks (command
 * success, failure or timeout, scan and connect results, device list results), and these redraw
 * the views from the device's stored reportStateInfo or move the main activity to another page.
 * Light and disinfection edits are held in popup fields until the user confirms them. Unbinding
 * calls the server and then reloads the user's device list to pick the page shown next.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.kyleduo.switchbutton.SwitchButton;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CarRunState;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.bean.kanpsack.KDisinfectControl;
import com.elrofen.app.blecontrol.bean.kanpsack.KOutLedStateConfig;
import com.elrofen.app.blecontrol.bean.kanpsack.KReadFingerprintInfo;
import com.elrofen.app.blecontrol.bean.kanpsack.KReportStateInfo;
import com.elrofen.app.blecontrol.bean.kanpsack.KTimeSync;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.instruct.PackSackCmdFlag;
import com.elrofen.app.blecontrol.mvp.contract.fragment.KnapsackControlContract;
import com.elrofen.app.blecontrol.mvp.presenter.fragment.KnapsackControlPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.receiver.BluetoothMonitorReceiver;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.ColorWheelActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.FingerprintConfigActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.knapsack.LightTimingActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.custom.CustomPopWindow;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.UnbindDeviceDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.view.activity.BaseMvpFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;

/**
 * Implementing CustomAdapt makes screen scaling use the values returned by isBaseOnWidth and
 * getSizeInDp at the end of the class.
 */
public class KnapsackControlFragment extends BaseMvpFragment<KnapsackControlPresenter, KnapsackControlContract.View>
        implements KnapsackControlContract.View, CustomAdapt {

    private static final String TAG = "KnapsackControlFragment";

    /**
     * The view fields below are injected by ButterKnife.bind in findView. They stay null until
     * then, so any method that touches them needs findView to have run first.
     */
    @BindView(R.id.ll_knapsack_lock)
    LinearLayout llKnapsackLock;

    @BindView(R.id.rl_disinfection)
    RelativeLayout rlDisinfection;

    @BindView(R.id.ll_disinfection_switch)
    LinearLayout llDisinfectionSwitch;

    @BindView(R.id.ll_atmosphere_switch)
    LinearLayout llAtmosphereSwitch;

    @BindView(R.id.rl_light_set)
    RelativeLayout rlLightSet;

    @BindView(R.id.rl_fingerprint)
    RelativeLayout rlFingerprint;

    @BindView(R.id.rl_unbind)
    RelativeLayout rlUnbind;

    @BindView(R.id.iv_car_type)
    ImageView ivCarType;

    @BindView(R.id.tv_car_name)
    TextView tvCarName;

    /**
     * Visible only while the backpack is not connected, as set by judgeConnectStatus. Tapping it
     * starts a direct connect or a scan.
     */
    @BindView(R.id.iv_disconnect_logo)
    ImageView ivDisconnectLogo;

    @BindView(R.id.iv_knapsack_lock)
    ImageView ivKnapsackLock;

    @BindView(R.id.iv_right)
    ImageView ivRight;

    @BindView(R.id.tv_lock_status)
    TextView tvLockStatus;

    @BindView(R.id.tv_disinfection_min)
    TextView tvDisinfectionMin;

    @BindView(R.id.iv_disinfection_cut)
    ImageView ivDisinfectionCut;

    @BindView(R.id.iv_atmosphere_switch)
    ImageView ivAtmosphereSwitch;

    @BindView(R.id.tv_light_set)
    TextView tvLightSet;

    @BindView(R.id.tv_fingerprint_info)
    TextView tvFingerprintInfo;

    /**
     * The loading dialog. showDialog builds a new one only when none is showing, and its key
     * listener cancels a pending scan or connection attempt.
     */
    private Dialog loadDialog;
    /**
     * Holds the one open popup, either the disinfection popup or the light popup. Both builders
     * assign it, and each dismiss listener resets it to null.
     */
    private CustomPopWindow popWindow;
    private UnbindDeviceDialog promptsDialog;
    /**
     * Registered in initView and unregistered in onDestroy. The two calls must stay paired.
     */
    private BluetoothMonitorReceiver receiver;

    /**
     * True while a scan requested through getScanConnect is running. It is cleared when a result
     * arrives or when the loading dialog's key listener stops the scan.
     */
    private boolean isScan = false;
    /**
     * Marks a connection attempt in progress, which is not the same as isConnect(), the method
     * that reads the device's real link state. It is set before a scan or connect and cleared by
     * every connect outcome, disconnect or Bluetooth-off callback.
     */
    private boolean isConnect = false;
    /**
     * One-shot request from the constructor. The first initData that finds the device disconnected
     * starts a scan, and goToAutoConnect clears the flag so later reloads do not scan again.
     */
    private boolean isAutoConnect = false;
    /**
     * Set by findView so that the onResume right after view creation skips initData once. onResume
     * then clears it, so every later resume reloads.
     */
    private boolean isDataRefresh = false;

    /**
     * Indexes of enrolled fingerprint slots, filled by showListFingers. It stays null until the
     * first fingerprint report, and showReportInfo then shows a count of 0.
     */
    private List<Integer> list;

    /**
     * The shared backpack object, fetched again on every initData. Each view refresh and command
     * reads it.
     */
    private KnapDevice mCurrentDevice;

    /**
     * Passing true lets the first initData start a scan when the backpack is not connected.
     */
    public KnapsackControlFragment(boolean isAutoConnect) {
        this.isAutoConnect = isAutoConnect;
    }

    /**
     * Leaves auto-connect off.
     */
    public KnapsackControlFragment() {

    }

    //气氛灯模式
    private int outLedMode = 0;
    /**
     * outLedMode (above) and outLedOpen mirror the last report as copied by showReportInfo. Mode 2
     * shows the breathe label and any other mode shows the light label. The switch sends 0 when
     * the light is on and 2 when it is off.
     */
    private int outLedOpen = 0;
    /**
     * Light colour as a six-digit hex string without '#'. It comes from the report or from
     * ColorWheelActivity, and the light popup adds the '#' before parsing it.
     */
    private String nowOutColor = "ff0000";
    //消毒调节参数
    private int disTime = 15;
    /**
     * disTime (minutes, above) and disOpen mirror the last report, and any nonzero disOpen counts
     * as on. The popup only offers 15 or 30 minutes.
     */
    private int disOpen = 0;

    /**
     * Request codes that onActivityResult compares against to tell the colour picker from the
     * fingerprint screen.
     */
    private final int REQUEST_CODE_LED_COLOR = 1;
    private final int REQUEST_CODE_FINGER = 2;

    /**
     * Latest device list, replaced whenever the list is fetched without isShowNewest and is not
     * empty.
     */
    private List<DeviceMessageBean> data = new ArrayList<>();

    @Override
    protected KnapsackControlPresenter creatPresenter() {
        return new KnapsackControlPresenter();
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_control_knapsack;
    }

    @Override
    protected void findView(View view, Bundle savedInstanceState) {
        // Binds both the @BindView fields and the @OnClick handlers to this view.
        ButterKnife.bind(this, view);
        // Tells the next onResume that the view was just created, so it does not run initData a
        // second time.
        if (!isDataRefresh) {
            isDataRefresh = true;
        }
    }

    @Override
    protected void initData() {
        // Matches the status bar style to the current day or night mode.
        changeStatusBar(getResources().getConfiguration());
        // Fetched again on each call, so a device switch or a reconnect is picked up here.
        mCurrentDevice = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject();
        // A backpack with no name or no type counts as not selected. The app returns to page 0 and
        // asks the presenter to disconnect instead of drawing an empty screen.
        if (mCurrentDevice.name == null || mCurrentDevice.type == null) {
            //回到首页
            ((KtxFragmentMainActivity) getActivity()).showFragment(0);
            getPresenter().disConnect(true);
        } else {
            // The title is drawn first, then the connection badge. The fingerprint query and time
            // sync only send while connected, and auto-connect only acts while disconnected, so at
            // most one of the two paths does anything.
            showTitleAndPower();
            judgeConnectStatus();
            //查询指纹
            queryFingerPrintCmd();
            calibrationTime();
            goToAutoConnect();
        }
    }

    /**
     * Time sync and version read are retried quietly by sending them again, so they keep retrying
     * on each timeout while connected. Any other command redraws from the stored report, which
     * undoes switches that were flipped ahead of the reply, and shows a timeout toast.
     */
    @Override
    public void sendMessageTimerOut(int cmd) {
        if (cmd == PackSackCmdFlag.CMD_KNAP_TIME_SYNC) {
            //超时重试
            calibrationTime();
        } else if (cmd == PackSackCmdFlag.CMD_KNAP_READ_VERSION) {
            //查询版本号
            queryVersionInfo();
        } else {
            showReportInfo();
            ToastUtils.showToastView(getActivity(), getResources().getString(R.string.send_timeout));
        }
    }

    /**
     * Shows the picture that matches the device type.
     */
    @Override
    public void showDeviceImg() {
        DeviceNameConversionUtils.showNametoPowerPicture(mCurrentDevice.type, ivCarType);
    }

    /**
     * Only the lock command gets a success toast. Every success then redraws the views from
     * mCurrentDevice.reportStateInfo.
     */
    @Override
    public void sendSuccessCmd(int cmd) {
        if (cmd == PackSackCmdFlag.CMD_KNAP_LOCK) {
            ToastUtils.showToastView(getActivity(), getString(R.string.lock_success));
        }
        showReportInfo();
    }

    /**
     * Failures of time sync and version read are ignored. Any other failure puts the views back to
     * the stored report and shows a failure toast.
     */
    @Override
    public void sendFailedCmd(int cmd) {
        if (cmd == PackSackCmdFlag.CMD_KNAP_TIME_SYNC) {
        } else if (cmd == PackSackCmdFlag.CMD_KNAP_READ_VERSION) {
        } else {
            showReportInfo();
            ToastUtils.showToastView(getActivity(), getResources().getString(R.string.opera_failed));
        }
    }

    /**
     * Clears the pair flag and disconnects only if sn is the current device of the page in
     * DEVICE_PAGE. It then reloads the list with isShowNewest true, so getUserCarListSuccessful
     * moves to the newest device.
     */
    @Override
    public void toRemoveBindingSuccessful(String msg, String sn) {
        JudgeIsCurrentDevice(MyApplication.DEVICE_PAGE, sn);
        //重新获取
        getPresenter().getUserCarListDate(getActivity(), true, false);
    }

    //删除准备的数据
    public void JudgeIsCurrentDevice(int whichFragment, String sn) {
        switch (whichFragment) {
            case 1:
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(sn)) {
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = false;
                    //断开连接
                    getPresenter().disConnect(false);
                }
                break;
            case 5:
                if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(sn)) {
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = false;
                    //断开连接
                    getPresenter().disConnect(false);
                }
                break;
            case 6:
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(sn)) {
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari = false;
                    //断开连接
                    getPresenter().disConnect(false);
                }
                break;
        }
    }

    /**
     * Shows the page stored in MyApplication.DEVICE_PAGE, then closes the loading dialog.
     */
    public void backControlView() {
        ((KtxFragmentMainActivity) getActivity()).showFragment(MyApplication.DEVICE_PAGE);
        hideDialog();
    }

    /**
     * Shows page 0, then closes the loading dialog.
     */
    public void backMainView() {
        ((KtxFragmentMainActivity) getActivity()).showFragment(0);
        hideDialog();
    }

    @Override
    public void toRemoveBindingFail(String message) {
        ToastUtils.showToastView(getActivity(), message);
    }

    /**
     * The first pass copies pair flags onto whichever current car, backpack or helmet has the same
     * sn as a listed item. The item's type string, 'device', 'backpack' or 'helmet', picks the
     * target, and items of any other type are skipped. A matching car item also copies the sn of
     * its linked helmet and backpack when those records exist.
     */
    @Override
    public void getUserCarListSuccessful(List<DeviceMessageBean> deviceMessageBeans, boolean isShowNewest, boolean isModify) {
        //校准配对状态
        for (int i = 0; i < deviceMessageBeans.size(); i++) {
            DeviceMessageBean bean = deviceMessageBeans.get(i);
            if (bean.getType().equals("device")) {
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn.equals(bean.getPartsCode())) {
                    OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = bean.isPair();
                    if (bean.getHelmet() != null) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn = bean.getHelmet().getHelmetCode();
                    }
                    if (bean.getBackpack() != null) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn = bean.getBackpack().getBackpackSn();
                    }
                }
            } else if (bean.getType().equals("backpack")) {
                if (OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn.equals(bean.getPartsCode())) {
                    OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = bean.isPair();
                }
            } else if (bean.getType().equals("helmet")) {
                if (OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn.equals(bean.getPartsCode())) {
                    OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari = bean.isPair();
                }
            }
        }

        // The first item whose getNewest() is 1 becomes the current object of its kind.
        // DEVICE_PAGE is set to that kind's page, and the view moves there. If no item is newest,
        // the app goes back to page 0.
        if (isShowNewest) {
            for (int i = 0; i < deviceMessageBeans.size(); i++) {
                DeviceMessageBean bean = deviceMessageBeans.get(i);
                if (bean.getNewest() == 1) {
                    if (bean.getType().equals("device")) {
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().name = bean.getUserDeviceInfoDto().getName();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn = bean.getPartsCode();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().macAddress = bean.getUserDeviceInfoDto().getMacAddress();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().latitude = bean.getUserDeviceInfoDto().getLatitude();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().longitude = bean.getUserDeviceInfoDto().getLongitude();

                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = bean.isPair();
                        // isNotOwner is true only when the auth-user flag is exactly "Y". Calling
                        // equals on a null flag would throw.
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = bean.getAuthUser().equals("Y");
                        ShareUtils.setDeviceColor(getActivity(), bean.getUserDeviceInfoDto().getDeviceModel(), String.valueOf(bean.getUserDeviceInfoDto().getColor()));
                        MyApplication.DEVICE_PAGE = 1;
                        CarRunState carRunState = new CarRunState();
                        // Integer.valueOf throws NumberFormatException unless the mileage text is
                        // a whole number. A missing battery record gives power 0.
                        carRunState.totalMileage = Integer.valueOf(bean.getUserDeviceInfoDto().getTotalMileage());
                        if (bean.getUserDeviceInfoDto().getBatteryDto() != null) {
                            carRunState.power = Integer.valueOf(bean.getUserDeviceInfoDto().getBatteryDto().getPower());
                        } else {
                            carRunState.power = 0;
                        }
                        if (bean.getHelmet() != null) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetSn = bean.getHelmet().getHelmetCode();
                        }
                        if (bean.getBackpack() != null) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn = bean.getBackpack().getBackpackSn();
                        }

                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState = carRunState;
                        // ybShowMode is 1 only when the unit is exactly "km", and 0 for any other
                        // unit.
                        if (!bean.getUserDeviceInfoDto().getUnit().equals("km")) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 0;
                        } else {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 1;
                        }


                        // Model names are matched by substring in this order and turned into short
                        // type codes. A model that matches none of them is stored unchanged.
                        if (bean.getUserDeviceInfoDto().getDeviceModel().contains("ES500A")) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S500T";
                        } else if (bean.getUserDeviceInfoDto().getDeviceModel().contains("ES200")) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S205T";
                        } else if (bean.getUserDeviceInfoDto().getDeviceModel().contains("ES050B")) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S052T";
                        } else if (bean.getUserDeviceInfoDto().getDeviceModel().contains("EA10-BT")) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "A010T";
                        } else if (bean.getUserDeviceInfoDto().getDeviceModel().contains("ES520")) {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S522T";
                        } else {
                            OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = bean.getUserDeviceInfoDto().getDeviceModel();
                        }
                    } else if (bean.getType().equals("backpack")) {
                        // The backpack's report is replaced by a new KReportStateInfo that carries
                        // only openState from the server record.
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().name = bean.getBackpack().getBleName();
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn = bean.getPartsCode();
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().macAddress = (bean.getBackpack().getMacAddress());
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().type = (bean.getBackpack().getModel());
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = bean.isPair();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = bean.getAuthUser().equals("Y");
                        MyApplication.DEVICE_PAGE = 5;
                        KReportStateInfo reportStateInfo = new KReportStateInfo();
                        reportStateInfo.openState = bean.getBackpack().getBackpackState();
                        OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().reportStateInfo = reportStateInfo;
                    } else if (bean.getType().equals("helmet")) {
                        // Copies the helmet's identity and its stored riding mode, battery,
                        // duration, steering and return settings from the server record.
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().name = bean.getHelmet().getName();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn = bean.getPartsCode();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().macAddress = (bean.getHelmet().getMacAddress());
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress =
                                (bean.getHelmet().getVoiceMacaddress());
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().type = (bean.getHelmet().getModel());
                        //安全帽信息初始化
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.showMode =
                                bean.getHelmet().getRidingMode();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.battery =
                                bean.getHelmet().getBatteryCapacity();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.surplusTime =
                                bean.getHelmet().getDurationHour();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState =
                                bean.getHelmet().getSteeringMode();
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.trunOnMode =
                                bean.getHelmet().getReturnMode();
                        OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = bean.getAuthUser().equals("Y");
                        OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress = (bean.getHelmet().getVoiceMacaddress());
                        ShareUtils.setDeviceColor(getActivity(), bean.getHelmet().getModel(), String.valueOf(bean.getHelmet().getColor()));
                        MyApplication.DEVICE_PAGE = 6;
                    }
                    // Stops at the first newest item, so the isModify toast below is skipped on
                    // this path.
                    backControlView();
                    return;
                }
            }
            //设备显示异常回到首页
            backMainView();
        } else {
            // Without isShowNewest, a non-empty list is cached in data. An empty list means
            // nothing is bound: a connected car gets BleDevConActionEvent(1, null) posted on
            // EventBus, the view returns to the device page and a toast says nothing is bound.
            if (deviceMessageBeans.size() != 0) {
                data.clear();
                data.addAll(deviceMessageBeans);
            } else {
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                    EventBus.getDefault().post(new BleDevConActionEvent(1, null));
                }
                backControlView();
                //没有绑定和配对设备
                ToastUtils.showToastView(getActivity(), getString(R.string.current_no_binding));
            }
        }
        // Reached on every path except the early return above, including the fallback to page 0.
        if (isModify) {
            ToastUtils.showToastView(getContext(), getString(R.string.modify_successed));
        }
    }

    /**
     * When isShowFirst is true the app returns to page 0 without a message. Otherwise it returns
     * to the device page and shows a network error toast.
     */
    @Override
    public void getUserCarListFail(boolean isShowFirst) {

        if (isShowFirst)
        {
            backMainView();
        }
        else {
            backControlView();
            ToastUtils.showToastView(getActivity(), getString(R.string.net_error));}


    }

    /**
     * Reapplies the status bar style each time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false) {
            changeStatusBar(getResources().getConfiguration());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
    }

    /**
     * Reads only the night bits of uiMode. Day mode passes true and night mode passes false, both
     * with white. An undefined night setting leaves the bar unchanged.
     */
    private void changeStatusBar(Configuration newConfig) {
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                // 切换到日间模式(须要的逻辑)
                StatusBarUtil.setStatusBarMode(getActivity(), true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                // 切换到夜间模式(须要的逻辑)
                StatusBarUtil.setStatusBarMode(getActivity(), false, R.color.white);

                break;

            default:

                break;
        }
    }

    @Override
    protected void initView() {
        // The shadow cards get their backgrounds after the receiver is registered.
        registerBlueReceiver();
        setShadowBgForView(rlDisinfection);
        setShadowBgForView(rlFingerprint);
        setShadowBgForView(rlUnbind);
        setShadowBgForView(rlLightSet);
    }

    /**
     * Every card gets the same rounded shadow: radius 40, offset 4 horizontally and 8 vertically.
     */
    public void setShadowBgForView(View view) {

        ShadowHelper.setShadowBgForView(
                view,
                new ShadowConfig.Builder()
                        .setColor(getResources().getColor(R.color.car_check_show_bg))
                        .setShadowColor(getResources().getColor(R.color.shadow))
                        .setRadius(40)
                        .setOffsetX(4)
                        .setOffsetY(8));
    }

    /**
     * Listens for adapter on/off changes and ACL connect or disconnect. The disconnect action is
     * written as the literal string that BluetoothDevice.ACTION_ACL_DISCONNECTED holds.
     */
    public void registerBlueReceiver() {
        //动态注册
        receiver = new BluetoothMonitorReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so this relies on registerBlueReceiver having run.
     */
    public void unregisterBleReceiver() {
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Ties the badge to the device's real link state, not to the attempt flag.
     */
    private void judgeConnectStatus() {
        if (isConnect()) {
            gone(ivDisconnectLogo);
        } else {
            visible(ivDisconnectLogo);
        }
    }

    /**
     * This and the next two senders only send while connected. When disconnected the request is
     * dropped without a message.
     */
    private void queryVersionInfo() {
        if (isConnect()) {
            getPresenter().sendCmd(PackSackCmdFlag.CMD_KNAP_READ_VERSION, null);
        }
    }

    private void queryFingerPrintCmd() {
        if (isConnect()) {
            getPresenter().sendQueryFingerPrintCmd();
        }
    }

    private void calibrationTime() {
        if (isConnect()) {
            getPresenter().sendCmd(PackSackCmdFlag.CMD_KNAP_TIME_SYNC, new KTimeSync());
        }
    }

    /**
     * Marks an attempt and uses up the auto-connect flag before scanning. This keeps later
     * initData calls, such as the one after connectSuccessful, from scanning again.
     */
    private void goToAutoConnect() {
        if (!isConnect() && isAutoConnect) {
            isConnect = true;
            isAutoConnect = false;
            getPresenter().startScaning(getActivity());
        }
    }

    /**
     * Reads the real link state of the shared device, unlike the isConnect field.
     */
    private boolean isConnect() {
        return mCurrentDevice.isConnected;
    }

    /**
     * Shows the stored name only when isAlertName accepts it for this type and sn. Otherwise it
     * shows the default name built from the type.
     */
    @Override
    public void showTitleAndPower() {
        if (!DeviceNameConversionUtils.isAlertName( mCurrentDevice.type, mCurrentDevice.sn, mCurrentDevice.name)) {
            tvCarName.setText(DeviceNameConversionUtils.FromBroadcastToname(mCurrentDevice.type));
        } else {
            tvCarName.setText(mCurrentDevice.name);
        }
        DeviceNameConversionUtils.showNametoPowerPicture(mCurrentDevice.type, ivCarType);
    }

    /**
     * Copies the stored report into the mirror fields and switches, with any nonzero state
     * counting as on. It returns early when no report exists yet. The fingerprint count comes from
     * the last list, or 0 when there is none. It ends by passing the device to the presenter's
     * updateDeviceMessage.
     */
    @Override
    public void showReportInfo() {
        KReportStateInfo reportStateInfo = mCurrentDevice.reportStateInfo;
        if (reportStateInfo == null) {
            return;
        }
        //气氛灯开关
        outLedOpen = reportStateInfo.outLedConfig;
        disOpen = reportStateInfo.disinfectState;
        ivDisinfectionCut.setSelected(disOpen == 0 ? false : true);
        ivAtmosphereSwitch.setSelected(outLedOpen == 0 ? false : true);
        nowOutColor = reportStateInfo.outLedColor;
        outLedMode = reportStateInfo.outLedState;
        if (outLedMode == 2) {
            tvLightSet.setText(R.string.breathe);
        } else {
            tvLightSet.setText(R.string.light);
        }
        disTime = reportStateInfo.disinfectTime;
        // Locale.US keeps the digits ASCII. For example, a disTime of 30 shows "30 min".
        tvDisinfectionMin.setText(String.format(Locale.US, "%d min", disTime));
        tvFingerprintInfo.setText(String.format(Locale.US, getString(R.string.add_fingerprint), list != null ? list.size() : 0));
        getPresenter().updateDeviceMessage(getContext(), mCurrentDevice);
    }

    /**
     * Each slot whose state is 0x01 counts as enrolled, and its index is kept. For example, states
     * {1,0,1,0} give the list [0,2] and a count of 2. The count is also written to
     * reportStateInfo.fingerSize.
     */
    @Override
    public void showListFingers() {
        KReadFingerprintInfo fingerprintInfo = mCurrentDevice.fingerprintInfo;
        if (fingerprintInfo == null) {
            return;
        }
        int[] states = fingerprintInfo.states;
        List<Integer> fingerprintList = new ArrayList<>();
        for (int i = 0; i < states.length; i++) {
            if (states[i] == 0x01) {
                fingerprintList.add(i);
            }
        }
        list = fingerprintList;
        mCurrentDevice.reportStateInfo.fingerSize = fingerprintList.size();
        tvFingerprintInfo.setText(String.format(Locale.US, getString(R.string.add_fingerprint), fingerprintList.size()));
    }

    /**
     * Opens the returned page in WebViewActivity, passing it as the "url" extra.
     */
    @Override
    public void getH5UrlSuccessful(String url) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The presenter asks for a scan. isScan lets the loading dialog's key handler stop it.
     */
    @Override
    public void getScanConnect() {
        //扫描
        isScan = true;
        getPresenter().startScaning(getActivity());
    }

    /**
     * A device switch reloads everything through initData.
     */
    @Override
    public void happenSwitchCarEvent() {
        //重新拉起
        initData();
    }

    /**
     * Stops scanning at the first result, copies its BluetoothDevice onto the shared backpack and
     * connects. isConnect stays true until a connect callback clears it.
     */
    @Override
    public void getScanResult(OKAIDevice okDevice) {
        getPresenter().stopScaning();
        isScan = false;
        mCurrentDevice.device = okDevice.device;
        //连接
        isConnect = true;
        getPresenter().goToConnect(getActivity(), okDevice);
    }

    /**
     * Clears the attempt flag. initData then refreshes the badge, queries fingerprints and syncs
     * time before the report is drawn.
     */
    @Override
    public void connectSuccessful() {
        isConnect = false;
        initData();

        //显示
        showReportInfo();
    }

    /**
     * Clears the attempt flag, shows a connect failure toast and shows the disconnect badge again.
     */
    @Override
    public void connectFail() {
        isConnect = false;
        ToastUtils.showToastView(getActivity(), getString(R.string.connect_failed));
        judgeConnectStatus();
    }

    /**
     * Clears the attempt flag and updates the badge from the device's link state.
     */
    @Override
    public void disConnect() {
        isConnect = false;
        judgeConnectStatus();
    }

    /**
     * Bluetooth was turned off: clears the attempt flag, shows a toast and updates the badge.
     */
    @Override
    public void closeBle() {
        isConnect = false;
        ToastUtils.showToastView(getActivity(), getString(R.string.ble_close));
        judgeConnectStatus();
    }

    /**
     * Error code 100010 gets no toast. Any other code shows the general network error.
     */
    @Override
    public void showError(int code, String msg) {
        if (code != 100010) {
            ToastUtils.showToastView(getActivity(), getString(R.string.net_error));
        }
    }

    /**
     * Builds a new dialog only when none is showing, so a call made while one is visible keeps the
     * first message. Any key, including Back, stops a running scan and drops a pending connection.
     * The flags are cleared so the key-up after a key-down does not repeat the calls, and
     * returning false lets the dialog still handle the key.
     */
    @Override
    public void showDialog(String msg) {
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(getActivity(), msg);
            loadDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (isScan) {
                    getPresenter().stopScaning();
                    isScan = false;
                }
                if (isConnect) {
                    getPresenter().disConnect(true);
                    isConnect = false;
                }
                return false;
            });
        }
    }

    /**
     * Closes the dialog built by showDialog.
     */
    @Override
    public void hideDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    /**
     * Single handler for the bound views. The light, disinfection and lock actions check the real
     * link state first and show a "not connected" toast instead of sending.
     */
    @OnClick({R.id.iv_right, R.id.rl_unbind, R.id.tv_car_name, R.id.rl_fingerprint, R.id.ll_atmosphere_switch, R.id.ll_disinfection_switch, R.id.ll_knapsack_lock, R.id.iv_disconnect_logo})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_right:
                // Guarded by judgeOnSingleClick. It sets MyApplication.captcha to "serviceHelp"
                // before asking for the help page URL, and the reply arrives in
                // getH5UrlSuccessful.
                if (judgeOnSingleClick()) {
                    MyApplication.captcha = "serviceHelp";
                    getPresenter().getH5Url(getActivity(), MyApplication.captcha);
                }
                break;
            case R.id.iv_disconnect_logo:
                // A null adapter skips the enabled check. A disabled adapter stops here with a
                // toast.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    if (!bluetoothAdapter.isEnabled()) {
                        ToastUtils.showToastView(getActivity(), getString(R.string.ble_close));
                        return;
                    }
                }
                // With a known MAC address the app connects directly. Without one it scans first.
                if (mCurrentDevice.macAddress != null) {
                    //先连接gatt
                    KnapDevice device = mCurrentDevice;
                    getPresenter().goToConnect(getActivity(), device);
                } else {
                    //先扫描
                    getPresenter().startScaning(getActivity());
                }
                break;
            case R.id.tv_car_name:
                ((KtxFragmentMainActivity) getActivity()).showFragment(3);
                break;
            case R.id.ll_atmosphere_switch:
                if (!isConnect()) {
                    ToastUtils.showToastView(getActivity(), getString(R.string.connect_dis));
                    return;
                }
                // The switch flips before the reply comes. The command sends 0 when the light is
                // on and 2 when it is off, with the current mode and colour. A failure or timeout
                // redraws from the report and so puts the switch back.
                if (outLedOpen != 0) {
                    ivAtmosphereSwitch.setSelected(false);
                    showDialog(getString(R.string.later));
                    KOutLedStateConfig config = new KOutLedStateConfig(0, outLedMode, nowOutColor);
                    getPresenter().sendCmd(PackSackCmdFlag.CMD_KNAP_OUT_LED_STATE, config);
                } else {
                    ivAtmosphereSwitch.setSelected(true);
                    showDialog(getString(R.string.later));
                    KOutLedStateConfig config = new KOutLedStateConfig(2, outLedMode, nowOutColor);
                    getPresenter().sendCmd(PackSackCmdFlag.CMD_KNAP_OUT_LED_STATE, config);
                }
                break;
            case R.id.ll_disinfection_switch:
                if (!isConnect()) {
                    ToastUtils.showToastView(getActivity(), getString(R.string.connect_dis));
                    return;
                }
                // Disinfection toggles between 1 and 0, keeping the current minutes. The third
                // argument is 0 here and in the popup.
                if (disOpen == 0) {
                    ivDisinfectionCut.setSelected(true);
                    showDialog(getString(R.string.later));
                    KDisinfectControl control = new KDisinfectControl(1, disTime, 0);
                    getPresenter().sendCmd(PackSackCmdFlag.CMD_KNAP_DISINFECT, control);
                } else {
                    ivDisinfectionCut.setSelected(false);
                    showDialog(getString(R.string.later));
                    KDisinfectControl control = new KDisinfectControl(0, disTime, 0);
                    getPresenter().sendCmd(PackSackCmdFlag.CMD_KNAP_DISINFECT, control);
                }
                break;
            case R.id.ll_knapsack_lock:
                if (!isConnect()) {
                    ToastUtils.showToastView(getActivity(), getString(R.string.connect_dis));
                    return;
                }
                showDialog(getString(R.string.later));
                // The lock command carries the integer 1. Its success shows lock_success in
                // sendSuccessCmd.
                getPresenter().sendCmd(PackSackCmdFlag.CMD_KNAP_LOCK, 1);
                break;
            case R.id.rl_fingerprint:
                // The fingerprint screen opens only while connected. On return, onActivityResult
                // queries fingerprints again whatever the result code.
                if (isConnect()) {
                    Intent intent = new Intent(getContext(), FingerprintConfigActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_FINGER);
                } else {
                    ToastUtils.showToastView(getActivity(), getString(R.string.connect_dis));
                }
                break;
            case R.id.rl_unbind:
                // Unbinding is refused while the current car is paired and linked to this
                // backpack's sn, and also while the backpack is disconnected. When both hold, the
                // pair message wins because it is checked first.
                if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari
                        && mCurrentDevice.sn.equals(OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackSn)) {
                    ToastUtils.showToastView(getActivity(), getResources().getString(R.string.helmet_remove_pair_tip));
                } else if (!isConnect()) {
                    ToastUtils.showToastView(getActivity(), getResources().getString(R.string.knapsack_disconnect_unbind));
                } else {
                    showUnbindDialog();
                }
                break;
        }
    }

    /**
     * Dismisses any showing dialog before making a new one, so only one exists. Confirm sends the
     * server unbind for type "backpack" and this sn, and Cancel dismisses. Tapping outside does
     * not close it.
     */
    private void showUnbindDialog() {
        if (promptsDialog != null && promptsDialog.isShowing()) {
            promptsDialog.dismiss();
        }
        promptsDialog = new UnbindDeviceDialog(getActivity());
        promptsDialog.setOnClickListener(new UnbindDeviceDialog.onClickListener() {
            @Override
            public void onclickConfirm() {
                getPresenter().toRemoveDeviceBinding(getActivity(), "backpack", mCurrentDevice.sn);
            }

            @Override
            public void onclickCancel() {
                promptsDialog.dismiss();
            }
        });
        promptsDialog.setCanceledOnTouchOutside(false);
        promptsDialog.show();
    }

    /**
     * Minutes chosen in the disinfection popup. It is seeded from disTime each time the popup
     * builds and is sent only on Complete.
     */
    private int disTimePopup = 0;

    /**
     * Edits stay in the switch and disTimePopup until Complete. Complete checks the connection
     * again because the link may drop while the popup is open.
     */
    @OnClick(R.id.rl_disinfection)
    public void showDisConfigPopWindow() {
        if (!isConnect()) {
            ToastUtils.showToastView(getActivity(), getString(R.string.connect_dis));
            return;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_dis_config, null);
        popWindow = new CustomPopWindow.Builder(getActivity())
                .setView(contentView)
                .setBackGroundLevel(0.6f)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener((view, layoutResId, popWindow) -> {
                    SwitchButton switchButton = view.findViewById(R.id.sb_dis_open);
                    switchButton.setChecked(disOpen != 0);
                    disTimePopup = disTime;
                    LinearLayout llTiming = view.findViewById(R.id.ll_dis_timing);
                    TextView tv15Timing = view.findViewById(R.id.tv_timing_fifteen);
                    TextView tv30Timing = view.findViewById(R.id.tv_timing_thirty);
                    // Only a value of exactly 15 highlights the 15-minute option. Any other value,
                    // for example 20, highlights 30.
                    if (disTimePopup == 15) {
                        tv15Timing.setTextColor(getResources().getColor(R.color.text_show));
                        tv15Timing.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
                        tv30Timing.setTextColor(getResources().getColor(R.color.switch_mode));
                        tv30Timing.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
                    } else {
                        tv15Timing.setTextColor(getResources().getColor(R.color.switch_mode));
                        tv15Timing.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
                        tv30Timing.setTextColor(getResources().getColor(R.color.text_show));
                        tv30Timing.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
                    }
                    // Tapping the row flips between the two options. 15 goes to 30, and anything
                    // else goes to 15, so 20 becomes 15.
                    llTiming.setOnClickListener(v -> {
                        if (disTimePopup == 15) {
                            disTimePopup = 30;
                            tv15Timing.setTextColor(getResources().getColor(R.color.switch_mode));
                            tv15Timing.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
                            tv30Timing.setTextColor(getResources().getColor(R.color.text_show));
                            tv30Timing.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
                        } else {
                            disTimePopup = 15;
                            tv15Timing.setTextColor(getResources().getColor(R.color.text_show));
                            tv15Timing.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
                            tv30Timing.setTextColor(getResources().getColor(R.color.switch_mode));
                            tv30Timing.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
                        }
                    });
                    TextView tvComplete = view.findViewById(R.id.tv_complete);
                    tvComplete.setOnClickListener(v -> {
                        if (!isConnect()) {
                            ToastUtils.showToastView(getActivity(), getString(R.string.connect_dis));
                            return;
                        }
                        // The switch on sends 1 and off sends 0, together with the chosen minutes.
                        KDisinfectControl control = new KDisinfectControl(switchButton.isChecked() ? 1 : 0, disTimePopup, 0);
                        getPresenter().sendCmd(PackSackCmdFlag.CMD_KNAP_DISINFECT, control);
                        popWindow.dismiss();
                    });
                }).setAnimationStyle(R.style.AnimBottom)
                .setOutSideTouchable(true)
                .creat();
        // Clearing the field on dismiss means a later popup starts fresh.
        popWindow.setOnDismissListener(() -> popWindow = null);
        popWindow.setFocusable(true);
        popWindow.setClippingEnabled(false);
        popWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    //气氛灯控制变量
    private int outLedPop = 0;
    /**
     * outLedPop (above) and nowColorPop hold the light popup's mode and colour. Both are seeded
     * again from outLedMode and nowOutColor each time the popup builds.
     */
    private String nowColorPop = "FF0000";

    //气氛灯界面
    @OnClick(R.id.rl_light_set)
    public void showLedPopWindow() {
        // In the light popup the mode toggles between 2 and 1, colour opens ColorWheelActivity and
        // timing opens LightTimingActivity, and each of those closes the popup. Complete sends the
        // current on/off state with the chosen mode and colour.
        if (!isConnect()) {
            ToastUtils.showToastView(getActivity(), getString(R.string.connect_dis));
            return;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_atmosphere_set, null);
        popWindow = new CustomPopWindow.Builder(getActivity())
                .setView(contentView)
                .setBackGroundLevel(0.6f)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener((view, layoutResId, popWindow) -> {
                    outLedPop = outLedMode;
                    //灯模式选择
                    LinearLayout llLightMode = view.findViewById(R.id.ll_led_mode);
                    TextView tvLightBright = view.findViewById(R.id.tv_light_bright);
                    TextView tvLightBreath = view.findViewById(R.id.tv_light_breath);
                    // Mode 2 highlights breathe and any other mode highlights bright. Toggling
                    // from 2 gives 1, and toggling from any other value gives 2.
                    if (outLedPop == 2) {
                        tvLightBreath.setTextColor(getResources().getColor(R.color.text_show));
                        tvLightBreath.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
                        tvLightBright.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvLightBright.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
                    } else {
                        tvLightBreath.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvLightBreath.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
                        tvLightBright.setTextColor(getResources().getColor(R.color.text_show));
                        tvLightBright.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
                    }
                    llLightMode.setOnClickListener(v -> {
                        if (outLedPop == 2) {
                            outLedPop = 1;
                            tvLightBreath.setTextColor(getResources().getColor(R.color.switch_mode));
                            tvLightBreath.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
                            tvLightBright.setTextColor(getResources().getColor(R.color.text_show));
                            tvLightBright.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
                        } else {
                            outLedPop = 2;
                            tvLightBreath.setTextColor(getResources().getColor(R.color.text_show));
                            tvLightBreath.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
                            tvLightBright.setTextColor(getResources().getColor(R.color.switch_mode));
                            tvLightBright.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
                        }
                    });
                    //灯颜色选择
                    nowColorPop = nowOutColor;
                    TextView tvLightColor = view.findViewById(R.id.tv_light_color);
                    // Color.parseColor throws IllegalArgumentException unless the text is a valid
                    // hex colour. For example, "FF0000" becomes "#FF0000", which parses.
                    tvLightColor.setBackgroundColor(Color.parseColor("#" + nowColorPop));
                    LinearLayout llLightColor = view.findViewById(R.id.ll_light_color);
                    llLightColor.setOnClickListener(v -> {
                        Intent intent = new Intent(getActivity(), ColorWheelActivity.class);
                        intent.putExtra("outColor", nowColorPop);
                        // The popup closes here, and onActivityResult reopens it with the chosen
                        // colour.
                        startActivityForResult(intent, REQUEST_CODE_LED_COLOR);
                        popWindow.dismiss();
                    });
                    //灯定时配置
                    LinearLayout ll_light_timing = view.findViewById(R.id.ll_light_timing);
                    ll_light_timing.setOnClickListener(v -> {
                        Intent intent = new Intent(getActivity(), LightTimingActivity.class);
                        startActivity(intent);
                        popWindow.dismiss();
                    });
                    //完成配置
                    TextView tvComplete = view.findViewById(R.id.tv_complete);
                    tvComplete.setOnClickListener(v -> {
                        if (!isConnect()) {
                            ToastUtils.showToastView(getActivity(), getString(R.string.connect_dis));
                            return;
                        }
                        // outLedOpen is sent unchanged, so this popup changes mode and colour but
                        // never turns the light on or off.
                        KOutLedStateConfig config = new KOutLedStateConfig(outLedOpen, outLedPop, nowColorPop);
                        getPresenter().sendCmd(PackSackCmdFlag.CMD_KNAP_OUT_LED_STATE, config);
                        popWindow.dismiss();
                    });
                })
                .setAnimationStyle(R.style.AnimBottom)
                .setOutSideTouchable(true)
                .setOutSideTouchable(true)
                .creat();
        popWindow.setOnDismissListener(() -> popWindow = null);
        popWindow.setFocusable(true);
        popWindow.setClippingEnabled(false);
        popWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * A colour result reopens the light popup, which seeds its colour from the updated
     * nowOutColor. A fingerprint result only sends a new fingerprint query.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LED_COLOR && data != null) {
            // Keeps the low 24 bits as six uppercase hex digits. For example, 0xFF00FF00 becomes
            // 0x00FF00 and then "00FF00". A missing extra gives "000000".
            int currentColor = 0xffffff & data.getIntExtra("nowColor", 0);
            String hex = String.format("%06X", currentColor);
            nowOutColor = hex;
            showLedPopWindow();
        } else if (requestCode == REQUEST_CODE_FINGER) {
            queryFingerPrintCmd();
        }
    }

    /**
     * Skips initData once right after findView, then reloads on every later resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume");
        if (!isDataRefresh) {
            LogUtils.i(TAG, "onResume");
            initData();
        } else {
            isDataRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i(TAG, "onPause");
    }

    /**
     * Unregisters the Bluetooth receiver and stops the presenter's config command timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBleReceiver();
        getPresenter().stopSendConfigCmdTimer();
    }

    @Override
    public void complete() {

    }

    /**
     * For CustomAdapt, false scales by height, and the design size is 812 dp.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 812;
    }
}
