/*
 * Shows the screen reporting a finished update, either Bluetooth or controller, chosen by the
 * "type" string extra, and keeps the status bar icons readable in day or night mode. The status
 * bar is set on every resume and again when the configuration changes, after which the activity is
 * recreated. Leaving through back(View) posts an UpdateSuccessfulNotify on the default EventBus
 * and then finishes, so subscribers hear of the success only when the user leaves this way.
 */
package com.elrofen.app.blecontrol.view.activity.main.device;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.UpdateSuccessfulNotify;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.baseapp.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 车辆升级成功提示页面
 */

public class UpdataSuccessfulActivity extends BaseActivity {
    private TextView tv_successful_title;
    private TextView tv_successful_content;
    private TextView tv_title;

    @Override
    protected int getResId() {
        return R.layout.activity_layout_updatasuccessful;
    }

    @Override
    protected void findView() {
        tv_successful_title = (TextView) findViewById(R.id.tv_successful_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_successful_content = (TextView) findViewById(R.id.tv_successful_content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume because the night mode may have changed while the screen was
        // hidden.
        changeStatusBar(this.getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // recreate rebuilds the activity so its layout picks up resources for the new mode; the
        // rebuilt instance sets the status bar again in onResume.
        recreate();
    }

    private void changeStatusBar(Configuration newConfig) {
        // Masking keeps only the night bits of uiMode, so other bits such as the UI type don't
        // affect the switch.
        int flag = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (flag) {
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode passes false and day mode true, both with white as the color; an
                // undefined mode leaves the bar unchanged.
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                //不处理
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        //0.蓝牙升级 1.控制器升级
        if (getIntent().getStringExtra("type").equals("0")) {
            tv_title.setText(R.string.ble_update);
            tv_successful_title.setText(R.string.ble_update_success);
            tv_successful_content.setText(R.string.ble_updated_msg);
        } else {
            tv_title.setText(R.string.control_update);
            tv_successful_title.setText(R.string.control_update_success);
            tv_successful_content.setText(R.string.control_updated_msg);
        }
    }

    public void back(View v) {
        // Takes a View only so it can act as a click handler; the event is posted first and the
        // screen closes after.
        EventBus.getDefault().post(new UpdateSuccessfulNotify());//升级成功后发送通知
        finish();
    }


}
