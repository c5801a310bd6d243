package com.elrofen.app.blecontrol.view.activity.main.device.helemet;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.mvp.contract.activity.HelmetUserDefinedContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.HelmetUserDefinedPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.custom.LedDIYView;
import com.elrofen.app.blecontrol.view.custom.colorpickervew.ColorPickerView;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Custom (DIY) rear light of the helmet: the user paints the 96 LEDs with a colour, then sends the
 * pattern (HELM 0x38, four pages) followed by its show mode (HELM 0x47). A mode tap alone sends
 * only the mode.
 */
public class HelmetUserDefinedActivity extends BaseMvpActivity<HelmetUserDefinedPresenter, HelmetUserDefinedContract.View>
        implements HelmetUserDefinedContract.View {

    private ImageView ivBack;
    private TextView tvTitle;
    private LedDIYView ledDIYView;
    private ColorPickerView colorPicker;
    private TextView tvModeLight;
    private TextView tvModeFlicker;
    private TextView tvClear;
    private Button btnSave;
    private Dialog loadDialog;
    private HelemetDevice device;
    /**
     * Colour the dots are painted with, chosen in the picker.
     */
    private int mPaintColor = Color.RED;
    /**
     * Show mode of the pattern: 0 steady, 1 flashing.
     */
    private int mMode = 0;
    /**
     * True from "save" until the pattern's last answer, so only a sent pattern is remembered.
     */
    private boolean isSendPattern = false;

    @Override
    protected HelmetUserDefinedPresenter creatPresenter() {
        return new HelmetUserDefinedPresenter();
    }

    @Override
    protected void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ledDIYView = findViewById(R.id.led_diy_view);
        colorPicker = findViewById(R.id.colorPicker);
        tvModeLight = findViewById(R.id.tv_mode_light);
        tvModeFlicker = findViewById(R.id.tv_mode_flicker);
        tvClear = findViewById(R.id.tv_clear);
        btnSave = findViewById(R.id.btn_save);
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeStatusBar(getResources().getConfiguration());
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        recreate();
    }

    private void changeStatusBar(Configuration config) {
        // Dark icons on the white bar by day, light ones by night; an undefined mode changes nothing.
        int night = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (night != Configuration.UI_MODE_NIGHT_UNDEFINED) {
            StatusBarUtil.setStatusBarMode(this, night == Configuration.UI_MODE_NIGHT_NO, R.color.white);
        }
    }

    @Override
    protected void initData() {
        device = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
        // The pattern last sent to this helmet; unpainted dots were saved as 0.
        int[] colors = ShareUtils.getCustomLedColor(this, device.sn);
        if (colors != null && colors.length == 96) {
            for (int i = 0; i < colors.length; i++) {
                if (colors[i] == 0) colors[i] = Color.parseColor("#eaeaec");
            }
            ledDIYView.setColors(colors);
        }
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.helmet_user_defined);
        setModeSelected(mMode);
        colorPicker.setInitialColor(mPaintColor);
        colorPicker.setColorListener(color -> mPaintColor = color);

        // Down and move paint each dot passed; a tap on a dot of the same colour clears it.
        ledDIYView.setOnDIYClickListener(new LedDIYView.OnDIYClickListener() {
            @Override
            public void clickPosition(LedDIYView.Position position) {
                ledDIYView.setPositionColor(position.i, position.j, mPaintColor);
            }

            @Override
            public void clickNoUpPosition(LedDIYView.Position position) {
                ledDIYView.setPositionColor(position.i, position.j, mPaintColor);
            }
        });

        ivBack.setOnClickListener(view -> finish());
        tvClear.setOnClickListener(view -> ledDIYView.resetColors());
        tvModeLight.setOnClickListener(view -> sendMode(0));
        tvModeFlicker.setOnClickListener(view -> sendMode(1));
        btnSave.setOnClickListener(view -> {
            if (!beforeDealOperate() || !judgeOnSingleClick()) return;
            isSendPattern = true;
            // The rear brightness scales every colour.
            getPresenter().sendDIYLed(this, device.reportInfo.rearLight, ledDIYView.getColors(), mMode);
        });
    }

    private void sendMode(int mode) {
        if (!beforeDealOperate() || !judgeOnSingleClick()) return;
        mMode = mode;
        setModeSelected(mode);
        getPresenter().sendStatusMode(this, mode);
    }

    private void setModeSelected(int mode) {
        tvModeLight.setSelected(mode == 0);
        tvModeFlicker.setSelected(mode == 1);
    }

    @Override
    public void showDialog(String msg) {
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(this, msg);
        }
    }

    @Override
    public void hideDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void cmdSuccess(int type) {
        // 71 is the last answer of both the pattern upload and a mode change.
        if (isSendPattern) {
            isSendPattern = false;
            ShareUtils.setCustomLedColor(this, device.sn, ledDIYView.getColors());
        }
        ToastUtils.showToastView(this, getString(R.string.modify_success));
    }

    @Override
    public void cmdFailed(int type) {
        isSendPattern = false;
        ToastUtils.showToastView(this, getString(R.string.cmd_send_fail));
    }

    @Override
    public void sendMessageTimerOut(int type) {
        isSendPattern = false;
        if (!beforeDealOperate()) return;
        ToastUtils.showToastView(this, getString(R.string.send_timeout));
    }

    @Override
    public void disConnect() {
        isSendPattern = false;
        if (!beforeDealOperate()) return;
        ToastUtils.showToastView(this, getString(R.string.connect_dis));
    }

    @Override
    public void showError(int code, String msg) {

    }

    @Override
    public void complete() {

    }

    private int page = 0;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mRunnable = () -> {
        ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
        EventBus.getDefault().post(new PageJump(page));
        finish();
    };

    /**
     * As in HelmetRideAcitivity: a helmet reached through the car (DEVICE_PAGE 1) needs the car
     * connected, unlocked and linked to it; else the helmet must be connected. A failure shows a
     * toast and goes back to the main screen after 2 s.
     */
    private boolean beforeDealOperate() {
        int tip = 0;
        if (MyApplication.DEVICE_PAGE == 1) {
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                tip = R.string.car_connect_dis;
            } else if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock == 1) {
                tip = R.string.car_lock_part;
            } else if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().helemetStatusConnect) {
                tip = R.string.helement_state_disconn;
            }
            page = MyApplication.DEVICE_PAGE;
        } else {
            if (!device.isConnected) {
                tip = R.string.helement_state_disconn;
            }
            page = 6;
        }
        if (tip == 0) return true;
        ToastUtils.showToastView(this, getString(tip));
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 2000);
        return false;
    }

    @Override
    protected int getResId() {
        return R.layout.activity_helmet_user_defined;
    }
}
