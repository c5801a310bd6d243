/*
 * Shows a helmet's live status (battery, remaining time, ride, turn and return modes, link and
 * headset icons) and routes taps to the helmet's setting screens. initData reads the current
 * helmet object from OkDeviceManagerUtils, writes the intent's sn, name and MAC into it, then
 * redraws every view. The presenter created in creatPresenter drives the flow by calling back the
 * contract methods, such as connectSuccessful, disConnect and resultH5UrlSuccessful. Before any
 * action runs, beforeDealOperate checks the link. When a check fails, it shows a toast and,
 * through mHandler and mRunnable, returns to the main screen two seconds later. Two broadcast
 * receivers are registered in initView and released in onDestroy.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.helemet;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.davidsu.library.ShadowConfig;
import cn.davidsu.library.ShadowHelper;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.database.HeadSetManager;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.mvp.contract.activity.HelmetConfigContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.HelmetConfigPresenter;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.receiver.BluetoothMonitorReceiver;
import com.elrofen.app.blecontrol.receiver.HeadSetReceiver;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.custom.RoundProgressBar;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class HelmetConfigActivity extends BaseMvpActivity<HelmetConfigPresenter, HelmetConfigContract.View>
        implements HelmetConfigContract.View {


    @BindView(R.id.rpb_power)
    RoundProgressBar rpbPower;
    @BindView(R.id.tv_car_name)
    TextView tvCarName;
    @BindView(R.id.iv_lock)
    ImageView ivLock;

    @BindView(R.id.iv_connect)
    ImageView ivConnect;
    @BindView(R.id.tv_helmet_power)
    TextView tvHelmetPower;
    @BindView(R.id.tv_head_time)
    TextView tvHeadTime;
    @BindView(R.id.iv_ride_mode)
    ImageView ivRideMode;
    @BindView(R.id.tv_ride_mode)
    TextView tvRideMode;
    @BindView(R.id.iv_back_mode)
    ImageView ivBackMode;
    @BindView(R.id.tv_back_mode)
    TextView tvBackMode;
    @BindView(R.id.iv_turn_mode)
    ImageView ivTurnMode;
    @BindView(R.id.tv_turn_mode)
    TextView tvTurnMode;
    @BindView(R.id.iv_voice)
    ImageView ivVoice;
    @BindView(R.id.iv_helmet)
    ImageView ivHelmet;
    @BindView(R.id.iv_back) ImageView ivBack;
    @BindView(R.id.iv_right) ImageView ivRight;
    @BindView(R.id.tv_led_set) TextView tvLedSet;
    @BindView(R.id.iv_led_set) ImageView ivLedSet;
    @BindView(R.id.ll_led_set) LinearLayout llLedSet;
    @BindView(R.id.ll_ride_set) LinearLayout llRideSet;
    @BindView(R.id.tv_ride_set) TextView tvRideSet;
    @BindView(R.id.iv_ride_set) ImageView ivRideSet;
    @BindView(R.id.tv_unbind) TextView tvUnbind;
    @BindView(R.id.ll_helmet_set)
    LinearLayout llHelmetSet;
    @BindView(R.id.ll_headset) LinearLayout llHeadset;
    @BindView(R.id.tv_headset) TextView tvHeadset;
    @BindView(R.id.iv_headset) ImageView ivHeadset;
    @BindView(R.id.ll_unbind) LinearLayout llUnbind;
    @BindView(R.id.iv_unbind) ImageView ivUnbind;

    private String helmetSn = "";
    private String helmetName = "";
    /**
     * Parcelable from the "bean" extra. Its helmet supplies the MAC copied into the device, and
     * the helmet code that isConnect compares the sn against.
     */
    private DeviceMessageBean bean;
    private boolean isAuto = false;
    private int ridingStatus = 0;
    private int turnOnMode = 0;
    private int rfMode = 0;
    private Dialog loadDialog;
    private BluetoothMonitorReceiver receiver;
    private HeadSetReceiver headReceiver;

    /**
     * Object returned by getCurrentHelemetObject. initData writes sn, name and macAddress into it,
     * and every view refresh reads its reportInfo.
     */
    private HelemetDevice mCurrentDevice;
    /**
     * True from the unbind tap until onActivityResult gets request 1001. While set, disConnect and
     * connectFail skip beforeDealOperate, so no jump is scheduled during unbinding.
     */
    private boolean isUnbind = false;
    /**
     * Page posted by mRunnable. beforeDealOperate sets it right before scheduling, and the
     * runnable reads it when it runs, not when it is queued.
     */
    private int page = 0;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Closes every activity except KtxFragmentMainActivity, posts PageJump for the chosen page on
     * EventBus, then closes this screen too.
     */
    private Runnable mRunnable = () -> {
        ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
        EventBus.getDefault().post(new PageJump(page));
        finish();
    };

    /**
     * Removing the pending run first keeps at most one jump queued. Repeated failures restart the
     * 2000 ms wait: failures at 0 ms and 1500 ms give one jump at 3500 ms.
     */
    private void scheduleJump() {
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 2000);
    }

    @Override
    protected HelmetConfigPresenter creatPresenter() {
        return new HelmetConfigPresenter();
    }

    @Override
    protected void findView() {
        // Fills the @BindView fields. initData and initView both touch these views, so binding has
        // to happen before either runs.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // Also runs again from connectSuccessful, so each pass re-reads the current helmet,
        // reapplies the extras and redraws every view.
        mCurrentDevice = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
        HeadSetManager.getInstance(MyApplication.getContext()).initParameters();
        //获取头盔相关参数
        turnOnMode = mCurrentDevice.reportInfo.rearTurnState; // 转向模式
        rfMode = mCurrentDevice.reportInfo.trunOnMode;
        // An extra overrides the field and the device value only when present. A missing extra
        // leaves helmetSn or helmetName as "" and the device untouched.
        if (getIntent().getStringExtra("sn") != null) {
            helmetSn = getIntent().getStringExtra("sn");
            mCurrentDevice.sn = helmetSn;
        }
        if (getIntent().getStringExtra("name") != null) {
            helmetName = getIntent().getStringExtra("name");
            mCurrentDevice.name = helmetName;
        }
        if (getIntent().getParcelableExtra("bean") != null) {
            bean = getIntent().getParcelableExtra("bean");
            // Without a bean or its helmet, ridingStatus and the device MAC keep their earlier
            // values.
            if (bean != null && bean.getHelmet() != null) {
                ridingStatus = bean.getHelmet().getRidingMode();
                mCurrentDevice.macAddress = bean.getHelmet().getMacAddress();
            }
        }
        // Link icons come first, then the headset icon, then the status values. The config timer
        // starts last, and only when isConnect passes.
        judgeConnectStatus();
        judgeHeadSetConnectStatus();
        showHelmetStatus();
        sendTimerConfig();
    }

    @Override
    public void showHelmetStatus() {
        // Part of the contract view, so the presenter can also call it to redraw all four groups
        // from the current reportInfo.
        showPowerAndTime();
        showRideMode();
        showTurnMode();
        showRfMode();
    }

    public void showPowerAndTime() {
        // When isAlertName returns false, the label comes from the device type. Otherwise it shows
        // the name passed in the intent.
        if (!DeviceNameConversionUtils.isAlertName(mCurrentDevice.type, mCurrentDevice.sn, mCurrentDevice.name)) {
            tvCarName.setText(DeviceNameConversionUtils.FromBroadcastToname(mCurrentDevice.type));
        } else {
            tvCarName.setText(helmetName);
        }
        tvHeadTime.setText("" + mCurrentDevice.reportInfo.surplusTime);
        // Locale.US keeps the digits ASCII whatever the device locale is.
        tvHelmetPower.setText(String.format(Locale.US, "%d", mCurrentDevice.reportInfo.battery));
        // The second argument is true only when ledState equals 6.
        rpbPower.setProgress(mCurrentDevice.reportInfo.battery, mCurrentDevice.reportInfo.ledState == 6);

    }

    public void showRideMode() {
        // Only showMode 0, 1 and 4 are mapped. Any other value leaves the previous text and icon
        // in place.
        switch (mCurrentDevice.reportInfo.showMode) {
            case 0:
                tvRideMode.setText(R.string.daytime);
                ivRideMode.setImageResource(R.mipmap.icon_helmet_daytime);
                break;
            case 1:
                tvRideMode.setText(R.string.night_time);
                ivRideMode.setImageResource(R.mipmap.icon_helmet_night);
                break;
            case 4:
                tvRideMode.setText(R.string.fog);
                ivRideMode.setImageResource(R.mipmap.icon_helmet_fog);
                break;
        }
    }

    public void showTurnMode() {
        // rearTurnState 0 shows flow and 1 shows flicker, both with the same icon. Other values
        // change nothing.
        switch (mCurrentDevice.reportInfo.rearTurnState) {
            case 0:
                tvTurnMode.setText(R.string.helemet_trun_flow);
                ivTurnMode.setImageResource(R.mipmap.icon_helmet_flash);
                break;
            case 1:
                tvTurnMode.setText(R.string.helemet_trun_flicker);
                ivTurnMode.setImageResource(R.mipmap.icon_helmet_flash);
                break;
        }
    }

    public void showRfMode() {
        // trunOnMode 0 shows automatic return and 1 shows manual. Other values change nothing.
        switch (mCurrentDevice.reportInfo.trunOnMode) {
            case 0:
                tvBackMode.setText(R.string.helemet_rf_auto);
                ivBackMode.setImageResource(R.mipmap.icon_helmet_auto);
                break;
            case 1:
                tvBackMode.setText(R.string.helemet_rf_manual);
                ivBackMode.setImageResource(R.mipmap.icon_helmet_manual);
                break;
        }
    }

    private void sendTimerConfig() {
        if (isConnect()) {
            getPresenter().sendStartTimerSendConfigCmd();
        }
    }

    private boolean isConnect() {
        // Needs both the live flag and a matching serial. For example, isConnected true with an sn
        // that differs from the bean's helmet code gives false. It reads bean.getHelmet(), so it
        // expects the "bean" extra with a helmet.
        return mCurrentDevice.isConnected && mCurrentDevice.sn.equals(bean.getHelmet().getHelmetCode());
    }

    public void judgeConnectStatus() {
        // Exactly one of the lock and connect icons is visible at a time.
        if (isConnect()) {
            ivConnect.setVisibility(View.GONE);
            ivLock.setVisibility(View.VISIBLE);
        } else {
            ivLock.setVisibility(View.GONE);
            ivConnect.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void connectSuccessful() {
        // With a stored headset address, asks HeadSetManager to connect A2DP too. initData then
        // reruns to redraw the screen and start the config timer.
        if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress.equals(""))
            HeadSetManager.getInstance(MyApplication.getContext()).getBluetoothA2DP("connect", null);
        initData();
    }

    @Override
    public void disConnect() {
        // Outside unbinding, the check's toast and delayed jump are wanted here, and its result is
        // ignored. The icons still update afterwards.
        if (!isUnbind)
            beforeDealOperate();
        judgeConnectStatus();
    }

    @Override
    public void changePowerOnoff() {
        // Hides the lock and swaps the connect icon's image without changing its visibility.
        ivLock.setVisibility(View.GONE);
        ivConnect.setImageResource(R.mipmap.icon_no_bluetooth_logo);
    }

    @Override
    public void judgeHeadSetConnectStatus() {
        // An empty stored headset address means nothing to reconnect, so only the icon is cleared.
        // With an address but no link, GotoConnect is asked to reconnect.
        if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress.equals("")) {
            boolean isConnect = HeadSetManager.getInstance(MyApplication.getContext()).getHeadSetConnectStatus();
            if (isConnect) {
                connectHeadSet();
            } else {
                disConnectHeadSet();
                HeadSetManager.getInstance(MyApplication.getContext()).GotoConnect();
            }
        } else {
            disConnectHeadSet();
        }
    }

    @Override
    public void connectHeadSet() {
        // Also closes the "connecting" dialog opened by the headset tap, often before its 5 s
        // timer fires.
        hideDialog();
        ivVoice.setImageResource(R.mipmap.icon_headset_logo);
    }

    @Override
    public void disConnectHeadSet() {
        ivVoice.setImageResource(R.mipmap.icon_headset_no_logo);
    }

    @Override
    public void connectFail() {
        // While not unbinding, a failed check has already toasted and scheduled the jump, so
        // return. While unbinding, the check is skipped by short-circuit and the generic failure
        // toast shows.
        if (!isUnbind && !beforeDealOperate()) return;
        ToastUtils.showToastView(HelmetConfigActivity.this, getString(R.string.connect_failed));
    }

    @Override
    public void complete() {

    }

    @Override
    protected int getResId() {
        return R.layout.activity_helmet_config;
    }

    @Override
    protected void initView() {
        // The helmet picture uses the black variant when the stored device colour is "1".
        setShadowBgForView(llHelmetSet);
        if (ShareUtils.getDeviceColor(this).equals("1"))
            ivHelmet.setImageResource(R.mipmap.icon_helmet_main_black);
        else
            ivHelmet.setImageResource(R.mipmap.icon_helmet_main);
        registerHeadSetReceiver();
        registerBlueReceiver();
    }

    public void setShadowBgForView(View view) {
        // Rounded shadow with radius 40 and an offset of 4 on x and 8 on y.
        ShadowHelper.setShadowBgForView(view,
                new ShadowConfig.Builder()
                        .setColor(getResources().getColor(R.color.car_check_show_bg))
                        .setShadowColor(getResources().getColor(R.color.shadow))
                        .setRadius(40)
                        .setOffsetX(4)
                        .setOffsetY(8));
    }


    private void registerHeadSetReceiver() {
        headReceiver = new HeadSetReceiver();
        IntentFilter filter = new IntentFilter();
        // A2DP actions given as literal strings, together with discovery, bond and adapter on/off
        // events, for the headset receiver.
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED");
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//状态改变时
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙开关时
        registerReceiver(headReceiver, filter);
    }

    public void registerBlueReceiver() {
        // Watches adapter on/off and ACL link up and down. ACTION_STATE_CHANGED also reaches the
        // headset receiver.
        receiver = new BluetoothMonitorReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙开关时
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//断开时
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);//连接时
        registerReceiver(receiver, filter);
    }

    public void unregisterBleReceiver() {
        // Pairs with the two registrations in initView. Only headReceiver is null-checked.
        unregisterReceiver(receiver);
        if (headReceiver != null)
            unregisterReceiver(headReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the status bar style on each resume, using the current night-mode setting.
        changeStatusBar(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // recreate rebuilds the activity. The old instance's onDestroy unregisters its receivers,
        // and the new one registers fresh ones.
        recreate();
    }

    private void changeStatusBar(Configuration newConfig) {
        // Day mode passes true and night mode passes false, with white both ways. An undefined
        // night mode leaves the status bar alone.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending jump so it cannot close activities or post PageJump after this screen is
        // gone.
        mHandler.removeCallbacks(mRunnable);
        unregisterBleReceiver();
    }

    @OnClick({R.id.iv_back, R.id.iv_lock, R.id.iv_connect, R.id.iv_right, R.id.iv_voice, R.id.ll_led_set, R.id.ll_ride_set, R.id.ll_headset, R.id.ll_unbind})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.ll_unbind:
                // judgeOnSingleClick comes from the base class. A false result drops the tap
                // before any check runs.
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;
                // Set before launching, so link events during unbinding do not trigger the jump.
                // It is cleared on result 1001.
                isUnbind = true;
                startActivityForResult(new Intent(HelmetConfigActivity.this, UnBindHelmetActivity.class), 1001);
                break;
            case R.id.iv_back:
                // The toolbar back only closes the screen when the check passes. Otherwise the
                // toast and delayed jump take over.
                boolean connection = beforeDealOperate();
                if (!connection) return;
                finish();
                break;
            case R.id.ll_headset:
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;
                startActivity(new Intent(HelmetConfigActivity.this, HelmetHeadSetActivity.class));
                break;
            case R.id.ll_led_set:
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;
                startActivity(new Intent(HelmetConfigActivity.this, HelmetLightActivity.class));
                break;
            case R.id.ll_ride_set:
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;
                startActivity(new Intent(HelmetConfigActivity.this, HelmetRideAcitivity.class));
                break;
            case R.id.iv_lock:
                boolean before = beforeDealOperate();
                if (!before) return;
                // Needs a passing check, then asks the presenter to send the helmet shutdown
                // command.
                getPresenter().sendShowDownHelemet(HelmetConfigActivity.this);
                break;
            case R.id.iv_connect:
                // Runs only the check, so a failed link gives the toast and jump, and success does
                // nothing more.
                boolean beforeHeadSet = beforeDealOperate();
                if (!beforeHeadSet) return;
                break;
            case R.id.iv_right:
                boolean isClick = judgeOnSingleClick();
                if (!isClick) return;
                // The shared captcha value is set before the request. The URL comes back through
                // resultH5UrlSuccessful.
                MyApplication.captcha = "serviceHelp";
                getPresenter().requestH5Url(HelmetConfigActivity.this, MyApplication.captcha);
                break;
            case R.id.iv_voice:
                // Toggles the headset. A live link is disconnected, and the dialog closes after a
                // fixed 5 s.
                boolean isConnectHeadSet = HeadSetManager.getInstance(MyApplication.getContext()).getHeadSetConnectStatus();
                if (isConnectHeadSet) {
                    showDialog(getString(R.string.head_set_disconnecting));
                    HeadSetManager.getInstance(MyApplication.getContext()).getBluetoothA2DP("disconnect", null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideDialog();
                        }
                    }, 1000 * 5);

                } else {
                    // Connecting needs a stored headset address. The dialog is closed by
                    // connectHeadSet once the link comes up, or after the same 5 s.
                    if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress.equals("")) {
                        showDialog(getString(R.string.head_set_connecting));
                        HeadSetManager.getInstance(MyApplication.getContext()).GotoConnect();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideDialog();
                            }
                        }, 1000 * 5);
                    } else {
                        ToastUtils.showToastView(HelmetConfigActivity.this, getString(R.string.head_set_get_info));
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the unbind flag for any result code, including a cancelled unbind screen.
        if (requestCode == 1001) {
            isUnbind = false;
        }
    }


    private void showDisConnectStateView() {
        // Fills the status from the server bean instead of live reportInfo. Riding mode 2 sets
        // only the text, and any return or steering mode other than 1 counts as automatic or flow.
        tvHeadTime.setText("" + bean.getHelmet().getDurationHour());
        switch (bean.getHelmet().getRidingMode()) {
            case 0:
                tvRideMode.setText(R.string.daytime);
                ivRideMode.setImageResource(R.mipmap.icon_helmet_daytime);
                break;
            case 1:
                tvRideMode.setText(R.string.night_time);
                ivRideMode.setImageResource(R.mipmap.icon_helmet_night);
                break;
            case 2:
                tvRideMode.setText(R.string.automatic);
                break;
            case 4:
                tvRideMode.setText(R.string.fog);
                ivRideMode.setImageResource(R.mipmap.icon_helmet_fog);
                break;
        }
        tvHelmetPower.setText(String.format(Locale.US, "%d", mCurrentDevice.reportInfo.battery));
        if (bean.getHelmet().getReturnMode() == 1) {
            tvBackMode.setText(R.string.helemet_rf_manual);
            ivBackMode.setImageResource(R.mipmap.icon_helmet_manual);
        } else {
            tvBackMode.setText(R.string.helemet_rf_auto);
            ivBackMode.setImageResource(R.mipmap.icon_helmet_auto);
        }
        if (bean.getHelmet().getSteeringMode() == 1) {
            tvTurnMode.setText(R.string.helemet_trun_flicker);
            ivTurnMode.setImageResource(R.mipmap.icon_helmet_flash);
        } else {
            tvTurnMode.setText(R.string.helemet_trun_flow);
        }

    }

    @Override
    public void showError(int code, String msg) {
        // responseErrorCode decides first. When it returns false, no toast is shown for this
        // error.
        if (!ResultErrorCode.responseErrorCode(HelmetConfigActivity.this, code)) return;
        ToastUtils.showToastView(HelmetConfigActivity.this, msg);
    }

    @Override
    public void showDialog(String title) {
        // A new dialog is created only when none is showing, so repeated calls do not stack
        // dialogs. A dialog already showing keeps its old title.
        if (loadDialog == null || !loadDialog.isShowing())
            loadDialog = LoadDialog.createLoadingDialog(HelmetConfigActivity.this, title);
    }

    @Override
    public void hideDialog() {
        // Closes whichever dialog showDialog last created.
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void resultH5UrlSuccessful(String url) {
        // Opens the page from requestH5Url in WebViewActivity under the "url" extra.
        Intent intent = new Intent(HelmetConfigActivity.this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void sendMessageTimerOut(int code) {
        // The code is ignored, and every timeout shows the same message.
        ToastUtils.showToastView(HelmetConfigActivity.this, getResources().getString(R.string.send_timeout));
    }

    /**
     * Precondition for every helmet action. When DEVICE_PAGE is 1 the helmet is reached through
     * the car, so the car must be connected, not locked (lock 1 blocks) and report the helmet as
     * connected. Otherwise the helmet itself must be connected. On the first failed check it shows
     * a toast, schedules mRunnable after 2000 ms and returns false. A later failure replaces a
     * pending run.
     */
    private boolean beforeDealOperate() {
        if (MyApplication.DEVICE_PAGE == 1) {
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                ToastUtils.showToastView(HelmetConfigActivity.this, getString(R.string.car_connect_dis));
                // Car path: the jump posts the current DEVICE_PAGE, which is 1 here.
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            }
            if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock == 1) {
                ToastUtils.showToastView(HelmetConfigActivity.this, getString(R.string.car_lock_part));
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            }
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect) {
                ToastUtils.showToastView(HelmetConfigActivity.this, getString(R.string.helement_state_disconn));
                page = MyApplication.DEVICE_PAGE;
                scheduleJump();
                return false;
            }
        } else {
            if (!OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isConnected) {
                ToastUtils.showToastView(HelmetConfigActivity.this, getString(R.string.helement_state_disconn));
                // Standalone helmet path: the jump posts page 6 instead of DEVICE_PAGE.
                page = 6;
                scheduleJump();
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes the screen directly, without beforeDealOperate, and
        // consumes the event. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
