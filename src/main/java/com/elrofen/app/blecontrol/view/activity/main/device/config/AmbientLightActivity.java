/*
 * Reads the current car's ambient-light settings over an EventBus command channel, shows them on
 * screen, and sends the user's edits back. On start it posts command 33 and waits up to 15 s for a
 * CmdReportEvent with the same code, which makes showAmbientLightView fill every view from
 * device.atmosphereInfo. Edits from the master switch, the ride, standby and recharge mode rows,
 * the lock-mode popup, the colour-wheel popup and the four speed seek bars go through
 * sendLightConfig. That method edits the device's shared AtmosphereConfig, posts command 25 and
 * arms a 15 s timeout, which a CmdRevEvent cancels before the screen is redrawn from device data.
 * Local flags such as isOpenLight and the mode booleans change as soon as the user acts, and each
 * later redraw resets them from atmosphereInfo. EventBus registration follows onResume and
 * onPause, and onDestroy clears every callback posted to the main-thread Handler.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.device.carbean.AtmosphereConfig;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.util.ColorUtils;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.custom.ColorPicker;
import com.elrofen.app.blecontrol.view.custom.CustomPopWindow;
import com.elrofen.app.blecontrol.view.custom.SwitchView;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 环境灯界面
 */
public class AmbientLightActivity extends BaseActivity {
    /**
     * Log tag for the LogUtils calls in the colour popup.
     */
    private static final String TAG = "AmbientLightActivity";
    //标题
    private TextView tvTitle;
    //返回
    private ImageView ivBack;
    //车辆图片
    private ImageView ivImg;

    /*四种模式：骑行，加锁，待机，充电
     * */
    private SwitchView svAmbientLight;
    /**
     * Each of the four light groups (ride, lock, standby, recharge) has a mode row, a colour row
     * and a SeekBar. The colour row holds a swatch TextView whose background shows the stored
     * colour. The SeekBar's progress is 100 minus the stored speed.
     */
    private LinearLayout llRideLightMode;
    private TextView tvRidLightFlashing;
    private TextView tvRideLightCycle;
    private LinearLayout llRideLightColor;
    private TextView tvRideLightColor;
    private SeekBar sbRideLight;
    private LinearLayout llLockLightMode;
    private TextView tvLockLightMode;
    private LinearLayout llLockLightColor;
    private TextView tvLockLightColor;
    private SeekBar sbLockLight;
    private LinearLayout llStandbyLightMode;
    private TextView tvStandbyLightMeteor;
    private TextView tvStandbyLightBreathe;
    private LinearLayout llStandbyLightColor;
    private TextView tvStandbyLightColor;
    private SeekBar sbStandbyLight;
    private LinearLayout llRechargeLightMode;
    private TextView tvRechargeLightMeteor;
    private TextView tvRechargeLightBreathe;
    private LinearLayout llRechargeLightColor;
    private TextView tvRechargeLightColor;
    private SeekBar sbRechargeLight;

    /**
     * Mirrors the master switch. Every mode, colour and seek-bar handler checks it first and, when
     * it is false, only shows the ambient_light_error toast. showAmbientLightView sets it from
     * atmosphereInfo.mode, and the switch listener flips it locally.
     */
    private boolean isOpenLight = false;
    private int LIGHT_MODE = 0;
    /**
     * Values passed as the mode argument of sendLightConfig to choose the light group. The master
     * switch passes 0 instead. LIGHT_UNLOCK is the group the lock popup and lock colour/speed
     * controls send to, together with modeLock, colorLock and speedLock.
     */
    private final int LIGHT_RIDE = 1;
    private final int LIGHT_UNLOCK = 4;
    private final int LIGHT_STANDBY = 2;
    private final int LIGHT_RECHARGE = 3;

    /**
     * The current car, taken from OkDeviceManagerUtils in initData. Its atmosphereInfo is the
     * source for every redraw, and its isConnected, carRunState.lock and carRunState.chargeFlag
     * decide whether sending and failure toasts go ahead.
     */
    private CarDevice device;

    /**
     * Bound to the main looper, so the two timeout runnables and the delayed first request all run
     * on the UI thread and may touch views. onDestroy removes everything posted to it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so hideProgressDialog can close the dialog opened by showProgressDialog. Only the most
     * recent dialog is reachable through this field.
     */
    private Dialog loadDialog;

    /**
     * Timeout for a command-25 set, posted 15 s after each send and removed by onRevCommand. It
     * closes any loading dialog first. It then shows opera_failed only when checkToSet passes.
     * When checkToSet fails it has already shown its own reason, so exactly one toast appears
     * either way.
     */
    private Runnable mRevRunnable = () -> {
        hideProgressDialog();
        if (!checkToSet()){
            return;
        }
        ToastUtils.showToastView(AmbientLightActivity.this, getString(R.string.opera_failed));
    };

    /**
     * Timeout for the initial command-33 request, removed by onReportEvent when the report
     * arrives. It uses the same one-toast pattern as mRevRunnable, with read_config_failed as the
     * fallback message after the loading dialog is hidden.
     */
    private Runnable mSendCmdOutRunnable = () -> {
        hideProgressDialog();
        if (!checkToSet()){
            return;
        }
        ToastUtils.showToastView(AmbientLightActivity.this, getString(R.string.read_config_failed));
    };


    /**
     * The layout whose ids findView looks up below.
     */
    @Override
    protected int getResId() {
        return R.layout.activity_ambient_light;
    }

    /**
     * Must run before initView and showAmbientLightView, because both dereference these view
     * fields without null checks.
     */
    @Override
    protected void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivImg = (ImageView) findViewById(R.id.iv_img);

        svAmbientLight = (SwitchView) findViewById(R.id.sv_ambient_light);
        llRideLightMode = (LinearLayout) findViewById(R.id.ll_ride_light_mode);
        tvRidLightFlashing = (TextView) findViewById(R.id.tv_ride_light_flashing);
        tvRideLightCycle = (TextView) findViewById(R.id.tv_ride_light_cycle);
        llRideLightColor = (LinearLayout) findViewById(R.id.ll_ride_light_color);
        tvRideLightColor = (TextView) findViewById(R.id.tv_ride_light_color);
        sbRideLight = (SeekBar) findViewById(R.id.sb_ride_light);
        llLockLightMode = (LinearLayout) findViewById(R.id.ll_lock_light_mode);
        tvLockLightMode = (TextView) findViewById(R.id.tv_lock_light_mode);
        llLockLightColor = (LinearLayout) findViewById(R.id.ll_lock_light_color);
        tvLockLightColor = (TextView) findViewById(R.id.tv_lock_light_color);
        sbLockLight = (SeekBar) findViewById(R.id.sb_lock_light);
        llStandbyLightMode = (LinearLayout) findViewById(R.id.ll_standby_light_mode);
        tvStandbyLightMeteor = (TextView) findViewById(R.id.tv_standby_light_meteor);
        tvStandbyLightBreathe = (TextView) findViewById(R.id.tv_standby_light_breathe);
        llStandbyLightColor = (LinearLayout) findViewById(R.id.ll_standby_light_color);
        tvStandbyLightColor = (TextView) findViewById(R.id.tv_standby_light_color);
        sbStandbyLight = (SeekBar) findViewById(R.id.sb_standby_light);
        llRechargeLightMode = (LinearLayout) findViewById(R.id.ll_recharge_light_mode);
        tvRechargeLightMeteor = (TextView) findViewById(R.id.tv_recharge_light_meteor);
        tvRechargeLightBreathe = (TextView) findViewById(R.id.tv_recharge_light_breathe);
        llRechargeLightColor = (LinearLayout) findViewById(R.id.ll_recharge_light_color);
        tvRechargeLightColor = (TextView) findViewById(R.id.tv_recharge_light_color);
        sbRechargeLight = (SeekBar) findViewById(R.id.sb_recharge_light);
    }

    /**
     * Registering here ties event delivery to the foreground period. The isRegistered check
     * matters because EventBus throws when the same subscriber registers twice, and onResume runs
     * on every return to the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setStatusBarMode(this, false, R.color.tools_bar_bg_1);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Once unregistered, CmdRevEvent and CmdReportEvent posts no longer reach this activity.
     * Timeouts already posted on mHandler still fire while paused and will show their failure
     * toast.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so no timeout runnable or pending request runs against a
        // destroyed activity. The null token removes all callbacks and messages on this handler.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // Read once. Every later redraw, guard and send uses this same reference, so changes the
        // device layer makes to its atmosphereInfo show up on the next showAmbientLightView.
        device = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
        // Chooses the car picture from device.type.
        DeviceNameConversionUtils.showNametoPowerPicture(device.type, ivImg);
        // This loading dialog stays up until onReportEvent or mSendCmdOutRunnable hides it. Set
        // commands open no dialog of their own.
        showProgressDialog(getString(R.string.later));
        // The request is posted 50 ms later on the main thread. The 15 s timeout (15*1000 = 15000
        // ms) is armed inside the same runnable, so it counts from the moment the request is
        // actually posted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Command 33 carries a null payload plus the number returned by
                // CarCmdFlag.getCmdNo(). Its answer is handled in onReportEvent as a
                // CmdReportEvent, not in onRevCommand.
                EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 33, new CarPackage(33, null, CarCmdFlag.getCmdNo())));
                mHandler.postDelayed(mSendCmdOutRunnable, 15*1000);
            }
        }, 50);
    }

    /**
     * Redraws the whole screen from device.atmosphereInfo and resets the local mode flags to
     * match. It runs after the initial report, after a successful set and after a rejected set. A
     * code that matches no branch leaves that group's views and flag as they were. For example, a
     * modeRide of 0x01 keeps the previous ride highlight and isRidLightFlashing.
     */
    private void showAmbientLightView() {
        // Any nonzero mode counts as on. showOpenLight also syncs the switch and the row opacity.
        if (device.atmosphereInfo.mode == 0x00) {
            isOpenLight = false;
            showOpenLight(isOpenLight);
        } else {
            isOpenLight = true;
            showOpenLight(isOpenLight);
        }
        // Ride codes: 0x02 is flashing and 0x03 is cycle. These are the same style numbers the
        // ride mode row sends.
        if (device.atmosphereInfo.modeRide == 0x03) {
            setRideLight(false);
            isRidLightFlashing = false;
        } else if (device.atmosphereInfo.modeRide == 0x02) {
            setRideLight(true);
            isRidLightFlashing = true;
        }
        // Stored colours are hex strings without a leading '#', so one is prepended before
        // parsing. An empty string leaves the swatch at whatever it showed before.
        if (!StringUtils.isEmpty(device.atmosphereInfo.colorRide)){
            String colorS = "#"+device.atmosphereInfo.colorRide;
            tvRideLightColor.setBackgroundColor(Color.parseColor(colorS));
        }
        // Seek bars run opposite to speed: progress = 100 - speed. A stored speedRide of 30 shows
        // as progress 70, and the listeners send 100 - progress back, so releasing at 70 sends 30
        // again.
        sbRideLight.setProgress(100 - device.atmosphereInfo.speedRide);
        // Lock codes 0x08 to 0x0C map to indexes 0 to 4, which the popup and refreshLockLightMode
        // use. The popup's confirm button sends 8 + index back, so index 2 sends 10 (0x0A). An
        // unmatched code keeps the previous index, which starts at -1.
        if (device.atmosphereInfo.modeLock == 0x08) {
            lockLightMode = 0;
        } else if (device.atmosphereInfo.modeLock == 0x09) {
            lockLightMode = 1;
        }else if(device.atmosphereInfo.modeLock == 0x0A){
            lockLightMode = 2;
        }else if(device.atmosphereInfo.modeLock == 0x0B){
            lockLightMode = 3;
        }else if(device.atmosphereInfo.modeLock == 0x0C){
            lockLightMode = 4;
        }
        // Shows an empty label for -1 or any index outside 0 to 4.
        refreshLockLightMode(lockLightMode);
        if (!StringUtils.isEmpty(device.atmosphereInfo.colorLock)){
            String colorS = "#"+device.atmosphereInfo.colorLock;
            tvLockLightColor.setBackgroundColor(Color.parseColor(colorS));
        }
        sbLockLight.setProgress(100 - device.atmosphereInfo.speedLock);
        // Standby codes: 0x04 is meteor and 0x05 is not. The standby mode row sends these same two
        // values.
        if (device.atmosphereInfo.modeStandby == 0x05) {
            setStandbyLight(false);
            isStandbyLightMeteor = false;
        } else if (device.atmosphereInfo.modeStandby == 0x04) {
            setStandbyLight(true);
            isStandbyLightMeteor = true;
        }
        if (!StringUtils.isEmpty(device.atmosphereInfo.colorStandby)){
            String colorS = "#"+device.atmosphereInfo.colorStandby;
            tvStandbyLightColor.setBackgroundColor(Color.parseColor(colorS));
        }
        sbStandbyLight.setProgress(100 - device.atmosphereInfo.speedStandby);
        // Recharge uses the opposite numeric order to standby: 0x07 is meteor and 0x06 is not.
        // This matches the 7 and 6 the recharge mode row sends.
        if (device.atmosphereInfo.modeRecharge == 0x06) {
            setRechargeLight(false);
            isRechargeLightMeteor = false;
        } else if (device.atmosphereInfo.modeRecharge == 0x07) {
            setRechargeLight(true);
            isRechargeLightMeteor = true;
        }
        if (!StringUtils.isEmpty(device.atmosphereInfo.colorRecharge)){
            String colorS = "#"+device.atmosphereInfo.colorRecharge;
            tvRechargeLightColor.setBackgroundColor(Color.parseColor(colorS));
        }
        sbRechargeLight.setProgress(100 - device.atmosphereInfo.speedRecharge);
    }

    /**
     * Syncs the switch and sets the ride, standby and recharge mode rows to half opacity when off
     * and full opacity when on. The lock row, the colour rows and the seek bars keep their
     * opacity, but their handlers still refuse edits through isOpenLight.
     */
    private void showOpenLight(boolean isOpen) {
        if (!isOpen) {
            svAmbientLight.setOpened(false);
            llRideLightMode.setAlpha(0.5f);
            llStandbyLightMode.setAlpha(0.5f);
            llRechargeLightMode.setAlpha(0.5f);
        } else {
            svAmbientLight.setOpened(true);
            llRideLightMode.setAlpha(1f);
            llStandbyLightMode.setAlpha(1f);
            llRechargeLightMode.setAlpha(1f);
        }
    }

    /**
     * Wires every control. Each handler checks isOpenLight before sending. Mode rows and the
     * colour picker send at once, and seek bars send only when the finger is lifted.
     */
    @Override
    protected void initView() {
        tvTitle.setText(R.string.ambient_light_set);
        ivBack.setOnClickListener(view -> finish());
        svAmbientLight.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The style argument is 1 for on and 0 for off. The colour is the fixed string
                // "03fffc" and the speed is atmosphereInfo.speed, sent with group 0.
                svAmbientLight.setOpened(true);
                sendLightConfig(0, 1, "03fffc", device.atmosphereInfo.speed);
                // isOpenLight and the dimming change here whether or not sendLightConfig went
                // ahead. If it returned early (disconnected or charging), they stay changed until
                // the next showAmbientLightView.
                isOpenLight = true;
                showOpenLight(isOpenLight);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                svAmbientLight.setOpened(false);
                sendLightConfig(0, 0, "03fffc", device.atmosphereInfo.speed);
                isOpenLight = false;
                showOpenLight(isOpenLight);
            }
        });
        // The style sent is the opposite of the current flag. While cycling (false) it sends 2 for
        // flashing, and while flashing it sends 3 for cycle. The colour and speed are the stored
        // ride values. The highlight and the flag flip immediately, before any reply arrives.
        llRideLightMode.setOnClickListener(view -> {
            if (isOpenLight) {
                if (!isRidLightFlashing) {
                    sendLightConfig(LIGHT_RIDE, 2, device.atmosphereInfo.colorRide, device.atmosphereInfo.speedRide);
                } else {
                    sendLightConfig(LIGHT_RIDE, 3, device.atmosphereInfo.colorRide, device.atmosphereInfo.speedRide);
                }
                setRideLight(!isRidLightFlashing);
                isRidLightFlashing = !isRidLightFlashing;
            } else {
                ToastUtils.showToastView(this, getString(R.string.ambient_light_error));
            }
        });
        // Same toggle pattern for standby: it sends 4 to turn meteor on and 5 to turn it off, with
        // the stored standby colour and speed.
        llStandbyLightMode.setOnClickListener(view -> {
            if (isOpenLight) {
                if (!isStandbyLightMeteor) {
                    sendLightConfig(LIGHT_STANDBY, 4, device.atmosphereInfo.colorStandby, device.atmosphereInfo.speedStandby);
                } else {
                    sendLightConfig(LIGHT_STANDBY, 5, device.atmosphereInfo.colorStandby, device.atmosphereInfo.speedStandby);
                }
                setStandbyLight(!isStandbyLightMeteor);
                isStandbyLightMeteor = !isStandbyLightMeteor;
            } else {
                ToastUtils.showToastView(this, getString(R.string.ambient_light_error));
            }
        });
        // Recharge toggle: it sends 7 to turn meteor on and 6 to turn it off. These match the
        // codes read in showAmbientLightView.
        llRechargeLightMode.setOnClickListener(view -> {
            if (isOpenLight) {
                if (!isRechargeLightMeteor) {
                    sendLightConfig(LIGHT_RECHARGE, 7, device.atmosphereInfo.colorRecharge, device.atmosphereInfo.speedRecharge);
                } else {
                    sendLightConfig(LIGHT_RECHARGE, 6, device.atmosphereInfo.colorRecharge, device.atmosphereInfo.speedRecharge);
                }
                setRechargeLight(!isRechargeLightMeteor);
                isRechargeLightMeteor = !isRechargeLightMeteor;
            } else {
                ToastUtils.showToastView(this, getString(R.string.ambient_light_error));
            }
        });
        // The lock mode has five choices, so this row opens a selection popup instead of toggling
        // in place.
        llLockLightMode.setOnClickListener(view -> {
            if (isOpenLight) {
                showPopupLockLight();
            } else {
                ToastUtils.showToastView(this, getString(R.string.ambient_light_error));
            }
        });
        // All four colour rows open the same picker. The group constant decides which stored
        // colour preloads the picker and which mode, speed and group go out with the new colour.
        llRideLightColor.setOnClickListener(view -> {
            if (isOpenLight) {
                showPopupColorWheel(LIGHT_RIDE);
            } else {
                ToastUtils.showToastView(this, getString(R.string.ambient_light_error));
            }
        });
        llLockLightColor.setOnClickListener(view -> {
            if (isOpenLight) {
                showPopupColorWheel(LIGHT_UNLOCK);
            } else {
                ToastUtils.showToastView(this, getString(R.string.ambient_light_error));
            }
        });
        llStandbyLightColor.setOnClickListener(view -> {
            if (isOpenLight) {
                showPopupColorWheel(LIGHT_STANDBY);
            } else {
                ToastUtils.showToastView(this, getString(R.string.ambient_light_error));
            }
        });
        llRechargeLightColor.setOnClickListener(view -> {
            if (isOpenLight) {
                showPopupColorWheel(LIGHT_RECHARGE);
            } else {
                ToastUtils.showToastView(this, getString(R.string.ambient_light_error));
            }
        });

        // Only onStopTrackingTouch acts, so one command goes out per drag rather than one per
        // progress step.
        sbRideLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends 100 - progress as the speed, with the stored ride mode and colour.
                // Releasing at 80 sends speed 20. When the light is off, the bar snaps back to 100
                // - speedRide so it keeps showing the stored value.
                if (isOpenLight) {
                    sendLightConfig(LIGHT_RIDE, device.atmosphereInfo.modeRide, device.atmosphereInfo.colorRide, 100 - seekBar.getProgress());
                } else {
                    sbRideLight.setProgress(100 - device.atmosphereInfo.speedRide);
                    ToastUtils.showToastView(AmbientLightActivity.this, getString(R.string.ambient_light_error));
                }
            }
        });
        // Same release-only pattern for the lock group. It sends modeLock and colorLock under
        // LIGHT_UNLOCK, or restores 100 - speedLock when the light is off.
        sbLockLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isOpenLight) {
                    sendLightConfig(LIGHT_UNLOCK, device.atmosphereInfo.modeLock, device.atmosphereInfo.colorLock, 100 - seekBar.getProgress());
                } else {
                    sbLockLight.setProgress(100 - device.atmosphereInfo.speedLock);
                    ToastUtils.showToastView(AmbientLightActivity.this, getString(R.string.ambient_light_error));
                }
            }
        });
        // Same pattern for recharge, using modeRecharge, colorRecharge and speedRecharge.
        sbRechargeLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isOpenLight) {
                    sendLightConfig(LIGHT_RECHARGE, device.atmosphereInfo.modeRecharge, device.atmosphereInfo.colorRecharge, 100 - seekBar.getProgress());
                } else {
                    sbRechargeLight.setProgress(100 - device.atmosphereInfo.speedRecharge);
                    ToastUtils.showToastView(AmbientLightActivity.this, getString(R.string.ambient_light_error));
                }
            }
        });
        // Same pattern for standby, using modeStandby, colorStandby and speedStandby.
        sbStandbyLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isOpenLight) {
                    sendLightConfig(LIGHT_STANDBY, device.atmosphereInfo.modeStandby, device.atmosphereInfo.colorStandby, 100 - seekBar.getProgress());
                } else {
                    sbStandbyLight.setProgress(100 - device.atmosphereInfo.speedStandby);
                    ToastUtils.showToastView(AmbientLightActivity.this, getString(R.string.ambient_light_error));
                }
            }
        });
    }

    /**
     * 是否闪烁，闪烁：高亮
     * 不闪烁：默认
     */
    private boolean isRidLightFlashing = false;
    //锁车模式
    private int lockLightMode = -1;
    /**
     * 待机模式，流星：高亮
     * 默认：不流星不高亮
     */
    private boolean isStandbyLightMeteor = false;
    /**
     * 充电模式，流星：高亮
     * 默认：不流星不高亮
     */
    private boolean isRechargeLightMeteor = false;

    /**
     * The back key finishes the activity directly. Returning true marks the event as handled, so
     * super.onKeyDown is not reached for it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The single send path for every set. It needs the device connected and not charging
     * (chargeFlag 1). Each failed guard shows a toast and returns without sending or arming a
     * timeout. The lock state, which checkToSet tests, is not checked here.
     */
    private void sendLightConfig(int mode, int style, String color, int speed) {
        if (!device.isConnected) {
            ToastUtils.showToastView(AmbientLightActivity.this, getString(R.string.car_connect_dis));
            return;
        }
        if (device.carRunState.chargeFlag == 1) {
            ToastUtils.showToastView(AmbientLightActivity.this, getString(R.string.charging_disconnect));
            return;
        }
        // The config object belongs to device.reportInfo and is edited in place. These field
        // values therefore remain on the device after the call, and each send overwrites the
        // previous one.
        AtmosphereConfig atmosphereConfig = device.reportInfo.atmosphereConfig;
        // row is always 1. mode selects the group: 0 master switch, 1 ride, 2 standby, 3 recharge,
        // 4 lock.
        atmosphereConfig.row = 1;
        atmosphereConfig.mode = mode;
        atmosphereConfig.style = style;
        atmosphereConfig.color = color;
        atmosphereConfig.speed = speed;
        // Command 25 carries the edited config. Its answer arrives in onRevCommand as a
        // CmdRevEvent.
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 25, new CarPackage(25, atmosphereConfig, CarCmdFlag.getCmdNo())));
        // A new 15 s timeout is posted on every call. removeCallbacks in onRevCommand drops all
        // pending copies of this runnable, so one reply cancels every timeout armed by rapid
        // repeated sends.
        mHandler.postDelayed(mRevRunnable, 15*1000);
    }

    /**
     * Shared by both popups. Each popup's dismiss listener sets it back to null, and the popups'
     * own buttons call dismiss through this field.
     */
    private CustomPopWindow popWindow;

    /**
     * 选择颜色
     *
     * @param lightMode
     */
    private void showPopupColorWheel(final int lightMode) {
        // Builds a full-width popup of wrapped height with a 0.6 background level. The callback
        // given to setViewOnClickListener wires the picker and the complete button inside it.
        View upView = View.inflate(this, R.layout.popup_color_wheel, null);
        popWindow = new CustomPopWindow.Builder(this)
                .setView(upView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener((contentView, popupWindow,view) -> {
                    ColorPicker colorPicker = contentView.findViewById(R.id.cp_picker);
                    // Preloads the picker with the chosen group's stored colour. If that string is
                    // empty, the picker keeps its own current colour.
                    if(lightMode == LIGHT_RIDE && !StringUtils.isEmpty(device.atmosphereInfo.colorRide)){
                        // Color.parseColor needs '#' followed by 6 or 8 hex digits and throws
                        // otherwise. As in showAmbientLightView, empty stored strings are skipped.
                        colorPicker.setColor(Color.parseColor("#"+device.atmosphereInfo.colorRide));
                    }else if(lightMode == LIGHT_UNLOCK && !StringUtils.isEmpty(device.atmosphereInfo.colorLock)){
                        colorPicker.setColor(Color.parseColor("#"+device.atmosphereInfo.colorLock));
                    }else if(lightMode == LIGHT_STANDBY && !StringUtils.isEmpty(device.atmosphereInfo.colorStandby)){
                        colorPicker.setColor(Color.parseColor("#"+device.atmosphereInfo.colorStandby));
                    }else if(lightMode == LIGHT_RECHARGE && !StringUtils.isEmpty(device.atmosphereInfo.colorRecharge)){
                        colorPicker.setColor(Color.parseColor("#"+device.atmosphereInfo.colorRecharge));
                    }
                    LogUtils.i(TAG, "颜色值：" + colorPicker.getColor());
                    // Only logs the colour as it is picked. Nothing is sent until tv_complete is
                    // pressed.
                    colorPicker.setOnColorSelectedListener(color -> {
                        LogUtils.d(TAG, "颜色onColorSelected==>" + ColorUtils.int2Hex(color));
                    });
                    TextView tvComplete = contentView.findViewById(R.id.tv_complete);
                    tvComplete.setOnClickListener(v -> {
                        LogUtils.d(TAG, "颜色onClick==>" + colorPicker.getColor());
                        // Sends the picked colour with the group's current mode and speed, so only
                        // the colour changes. Any '#' is removed from int2Hex's result so it
                        // matches the un-prefixed form stored in atmosphereInfo.
                        if(lightMode == LIGHT_RIDE){
                            sendLightConfig(lightMode,device.atmosphereInfo.modeRide,ColorUtils.int2Hex(colorPicker.getColor()).replace("#",""),device.atmosphereInfo.speedRide);
                        }else if(lightMode == LIGHT_UNLOCK){
                            sendLightConfig(lightMode,device.atmosphereInfo.modeLock,ColorUtils.int2Hex(colorPicker.getColor()).replace("#",""),device.atmosphereInfo.speedLock);
                        }else if(lightMode == LIGHT_STANDBY){
                            sendLightConfig(lightMode,device.atmosphereInfo.modeStandby,ColorUtils.int2Hex(colorPicker.getColor()).replace("#",""),device.atmosphereInfo.speedStandby);
                        }else if(lightMode == LIGHT_RECHARGE){
                            sendLightConfig(lightMode,device.atmosphereInfo.modeRecharge,ColorUtils.int2Hex(colorPicker.getColor()).replace("#",""),device.atmosphereInfo.speedRecharge);
                        }
                        // Dismisses even when sendLightConfig refused to send. An unknown
                        // lightMode sends nothing but also dismisses.
                        popWindow.dismiss();
                    });
                }).setBackGroundLevel(0.6f)
                .setAnimationStyle(R.style.anim_popup_dir)
                .setOutSideTouchable(true).creat();
        // A focusable PopupWindow takes key and touch focus from the activity. With clipping
        // disabled it may extend past the screen edges.
        popWindow.setFocusable(true);
        popWindow.setClippingEnabled(false);
        popWindow.setOnDismissListener(() -> {
            popWindow = null;
        });
        popWindow.showAtLocation(upView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 锁车灯模式选择弹窗，模式取值 0~4
     */
    private void showPopupLockLight() {
        // The five options tv_spark, tv_tunnel, tv_fiction, tv_shock and tv_cruise map to
        // lockLightMode 0 to 4. btnSet reads confirm once an option is highlighted and tv_cancel
        // otherwise.
        View upView = View.inflate(this, R.layout.popup_ambient_light_lock, null);
        popWindow = new CustomPopWindow.Builder(this)
                .setView(upView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener((contentView, popupWindow,view) -> {
                    TextView tvSpark = (TextView) contentView.findViewById(R.id.tv_spark);
                    TextView tvTunnel = (TextView) contentView.findViewById(R.id.tv_tunnel);
                    TextView tvFiction = (TextView) contentView.findViewById(R.id.tv_fiction);
                    TextView tvShock = (TextView) contentView.findViewById(R.id.tv_shock);
                    TextView tvCruise = (TextView) contentView.findViewById(R.id.tv_cruise);
                    Button btnSet = (Button) contentView.findViewById(R.id.btn_set);
                    // The initial highlight comes from the current lockLightMode. The chosen
                    // option gets text_show and icon_bg_btn_show_6, and the other four get
                    // switch_mode and icon_btn_select_show.
                    if (lockLightMode == 0) {
                        tvSpark.setTextColor(getResources().getColor(R.color.text_show));
                        tvSpark.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                        tvTunnel.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvTunnel.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvFiction.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvFiction.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvShock.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvShock.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvCruise.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvCruise.setBackgroundResource(R.drawable.icon_btn_select_show);
                        btnSet.setText(R.string.confirm);
                        btnSet.setTextColor(getResources().getColor(R.color.text_show));
                        btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                    } else if (lockLightMode == 1) {
                        tvTunnel.setTextColor(getResources().getColor(R.color.text_show));
                        tvTunnel.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                        tvSpark.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvSpark.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvFiction.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvFiction.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvShock.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvShock.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvCruise.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvCruise.setBackgroundResource(R.drawable.icon_btn_select_show);
                        btnSet.setText(R.string.confirm);
                        btnSet.setTextColor(getResources().getColor(R.color.text_show));
                        btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                    }else if (lockLightMode == 2) {
                        tvFiction.setTextColor(getResources().getColor(R.color.text_show));
                        tvFiction.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                        tvSpark.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvSpark.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvTunnel.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvTunnel.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvShock.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvShock.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvCruise.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvCruise.setBackgroundResource(R.drawable.icon_btn_select_show);
                        btnSet.setText(R.string.confirm);
                        btnSet.setTextColor(getResources().getColor(R.color.text_show));
                        btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                    }else if (lockLightMode == 3) {
                        tvShock.setTextColor(getResources().getColor(R.color.text_show));
                        tvShock.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                        tvSpark.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvSpark.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvFiction.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvFiction.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvTunnel.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvTunnel.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvCruise.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvCruise.setBackgroundResource(R.drawable.icon_btn_select_show);
                        btnSet.setText(R.string.confirm);
                        btnSet.setTextColor(getResources().getColor(R.color.text_show));
                        btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                    }else if (lockLightMode == 4) {
                        tvCruise.setTextColor(getResources().getColor(R.color.text_show));
                        tvCruise.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                        tvSpark.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvSpark.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvFiction.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvFiction.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvShock.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvShock.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvTunnel.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvTunnel.setBackgroundResource(R.drawable.icon_btn_select_show);
                        btnSet.setText(R.string.confirm);
                        btnSet.setTextColor(getResources().getColor(R.color.text_show));
                        btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                    } else {
                        btnSet.setText(R.string.tv_cancel);
                        btnSet.setTextColor(Color.parseColor("#0F203A"));
                        btnSet.setBackgroundResource(R.drawable.icon_btn_select_show);
                    }
                    // Each option tap writes lockLightMode immediately, before confirm. If the
                    // popup is then closed by an outside touch, the new index stays for the next
                    // opening, while the label and the device keep the old mode.
                    tvSpark.setOnClickListener(view2 -> {
                        lockLightMode = 0;
                        tvSpark.setTextColor(getResources().getColor(R.color.text_show));
                        tvSpark.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                        tvTunnel.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvTunnel.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvFiction.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvFiction.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvShock.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvShock.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvCruise.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvCruise.setBackgroundResource(R.drawable.icon_btn_select_show);
                        btnSet.setText(R.string.confirm);
                        btnSet.setTextColor(getResources().getColor(R.color.text_show));
                        btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                    });
                    tvTunnel.setOnClickListener(view2 -> {
                        lockLightMode = 1;
                        tvTunnel.setTextColor(getResources().getColor(R.color.text_show));
                        tvTunnel.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                        tvSpark.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvSpark.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvFiction.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvFiction.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvShock.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvShock.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvCruise.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvCruise.setBackgroundResource(R.drawable.icon_btn_select_show);
                        btnSet.setText(R.string.confirm);
                        btnSet.setTextColor(getResources().getColor(R.color.text_show));
                        btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                    });
                    tvFiction.setOnClickListener(view2 -> {
                        lockLightMode = 2;
                        tvFiction.setTextColor(getResources().getColor(R.color.text_show));
                        tvFiction.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                        tvSpark.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvSpark.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvTunnel.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvTunnel.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvShock.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvShock.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvCruise.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvCruise.setBackgroundResource(R.drawable.icon_btn_select_show);
                        btnSet.setText(R.string.confirm);
                        btnSet.setTextColor(getResources().getColor(R.color.text_show));
                        btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                    });
                    tvShock.setOnClickListener(view2 -> {
                        lockLightMode = 3;
                        tvShock.setTextColor(getResources().getColor(R.color.text_show));
                        tvShock.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                        tvSpark.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvSpark.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvFiction.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvFiction.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvTunnel.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvTunnel.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvCruise.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvCruise.setBackgroundResource(R.drawable.icon_btn_select_show);
                        btnSet.setText(R.string.confirm);
                        btnSet.setTextColor(getResources().getColor(R.color.text_show));
                        btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                    });
                    tvCruise.setOnClickListener(view2 -> {
                        lockLightMode = 4;
                        tvCruise.setTextColor(getResources().getColor(R.color.text_show));
                        tvCruise.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                        tvSpark.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvSpark.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvFiction.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvFiction.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvShock.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvShock.setBackgroundResource(R.drawable.icon_btn_select_show);
                        tvTunnel.setTextColor(getResources().getColor(R.color.switch_mode));
                        tvTunnel.setBackgroundResource(R.drawable.icon_btn_select_show);
                        btnSet.setText(R.string.confirm);
                        btnSet.setTextColor(getResources().getColor(R.color.text_show));
                        btnSet.setBackgroundResource(R.drawable.icon_bg_btn_show_6);
                    });
                    // The button's action depends on its current text. Matching the tv_cancel
                    // string clears the label, and any other text sends the selected mode.
                    btnSet.setOnClickListener(view2 -> {
                        String confirm = getString(R.string.confirm);
                        String cancel = getString(R.string.tv_cancel);
                        if(btnSet.getText().toString().equals(cancel)){
                            tvLockLightMode.setText("");
                        }else {
                            // modeLock is written to the device before sending. Index 3 stores and
                            // sends 11 (0x0B). If sendLightConfig refuses or the reply fails, this
                            // stored value stays as written.
                            if(lockLightMode == 0){
                                device.atmosphereInfo.modeLock = 8;
                                sendLightConfig(LIGHT_UNLOCK, 8, device.atmosphereInfo.colorLock, device.atmosphereInfo.speedLock);
                            }else if(lockLightMode == 1){
                                device.atmosphereInfo.modeLock = 9;
                                sendLightConfig(LIGHT_UNLOCK, 9, device.atmosphereInfo.colorLock, device.atmosphereInfo.speedLock);
                            }else if(lockLightMode == 2){
                                device.atmosphereInfo.modeLock = 10;
                                sendLightConfig(LIGHT_UNLOCK, 10, device.atmosphereInfo.colorLock, device.atmosphereInfo.speedLock);
                            }else if(lockLightMode == 3){
                                device.atmosphereInfo.modeLock = 11;
                                sendLightConfig(LIGHT_UNLOCK, 11, device.atmosphereInfo.colorLock, device.atmosphereInfo.speedLock);
                            }else if(lockLightMode == 4){
                                device.atmosphereInfo.modeLock = 12;
                                sendLightConfig(LIGHT_UNLOCK, 12, device.atmosphereInfo.colorLock, device.atmosphereInfo.speedLock);
                            }
                            // Updates the label from the new index straight away, without waiting
                            // for the device reply.
                            refreshLockLightMode(lockLightMode);
                        }
                        // Dismissing runs the listener that nulls popWindow.
                        popWindow.dismiss();
                    });
                }).setBackGroundLevel(0.6f)
                .setAnimationStyle(R.style.anim_popup_dir)
                .setOutSideTouchable(true).creat();
        popWindow.setFocusable(true);
        popWindow.setClippingEnabled(false);
        popWindow.setOnDismissListener(() -> {
            popWindow = null;
        });
        popWindow.showAtLocation(upView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The parameter shadows the field of the same name. Indexes 0 to 4 pick the spark, tunnel,
     * fiction, shock and cruise strings, and anything else gives an empty label.
     */
    private void refreshLockLightMode(int lockLightMode) {
        if (lockLightMode == 0) {
            tvLockLightMode.setText(R.string.spark);
        } else if (lockLightMode == 1) {
            tvLockLightMode.setText(R.string.tunnel);
        }else if (lockLightMode == 2) {
            tvLockLightMode.setText(R.string.fiction);
        }else if (lockLightMode == 3) {
            tvLockLightMode.setText(R.string.shock);
        }else if (lockLightMode == 4) {
            tvLockLightMode.setText(R.string.cruise);
        }else{
            tvLockLightMode.setText("");
        }
    }

    /**
     * 设置骑行灯模式
     *
     * @param isFlashing false:循环,true:闪烁
     */
    private void setRideLight(boolean isFlashing) {
        // Highlights one of the two ride buttons. The chosen one gets text_show and a _true
        // drawable, and the other gets switch_mode and a _false drawable. Only views change; the
        // caller updates isRidLightFlashing.
        if (isFlashing) {
            tvRidLightFlashing.setTextColor(getResources().getColor(R.color.text_show));
            tvRidLightFlashing.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
            tvRideLightCycle.setTextColor(getResources().getColor(R.color.switch_mode));
            tvRideLightCycle.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
        } else {
            tvRidLightFlashing.setTextColor(getResources().getColor(R.color.switch_mode));
            tvRidLightFlashing.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
            tvRideLightCycle.setTextColor(getResources().getColor(R.color.text_show));
            tvRideLightCycle.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
        }
    }

    /**
     * 设置待机模式
     *
     * @param isMeteor false: 不流星 true:流星
     */
    private void setStandbyLight(boolean isMeteor) {
        // Same two-button highlight for standby. Callers update isStandbyLightMeteor themselves.
        if (isMeteor) {
            tvStandbyLightMeteor.setTextColor(getResources().getColor(R.color.text_show));
            tvStandbyLightMeteor.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
            tvStandbyLightBreathe.setTextColor(getResources().getColor(R.color.switch_mode));
            tvStandbyLightBreathe.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
        } else {
            tvStandbyLightMeteor.setTextColor(getResources().getColor(R.color.switch_mode));
            tvStandbyLightMeteor.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
            tvStandbyLightBreathe.setTextColor(getResources().getColor(R.color.text_show));
            tvStandbyLightBreathe.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
        }
    }

    /**
     * 设置充电模式
     *
     * @param isMeteor false: 不流星 true:流星
     */
    private void setRechargeLight(boolean isMeteor) {
        // Same two-button highlight for recharge. Callers update isRechargeLightMeteor themselves.
        if (isMeteor) {
            tvRechargeLightMeteor.setTextColor(getResources().getColor(R.color.text_show));
            tvRechargeLightMeteor.setBackgroundResource(R.drawable.icon_switch_mode_sport_true);
            tvRechargeLightBreathe.setTextColor(getResources().getColor(R.color.switch_mode));
            tvRechargeLightBreathe.setBackgroundResource(R.drawable.icon_switch_mode_normal_false);
        } else {
            tvRechargeLightMeteor.setTextColor(getResources().getColor(R.color.switch_mode));
            tvRechargeLightMeteor.setBackgroundResource(R.drawable.icon_switch_mode_sport_false);
            tvRechargeLightBreathe.setTextColor(getResources().getColor(R.color.text_show));
            tvRechargeLightBreathe.setBackgroundResource(R.drawable.icon_switch_mode_normal_true);
        }
    }

    /**
     * Delivered on the main thread, so it may touch views and mHandler directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevCommand(CmdRevEvent event) {
        // Any nonzero result counts as a failure, whatever command it answers. The set timeout is
        // cancelled, the screen is redrawn from device data to undo highlights changed before the
        // reply, and opera_failed is shown.
        if(event.object.result !=0){
            mHandler.removeCallbacks(mRevRunnable);
            showAmbientLightView();
            ToastUtils.showToastView(this, getString(R.string.opera_failed));
            return;
        }
        // On success only cmd 25 is handled. It cancels the timeout, shows set_success and
        // redraws. Other successful replies are ignored here.
        switch (event.object.cmd){
            case 25:{
                mHandler.removeCallbacks(mRevRunnable);
                ToastUtils.showToastView(this, getString(R.string.set_success));
                showAmbientLightView();
                break;
            }
        }
    }


    /**
     * Receives reported configurations. Only cmd 33, the answer to the request posted in initData,
     * is used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdReportEvent event) {
        switch (event.revResult.cmd){
            case 33:{
                // The read timeout is cancelled before the redraw so read_config_failed cannot
                // appear after the data has arrived. The loading dialog closes last.
                mHandler.removeCallbacks(mSendCmdOutRunnable);
                showAmbientLightView();
                hideProgressDialog();
                break;
            }
        }
    }


    /**
     * Each call replaces loadDialog with a new dialog. An earlier dialog can no longer be closed
     * through this field.
     */
    public void showProgressDialog(String mTip) {
        loadDialog = LoadDialog.createLoadingDialog(this, mTip);
    }

    /**
     * Closes whichever dialog loadDialog currently refers to. It is called from both timeouts and
     * from onReportEvent.
     */
    public void hideProgressDialog(){
        LoadDialog.closeDialog(loadDialog);
    }

    /**
     * Used only by the timeouts to decide whether the generic failure toast is still needed. It
     * checks, in this order, disconnected, locked (lock == 0x01) and charging (chargeFlag == 1).
     * On the first match it shows that toast and returns false.
     */
    private boolean checkToSet() {
        if(!device.isConnected){
            ToastUtils.showToastView(AmbientLightActivity.this,getString(R.string.car_connect_dis));
            return false;
        }
        if(device.carRunState.lock == 0x01 ){
            ToastUtils.showToastView(AmbientLightActivity.this,getString(R.string.lock_tips));
            return false;
        }
        if(device.carRunState.chargeFlag == 1){
            ToastUtils.showToastView(this, getString(R.string.charging_disconnect));
            return false;
        }
        return true;
    }

}
