/*
 * Lets the user pick the dial display language of the current vehicle from a radio group and sends
 * it to the device. initData loads the device's stored language code into the group before
 * attaching the change listener. Each later change must pass checkToSet; selectLanguage then shows
 * a loading dialog, posts a dial style command on EventBus and schedules a 5000 ms timeout. A
 * matching reply delivered to onRevData stores the chosen code, cancels the timeout and closes the
 * dialog. EventBus registration is held only between onResume and onPause.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.device.carbean.DialStyleConfig;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 表盘语言切换
 */
public class DiaLangSetActivity extends BaseActivity {
    private static final String TAG = "LangSetActivity";
    private ImageView ivBack;
    private TextView tvTitle;
    private RadioGroup rgLanguage;
    private RadioButton rbFrench;
    private RadioButton rbItalian;
    private RadioButton rbSpanish;
    private final String TAG_LANGUAGE = "language_select";
    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread alongside the dialog
     * and toast calls.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted 5000 ms after a language command is sent and cancelled when a reply arrives. If the
     * device can no longer take commands, checkToSet shows its own toast and this returns after
     * hiding the dialog.
     */
    private Runnable mRevRunnable = () -> {
        hideProgressDialog();
        if (!checkToSet()) {
            return;
        }
        ToastUtils.showToastView(this, getString(R.string.dial_failed));
    };

    /**
     * Language code of the last selection sent. onRevData copies it into the device state when a
     * reply arrives, so it must be set before the command is posted.
     */
    private int position = 0;
    /**
     * Current car, captured once in initData. checkToSet and checkCurrentLanguage read this
     * reference rather than asking the manager again.
     */
    private CarDevice device;
    /**
     * Holds only the dialog from the most recent showProgressDialog call. An earlier dialog is no
     * longer reachable through this field.
     */
    private Dialog loadDialog;

    @Override
    protected int getResId() {
        return R.layout.activity_lang_set;
    }

    @Override
    protected void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rgLanguage = findViewById(R.id.rg_language);
    }

    @Override
    protected void initData() {
        device = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
        // The button is checked before the listener is attached, so the initial state sends no
        // command. Only codes 0, 1 and 2 preselect a button.
        checkCurrentLanguage();
        rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (!checkToSet()) {
                    // The listener is detached while the group is reset to the stored language.
                    // Otherwise check would re-enter this listener and, with the device still
                    // unavailable, show the toast again.
                    radioGroup.setOnCheckedChangeListener(null);
                    checkCurrentLanguage();
                    radioGroup.setOnCheckedChangeListener(this);
                    return;
                }
                DiaLangSetActivity.this.selectLanguage(radioGroup, i);
            }
        });
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling before finishing keeps the timeout from showing a toast for a screen
                // that is closing.
                mHandler.removeCallbacks(mRevRunnable);
                finish();
            }
        });
        tvTitle.setText(R.string.change_language);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so the status bar follows a night mode change made while the
        // screen was in the background.
        changeStatusBar(getResources().getConfiguration());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, replies are not delivered to onRevData, but a pending timeout stays posted
        // on the handler.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every teardown, including the recreate() after a configuration change, so a
        // pending timeout is dropped then too.
        mHandler.removeCallbacks(mRevRunnable);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        recreate();
    }

    private void changeStatusBar(Configuration newConfig) {
        // Only the night bits of uiMode are compared. Light mode passes true and night mode passes
        // false with the same color; an undefined night setting leaves the status bar unchanged.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(this, true, com.elrofen.app.blecontrol.R.color.icon_person_fragment);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(this, false, com.elrofen.app.blecontrol.R.color.icon_person_fragment);
                break;
            default:
                break;
        }
    }


    /**
     * 开启一个加载提示框
     *
     * @param tip 提示信息
     */
    public void showProgressDialog(String tip) {
        loadDialog = LoadDialog.createLoadingDialog(this, tip);
    }

    /**
     * 关闭一个加载提示框
     */
    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    /**
     * 检测是否可以发送数据
     *
     * @return true 可以 false 不可以
     */
    private boolean checkToSet() {
        // The checks stop at the first failure, so only one toast appears; for example, a car that
        // is both disconnected and locked shows only the disconnect message. A lock or charge flag
        // of 1 blocks the command, and any other value passes.
        if (!device.isConnected) {
            ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
            return false;
        }
        if (device.carRunState.lock == 1) {
            ToastUtils.showToastView(this, getString(R.string.lock_tips));
            return false;
        }
        if (device.carRunState.chargeFlag == 1) {
            ToastUtils.showToastView(this, getString(R.string.charging_disconnect));
            return false;
        }
        return true;
    }

    private void checkCurrentLanguage() {
        // This code-to-button mapping must match the codes selectLanguage assigns, since onRevData
        // stores that code and this method reads it back.
        switch (device.dialStyleInfo.language) {
            case 0:
                rgLanguage.check(R.id.rb_chinese);
                break;
            case 1:
                rgLanguage.check(R.id.rb_english);
                break;
            case 2:
                rgLanguage.check(R.id.rb_german);
                break;
            default:
                rgLanguage.clearCheck();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevData(CmdRevEvent event) {
        // Only the reply to this screen's dial style command (24) carries the new language.
        if (event == null || event.object.cmd != CarCmdFlag.CMD_STYLE_CONFIG) {
            return;
        }
        // Any reply of this type is taken as confirmation, and the code chosen in selectLanguage
        // is stored; for example, 1 after tapping the English button.
        device.dialStyleInfo.language = position;
        mHandler.removeCallbacks(mRevRunnable);
        hideProgressDialog();
    }

    private void selectLanguage(RadioGroup group, int checkedId) {
        showProgressDialog(getString(R.string.modifying));
        DialStyleConfig dialStyleConfig = null;
        group.getCheckedRadioButtonId();
        // Each branch sets position and the matching language code together; for example,
        // rb_german gives position 2 and a config built with code 2.
        if (checkedId == R.id.rb_chinese) {
            position = 0;
            // The current style is read fresh from the manager and sent unchanged, so only the
            // language part of the configuration changes. The second argument equals the code
            // stored in position.
            dialStyleConfig = new DialStyleConfig(OkDeviceManagerUtils.getInstance().getCurrentCarObject().dialStyleInfo.curStyle, 0, 1);
        } else if (checkedId == R.id.rb_english) {
            position = 1;
            dialStyleConfig = new DialStyleConfig(OkDeviceManagerUtils.getInstance().getCurrentCarObject().dialStyleInfo.curStyle, 1, 1);

        } else if (checkedId == R.id.rb_german) {
            position = 2;
            dialStyleConfig = new DialStyleConfig(OkDeviceManagerUtils.getInstance().getCurrentCarObject().dialStyleInfo.curStyle, 2, 1);

        }
        // 24: dial style set command
        EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 24, new CarPackage(24, dialStyleConfig, CarCmdFlag.getCmdNo())));
        // Timeout for the device's reply. It is cancelled by onRevData, by the back button or on destroy.
        mHandler.postDelayed(mRevRunnable, 5000);

    }
}
