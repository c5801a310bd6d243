/*
 * Lets the user rename the current car's Bluetooth device in two stages. The save button checks
 * the edited name, posts a CmdSendEvent carrying command 11 over EventBus, shows a loading dialog
 * and starts a five-second timeout. When a CmdRevEvent for command 11 with result 0 arrives, the
 * timeout is cancelled and the same name is sent to the server together with the "imei" intent
 * extra. Only after the server accepts it is the shared CarDevice name updated, an
 * UpdataInformaion event posted and result code 3 returned to the caller; if no reply comes in
 * time, the timer shows a failure toast and closes the dialog. EventBus delivery to this screen
 * runs only between onResume and onPause.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.UpdataInformaion;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdRevEvent;
import com.elrofen.app.blecontrol.bean.event.cmdevent.CmdSendEvent;
import com.elrofen.app.blecontrol.device.CarDevice;
import com.elrofen.app.blecontrol.instruct.CarCmdFlag;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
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
 *
 *  修改蓝牙名称
 *
 **/
public class ModifyBleNameActivity extends BaseActivity {

    private static final String TAG = "ModifyBleNameActivity";
    private TextView toolbar_tv_title;

    private Button btn_save;

    private EditText etNameShow;

    private ImageView ivBack ;

    private CarDevice device;

    private Dialog loadDialog ;

    private Timer mTimer;
    private TimerTask timerTask;

    /**
     * Countdown ticks left before the command 11 timeout fires; reset to 5 by each startTimer call
     * and by a successful reply.
     */
    private int time = 5;

    @Override
    protected void findView() {

        toolbar_tv_title = findViewById(R.id.tv_title);

        btn_save = findViewById(R.id.btn_save);

        etNameShow = findViewById(R.id.et_name_show);

        ivBack = findViewById(R.id.iv_back);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_modify_name;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applies the status bar style for the current day/night mode every time the screen comes
        // to the front.
        changeStatusBar(getResources().getConfiguration());

        // The isRegistered check avoids EventBus's error on registering the same subscriber twice;
        // onPause undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The status bar is updated for the new mode first, then recreate() rebuilds the activity
        // so its views and resources reload for the new configuration.
        changeStatusBar(newConfig);
        recreate();
    }

    private void changeStatusBar(Configuration newConfiguration) {
        // Masking uiMode keeps only the night bits; UI_MODE_NIGHT_UNDEFINED matches no case and
        // leaves the status bar as it is.
        int nightMode = newConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // While paused this screen receives no CmdRevEvent, but a running timer keeps counting and
        // can still report failure.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initData() {
        // The current car object is kept so a successful server update can write the new name into
        // it.
        device = OkDeviceManagerUtils.getInstance().getCurrentCarObject();

        // The field is prefilled only when the caller passed a non-empty "carName"; otherwise it
        // keeps its inflated text.
        String bleName = getIntent().getStringExtra("carName");

        // Kept for requestModifyName, which sends it as partsCode.
        imei = getIntent().getStringExtra("imei");

        if (bleName != null && !bleName.equals("")) {
            etNameShow.setText(bleName);
        }
        initListener();
    }

    private void initListener() {
        ivBack.setOnClickListener(view -> {
            finish();
        });

        btn_save.setOnClickListener(view -> {

            // Line breaks and surrounding spaces are removed so the name sent is one line.
            String content = etNameShow.getText().toString().replace("\r","").replace("\n","").trim();

            // Used only for the log line below, which records the encoded byte length, e.g. 3
            // bytes per CJK character under Android's UTF-8 default.
            byte[] contentByte = content.getBytes();

            LogUtils.i(TAG, "蓝牙名称：" + contentByte.length );

            // Checks run in order: empty after trimming, then RegularFormatUtils.isName; only a
            // name passing both is sent to the car.
            if (StringUtils.isEmpty(content)) {
                ToastUtils.showToastView(this, getString(R.string.name_empty));
            } else if (!RegularFormatUtils.isName(content)) {
                ToastUtils.showToastView(this, getString(R.string.not_enter_symbols));
            } else {
                showProgressDialog(getString(R.string.modifying));

                // The send request goes out as an EventBus event; onConnEvent later accepts only a
                // reply whose cmd is 11 and result is 0.
                EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 11, new CarPackage(11,content,CarCmdFlag.getCmdNo())));

                // Started after posting, so the five-second window counts from the send.
                startTimer();
            }

        });
    }


    /** 计算输入内容的字符长度
     * @param editText 需要计算的EditText控件
     * @return 已输入的长度，非ASCII可见字符按2计 */
    private int judgeCharacterLength(EditText editText) {
        Editable editable = editText.getText();
        String s = editable.toString().trim();
        int credentialLength = 0; // 已经输入的长度
        int selectionEnd = Selection.getSelectionEnd(editable); // 输入焦点的位置
        // Works on the trimmed text, not the raw field; codes 123 to 126 ('{' through '~') also
        // count 2, so "ab{" gives 1 + 1 + 2 = 4, the same as "ab中".
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 32 || c > 122) { // 这里用的ASCII码做的判断，范围之外（如汉字）累计加2的长度
                credentialLength += 2;
            } else {
                credentialLength += 1;
            }
        }
        return credentialLength;
    }

    @Override
    protected void initView() {

        toolbar_tv_title.setText(R.string.ble_name_modify);
    }


    public void showProgressDialog(String hintStr) {
        // The dialog reference is stored for hideProgressDialog; each call overwrites it.
        loadDialog = LoadDialog.createLoadingDialog(ModifyBleNameActivity.this, hintStr);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }


    /**
     * 开启定时器
     */
    private void startTimer() {
        // Any earlier timer and task are cancelled first so repeated saves do not leave two
        // countdowns running.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        time = 5 ;
        // A fresh Timer is needed because a cancelled java.util.Timer cannot schedule new tasks.
        mTimer = new Timer();
        // The local copy lets the posted callback tell whether its timer is still the active one.
        final Timer timer = mTimer;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Trace: time starts at 5 with one tick per second from zero delay; ticks at 0 to
                // 4 s count 5 down to 0, and the tick at 5 s sees 0, so failure shows about five
                // seconds after sending.
                if(time == 0){
                    // The timer thread must not touch views, so the toast and dialog work is
                    // posted to the main looper.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> {
                        // The failure is skipped if a reply, a newer save or onDestroy has since
                        // replaced or cleared mTimer.
                        if (mTimer != timer) {
                            return;
                        }
                        ToastUtils.showToastView(ModifyBleNameActivity.this, getString(R.string.modify_failed));
                        hideProgressDialog();
                    });
                    time = 5 ;
                    // Cancelling inside the task stops further ticks; the decrement below still
                    // runs once, and startTimer resets time to 5 before the next countdown.
                    timer.cancel();
                }
                time-- ;
            }
        };
        // First tick runs immediately, then every 1000 ms on the timer's background thread.
        mTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * Device identifier taken from the "imei" extra in initData.
     */
    private String imei ;
    /**
     * Called only after the car acknowledges command 11, so the server is updated after the
     * device.
     */
    private void requestModifyName(){
        // Request body: partsCode from the "imei" extra, partsName the name sent to the car, type
        // "device".
        String name = etNameShow.getText().toString().replace("\r","").replace("\n","").trim();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("partsCode",imei);
        jsonObject.addProperty("partsName", name);
        jsonObject.addProperty("type","device");
        addRx(RetrofitManager.getRequest().modifyDeviceName(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(
                        response -> {
                            LogUtils.i("修改设备名称-网络请求成功",response.toString());

                            // Updating the shared CarDevice and posting UpdataInformaion passes
                            // the new name to other subscribers; the "name" extra with result code
                            // 3 hands it back to the caller.
                            device.name = name;

                            EventBus.getDefault().post(new UpdataInformaion(name));

                            Intent intent = new Intent();
                            intent.putExtra("name",name);
                            setResult(3, intent);
                            finish();
                        }
                        ,throwable -> {
                            ApiException e = (ApiException) throwable;
                            LogUtils.i("修改设备名称-网络请求失败",e.getDisplayMessage());
                            // When ResultErrorCode.responseErrorCode returns false, the
                            // display-message toast is skipped.
                            if (!ResultErrorCode.responseErrorCode(this, throwable)) {
                                return;
                            }
                            ToastUtils.showToastView(this,e.getDisplayMessage());
                        }
                ));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnEvent(CmdRevEvent msg) {
        // Only a successful reply to command 11 ends the wait; other commands and non-zero results
        // are ignored, leaving the timer to report failure.
        if(msg.object.result == 0 && msg.object.cmd == 11){
            // The timer is cancelled and nulled before the request so a timeout already posted to
            // the main thread finds mTimer changed and stays silent.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (timerTask != null) {
                time = 5 ;
                timerTask.cancel();
            }
            hideProgressDialog();
            requestModifyName();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer keeps a pending timeout from running against a destroyed activity;
        // nulling mTimer also makes an already-posted callback return early.
        super.onDestroy();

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
