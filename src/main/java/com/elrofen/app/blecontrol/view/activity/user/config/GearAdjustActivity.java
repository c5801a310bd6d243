/*
 * Lets the user pick one of three top-speed gears on a GearAdjustView slider. When the screen
 * opens, the slider and label are set from CarConfig.MAX_SPEED. When a drag ends at a known stop,
 * CarConfig.MAX_SPEED and ADD_MODE are updated. Every drag end then posts command 7 on EventBus
 * and shows a loading dialog. The dialog closes on a successful CmdResultEvent or when a 5-second
 * timer runs out. EventBus registration happens in initView and is undone in onDestroy, together
 * with the timer.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdResultEvent;
import com.elrofen.app.blecontrol.bean.event.CmdSendEvent;
import com.elrofen.app.blecontrol.data.CarConfig;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.custom.GearAdjustView;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 档位调节
 */
public class GearAdjustActivity extends BaseActivity {

    private GearAdjustView gearAdjustView;
    private TextView toolbar_tv_title;
    private Dialog loadDialog;
    private TextView tv_speed;
    private ImageView iv_back;
    private Timer mTimer;
    private TimerTask timerTask;
    /**
     * Seconds left before the timer closes the dialog. startTimer resets it to 5.
     */
    private int time = 5;

    @Override
    protected int getResId() {
        return R.layout.acticity_gear_just;
    }

    @Override
    protected void findView() {
        gearAdjustView = (GearAdjustView)findViewById(R.id.gear);
        toolbar_tv_title = (TextView)findViewById(R.id.tv_title);
        tv_speed = (TextView)findViewById(R.id.tv_speed);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void initData() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //按当前最高速度初始化档位
        switch (CarConfig.MAX_SPEED) {
            // The three stops map as 15 km/h to 8, 20 km/h to 43 and 25 km/h to 78. Any other
            // MAX_SPEED leaves the slider and label at their layout defaults.
            case 25:
                gearAdjustView.setProgress(78);
                tv_speed.setText("25km/h");
                break;
            case 20:
                gearAdjustView.setProgress(43);
                tv_speed.setText("20km/h");
                break;
            case 15:
                gearAdjustView.setProgress(8);
                tv_speed.setText("15km/h");
                break;
            default:
                break;
        }
        //监听档位滑动操作后的变化
        gearAdjustView.setOnStateChangeListener(new GearAdjustView.OnStateChangeListener() {
            @Override
            public void OnStateChangeListener(View v, float mCurrentProgress) {
            }

            @Override
            public void onStopTrackingTouch(View v, float mCurrentProgress) {//停止滑动时的回调
                // Only the exact progress values 8, 43 and 78 change the config. Any other value,
                // including 0, leaves CarConfig as it was.
                if (mCurrentProgress != 0) {
                    if (mCurrentProgress == 8) {
                        tv_speed.setText("15km/h");
                        CarConfig.MAX_SPEED = 15;
                        CarConfig.ADD_MODE = 0;
                    } else if (mCurrentProgress == 43) {
                        tv_speed.setText("20km/h");
                        CarConfig.MAX_SPEED = 20;
                        CarConfig.ADD_MODE = 1;
                    } else if (mCurrentProgress == 78) {
                        tv_speed.setText("25km/h");
                        CarConfig.MAX_SPEED = 25;
                        CarConfig.ADD_MODE = 2;
                    }
                }
                // The command is posted and the dialog shown on every drag end, whether or not
                // CarConfig changed.
                EventBus.getDefault().post(new CmdSendEvent(7));  //换挡指令字
                showProgressDialog(getString(R.string.operating));
                startTimer();

            }
        });

    }

    @Override
    protected void initView() {
        toolbar_tv_title.setText(R.string.gear_adjust);
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    //倒计时
    private void startTimer(){
        // Any earlier countdown is cancelled so that repeated drags never leave two timers
        // running.
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
        time = 5;
        mTimer = new Timer();
        // The task keeps its own timer in currentTimer, so it cancels that timer and not a newer
        // one stored in mTimer.
        final Timer currentTimer = mTimer;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // With delay 0 and a 1000 ms period, the task runs at 0 to 4 s and counts time
                // from 5 down to 0. At 5 s it sees 0, closes the dialog and stops its timer.
                if (time == 0){//5S
                    // TimerTask runs on the timer's background thread, so the dialog is closed
                    // through the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                    time = 5;
                    currentTimer.cancel();
                    return;
                }
                time --;
            }
        };
        mTimer.schedule(timerTask,0,1000l);
    }


    /**
     * Delivered on the main thread, so the dialog and toast can be touched directly. On failure,
     * only a toast is shown and the dialog stays until the timer closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendResult(CmdResultEvent event){
        if (event.isSuccess) {
            hideProgressDialog();
        } else {
            ToastUtils.showToastView(this, getString(R.string.cmd_send_fail));
        }
    }

    public void showProgressDialog(String text) {
        loadDialog = LoadDialog.createLoadingDialog(this, text);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    protected void onDestroy() {
        // Both timer objects are cancelled and EventBus is unregistered so that no countdown or
        // event reaches a destroyed activity.
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
