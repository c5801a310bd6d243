/*
 * Shows a color wheel preset to a hex color passed by the caller and, on confirm, returns the
 * picked color as the "nowColor" result. The confirm button and the back path both run
 * beforeDealOperate, which checks the car or knapsack connection and lock state depending on
 * MyApplication.DEVICE_PAGE. beforeDealOperate also writes the page field, which goBack then reads
 * to pick the tab for the PageJump event it posts after clearing the activity stack down to the
 * main activity.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.knapsack;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.custom.ColorPicker;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class ColorWheelActivity extends BaseActivity {

    private TextView tvTitle;
    private ImageView ivBack;
    private ColorPicker cpPicker;
    private Button btnColorComplete;
    /**
     * Hex digits without a leading '#'. initData overwrites this with the "outColor" extra.
     */
    private String nowOutColor = "FF0000";

    /**
     * Tab index for the PageJump event. It stays 0 until a failed check in beforeDealOperate sets
     * it.
     */
    private int page = 0;

    @Override
    protected int getResId() {
        return R.layout.activity_color_wheel;
    }

    @Override
    protected void findView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        cpPicker = (ColorPicker) findViewById(R.id.cp_picker);
        btnColorComplete = (Button) findViewById(R.id.btn_color_complete);
    }

    @Override
    protected void initData() {
        changeStatusBar(getResources().getConfiguration());
        nowOutColor = getIntent().getStringExtra("outColor");
        // The extra is expected as six hex digits, for example "00FF00", which becomes "#00FF00"
        // and parses to opaque green.
        int outFlagInt = Color.parseColor("#" + nowOutColor);
        cpPicker.setColor(outFlagInt);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // Recreating the activity rebuilds the layout under the new night mode, and initData runs
        // again from the same intent.
        recreate();
    }

    private void changeStatusBar(Configuration newConfig){
        // Masking keeps only the night-mode bits. An undefined mode matches neither case, so the
        // status bar is left unchanged. Both modes use the white color and differ only in the
        // boolean flag.
        int nightModeFlags =  newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags){
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(this,true,R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(this,false,R.color.white);
                break;
        }
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.light_wheel);
        ivBack.setOnClickListener((v) -> {
            // The click goes on only when hasRepeatedClicks returns true.
            if (!SystemUtils.hasRepeatedClicks()) return;
            goBack();
        });
        btnColorComplete.setOnClickListener((v) -> {
            if (!SystemUtils.hasRepeatedClicks()) return;
            // The color is returned only while the device checks pass. Otherwise the toast from
            // beforeDealOperate is the only feedback.
            if (!beforeDealOperate()) return;
            Intent intent = new Intent();
            intent.putExtra("nowColor", cpPicker.getColor());
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // goBack runs, and the key event is still passed to the superclass.
        if(keyCode == event.KEYCODE_BACK){
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack(){
        // If the checks pass, the activity simply returns to its caller. If they fail, the stack
        // is cleared down to the main activity and a PageJump event selects a tab.
        if (beforeDealOperate()) {
            finish();
        } else {
            // For DEVICE_PAGE 1, the tab comes from the check that failed. A disconnected or
            // locked car sets page to 1, and a disconnected knapsack sets it to 3.
            if (MyApplication.DEVICE_PAGE == 1) {
                ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
                EventBus.getDefault().post(new PageJump(page));
            } else {
                ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
                EventBus.getDefault().post(new PageJump(MyApplication.DEVICE_PAGE));
            }
            finish();
        }
    }

    /**
     * 检查设备连接与锁车状态，不满足时提示并返回 false
     */
    private boolean beforeDealOperate() {
        // Checks run in this order: car connected, car unlocked (lock != 1), knapsack linked to
        // the car. The first failure shows its toast and sets page. The else branch checks only
        // the standalone knapsack and leaves page unchanged.
        if (MyApplication.DEVICE_PAGE == 1) {
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected) {
                ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
                page = MyApplication.DEVICE_PAGE;
                return false;
            }
            if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock == 1) {
                ToastUtils.showToastView(this, getString(R.string.car_lock_part));
                page = MyApplication.DEVICE_PAGE;
                return false;
            }
            if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackStatusConnect) {
                ToastUtils.showToastView(this, getString(R.string.knap_state_disconn));
                page = 3;
                return false;
            }
        } else {
            if (!OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected) {
                ToastUtils.showToastView(this, getString(R.string.knap_state_disconn));
                return false;
            }
        }
        return true;
    }

}
