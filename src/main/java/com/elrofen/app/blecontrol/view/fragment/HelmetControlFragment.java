/*
 * Shows the state of the currently selected helmet (name, battery, remaining time, ride, turn and
 * RF modes, headset link and OTA badge) and turns taps into presenter commands or screen launches.
 * initData copies the current helmet object from OkDeviceManagerUtils into mCurrentDevice and
 * repaints every view from its reportInfo; presenter callbacks such as connectSuccessful,
 * disConnect and getScanResult re-enter this flow after connection changes. initView reads
 * mCurrentDevice.type, so it relies on initData having set that field first. Two broadcast
 * receivers are registered on the host activity in initView and released in onDestroy. The isScan
 * and isConnect flags let the loading dialog's key listener cancel whichever operation is in
 * flight.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.binioter.guideview.Component;
import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.HardVersion;
import com.elrofen.app.blecontrol.database.HeadSetManager;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.device.OKAIDevice;
import com.elrofen.app.blecontrol.mvp.contract.fragment.HelmetControlContract;
import com.elrofen.app.blecontrol.mvp.presenter.fragment.HelmetControlPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.receiver.BluetoothMonitorReceiver;
import com.elrofen.app.blecontrol.receiver.HeadSetReceiver;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ScreenUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.HelmetHeadSetActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.HelmetLightActivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.HelmetRideAcitivity;
import com.elrofen.app.blecontrol.view.activity.main.device.helemet.UnBindHelmetActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.custom.CustomPopWindow;
import com.elrofen.app.blecontrol.view.custom.RoundProgressBar;
import com.elrofen.app.blecontrol.view.dialog.DeviceColorDialog;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.helmetUpdateDialog;
import com.elrofen.baseapp.view.activity.BaseMvpFragment;

import java.util.List;

/**
 * The fragment is the View side of HelmetControlContract, and the presenter calls back into the
 * public methods below; many of them only touch views, so they must run on the main thread.
 */
public class HelmetControlFragment extends BaseMvpFragment<HelmetControlPresenter, HelmetControlContract.View> implements HelmetControlContract.View {
    @BindView(R.id.roundProgressBar)
    RoundProgressBar roundProgressBar;
    @BindView(R.id.ll_helmet_menu)
    LinearLayout llHelmetMenu;
    @BindView(R.id.iv_pop_right)
    ImageView ivPopRight;
    @BindView(R.id.iv_ota_update)
    ImageView ivOtaUpdate;
    @BindView(R.id.iv_hc_power)
    ImageView ivHcPower;
    @BindView(R.id.iv_hc_status)
    ImageView ivHcStatus;
    @BindView(R.id.iv_hc_headset)
    ImageView ivHcHeadSet;

    @BindView(R.id.tv_car_name)
    TextView tvCarName;
    @BindView(R.id.tv_power_number)
    TextView tvPowerNumber;
    @BindView(R.id.tv_head_time)
    TextView tvHeadTime;
    @BindView(R.id.iv_ride_mode)
    ImageView ivRideMode;
    @BindView(R.id.tv_ride_mode)
    TextView tvRideMode;
    @BindView(R.id.tv_turn_mode)
    TextView tvTurnMode;
    @BindView(R.id.iv_turn_mode)
    ImageView ivTurnMode;
    @BindView(R.id.iv_rf_mode)
    ImageView ivRfMode;
    @BindView(R.id.tv_rf_mode)
    TextView tvRfMode;
    @BindView(R.id.iv_helmet_main)
    ImageView ivHelmetMain;

    /**
     * Receives A2DP and classic Bluetooth broadcasts; null until initView registers it, which is
     * why unregisterBleReceiver checks it before unregistering.
     */
    private HeadSetReceiver headReceiver;
    private BluetoothMonitorReceiver receiver;
    /**
     * Replaced on each initData call; every show* method reads reportInfo from it, so it must be
     * non-null before any of them runs.
     */
    private HelemetDevice mCurrentDevice;
    /**
     * Kept so hideDialog can close it and showDialog can avoid stacking a second dialog over a
     * visible one.
     */
    private Dialog loadDialog;
    private Guide guide;
    /**
     * True from getScanConnect until getScanResult runs or a key press on the loading dialog stops
     * the scan.
     */
    private boolean isScan = false;
    /**
     * Separate from the isConnect() method: this flag only records that getScanResult started a
     * connection the dialog's key listener may still cancel, while the method reads the device's
     * own isConnected flag.
     */
    private boolean isConnect = false;
    @Override
    protected int getViewId() {
        return R.layout.fragment_helmet_control;
    }

    @Override
    protected HelmetControlPresenter creatPresenter() {
        return new HelmetControlPresenter(getActivity());
    }

    @Override
    protected void findView(View v, Bundle savedInstanceState) {
        ButterKnife.bind(this, v);
    }

    @Override
    protected void initData() {
        // Re-reading the shared helmet object picks up any fields another screen or the presenter
        // changed since the last refresh.
        mCurrentDevice = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
        HeadSetManager.getInstance(MyApplication.getContext()).initParameters();
        // Status icons and text are painted before sendTimerConfig, so the screen is current even
        // when the helmet is offline and no timers start.
        judgeConnectStatus();
        judgeHeadSetConnectStatus();
        showHelmetStatus();
        sendTimerConfig();
    }
    /**
     * Reads the device object's flag, not the isConnect field; the menu, OTA, power and timer
     * paths all gate on this result.
     */
    private boolean isConnect() {
        return mCurrentDevice.isConnected;
    }
    @Override
    protected void initView() {
        registerHeadSetReceiver();
        registerBlueReceiver();
        // The guide is shown only when the stored flag for this device type reads "0" or "1"; any
        // other stored value skips it.
        String status = ShareUtils.getShowDeviceColorGuide(getContext(), mCurrentDevice.type);
        if (status.equals("1")||status.equals("0")){
            showGuideView();
        }
        // Applied once here and again in onConfigurationChanged, so switching between day and
        // night theme while the screen is open also updates the status bar.
        changeStatusBar(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
    }
    private void changeStatusBar(Configuration newConfig) {
        // Masking isolates the night bits of uiMode; UI_MODE_NIGHT_UNDEFINED matches neither case
        // and leaves the status bar unchanged. Both branches use white, differing only in the
        // boolean flag.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(getActivity(), true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(getActivity(), false, R.color.white);
                break;
        }
    }

    /**
     * 注册A2DP接收器
     */
    private void registerHeadSetReceiver() {

        headReceiver = new HeadSetReceiver();

        IntentFilter intentFilter = new IntentFilter();

        // These literal actions are the values of BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED
        // and ACTION_PLAYING_STATE_CHANGED.
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");

        intentFilter.addAction("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED");

        //监听发现蓝牙设备的广播
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);

        //监听蓝牙设备绑定状态改变的广播

        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        //监听蓝牙开启关闭状态改变的广播

        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // Registered on the activity rather than the fragment, so it outlives the view and has to
        // be removed explicitly in onDestroy.
        getActivity().registerReceiver(headReceiver, intentFilter);

    }

    /**
     * 注册蓝牙广播接收器
     */
    public void registerBlueReceiver() {

        // Covers adapter on/off plus ACL link connect and disconnect for any remote device.
        receiver = new BluetoothMonitorReceiver();

        IntentFilter intentFilter = new IntentFilter();
        //监听蓝牙开启关闭状态改变的广播
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);

        getActivity().registerReceiver(receiver, intentFilter);

    }

    /**
     * 取消注册蓝牙广播接收器
     */
    public void unregisterBleReceiver() {
        // receiver is released without a null check, while headReceiver is checked first; both are
        // assigned in initView.
        getActivity().unregisterReceiver(receiver);
        if (headReceiver != null) {
            getActivity().unregisterReceiver(headReceiver);
        }
    }
    /**
     * 显示头盔状态
     */
    @Override
    public void showHelmetStatus() {
        //显示电量和时间
        showPowerAndTime();
        //骑行模式
        showRideMode();
        //转向模式
        showTurnMode();
        //rf开关机模式
        showRfMode();

        // A stored color of "1" selects the black artwork; every other value, including an unset
        // one, falls back to the default image.
        if (ShareUtils.getDeviceColor(getContext()).equals("1")){
            ivHelmetMain.setImageResource(R.mipmap.icon_helmet_main_black);
        }else {
            ivHelmetMain.setImageResource(R.mipmap.icon_helmet_main);
        }
    }

    public void showPowerAndTime() {
        // When isAlertName returns false, a name derived from the device type is shown; otherwise
        // the device's stored name is used as is.
        if (!DeviceNameConversionUtils.isAlertName(mCurrentDevice.type, mCurrentDevice.sn, mCurrentDevice.name)) {
            tvCarName.setText(DeviceNameConversionUtils.FromBroadcastToname(mCurrentDevice.type));
        } else {
            tvCarName.setText(mCurrentDevice.name);
        }
        tvPowerNumber.setText(mCurrentDevice.reportInfo.battery + "");
        // The ring's second argument is true only when ledState equals 0x06; the battery value
        // drives both the number and the ring.
        roundProgressBar.setProgress(mCurrentDevice.reportInfo.battery, mCurrentDevice.reportInfo.ledState == 0x06);
        tvHeadTime.setText(mCurrentDevice.reportInfo.surplusTime + "");
    }

    public void showRideMode() {
        // Only modes 1, 0 and 4 are mapped; any other value leaves the previous icon and text on
        // screen.
        switch (mCurrentDevice.reportInfo.showMode) {
            case 1:
                ivRideMode.setImageResource(R.mipmap.icon_helmet_night_moede);
                tvRideMode.setText(R.string.night_time);
                break;
            case 0:
                ivRideMode.setImageResource(R.mipmap.icon_helmet_sun_mode);
                tvRideMode.setText(R.string.daytime);
                break;
            case 4:
                ivRideMode.setImageResource(R.mipmap.icon_helmet_rain_mode);
                tvRideMode.setText(R.string.fog);
                break;
        }
    }

    public void showTurnMode() {
        // Only 0 and 1 change the label; other values keep whatever text was shown before.
        switch (mCurrentDevice.reportInfo.rearTurnState) {
            case 0:
                tvTurnMode.setText(R.string.helemet_trun_flow);
                break;
            case 1:
                tvTurnMode.setText(R.string.helemet_trun_flicker);
                break;
        }
    }

    public void showRfMode() {
        // Values other than 0 and 1 leave the RF icon and text untouched.
        switch (mCurrentDevice.reportInfo.trunOnMode) {
            case 0:
                ivRfMode.setImageResource(R.mipmap.icon_helmet_auto_mode);
                tvRfMode.setText(R.string.automatic);
                break;
            case 1:
                ivRfMode.setImageResource(R.mipmap.icon_helmet_manual_mode);
                tvRfMode.setText(R.string.helemet_rf_manual);
                break;
        }
    }

    /**
     * Because initData calls this and connectSuccessful calls initData, both presenter timers are
     * restarted after every successful connection.
     */
    private void sendTimerConfig() {
        if (isConnect()) {
            getPresenter().sendStartTimerSendConfigCmd();
            getPresenter().sendStartTimerSendDeviceCmd();
        }
    }

    @OnClick(R.id.iv_pop_right)
    public void showPopRightMenu() {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.pop_helmet_menu_layout, null);
        int[] systemUI = new int[2];
        // Fills systemUI with the menu bar's screen x and y; only the y value (index 1) is used to
        // place the popup.
        llHelmetMenu.getLocationOnScreen(systemUI);
        CustomPopWindow customPopWindow = new CustomPopWindow.Builder(getActivity())
                .setView(inflate)
                .setBackGroundLevel(0.9f)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.pop_helmet)
                .setViewOnClickListener(new CustomPopWindow.ViewInterFace() {
                    @Override
                    public void getChildView(View view, int layoutResId, PopupWindow popupWindow) {
                        // Each of the four entries opens its screen and closes the popup only
                        // while connected; otherwise a toast appears and the popup stays open.
                        LinearLayout headSet = (LinearLayout) view.findViewById(R.id.ll_head_set);
                        LinearLayout ridingSet = (LinearLayout) view.findViewById(R.id.ll_riding_set);
                        LinearLayout headlight = (LinearLayout) view.findViewById(R.id.ll_headlight);
                        LinearLayout unBind = (LinearLayout) view.findViewById(R.id.ll_unbind);
                        ImageView mBtnCancel = (ImageView) view.findViewById(R.id.iv_back);
                        mBtnCancel.setOnClickListener(v -> {
                            popupWindow.dismiss();
                        });
                        headSet.setOnClickListener(v -> {
                            if (isConnect()) {
                                getActivity().startActivity(new Intent(getActivity(), HelmetHeadSetActivity.class));
                                popupWindow.dismiss();
                            } else {
                                ToastUtils.showToastView(getContext(), getString(R.string.connect_dis));
                            }
                        });
                        ridingSet.setOnClickListener(v -> {
                            if (isConnect()) {
                                getActivity().startActivity(new Intent(getActivity(), HelmetRideAcitivity.class));
                                popupWindow.dismiss();
                            } else {
                                ToastUtils.showToastView(getContext(), getString(R.string.connect_dis));
                            }
                        });
                        unBind.setOnClickListener(v -> {
                            if (isConnect()) {
                                getActivity().startActivity(new Intent(getActivity(), UnBindHelmetActivity.class));
                                popupWindow.dismiss();
                            } else {
                                ToastUtils.showToastView(getContext(), getString(R.string.connect_dis));
                            }
                        });

                        headlight.setOnClickListener(v -> {
                            if (isConnect()) {
                                getActivity().startActivity(new Intent(getActivity(), HelmetLightActivity.class));
                                popupWindow.dismiss();
                            } else {
                                ToastUtils.showToastView(getContext(), getString(R.string.connect_dis));
                            }
                        });
                    }
                })
                .setOutSideTouchable(true)
                .creat();
        // Vertical offset of the popup. Example: screen height 2000, bar top 1800, bar height 150
        // gives 2000 - 1800 + 150 + 30 = 380 px.
        int marginBottom = ScreenUtils.getScreenHeigth(getActivity()) - systemUI[1] + llHelmetMenu.getMeasuredHeight() + 30;
        customPopWindow.showAtLocation(ivPopRight, Gravity.RIGHT, 0, marginBottom);
    }




    @OnClick({R.id.iv_hc_power, R.id.iv_hc_status, R.id.tv_car_name, R.id.iv_ota_update, R.id.iv_right
            , R.id.iv_helmet_main, R.id.iv_hc_headset})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                // Work proceeds only when judgeOnSingleClick() returns true. The global captcha is
                // set before the request, and the presenter receives the same value.
                if (judgeOnSingleClick()) {
                    MyApplication.captcha = "messageBox";
                    getPresenter().getH5Url(getActivity(), MyApplication.captcha);
                }
                break;
            case R.id.iv_ota_update:
                // When offline, a toast is shown and no version request is sent.
                if (isConnect()) {
                    getPresenter().getVersionCode(true);
                } else {
                    ToastUtils.showToastView(getContext(), getString(R.string.connect_dis));
                }
                break;
            case R.id.iv_hc_status:
                // The status icon acts only while disconnected; judgeConnectStatus hides it once
                // connected.
                if (!isConnect()) {
                    getPresenter().goToConnect(getActivity(), mCurrentDevice);
                }
                break;
            case R.id.tv_car_name:
                ((KtxFragmentMainActivity) getActivity()).showFragment(3);
                break;
            case R.id.iv_hc_power:
                // The power-off command is sent only while connected; taps while offline do
                // nothing.
                if (isConnect()) {
                    getPresenter().sendShowDownHelmet();
                }
                break;
            case R.id.iv_helmet_main:
                // Color selection is offered only for device types that hasCarModel reports true.
                if (DeviceNameConversionUtils.hasCarModel(mCurrentDevice.type)) {
                    showDeviceColorDialog(mCurrentDevice.type);
                }
                break;
            case R.id.iv_hc_headset:

                // The headset icon toggles: when A2DP reports connected it disconnects, otherwise
                // it tries to connect.
                if (HeadSetManager.getInstance(MyApplication.getContext()).getHeadSetConnectStatus()) {
                    showDialog(getString(R.string.head_set_disconnecting));

                    HeadSetManager
                            .getInstance(MyApplication.getContext())
                            .getBluetoothA2DP("disconnect", null);

                    // The disconnect path closes the loading dialog after 5000 ms whatever the
                    // outcome. The connect path uses the same timer; connectHeadSet() closes it
                    // sooner.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            hideDialog();
                        }
                    }, 5000);

                } else {
                    // A connect attempt needs a stored headset MAC address; with an empty one the
                    // user is only told to fetch headset info first.
                    if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress.equals("")) {
                        showDialog(getString(R.string.head_set_connecting));
                        HeadSetManager
                                .getInstance(MyApplication.getContext())
                                .GotoConnect();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                hideDialog();
                            }
                        }, 5000);
                    } else {
                        ToastUtils.showToastView(getContext(), getString(R.string.head_set_get_info));
                    }
                }
                break;
        }
    }

    public void showDeviceColorDialog(String deviceType) {
        // Neither a touch outside nor back closes this dialog, so it ends only through the confirm
        // listener.
        DeviceColorDialog dialog = new DeviceColorDialog(getContext(), deviceType);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnClickConfirmListener(choice -> {
            // Choice 1 maps to color "0" (default image), choice 2 to "1" (black); other values
            // change nothing. The image switches before the request returns.
            if (choice == 1) {
                ivHelmetMain.setImageResource(R.mipmap.icon_helmet_main);
                getPresenter().requestDeviceColor("0");
            } else if (choice == 2) {
                ivHelmetMain.setImageResource(R.mipmap.icon_helmet_main_black);
                getPresenter().requestDeviceColor("1");
            }
        });
        dialog.show();
    }

    @Override
    public void showSetDeviceColor(String deviceColor) {
        // Stores the color under this device type, unlike showHelmetStatus, which reads it with no
        // type.
        ShareUtils.setDeviceColor(getContext(),mCurrentDevice.type, deviceColor);
    }


    /**
     * 设备连接成功
     */
    @Override
    public void connectSuccessful() {
        // A2DP connect is attempted only when a headset MAC is stored; initData then reloads the
        // device, repaints every view and restarts the timers.
        if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress.equals("")) {
            HeadSetManager
                    .getInstance(MyApplication.getContext())
                    .getBluetoothA2DP("connect", null);
        }
        initData();
    }

    @Override
    public void connectFail() {
        ToastUtils.showToastView(getActivity(),getString(R.string.helmet_headset));
    }

    @Override
    public void disConnect() {
        // Only the power/status icons are updated; the mode views keep their last values until the
        // next initData.
        judgeConnectStatus();
    }

    /**
     * 连接设备
     */
    @Override
    public void getScanResult(OKAIDevice device) {
        //停止扫描
        getPresenter().stopScaning();
        isScan = false;
       // Copies the freshly scanned BluetoothDevice into the shared helmet object so later code
       // reads the new handle.
       mCurrentDevice.device = device.device;
        //连接赋值
        isConnect = true;
        //连接
        getPresenter().goToConnect(getActivity(), device);
    }

    /**
     * 开启扫描以连接设备
     */
    @Override
    public void getScanConnect() {
        // Flag set first so the dialog key listener can stop this scan.
        isScan = true;
        //开启新的扫描
        getPresenter().startScaning(getActivity());
    }


    @Override
    public void showDialog(String content) {
        // A second call while a dialog is showing keeps the existing dialog and its text; a new
        // one is built only when none is visible.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(getActivity(), content);
            loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Fires for every key event, down and up; each flag is cleared after its
                    // cancel call, so the second event of a pair does nothing more.
                    if (isScan) {
                        getPresenter().stopScaning();
                        isScan = false;
                    }
                    if (isConnect) {
                        getPresenter().disConnect();
                        isConnect = false;
                    }
                    // Returning false leaves the key to the dialog's default handling, so back can
                    // still close it.
                    return false;
                }
            });
        }
    }

    @Override
    public void hideDialog() {
        // loadDialog is still null if showDialog was never called.
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void getH5UrlSuccessful(String url) {
        Intent webViewActivity = new Intent(getActivity(), WebViewActivity.class);
        // The page address travels under the "url" extra key.
        webViewActivity.putExtra("url", url);
        startActivity(webViewActivity);
    }

    @Override
    public void complete() {

    }


    @Override
    public void showError(int code, String message) {

    }

    @Override
    public void sendMessageTimerOut(int type) {
        // Timeouts for message type 49 are silent; every other type raises a toast.
        switch (type) {
            case 49:
                break;
            default:
                ToastUtils.showToastView(getActivity(), getResources().getString(R.string.send_timeout));
                break;
        }
    }

    /**
     * 判断连接状态
     */
    @Override
    public void judgeConnectStatus() {
        // Exactly one of the power and status icons is visible at a time, chosen by the device's
        // connected flag.
        if (isConnect()) {
            visible(ivHcPower);
            gone(ivHcStatus);
        } else {
            visible(ivHcStatus);
            gone(ivHcPower);
        }
    }


    @Override
    public void changePowerOnoff() {
        // Shows the reconnect icon no matter what isConnected says; judgeConnectStatus restores
        // the pair on its next call.
        visible(ivHcStatus);
        gone(ivHcPower);
    }

    /**
     * 判断蓝牙耳机状态
     */
    @Override
    public void judgeHeadSetConnectStatus() {
        //判断是否连接耳机
        if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress.equals("")) {
            // Besides painting the icon, the not-connected branch starts a headset connect, so
            // every initData run with a stored MAC tries to reconnect it.
            if (HeadSetManager.getInstance(MyApplication.getContext()).getHeadSetConnectStatus()) {
                //连接状态
                connectHeadSet();
            } else {
                //未连接状态
                disConnectHeadSet();
                //连接
                HeadSetManager
                        .getInstance(MyApplication.getContext())
                        .GotoConnect();

            }
        } else {
            disConnectHeadSet();
        }
    }

    @Override
    public void connectHeadSet() {
        // Closing the dialog here ends the headset connecting spinner before the 5000 ms timer
        // does.
        hideDialog();
        ivHcHeadSet.setImageResource(R.mipmap.icon_headset_logo);
    }

    @Override
    public void disConnectHeadSet() {
        ivHcHeadSet.setImageResource(R.mipmap.icon_headset_no_logo);
    }


    @Override
    public void getVersionTip(boolean isUpdated, boolean isClickVersion, List<HardVersion> hardVersions) {
        // User taps get a dialog or a "no update" toast; background checks only swap the badge
        // icon.
        if (isClickVersion) {
            if (isUpdated) {
                showHardVersionDialog(hardVersions);
            } else {
                ToastUtils.showOtaView(MyApplication.getContext(), 0);
            }
        } else {
            if (isUpdated) {
                ivOtaUpdate.setImageResource(R.mipmap.icon_ota_updata_have);
            } else {
                ivOtaUpdate.setImageResource(R.mipmap.icon_ota_update);
            }
        }
    }

    /**
     * 硬件版本升级
     */
    @Override
    public void showHardVersionDialog(List<HardVersion> hardVersions) {
        // Only the first entry is used; an empty list throws IndexOutOfBoundsException here.
        helmetUpdateDialog updateDialog = new helmetUpdateDialog(getActivity(), hardVersions.get(0));
        // When the update dialog finishes, the badge is reset to the no-update icon.
        updateDialog.setFinishEvent(() -> ivOtaUpdate.setImageResource(R.mipmap.icon_ota_update));
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers registered in initView, since they were registered on the
        // activity.
        unregisterBleReceiver();
    }

    private void showGuideView() {
        // Clears any guide left from an earlier call so two overlays are never stacked.
        if (guide != null) {
            guide.dismiss();
            guide.clear();
        }
        // Posting delays the guide until ivHelmetMain has been laid out, since the component's x
        // offset reads its width.
        ivHelmetMain.post(()-> {
                showGuideBuilder();
        });
        // The flag is written at once, before the posted guide actually appears.
        ShareUtils.setShowDeviceColorGuideConfig(getContext(), mCurrentDevice.type,1);
    }

    private void showGuideBuilder() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(ivHelmetMain)
                // 高亮部分背景色
                .setAlpha(150)
                // 自动消失
                .setAutoDismiss(true)
                // 点击高亮部分是否去除引导层
                .setOverlayTarget(true)
                .setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onDismiss() {
                        // The field refers to the guide being dismissed because createGuide
                        // assigns it before show is called.
                        guide.dismiss();
                        guide.clear();
                    }
                });
        builder.addComponent(new Component() {
            @Override
            public int getFitPosition() {
                return Gravity.CENTER_VERTICAL;
            }

            @Override
            public int getXOffset() {
                // Shifts the hint a quarter of the image width to the right, e.g. 100 px for a 400
                // px wide image.
                return ivHelmetMain.getWidth() / 4;
            }

            @Override
            public int getYOffset() {
                return 90;
            }

            @Override
            public View getView(LayoutInflater inflater) {
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.guide_select_device_color, null);
                TextView textView = view.findViewById(R.id.tv_guide_device_color);
                textView.setText(R.string.click_helmet_color);
                return view;
            }

            @Override
            public int getAnchor() {
                return 3;
            }
        });

        guide = builder.createGuide();
        guide.show(getActivity());
    }
}
