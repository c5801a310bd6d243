/*
 * Changes the Bluetooth password of a device and then reports it to the server. Confirm validates
 * the two new-password fields and puts the new value in BLEConfig.NEW_PWD. It then posts a
 * CMD_PWD_CHANGE CmdSendEvent on EventBus and starts a countdown. The device's answer comes back
 * through onConnEvent, which stops the countdown and closes the screen. If no answer arrives, the
 * countdown itself saves the password locally, calls requestModifyPassword and closes; startTimer,
 * onConnEvent and onDestroy all cancel the shared timer and task fields.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.CmdSendEvent;
import com.elrofen.app.blecontrol.data.BLEConfig;
import com.elrofen.app.blecontrol.data.CmdFlag;
import com.elrofen.app.blecontrol.policy.http.UserHttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.user.OnBindMobileBack;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.ToastUtil;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuletoothPwdModity extends BaseActivity {

    private TextView toolbar_tv_title;
    private ImageView iv_back;
    private EditText et_original_password;
    private EditText et_new_password;
    private EditText et_new_confirm;
    private TextView tv_confirm;
    private Dialog loadDialog;
    /**
     * Device identifier taken from the launching Intent's "imei" extra and sent with the server
     * update; it is null if the extra is absent.
     */
    private String imei;
    private Timer mTimer;
    private TimerTask timerTask;
    /**
     * Countdown in timer ticks. startTimer does not reset it; only a timeout or a matching reply
     * sets it back to 5.
     */
    private int time = 5;
    private TextView tv_1;
    @Override
    protected void findView() {

        toolbar_tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_new_confirm = (EditText) findViewById(R.id.et_new_confirm);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_1=(TextView) findViewById(R.id.tv_1);
    }

    @Override
    protected void initData() {

        imei=getIntent().getStringExtra("imei");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String NewPassword=et_new_password.getText().toString();
                String NewConfirm=et_new_confirm.getText().toString();
                // Allowed new passwords are 4 to 19 characters long with no spaces, and checking
                // stops at the first failure. For example, "abc" (3 characters) gets
                // pwd_length_min, and a 20-character password gets pwd_length_max.
                if(NewPassword.length()<4&&NewPassword.length()>=0){
                    et_new_password.setTextColor(Color.parseColor("#D01212"));
                    tv_1.setTextColor(Color.parseColor("#D01212"));
                    tv_1.setText(R.string.pwd_length_min);
                    return;
                }else if(NewPassword.length()>19) {
                    et_new_password.setTextColor(Color.parseColor("#D01212"));
                    tv_1.setTextColor(Color.parseColor("#D01212"));
                    tv_1.setText(R.string.pwd_length_max);
                    return;
                } if(NewPassword.contains(" ")){
                    et_new_password.setTextColor(Color.parseColor("#D01212"));
                    tv_1.setTextColor(Color.parseColor("#D01212"));
                    tv_1.setText(R.string.pwd_not_space);
                    return;
                }if(!NewConfirm.equals(NewPassword)){
                    et_new_password.setTextColor(Color.parseColor("#D01212"));
                    et_new_confirm.setTextColor(Color.parseColor("#D01212"));
                    tv_1.setTextColor(Color.parseColor("#D01212"));
                    tv_1.setText(R.string.pwd_intput_inconsistent);
                    return;
                }else {
                    //修改密码请求指令
                    showProgressDialog(getString(R.string.modifying));
                    //EventBus 发送事件
                    BLEConfig.NEW_PWD=et_new_confirm.getText().toString();
                    EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_PWD_CHANGE));
                    // The countdown starts after the post, so the timeout is measured from the
                    // send.
                    startTimer();
                }
            }
        });

    }

    @Override
    protected void initView() {
        toolbar_tv_title.setText(R.string.ble_pwd_change);
        // Both fields share one watcher, so editing either one re-checks whether both are
        // non-empty.
        et_new_confirm.addTextChangedListener(textWatcher);

        et_new_password.addTextChangedListener(textWatcher);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected int getResId() {
        return R.layout.activity_buletooth_modity;
    }


    public void showProgressDialog(String content) {
        // The dialog is kept in loadDialog so that hideProgressDialog can close it from the
        // timeout or from the reply handler.
        loadDialog = LoadDialog.createLoadingDialog(this, getString(R.string.operating));
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }


    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is clickable and fully opaque only while both fields hold text; otherwise
            // it is disabled and half transparent.
            if(et_new_password.getText().length()>0 && et_new_confirm.getText().length()>0){
                tv_confirm.setClickable(true);
                tv_confirm.setAlpha(1.0f);
            }else {
                tv_confirm.setClickable(false);
                tv_confirm.setAlpha(0.5f);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 更新密码
     */
    private void requestModifyPassword(){

        // Reports imei and the new password to the server. Success needs no action because every
        // caller finishes the screen right after this call.
        UserHttpManager.requestModifyPassword(imei, et_new_confirm.getText().toString(), new OnBindMobileBack() {
            @Override
            public void backSuccess() {
            }
            @Override
            public void backFail(int errorCode, String errorMsg) {
                // On 100006 the RSA key is refreshed and the report retried. A refresh that itself
                // fails with 100006 gets one more refresh, and every other failure is dropped
                // without a message.
                if(errorCode == 100006){
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int version, int period, String rsa) {
                            requestModifyPassword();
                        }

                        @Override
                        public void backFail(int errorCode, String errorMsg) {
                            if (errorCode == 100006){
                                MyApplication.requestGetRsa(new OnGetRsaBack() {
                                    @Override
                                    public void backSuccess(int version, int period, String rsa) {
                                        requestModifyPassword();
                                    }

                                    @Override
                                    public void backFail(int errorCode, String errorMsg) {

                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }



    /**
     * 启动计时器
     */
    private void startTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }

        mTimer = new Timer();
        // The task cancels currentTimer, the timer it was scheduled on, so a later startTimer that
        // replaces mTimer is not affected.
        final Timer currentTimer = mTimer;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's background thread, so the UI work is posted to
                // the main looper. Worked run: ticks at 0, 1, 2, 3 and 4 s take time from 5 to 0,
                // and the tick at 5 s posts the timeout.
                if(time == 0){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Timeout path: the server report is sent before the dialog closes and
                            // the screen finishes.
                            requestModifyPassword();
                            hideProgressDialog();
                            // On timeout the new password is kept locally even though no device
                            // reply arrived, just as a reply without an error does.
                            BLEConfig.PWD=et_new_confirm.getText().toString();
                            finish();
                        }
                    });
                    // The counter is reset and this task's timer is cancelled, so the timeout is
                    // posted only once.
                    time = 5;
                    currentTimer.cancel();
                }
                time --;
            }
        };
        // A delay of 0 makes the first tick immediate, and later ticks follow every 1000 ms.
        mTimer.schedule(timerTask,0,1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnEvent(CmdRevEvent event) {
        switch (event.object.cmd){

            case 9:
                // Only a cmd 9 reply whose cmdNo equals CmdFlag.CMD_NO minus one is handled. Any
                // other event is ignored and the countdown keeps running.
                if(event.object.cmdNo == CmdFlag.CMD_NO -1){
                    if(mTimer != null){
                        mTimer.cancel();
                        mTimer = null;
                    }
                    if(timerTask != null){
                        // Resetting time here lets a later countdown start again from 5.
                        time = 5;
                        timerTask.cancel();
                    }
                    // An error message is shown when present, and the device kept its old
                    // password. Otherwise the new one is stored and reported to the server. The
                    // screen closes either way.
                    if(event.object.errMsg != null && !event.object.errMsg.equals("")){
                        ToastUtil.showShort(BuletoothPwdModity.this, event.object.errMsg);
                    } else {
                        BLEConfig.PWD=et_new_confirm.getText().toString();
                        requestModifyPassword();
                    }
                    hideProgressDialog();
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies from reaching this finished activity. Cancelling the timer
        // stops further ticks from posting a timeout that would report the password and call
        // finish().
        if(EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }

    }
}
