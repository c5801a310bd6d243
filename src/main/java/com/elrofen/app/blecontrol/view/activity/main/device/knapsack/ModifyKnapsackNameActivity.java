/*
 * Lets the user rename the current knapsack device, first over the device command channel and then
 * on the server. Save validates the edited name, shows a loading dialog, posts a CmdSendEvent with
 * command 111 and starts a countdown timer. A CmdRevEvent with result 0 and command 111 stops the
 * countdown and starts the server request; if the countdown runs out first, a failure toast is
 * shown instead. On server success the shared KnapDevice is renamed, an UpdataInformaion event is
 * posted and the new name goes back to the caller. Replies are only received between onResume and
 * onPause, while the subscriber is registered.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.knapsack;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.UpdataInformaion;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.instruct.PackSackCmdFlag;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.Knapsack.KnapsackPackage;
import com.elrofen.app.blecontrol.util.RegularFormatUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 编辑蓝牙名称
 */
public class ModifyKnapsackNameActivity extends BaseActivity {

    private TextView toolbar_tv_title;
    private Button btn_save;
    private EditText etNameShow;
    /**
     * Set by showProgressDialog and closed by hideProgressDialog, either from the reply handler or
     * from the timeout on the main thread.
     */
    private Dialog loadDialog;

    private static long lastClickTime;
    private static int spaceTime = 1000;
    private Timer mTimer;
    private TimerTask timerTask;
    //约5秒无应答则提示修改失败
    private int time = 5;
    /**
     * Shared current knapsack object from OkDeviceManagerUtils; its name field is changed in place
     * only after the server accepts the rename.
     */
    private KnapDevice device;
    private ImageView ivBack;
    /**
     * Taken from the "imei" extra and sent to the server as partsCode.
     */
    private String imei;

    @Override
    protected void findView() {
        toolbar_tv_title =  findViewById(R.id.tv_title);
        btn_save =  findViewById(R.id.btn_save);
        etNameShow = findViewById(R.id.et_name_show);
        ivBack = findViewById(R.id.iv_back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeStatusBar(getResources().getConfiguration());
        // The isRegistered check stops a second register call when onResume runs again after a
        // pause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // Recreating the activity discards this instance, including any running countdown, and
        // builds the screen again under the new configuration.
        recreate();
    }

    /**
     * 切换状态栏
     * @param newConfig
     */
    private void changeStatusBar(Configuration newConfig) {
        // Masking keeps only the night bits, so other uiMode flags don't affect the switch; an
        // undefined night mode matches neither case and leaves the status bar unchanged.
        int mode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (mode) {
            // 系统为深色模式
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
            // 系统为浅色模式
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this, a CmdRevEvent that arrives while paused is not delivered, so the countdown
        // can still report failure.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initData() {
        device = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject();
        String deviceName = getIntent().getStringExtra("carName");
        imei = getIntent().getStringExtra("imei");
        // The field is prefilled only when the "carName" extra is present and non-empty.
        if (deviceName!=null && !deviceName.equals("")){
            etNameShow.setText(deviceName);
        }
        // The listeners use ivBack and btn_save, so findView must already have assigned them.
        initListener();
    }

    @Override
    protected void initView() {
        toolbar_tv_title.setText(R.string.ble_name_modify);
    }


    private void initListener() {
        ivBack.setOnClickListener(view -> {
            finish();
        });
        btn_save.setOnClickListener(v -> {
            // Line breaks and surrounding spaces are stripped before the empty and isName checks.
            String bleName = etNameShow.getText().toString().replace("\r", "").replace("\n", "").trim();
            // Logs the name's length in bytes under the platform default charset, not its
            // character count.
            LogUtils.i("ModifyBleNameActivity", "蓝牙名称：" + bleName.getBytes().length);
            if (StringUtils.isEmpty(bleName)) {
                ToastUtils.showToastView(ModifyKnapsackNameActivity.this, getString(R.string.name_empty));
            } else {
                if (!RegularFormatUtils.isName(bleName)) {
                    ToastUtils.showToastView(ModifyKnapsackNameActivity.this, getString(R.string.not_enter_symbols));
                } else {
                    showProgressDialog(getString(R.string.modifying));
                    // Command code 111 is used both in the package and in the event; onConnEvent
                    // matches replies on the same code.
                    EventBus.getDefault().post(new CmdSendEvent(new PackSackCmdFlag(), 111, new KnapsackPackage(111, bleName)));
                    // The timer starts after the command is posted, so the five-second window
                    // covers only the wait for the device reply.
                    startTimer();
                }
            }

        });
    }

    public void showProgressDialog(String content) {
        loadDialog = LoadDialog.createLoadingDialog(this, content);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    /***
     * 开启定时器
     */
    private void startTimer(){
        // Any earlier countdown is cancelled first, so a repeated save does not leave two timers
        // running; time itself is not reset here.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        mTimer = new Timer();
        // The task captures its own Timer, so it cancels the right one even after mTimer has been
        // replaced or nulled.
        final Timer currentTimer = mTimer;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // With time at 5 and a tick every 1000 ms from 0 ms, runs at 0 to 4 s count down
                // to 0, and the run at about 5 s reports failure.
                if (time==0){
                    // TimerTask runs on the Timer's background thread, so the toast and the dialog
                    // are handled on the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ToastUtils.showToastView(ModifyKnapsackNameActivity.this, getString(R.string.modify_failed));
                        hideProgressDialog();
                    });
                    // Resetting time here lets the next save start a full countdown.
                    time = 5;
                    currentTimer.cancel();
                    return;
                }
                time--;
            }
        };
        mTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * 设备名称请求
     */
    private void requestModifyName() {

        // Reads the name again from the field, stripped the same way as in the save handler,
        // instead of passing the name sent to the device.
        String name = etNameShow.getText().toString().replace("\r", "").replace("\n", "").trim();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("partsCode", imei);
        jsonObject.addProperty("partsName", name);
        jsonObject.addProperty("type", "backpack");

        // The type value "backpack" marks the part kind; addRx ties the subscription to the
        // activity as handled by BaseActivity.
        addRx(RetrofitManager.getRequest().modifyDeviceName(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {
                    LogUtils.i("修改设备名称-网络请求成功", result.toString());
                    // The shared device and the UpdataInformaion listeners are both updated before
                    // the result is set and the activity finishes.
                    device.name = name;
                    EventBus.getDefault().post(new UpdataInformaion(name));
                    Intent data = new Intent();
                    data.putExtra("name", name);
                    // Result code 3 carries the new name under the "name" extra for the calling
                    // activity.
                    setResult(3, data);
                    finish();
                }, o -> {
                    ApiException baseResponse = (ApiException) o;
                    LogUtils.i("修改设备名称-网络请求失败", baseResponse.getDisplayMessage());
                    // The error is treated as an ApiException, and the display-message toast is
                    // shown only when responseErrorCode returns true.
                    if (!ResultErrorCode.responseErrorCode(ModifyKnapsackNameActivity.this, o)) {
                        return;
                    }
                    ToastUtils.showToastView(ModifyKnapsackNameActivity.this, baseResponse.getDisplayMessage());
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnEvent(CmdRevEvent event) {
        // Replies with a non-zero result are ignored, so in that case only the countdown can end
        // the wait.
        if (event.object.result == 0) {
            //对应指令发送成功
            switch (event.object.cmd) {
                case 111:
                    //收到应答后停止计时
                    if (mTimer!=null){
                        mTimer.cancel();
                        mTimer = null;
                    }
                    if (timerTask!=null){
                        // Resetting time means a later save starts from the full five seconds.
                        time = 5;
                        timerTask.cancel();
                    }
                    //隐藏加载对话框
                    hideProgressDialog();
                    // The server rename runs only after the device has confirmed command 111.
                    requestModifyName();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its task cannot post a toast to a destroyed activity.
        if (mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }

    }

    @Override
    protected int getResId() {
        return R.layout.activity_modify_name;
    }

}
