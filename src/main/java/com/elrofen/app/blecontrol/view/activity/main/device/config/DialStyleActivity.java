/*
 * Shows three dial styles, marks the one the car reports, and asks the car to switch to a newly
 * chosen one. The selection index in position is the style value itself (0, 1 or 2), so each tap
 * compares it directly with the device's curStyle to enable or disable the set button. The set
 * button posts command 24 with the chosen style and the stored language and mode, then starts a
 * 15-second timeout. EventBus handlers, registered only while the screen is resumed, cancel the
 * timeout when a reply arrives; on a confirmed command 24 they write position back into the shared
 * device object.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.device.carbean.DialStyleConfig;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdResultEvent;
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

public class DialStyleActivity extends BaseActivity {

    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivDialSelect;
    private LinearLayout llClassic;
    private LinearLayout llMinimalist;
    private LinearLayout llScience;
    private ImageView ivClassic;
    private ImageView ivMinimalist;
    private ImageView ivScience;
    private Button btnSet;


    /**
     * Selected style value: 0 minimalist, 1 science, 2 classic. It is -1 when nothing is selected,
     * which also happens when the stored style is outside 0..2.
     */
    private int position = -1;
    private CarDevice device;

    private Dialog loadDialog;

    /**
     * Main-looper handler for the response timeout, so the runnable can update views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void findView() {
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);

        ivDialSelect = findViewById(R.id.iv_dial_select);
        llClassic = findViewById(R.id.ll_classic);
        llMinimalist = findViewById(R.id.ll_minimalist);
        llScience = findViewById(R.id.ll_science);

        btnSet = findViewById(R.id.btn_set);

        ivClassic = findViewById(R.id.iv_classic);
        ivMinimalist = findViewById(R.id.iv_minimalist);
        ivScience = findViewById(R.id.iv_science);
    }

    @Override
    protected void initData() {
        device = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
        // The stored style is marked only for a connected car; otherwise nothing is marked and
        // position stays -1.
        if(device.isConnected){
            showDialStyle(device.dialStyleInfo.curStyle);
            // The marked style is already the current one, so setting starts disabled; alpha 0.5
            // is the disabled look used throughout.
            btnSet.setAlpha(0.5f);
            btnSet.setClickable(false);
        }else{
            ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
        }
    }

    /**
     * Sets position, shows the matching preview and check mark, and clears the other two marks;
     * values other than 0, 1 and 2 change nothing.
     */
    private void showDialStyle(int style){
        if(style == 1){
            position = 1;
            ivDialSelect.setBackgroundResource(R.mipmap.icon_dial_technology);
            ivScience.setBackgroundResource(R.mipmap.icon_selected);
            ivMinimalist.setBackground(null);
            ivClassic.setBackground(null);
        }else if(style == 0){
            position = 0;
            ivDialSelect.setBackgroundResource(R.mipmap.icon_dial_simple);
            ivMinimalist.setBackgroundResource(R.mipmap.icon_selected);
            ivClassic.setBackground(null);
            ivScience.setBackground(null);
        }else if(style == 2){
            position = 2;
            ivDialSelect.setBackgroundResource(R.mipmap.icon_dial_classic);
            ivClassic.setBackgroundResource(R.mipmap.icon_selected);
            ivMinimalist.setBackground(null);
            ivScience.setBackground(null);
        }
    }



    @Override
    protected void initView() {
        tvTitle.setText(R.string.dial_style);
        ivBack.setOnClickListener(view -> {
            Intent intent = new Intent();
            // position is the last style tapped, which may differ from the one the car confirmed.
            intent.putExtra("dial_style", position);
            setResult(RESULT_OK, intent);
            finish();
        });
        llClassic.setOnClickListener(view -> {
            position = 2;
            // The button is enabled only when the tapped style differs from the stored one;
            // tapping the current style again disables it.
            if(position != device.dialStyleInfo.curStyle){
                btnSet.setAlpha(1.0F);
                btnSet.setClickable(true);
            }else{
                btnSet.setAlpha(0.5F);
                btnSet.setClickable(false);
            }
            showDialStyle(position);
        });
        llMinimalist.setOnClickListener(view -> {
            position = 0;
            if(position != device.dialStyleInfo.curStyle){
                btnSet.setAlpha(1.0F);
                btnSet.setClickable(true);
            }else{
                btnSet.setAlpha(0.5F);
                btnSet.setClickable(false);
            }
            showDialStyle(position);
        });
        llScience.setOnClickListener(view -> {
            position = 1;
            if(position != device.dialStyleInfo.curStyle){
                btnSet.setAlpha(1.0F);
                btnSet.setClickable(true);
            }else{
                btnSet.setAlpha(0.5F);
                btnSet.setClickable(false);
            }
            showDialStyle(position);
        });

        btnSet.setOnClickListener(view->{
            // -1 is possible only when no style was ever shown or tapped.
            if(position == -1){
                ToastUtils.showToastView(this, getString(R.string.dial_style_select));
            }else {
                DialStyleConfig config = null;
                if(position == 2){
                    // Only the style changes; language and mode are copied from the stored device
                    // info. For example, choosing classic with stored mode 1 sends style 2 with
                    // mode 1.
                    config = new DialStyleConfig(2, device.dialStyleInfo.language, device.dialStyleInfo.curMode);
                }else if(position == 1){
                    config = new DialStyleConfig(1, device.dialStyleInfo.language, device.dialStyleInfo.curMode);
                }else if(position == 0){
                    config = new DialStyleConfig(0, device.dialStyleInfo.language, device.dialStyleInfo.curMode);
                }
                // The stored style changes only when the device confirms the request.

                EventBus.getDefault().post(
                        new CmdSendEvent(new CarCmdFlag(),
                                24
                                , new CarPackage(24, config, CarCmdFlag.getCmdNo())));
                // Timeout of 15 × 1000 = 15000 ms, removed by either reply handler below.
                mHandler.postDelayed(mRevRunnable, 15*1000L);

                // Disabled until a failure or the timeout re-enables it.
                btnSet.setAlpha(0.5F);
                btnSet.setClickable(false);
            }
        });
    }

    @Override
    protected int getResId() {
        return R.layout.activity_dial_style;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the same result as the back arrow and reports the key as not consumed;
        // other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
        {
            Intent intent = new Intent();
            intent.putExtra("dial_style", position);
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onResume() {
        super.onResume();
        Configuration configuration = getResources().getConfiguration();
        changeStatusBar(configuration);

        // Guarded because EventBus throws on a second registration of the same subscriber, and
        // onResume runs every time the screen returns.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // Recreating re-reads the stored style in initData, which changes only on a confirmed
        // request.
        this.recreate();
    }

    private void changeStatusBar(Configuration configuration) {
        int mode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (mode) {
            case Configuration.UI_MODE_NIGHT_NO:
                //白天
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                //夜间
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The screen gets no events while paused; a pending timeout still runs on the handler.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending timeout so it cannot run after the screen is gone.
        mHandler.removeCallbacks(mRevRunnable);
    }

    public void showProgressDialog(String tips) {
        // Overwrites loadDialog, so hideProgressDialog closes only the most recently created
        // dialog.
        loadDialog = LoadDialog.createLoadingDialog(this, tips);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevData(CmdResultEvent revResultEvent) {
        if (revResultEvent == null) {
            return;
        }
        if (!revResultEvent.isSuccess) {
            mHandler.removeCallbacks(mRevRunnable);
            hideProgressDialog();
            ToastUtils.showToastView(this, getString(R.string.dial_failed));
            btnSet.setAlpha(1.0F);
            btnSet.setClickable(true);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRevData(CmdRevEvent revResultEvent) {
        if (revResultEvent == null) {
            return;
        }
        // A non-zero result counts as a refusal for any command and re-enables the button. A zero
        // result counts only for cmd 24; other commands are ignored.
        if (revResultEvent.object.result != 0) {
            mHandler.removeCallbacks(mRevRunnable);
            ToastUtils.showToastView(this, getString(R.string.dial_failed));
            btnSet.setAlpha(1.0F);
            btnSet.setClickable(true);
        } else {
            if (revResultEvent.object.cmd == 24) {
                mHandler.removeCallbacks(mRevRunnable);
                hideProgressDialog();
                ToastUtils.showToastView(this, getString(R.string.set_success));
                // Storing position makes the next initData mark this style, and later taps compare
                // against it.
                device.dialStyleInfo.curStyle = position;
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdReportEvent reportEvent) {
        switch (reportEvent.revResult.cmd) {

        }
    }



    /**
     * Runs only when no reply removed it within 15 s of the send; it restores the enabled button
     * so the user can retry.
     */
    private Runnable mRevRunnable = () -> {
        hideProgressDialog();
        ToastUtils.showToastView(this, getString(R.string.dial_failed));
        btnSet.setAlpha(1.0F);
        btnSet.setClickable(true);
    };

}
