/*
 * Shows a full-screen notice while the current vehicle is connected and moving, and closes itself
 * once riding seems to have stopped. The screen stays open only while the EventBus keeps
 * delivering report events. Each report stamps a shared time, and a resume that comes 2000 ms or
 * more after the last stamp finishes the screen. Some connection and service codes, a
 * BanClickEvent with code 1, or a speed of zero also close it. Events arrive only between onResume
 * and onPause.
 */
package com.elrofen.app.blecontrol.view.activity;

import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.BanClickEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConResultEvent;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleServiceStatus;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdReportEvent;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BanRideActivity extends BaseActivity {
    private static final String TAG = "BanRideActivity";
    /**
     * Static, but cleared when a new instance of this screen is created.
     */
    private static long lastClickTime;
    /**
     * Longest gap, in milliseconds, allowed between the last report and a resume before the screen
     * closes.
     */
    private static int spaceTime = 2000;
    private long curClickTime;

    @BindView(R.id.cl_bg)
    ConstraintLayout clBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lastClickTime = 0;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_ban_ride;
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void findView() {
        ButterKnife.bind(BanRideActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setTranslucentStatus(BanRideActivity.this);
        // finish() does not end this method, so even a closing screen still runs the timing check
        // and the EventBus registration below; the onPause that follows undoes the registration.
        if (!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected || OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.speed == 0) {
            finish();
        }
        curClickTime = System.currentTimeMillis();
        // The first resume of this instance has no earlier report time, so it uses the current time.
        if (lastClickTime == 0) {
            lastClickTime = curClickTime;
        }
        LogUtils.i(TAG, "当前时间戳：" + curClickTime + ",上一次时间戳：" + lastClickTime);
        // Example: a report stamped at 10000 ms and a resume at 12500 ms give a gap of 2500, which
        // is at least 2000, so the screen closes; a resume at 11500 keeps it open.
        if ((curClickTime - lastClickTime) >= spaceTime) {
            finish();
        }
        // The check prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(BanRideActivity.this)) {
            EventBus.getDefault().register(BanRideActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(BanRideActivity.this)) {
            EventBus.getDefault().unregister(BanRideActivity.this);
        }
    }

    @Override
    protected void initView() {
        // Tapping the background only shows a toast; it never closes the screen.
        clBg.setOnClickListener(view -> ToastUtils.showToastView(BanRideActivity.this, getString(R.string.riddint_status_open)));
    }

    /**
     * 蓝牙连接过程中的变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConEvent(BleDevConResultEvent event) {
        if (event == null) {
            return;
        }
        int status = event.code;
        // Codes 2, 3 and 4 close the screen; any other code is ignored.
        switch (status) {
            case 2:
                finish();
                break;
            case 3:
                finish();
                break;
            case 4:
                finish();
                break;
        }
    }

    /**
     * 蓝牙服务的变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReConnEvent(BleServiceStatus event) {
        int status = event.code;
        // Codes 2 and 5 close the screen; others are ignored.
        switch (status) {
            case 2:
                finish();
                break;
            case 5:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBanClick(BanClickEvent banClickEvent) {
        if (banClickEvent == null) {
            return;
        }
        if (banClickEvent.code == 1) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportEvent(CmdReportEvent event) {
        RevResult revResult = event.revResult;
        // Every report refreshes the stamp that onResume compares against, even a report that then
        // closes the screen because the speed is zero.
        curClickTime = System.currentTimeMillis();
        lastClickTime = curClickTime;
        if (OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.speed == 0) {
            finish();
        }
    }

}
