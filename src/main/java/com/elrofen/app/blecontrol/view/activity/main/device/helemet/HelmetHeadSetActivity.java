/*
 * Shows and controls the headset's media volume and its Bluetooth connection. initData loads the
 * current and maximum media volume into the seek bar and the circle view. initView registers a
 * volume-change receiver and draws the starting connected or disconnected state. After that,
 * VolumeListener callbacks, the mute button and BleHeadServiceStatus events keep the mute flag,
 * the icons and the enabled state in step. initData and initView work on the bound view fields, so
 * they depend on findView having run ButterKnife.bind first.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.helemet;

import android.app.Dialog;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.BleHeadServiceStatus;
import com.elrofen.app.blecontrol.database.HeadSetManager;
import com.elrofen.app.blecontrol.receiver.MyVolumeReceiver;
import com.elrofen.app.blecontrol.receiver.VolumeListener;
import com.elrofen.app.blecontrol.util.AudioUtil;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.custom.HelmetVoiceCircle;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.view.activity.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HelmetHeadSetActivity extends BaseActivity implements VolumeListener {

    @BindView(R.id.sb_voice_setting)
    SeekBar sbVoiceSetting;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.iv_voice_mute)
    ImageView ivVoiceMute;
    @BindView(R.id.iv_connect_set)
    ImageView ivConnectSet;
    @BindView(R.id.helmetVoiceCircle)
    HelmetVoiceCircle helmetVoiceCircle;
    @BindView(R.id.iv_voice_add)
    ImageView ivVoiceAdd;
    @BindView(R.id.iv_voice_delete)
    ImageView ivVoiceDelete;
    private AudioUtil audioUtil;
    /**
     * Only showMuteStatus sets this flag and only changeVoiceStatus clears it. The mute button
     * reads it to decide whether to mute or unmute.
     */
    private boolean isVoiceMute = false;
    private MyVolumeReceiver receiver;

    @Override
    protected void findView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Configuration mConfiguration = getResources().getConfiguration();
        // Masking uiMode leaves only the night bits. Not-night passes true and night passes false,
        // both with white. An undefined night mode leaves the status bar untouched.
        int ui_mode = mConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (ui_mode) {
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(HelmetHeadSetActivity.this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(HelmetHeadSetActivity.this, false, R.color.white);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration mConfiguration) {
        super.onConfigurationChanged(mConfiguration);
        int ui_mode = mConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (ui_mode) {
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(HelmetHeadSetActivity.this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(HelmetHeadSetActivity.this, false, R.color.white);
                break;
            default:
                break;
        }
        // recreate rebuilds the activity so that resources for the new mode are loaded. The
        // status-bar call above takes effect at once, and onResume applies it again after the
        // rebuild.
        recreate();
    }

    @Override
    protected void initData() {
        audioUtil = AudioUtil.getInstance(MyApplication.getContext());
        int maxVolume = audioUtil.getMediaMaxVolume();
        // The maximum is set before the progress so that the starting volume is clamped against
        // the real media range and not the seek bar's default maximum.
        sbVoiceSetting.setMax(maxVolume);
        sbVoiceSetting.setProgress(audioUtil.getMediaVolume());
        helmetVoiceCircle.setProgress(audioUtil.getMediaVolume());
        helmetVoiceCircle.setHelmetColor(ShareUtils.getDeviceColor(this));
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.headset);
        // The receiver registered here is released in onDestroy. The connection check draws the
        // initial state before any status event can arrive.
        myRegisterReceiver();
        judgeHeadSetConnectStatus();
        sbVoiceSetting.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The volume is written only when the user lets go of the thumb. Programmatic
            // setProgress calls from changeVoiceStatus or showMuteStatus land in the empty
            // onProgressChanged, so they never feed back into the audio stream.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                audioUtil.setMediaVolume(seekBar.getProgress());
            }
        });
    }


    private void myRegisterReceiver() {
        receiver = new MyVolumeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // This is the system's volume-change broadcast, so changes made with the hardware keys
        // also reach this screen.
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 解绑音量广播接收者
     */
    public void unregisterBleReceiver() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // this must run only after myRegisterReceiver, and only once.
        unregisterReceiver(receiver);
    }

    /**
     * 当界面进入到界面的时候判断蓝牙是否链接 并设置不同的显示
     */
    public void judgeHeadSetConnectStatus() {
        boolean headSetConnectStatus = HeadSetManager.getInstance(MyApplication.getContext()).getHeadSetConnectStatus();
        if (headSetConnectStatus) {
            headConnectStatus();
        } else {
            headDisConnectStatus();
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_connect_set,  R.id.iv_voice_mute})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_voice_mute:
                // Muting calls showMuteStatus with false, so the seek bar keeps its last position
                // and is only dimmed. Unmuting reads the volume back from the system so the UI
                // matches what was actually restored.
                if (!isVoiceMute) {
                    audioUtil.voiceSettingMute();
                    showMuteStatus(false);
                } else {
                    audioUtil.voiceSettingUnMute();
                    int mediaVolume = audioUtil.getMediaVolume();
                    changeVoiceStatus(mediaVolume);
                }
                break;
            case R.id.iv_connect_set:
                boolean headSetConnectStatus = HeadSetManager.getInstance(MyApplication.getContext()).getHeadSetConnectStatus();
                if (headSetConnectStatus) {
                    showDialog(getString(R.string.head_set_disconnecting));
                    HeadSetManager.getInstance(MyApplication.getContext()).getBluetoothA2DP("disconnect", null);
                    Handler handler = new Handler();
                    // The disconnect path closes the loading dialog after 5000 ms whatever the
                    // outcome, since headDisConnectStatus does not close it. The connect path uses
                    // the same timer, and headConnectStatus closes it sooner on status code 1.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideDialog();
                        }
                    }, 5000);
                } else {
                    showDialog(getString(R.string.head_set_connecting));
                    HeadSetManager.getInstance(MyApplication.getContext()).GotoConnect();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideDialog();
                        }
                    }, 5000);
                }
                break;
        }
    }


    /**
     * With true the seek bar also drops to 0. The circle always drops to 0 and the flag is always
     * set, whatever the argument.
     */
    @Override
    public void showMuteStatus(boolean isChangeProgress) {
        if (isChangeProgress) {
            sbVoiceSetting.setProgress(0);
        }
        isVoiceMute = true;
        sbVoiceSetting.setAlpha(0.5f);
        ivVoiceMute.setImageResource(R.mipmap.icon_unmute_voice);
        ivVoiceAdd.setImageResource(R.mipmap.icon_voice_mute_add);
        ivVoiceDelete.setImageResource(R.mipmap.icon_voice_mute_delete);
        helmetVoiceCircle.setProgress(0);
    }

    @Override
    public void changeVoiceStatus(int voice) {
        if (isVoiceMute) {
            isVoiceMute = false;
            ivVoiceMute.setImageResource(R.mipmap.icon_mute_voice);
            ivVoiceAdd.setImageResource(R.mipmap.icon_voice_add);
            ivVoiceDelete.setImageResource(R.mipmap.icon_voice_delete);
            // 将进度条恢复为不透明
            sbVoiceSetting.setAlpha(1.0f);
        }
        helmetVoiceCircle.setProgress(voice);
        sbVoiceSetting.setProgress(voice);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleHeadServiceStatus status) {
        // A null event is ignored. Code 1 switches to the connected display, code 2 to the
        // disconnected one, and any other code changes nothing.
        if (status == null) {
            return;
        }
        switch (status.code) {
            case 1:
                headConnectStatus();
                break;
            case 2:
                headDisConnectStatus();
                break;
        }
    }

    /**
     * This holds the last loading dialog created, so that hideDialog can close it.
     */
    private Dialog loadDialog;

    public void showDialog(String message) {
        // A new dialog is created only when none exists or the last one is no longer showing. A
        // second tap while one is visible keeps it and its original message.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(this, message);
        }
    }

    public void hideDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    public void headConnectStatus() {
        // Closing here ends the connecting dialog as soon as code 1 arrives, without waiting for
        // the 5000 ms timer.
        hideDialog();
        sbVoiceSetting.setProgressDrawable(getResources().getDrawable(R.drawable.bg_voice_set_seekbar));
        sbVoiceSetting.setEnabled(true);
        ivConnectSet.setImageResource(R.mipmap.icon_connect_headset);
        helmetVoiceCircle.changeConnectStatus(true);
    }

    public void headDisConnectStatus() {
        sbVoiceSetting.setProgressDrawable(getResources().getDrawable(R.drawable.bg_voice_disconnect_seekbar));
        // The seek bar is disabled while disconnected, so its volume listener cannot fire until
        // headConnectStatus turns it back on.
        sbVoiceSetting.setEnabled(false);
        ivConnectSet.setImageResource(R.mipmap.icon_dis_connect_headset);
        helmetVoiceCircle.changeConnectStatus(false);
    }

    @Override
    protected void onDestroy() {
        // The volume receiver is released here to pair with the registration done in initView.
        super.onDestroy();
        unregisterBleReceiver();
    }

    @Override
    protected int getResId() {
        return R.layout.layout_helmet_head_set;
    }
}
