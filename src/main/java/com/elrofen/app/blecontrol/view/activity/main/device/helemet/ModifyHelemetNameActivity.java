/*
 * Renames the current helmet in two steps. The save button checks the typed name, sends command
 * 0x3C with it over the event bus and arms a five-second timeout on the main-thread handler.
 * onConnEvent, subscribed only between onResume and onPause, waits for a successful 0x3C answer,
 * cancels the timeout and starts requestModifyName. That request stores the name on the server
 * under the helmet's imei. Only when the server succeeds is the name written to the shared device
 * object, broadcast as UpdataInformaion and returned to the caller before the screen closes, while
 * the timeout, the answer handler and onDestroy share mHandler and mTimeOutRunnable.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.helemet;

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
import com.elrofen.app.blecontrol.device.HelemetDevice;
import com.elrofen.app.blecontrol.instruct.HelmetCmdFlag;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.packaging.helemet.HelmetPackage;
import com.elrofen.app.blecontrol.util.RegularFormatUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 编辑头盔蓝牙名称: the helmet takes the name first (HELM 0x3C), the server after it answered.
 */
public class ModifyHelemetNameActivity extends BaseActivity {

    private static final String TAG = "ModifyHelemetNameActivity";
    private TextView tvTitle;
    private Button btnSave;
    private EditText etNameShow;
    private ImageView ivBack;
    private Dialog loadDialog;
    /**
     * Shared helmet object from OkDeviceManagerUtils; its name field is overwritten once the
     * server accepts the new name.
     */
    private HelemetDevice device;
    /**
     * Taken from the "imei" extra and sent as partsCode, which identifies the part to the server.
     */
    private String imei;

    /**
     * Bound to the main looper so the timeout toast and the dialog close run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted 5 s after the send; an answer to 0x3C removes it first.
     */
    private final Runnable mTimeOutRunnable = () -> {
        ToastUtils.showToastView(this, getString(R.string.modify_failed));
        hideProgressDialog();
    };

    @Override
    protected void findView() {
        tvTitle = findViewById(R.id.tv_title);
        btnSave = findViewById(R.id.btn_save);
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
        changeStatusBar(getResources().getConfiguration());
        // onResume runs on every return to the screen, so the check keeps the subscriber from
        // being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // Rebuilds the screen so the layout picks up resources for the new configuration.
        recreate();
    }

    private void changeStatusBar(Configuration newConfig) {
        // Dark icons on the white bar by day, light ones by night; an undefined mode changes nothing.
        int night = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (night != Configuration.UI_MODE_NIGHT_UNDEFINED) {
            StatusBarUtil.setStatusBarMode(this, night == Configuration.UI_MODE_NIGHT_NO, R.color.white);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused no CmdRevEvent reaches onConnEvent, yet the posted timeout keeps running,
        // so an answer arriving in that gap ends in the failure toast.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initData() {
        device = OkDeviceManagerUtils.getInstance().getCurrentHelemetObject();
        // Optional prefill; a missing or empty "carName" leaves the field as the layout sets it.
        String deviceName = getIntent().getStringExtra("carName");
        imei = getIntent().getStringExtra("imei");
        if (!StringUtils.isEmpty(deviceName)) {
            etNameShow.setText(deviceName);
        }
        ivBack.setOnClickListener(view -> finish());
        btnSave.setOnClickListener(view -> {
            // Line breaks anywhere are dropped before trimming, so " My\nHelmet " becomes
            // "MyHelmet".
            String name = etNameShow.getText().toString().replace("\r", "").replace("\n", "").trim();
            if (StringUtils.isEmpty(name)) {
                ToastUtils.showToastView(this, getString(R.string.name_empty));
            } else if (!RegularFormatUtils.isName(name)) {
                ToastUtils.showToastView(this, getString(R.string.not_enter_symbols));
            } else {
                showProgressDialog(getString(R.string.modifying));
                // The package carries cmd 0x3C, the checked name and the number
                // HelmetCmdFlag.getCmdNo() returns; 0x3C is also the cmd that onConnEvent matches
                // in the answer.
                EventBus.getDefault().post(new CmdSendEvent(new HelmetCmdFlag(), 0x3C,
                        new HelmetPackage(0x3C, name, HelmetCmdFlag.getCmdNo())));
                // Removing first keeps a single pending timeout, so a second tap restarts the
                // five-second window instead of queuing two failure toasts.
                mHandler.removeCallbacks(mTimeOutRunnable);
                mHandler.postDelayed(mTimeOutRunnable, 5000);
            }
        });
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.ble_name_modify);
    }

    public void showProgressDialog(String content) {
        // Each call makes a new dialog and overwrites the field, so hideProgressDialog closes only
        // the latest one.
        loadDialog = LoadDialog.createLoadingDialog(this, content);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    private void requestModifyName() {
        // Reads the field again, trimmed, for the server request.
        String name = etNameShow.getText().toString().trim();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("partsCode", imei);
        jsonObject.addProperty("partsName", name);
        // "type" marks the part as a helmet, alongside partsCode and partsName.
        jsonObject.addProperty("type", "helmet");

        addRx(RetrofitManager.getRequest().modifyDeviceName(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {
                    LogUtils.i(TAG, "修改设备名称-网络请求成功" + result.toString());
                    device.name = name;
                    EventBus.getDefault().post(new UpdataInformaion(name));
                    // HelemetInfoActivity takes result code 3 with the name under "name".
                    Intent data = new Intent();
                    data.putExtra("name", name);
                    setResult(3, data);
                    finish();
                }, throwable -> {
                    // Failures are handled as ApiException to get the display message.
                    ApiException exception = (ApiException) throwable;
                    LogUtils.i(TAG, "修改设备名称-网络请求失败" + exception.getDisplayMessage());
                    // When responseErrorCode returns false the toast below is skipped; the dialog
                    // was already closed in onConnEvent and the screen stays open.
                    if (!ResultErrorCode.responseErrorCode(this, throwable)) {
                        return;
                    }
                    ToastUtils.showToastView(this, exception.getDisplayMessage());
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnEvent(CmdRevEvent event) {
        // Only a successful answer to 0x3C renames on the server; others leave the timeout running.
        if (event.object.result == 0 && event.object.cmd == 0x3C) {
            mHandler.removeCallbacks(mTimeOutRunnable);
            hideProgressDialog();
            requestModifyName();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this a pending timeout could still post its toast after the activity is gone.
        mHandler.removeCallbacks(mTimeOutRunnable);
    }
}
