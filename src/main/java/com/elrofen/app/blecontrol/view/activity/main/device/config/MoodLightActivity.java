/*
 * Shows and changes the car's ambient light through MoodLightPresenter, which reports back through
 * the MoodLightContract.View callbacks implemented here. On start the presenter reads the light
 * state; turning the switch or confirming a colour builds an AtmosphereConfig, stores it in
 * carDevice.reportInfo and sends it as command 25. Success, failure or timeout of command 25 each
 * trigger a fresh read with command 33, and a successful read redraws the switch and colour swatch
 * from carDevice.atmosphereInfo. Each change first passes checkToSet, which blocks it when the car
 * is disconnected, locked or charging.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.device.carbean.AtmosphereConfig;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.mvp.contract.activity.MoodLightContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.MoodLightPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ColorUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.custom.ColorPicker;
import com.elrofen.app.blecontrol.view.custom.CustomPopWindow;
import com.elrofen.app.blecontrol.view.custom.SwitchView;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 氛围灯
 *
 */
public class MoodLightActivity extends BaseMvpActivity<MoodLightPresenter, MoodLightContract.View> implements MoodLightContract.View {

    private static final String TAG = "MoodLightActivity";

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.sv_mood_light)
    SwitchView svMoodLight;//氛围灯开关

    @BindView(R.id.ll_color)
    LinearLayout llColor;//选择颜色ll

    @BindView(R.id.tv_color)
    TextView tvColor;//颜色选择

    /**
     * Current car from OkDeviceManagerUtils; its atmosphereInfo supplies the displayed state and
     * its carRunState gates changes.
     */
    private CarDevice carDevice ;
    private Dialog loadDialog ;

    /**
     * Open colour popup, or null once dismissed.
     */
    private CustomPopWindow popWindow;


    @Override
    protected MoodLightPresenter creatPresenter() {
        return new MoodLightPresenter();
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        carDevice = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
        // Initial read of the light state; its outcome arrives through the contract callbacks
        // below.
        getPresenter().readAmbientLightInfo(this, true);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_mood_light;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sets the status bar on every resume with tools_bar_bg_1 and the false flag, whatever the
        // day or night mode.
        StatusBarUtil.setStatusBarMode(this, false, R.color.tools_bar_bg_1);

    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.ambient_light);

        svMoodLight.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView switchView) {
                // When checkToSet blocks the change, no command is sent and the switch is not set
                // from here.
                if (checkToSet()) {
                    return;
                }
                // Switching on sends style 1 with row 1, mode 0 and speed 0, keeping the last
                // reported colour so only the on/off state changes.
                AtmosphereConfig atmosphereConfig = new AtmosphereConfig();
                atmosphereConfig.row = 1;
                atmosphereConfig.mode = 0;
                atmosphereConfig.style = 1;
                atmosphereConfig.color = carDevice.atmosphereInfo.color;
                atmosphereConfig.speed = 0;

                // Stored before sending, so carDevice.reportInfo holds the requested state even
                // before the car answers.
                carDevice.reportInfo.atmosphereConfig = atmosphereConfig;

                getPresenter().sendCmd(MoodLightActivity.this, 25, atmosphereConfig, true);

                // The switch is set at once; the command 33 read that follows any reply or timeout
                // redraws it from the reported state.
                svMoodLight.setOpened(true);
            }

            @Override
            public void toggleToOff(SwitchView switchView) {
                if (checkToSet()) {
                    return;
                }
                AtmosphereConfig atmosphereConfig = new AtmosphereConfig();
                atmosphereConfig.row = 1;
                atmosphereConfig.mode = 0;
                // Style 0 is the off state; every other field matches toggleToOn.
                atmosphereConfig.style = 0;
                atmosphereConfig.color = carDevice.atmosphereInfo.color;
                atmosphereConfig.speed = 0;

                carDevice.reportInfo.atmosphereConfig = atmosphereConfig;
                getPresenter().sendCmd(MoodLightActivity.this, 25, atmosphereConfig, true);

                svMoodLight.setOpened(false);
            }
        });

    }

    @OnClick({ R.id.ll_color, R.id.iv_back})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ll_color :
                showPopupColorWheel();
                break;
            case R.id.iv_back :
                goBack();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack and is consumed; other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // When the car is no longer connected, every activity except KtxFragmentMainActivity is
        // finished and PageJump(1) is posted before this one closes; while connected, back just
        // closes this screen.
        if (!carDevice.isConnected) {
            ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
            EventBus.getDefault().post(new PageJump(1));
            finish();
        } else {
            finish();
        }
    }

    private void showOpenLight(boolean open) {
        // Off dims the colour row to half opacity; the row stays clickable, and checkToSet still
        // governs changes.
        if (!open) {
            svMoodLight.setOpened(false);
            llColor.setAlpha(0.5f);
        } else {
            svMoodLight.setOpened(true);
            llColor.setAlpha(1f);
        }
    }

    //选择颜色
    private void showPopupColorWheel() {
        View contentView = View.inflate(this, R.layout.popup_color_wheel, null);
        popWindow = new CustomPopWindow.Builder(this)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener((view, layoutResId, popupWindow) -> {
                    ColorPicker colorPicker = view.findViewById(R.id.cp_picker);
                    // Stored colours have no '#', so it is added for Color.parseColor, which
                    // expects #RRGGBB or #AARRGGBB.
                    if (!StringUtils.isEmpty(carDevice.atmosphereInfo.color)) {
                        colorPicker.setColor(Color.parseColor("#" + carDevice.atmosphereInfo.color));
                    }
                    LogUtils.i(TAG, "颜色值：" + colorPicker.getColor());
                    // Picking only logs; nothing is sent until the complete button is pressed.
                    colorPicker.setOnColorSelectedListener(selectedColor ->
                            LogUtils.d(TAG, "颜色onColorSelected==>" + ColorUtils.int2Hex(selectedColor)));
                    ((TextView) view.findViewById(R.id.tv_complete)).setOnClickListener(completeView -> {
                        if (checkToSet()) {
                            return;
                        }

                        LogUtils.d(TAG, "颜色onClick==>" + colorPicker.getColor());

                        AtmosphereConfig atmosphereConfig = new AtmosphereConfig();
                        atmosphereConfig.row = 1;
                        atmosphereConfig.mode = 0;
                        // The reported mode is reused as style, so a colour change keeps the light
                        // on or off as it was, matching showReportInfo's reading of mode != 0 as
                        // on.
                        atmosphereConfig.style = carDevice.atmosphereInfo.mode;
                        // The '#' is removed so the colour is stored in the same bare-hex form
                        // that is later prefixed with '#' for display.
                        atmosphereConfig.color = ColorUtils.int2Hex(colorPicker.getColor()).replace("#","");
                        atmosphereConfig.speed = 0;

                        carDevice.reportInfo.atmosphereConfig = atmosphereConfig;
                        getPresenter().sendCmd(MoodLightActivity.this, 25, atmosphereConfig, true);
                        popWindow.dismiss();
                    });
                })
                .setBackGroundLevel(0.6f)//设置背景变暗
                .setAnimationStyle(R.style.anim_popup_dir)
                .setOutSideTouchable(true)
                .creat();

        // Focusable lets the popup take touches and the back key; with clipping off it may extend
        // past the screen bounds.
        popWindow.setFocusable(true);
        popWindow.setClippingEnabled(false);
        /*弹窗消失监听方法*/
        popWindow.setOnDismissListener(() -> {
            // The next tap on the colour row builds a new popup.
            popWindow = null;
        });
        popWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    //点击设置之前进行判断，不能设置时返回true
    private boolean checkToSet() {
        // Checks run in order disconnected, locked, charging; only the first match shows its
        // toast, and true means the change must not be made.
        if (!carDevice.isConnected) {
            ToastUtils.showToastView(MoodLightActivity.this, getString(R.string.car_connect_dis));
            return true;
        }
        if (carDevice.isConnected && carDevice.carRunState.lock == 1) {
            ToastUtils.showToastView(MoodLightActivity.this, getString(R.string.lock_tips));
            return true;
        }
        //充电中不允许设置
        if (carDevice.carRunState.chargeFlag == 1) {
            ToastUtils.showToastView(this, getString(R.string.charging_disconnect));
            return true;
        }
        return false;
    }

    @Override
    public void showReportInfo() {

        // Mode 0 shows the switch off and the colour row dimmed; any other value shows it on and
        // fully opaque.
        showOpenLight(carDevice.atmosphereInfo.mode != 0);

        // An empty colour leaves the swatch as it was.
        if (!StringUtils.isEmpty(carDevice.atmosphereInfo.color)) {
            String resId = "#" + carDevice.atmosphereInfo.color;
            tvColor.setBackgroundColor(Color.parseColor(resId));
        }
    }

    @Override
    public void showDialog(String message) {
        loadDialog = LoadDialog.createLoadingDialog(this, message);
    }

    @Override
    public void hideDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void sendMessageTimerOut(int cmd) {
        // A command 25 timeout shows a failure toast and reads back the actual state with command
        // 33, unless checkToSet now blocks, which shows its own toast instead.
        if (cmd == 25) {
            if (checkToSet()) {
                return;
            }
            ToastUtils.showToastView(MoodLightActivity.this, getString(R.string.opera_failed));

            getPresenter().sendCmd(MoodLightActivity.this, 33, null, false);
        } else if (cmd == 33) {
            // On a command 33 timeout the loading dialog is closed before the checks, so it closes
            // even when the change is blocked.
            hideDialog();
            if (checkToSet()) {
                return;
            }
            ToastUtils.showToastView(MoodLightActivity.this, getString(R.string.read_config_failed));
        }
    }

    @Override
    public void sendSuccessCmd(int cmd) {
        // After a successful set the state is read back with command 33 instead of trusting the
        // sent config; only a successful read redraws the screen.
        if (cmd == 25) {
            ToastUtils.showToastView(MoodLightActivity.this, getString(R.string.set_success));

            getPresenter().sendCmd(MoodLightActivity.this, 33, null, false);
        } else if (cmd == 33) {
            showReportInfo();
        }
    }

    @Override
    public void sendFailedCmd(int cmd) {
        // Only command 25 failures are handled; a failed command 33 read has no effect here.
        if (cmd == 25) {
            ToastUtils.showToastView(MoodLightActivity.this, getString(R.string.opera_failed));

            getPresenter().sendCmd(MoodLightActivity.this, 33, null, false);
        }
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(int code, String error) {

    }

}
