/*
 * Renames a device. The current name and IMEI come from the intent extras "carName" and "imei".
 * Save checks the text and stores it in BLEConfig.NAME_NEW. It then posts the rename command on
 * EventBus and starts a 5-second timer. The HTTP rename is sent either when the rename reply
 * arrives as a CmdRevEvent or when the timer reaches zero. On HTTP success the new name is posted
 * as UpdataInformaion and returned under "name" with result code 3, and the screen finishes. Error
 * 100006 refreshes the RSA data and retries.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.CmdSendEvent;
import com.elrofen.app.blecontrol.bean.event.UpdataInformaion;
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

/**
 * 名称修改
 * */
public class ModifyNameActivity extends BaseActivity {

    private EditText name_show;
    private Button btn_save;
    private TextView toolbar_tv_title;
    private ImageView iv_back;
    private Dialog loadDialog;
    private Timer mTimer;
    private TimerTask timerTask;
    /**
     * The countdown shared by the timer task and onConnEvent. Both reset it to 5 when they stop
     * the countdown.
     */
    private int time = 5;
    /**
     * Taken from the "imei" extra and passed as is to the rename request. It is null if the extra
     * is missing.
     */
    private String imei;

    @Override
    protected int getResId() {
        return R.layout.activity_modify_name;
    }

    @Override
    protected void findView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        toolbar_tv_title = (TextView)findViewById(R.id.tv_title);
        btn_save = (Button)findViewById(R.id.btn_save);
        name_show = (EditText)findViewById(R.id.name_show);
    }

    @Override
    protected void initData() {
        final String name = getIntent().getStringExtra("carName");
        imei = getIntent().getStringExtra("imei");
        // A missing or empty "carName" leaves the field as the layout set it.
        if (name != null && !name.equals("")){
            name_show.setText(name);
        }
        initListener();
    }

    private void initListener(){

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name_show.getText().toString().isEmpty()){
                    ToastUtil.showShort(ModifyNameActivity.this,getString(R.string.name_empty));
                }else if (name_show.getText().toString().getBytes().length>=12){
                    ToastUtil.showShort(ModifyNameActivity.this,getString(R.string.name_format));
                }else{
                    showProgressDialog(getString(R.string.modifying));// 展示loading dialog
                    // The new name goes into the shared static field before the rename command
                    // event is posted.
                    BLEConfig.NAME_NEW = name_show.getText().toString();
                    EventBus.getDefault().post(new CmdSendEvent(CmdFlag.CMD_BLE_NAME_CHANGE));// 重命名指令字
                    startTimer(); // 5 秒定时器发起http 请求
                }
            }
        });

    }

    @Override
    protected void initView() {
        toolbar_tv_title.setText(R.string.ble_name_modify);// 标题
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    public void showProgressDialog(String text) {
        loadDialog = LoadDialog.createLoadingDialog(this, getString(R.string.operating));
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    private void startTimer(){
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
        // time is not reset here, so the countdown starts from whatever value the last stop left
        // in time.
        mTimer = new Timer();
        // The task keeps its own timer so it cancels that timer and not a later one stored in
        // mTimer.
        final Timer currentTimer = mTimer;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // When time reaches 0, the HTTP rename is sent and the dialog closed on the main
                // thread. There is no return, so time-- still runs after the reset and leaves time
                // at 4.
                if (time == 0){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            requestModifyName();//请求修改名称
                            // The trimmed name is posted here before the HTTP result is known, and
                            // posted again in backSuccess.
                            EventBus.getDefault().post(new UpdataInformaion(name_show.getText().toString().trim()));
                            hideProgressDialog();
                        }
                    });
                    time = 5;
                    currentTimer.cancel();
                }
                time --;
            }
        };
        mTimer.schedule(timerTask,0,1000l);
    }

    /**
     * 请求修改小车名称
     * */
    private void requestModifyName() {
        // The server receives the untrimmed text, while the event and the returned extra use the
        // trimmed text.
        UserHttpManager.requestModifyName(imei, name_show.getText().toString(), new OnBindMobileBack() {
            @Override
            public void backSuccess() {
                EventBus.getDefault().post(new UpdataInformaion(name_show.getText().toString().trim()));
                Intent intent = new Intent();
                intent.putExtra("name",name_show.getText().toString().trim());
                // The caller gets result code 3, with the trimmed name under the "name" extra.
                setResult(3,intent);
                finish();
            }
            @Override
            public void backFail(int errCode, String msg) {
                // On 100006 the RSA data is fetched and the rename is retried. If that fetch also
                // fails with 100006 it is tried once more. Any other failure shows its message.
                if (errCode == 100006) {
                    // A single failure chain makes at most two RSA fetches. Each successful fetch
                    // calls requestModifyName again, and that call can start a new chain if it
                    // also fails with 100006.
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int toID, int toType, String msg) {
                            requestModifyName();
                        }

                        @Override
                        public void backFail(int errCode, String msg) {
                            if (errCode == 100006) {
                                MyApplication.requestGetRsa(new OnGetRsaBack() {
                                    @Override
                                    public void backSuccess(int toID, int toType, String msg) {
                                        requestModifyName();
                                    }

                                    @Override
                                    public void backFail(int errCode, String msg) {
                                        ToastUtil.showShort(ModifyNameActivity.this, msg);
                                    }
                                });
                            } else {
                                ToastUtil.showShort(ModifyNameActivity.this, msg);
                            }
                        }
                    });
                } else {
                    ToastUtil.showShort(ModifyNameActivity.this, msg);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnEvent(CmdRevEvent bean){
        // Only replies whose cmdNo equals CmdFlag.CMD_NO - 1 are handled, and all other
        // CmdRevEvents are ignored.
        if (bean.object.cmdNo == CmdFlag.CMD_NO -1){  //改名指令字返回
            // Stopping the timer here keeps the timeout path from also calling requestModifyName
            // for this save.
            if (mTimer != null){
                mTimer.cancel();
                mTimer = null;
            }
            if (timerTask != null){
                // time is reset only when a task exists, and the timerTask field itself is left in
                // place.
                time = 5;
                timerTask.cancel();
            }
            // A non-empty errMsg from the device is shown, but the HTTP rename below is still
            // sent.
            if ((bean.object.errMsg != null) && (! bean.object.errMsg.equals(""))){
                ToastUtil.showShort(this,bean.object.errMsg);
            }
            hideProgressDialog();
            requestModifyName();//http 请求
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // EventBus is unregistered and the timer stopped so that no reply or timeout reaches a
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
