/*
 * Screen that walks the user through pairing an NFC key card with the connected vehicle by posting
 * command 35 on the event bus and reacting to the replies. Starting a search sends NfcKeyConfig(1,
 * position) and arms a 15-second watchdog. Replies arrive as CmdRevEvent on the main thread, and
 * the handler reads the shared carDevice.nfcInfo to move the page between start, matching,
 * configuring and success. Types A010T, A011T, A012T, A014T and A015T need two inputs in either
 * order, tracked in inputFirst; other types finish on the first keyType 1 reply. Success stores
 * the key name on the server and sends NfcKeyConfig(0, position); cancelling sends NfcKeyConfig(0,
 * 1) and returns to the start page.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.device.carbean.NfcKeyConfig;
import com.elrofen.app.blecontrol.bean.event.PageJump;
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
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.protocol.packaging.car.CarPackage;
import com.elrofen.app.blecontrol.util.DeviceNameConversionUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.dialog.CarOpenConfimDialog;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.NfcKeyTipsDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceNfcAddActivity extends BaseActivity {
    private static final String TAG = "DeviceNfcAddActivity";
    private CarDevice carDevice;
    /**
     * Page states drawn by showViewMode; VIEW_CONFIG_SUCCESS is never kept in viewMode, because
     * showViewMode overwrites it with VIEW_START after drawing the success layout.
     */
    private final int VIEW_START = 0;
    private final int VIEW_MATE = 1;
    private final int VIEW_CONFIG = 2;
    private final int VIEW_CONFIG_SUCCESS = 3;
    /**
     * Current page; goBack, btnComplete, the reply handler, both watchdogs and showNfcTipsDialog
     * all branch on it.
     */
    private int viewMode = VIEW_START;
    /**
     * Slot passed to NfcKeyConfig when a search starts and when it completes, taken from the
     * "position" intent extra with 1 as the default.
     */
    private int position = 1;
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * Main-looper handler that owns both 15000 ms watchdog runnables, so removeCallbacks on it can
     * cancel them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private NfcKeyTipsDialog dialog; //nfc卡提示框
    private ConstraintLayout clStartCheck, clKeyMate;
    private Button btnStartCheck, btnComplete;
    private CarOpenConfimDialog promptsDialog;
    private TextView tvNfcMateResult, tvNfcMateTip, tvNfcStepThree, tvNfcStepFour;
    private ImageView ivNfcMessage;
    private Dialog loadDialog;

    @Override
    protected int getResId() {
        return R.layout.activity_device_nfc_add;
    }

    @Override
    protected void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        clStartCheck = findViewById(R.id.cl_start_check);
        btnStartCheck = findViewById(R.id.btn_start_check);
        clKeyMate = findViewById(R.id.cl_key_mate);
        tvNfcMateResult = findViewById(R.id.tv_nfc_mate_result);
        tvNfcMateTip = findViewById(R.id.tv_nfc_mate_tip);
        tvNfcStepThree = findViewById(R.id.tv_nfc_step_three);
        tvNfcStepFour = findViewById(R.id.tv_nfc_step_four);
        ivNfcMessage = findViewById(R.id.iv_nfc_message);
        btnComplete = findViewById(R.id.btn_complete);
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeStatusBar(getResources().getConfiguration());
        // Registration is repeated on each resume because onPause unregisters; the isRegistered
        // check avoids registering the same subscriber twice, so replies sent while paused never
        // reach this screen.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // The status bar is updated for the new configuration first, then recreate() rebuilds the
        // activity so its layouts are inflated again for that configuration.
        recreate();
    }

    private void changeStatusBar(Configuration newConfig) {
        // Only the night bits of uiMode are compared; an undefined night mode matches neither case
        // and leaves the status bar as it is.
        int nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_NO:  //白天
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:  //夜间
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removing every callback drops both pending watchdogs; the 200 ms post in
        // requestAddDeviceNfcName uses its own Handler and is not removed here.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initData() {
        position = getIntent().getIntExtra("position", 1);
        carDevice = OkDeviceManagerUtils.getInstance().getCurrentCarObject();
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.add_nfc_key);
        showViewMode(VIEW_START);
        //返回按钮
        ivBack.setOnClickListener(view -> {
            goBack();
        });

        //开始查找点击
        btnStartCheck.setOnClickListener(view -> {
            // The handler goes on only when SystemUtils.hasRepeatedClicks() returns true.
            if (SystemUtils.hasRepeatedClicks()) {
                if (!checkToSet()) return;
                // Vehicles whose type has no NFC configuration get an error toast and stay on the
                // start page.
                if (DeviceNameConversionUtils.hasNfcConfig(carDevice.type)) {
                    EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 35,
                            new CarPackage(35, new NfcKeyConfig(1, position), CarCmdFlag.getCmdNo())));
                    // If no command 35 reply arrives within 15000 ms, mRevRunnable shows the
                    // start-failure tip; any command 35 reply and every failed reply cancel it.
                    mHandler.postDelayed(mRevRunnable, 15000);
                    showViewMode(VIEW_MATE);
                } else {
                    ToastUtils.showToastView(this, getString(R.string.nfc_key_error));
                }
            }
        });

        //添加完成点击
        btnComplete.setOnClickListener(view -> {
            if (SystemUtils.hasRepeatedClicks()) {
                // On the matching or configuring pages, leaving goes through the exit dialog so
                // the device is told to stop. The button is only visible on the success page,
                // where viewMode is already VIEW_START, so a tap there finishes.
                if (viewMode != VIEW_START) {
                    showNfcExitDialog();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {   //goBack
            // The hardware back key takes the same path as the toolbar arrow.
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // With the vehicle disconnected, every activity but KtxFragmentMainActivity is closed,
        // PageJump(1) is posted and this screen finishes without sending any stop command.
        if (!carDevice.isConnected) {
            ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
            EventBus.getDefault().post(new PageJump(1));
            finish();
            return;
        }
        if (viewMode != VIEW_START) {
            showNfcExitDialog();
        } else {
            finish();
        }
    }

    private void showViewMode(int viewMode) {
        // The field is set first; the checks below read this.viewMode, so they agree with the
        // parameter until the success branch changes the field.
        this.viewMode = viewMode;
        if (viewMode == VIEW_START) {   //重新返回查找页
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            if (promptsDialog != null && promptsDialog.isShowing()) promptsDialog.dismiss();  //关闭退出二次确认dialog
            // Cancelling both watchdogs stops an old timeout from opening a dialog over a new
            // search.
            mHandler.removeCallbacks(mRevRunnable);
            mHandler.removeCallbacks(mTimeOutRunnable);
            ViewUtils.hideView(clKeyMate);
            ViewUtils.showView(clStartCheck);
            // These five types show a fourth step and the nfc_step_three text; any other type
            // hides step four and uses nfc_step_three_20.
            if (carDevice.type.equals("A010T") || carDevice.type.equals("A011T")
                    || carDevice.type.equals("A012T") || carDevice.type.equals("A014T")
                    || carDevice.type.equals("A015T")) {
                ViewUtils.showView(tvNfcStepFour);
                tvNfcStepThree.setText(R.string.nfc_step_three);
            } else {
                ViewUtils.hideView(tvNfcStepFour);
                tvNfcStepThree.setText(R.string.nfc_step_three_20);
            }
            // Clearing inputFirst makes the next search wait for a fresh pair of inputs.
            inputFirst = "no";
        } else {   //进入匹配页
            ViewUtils.showView(clKeyMate);
            ViewUtils.hideView(clStartCheck);
            // The complete button stays hidden on the matching and configuring pages and is shown
            // only in the success branch.
            ViewUtils.hideView(btnComplete);
            if (this.viewMode == VIEW_MATE) {
                tvNfcMateTip.setText(R.string.nfc_mate_tip);
                tvNfcMateResult.setText(R.string.nfc_mate_result);
                if (carDevice.type.equals("A010T") || carDevice.type.equals("A011T")
                        || carDevice.type.equals("A012T") || carDevice.type.equals("A014T")
                        || carDevice.type.equals("A015T")) {
                    ivNfcMessage.setImageResource(R.mipmap.icon_nfc_ea10_mate);
                } else if (carDevice.type.equals("S800T")) {
                    ivNfcMessage.setImageResource(R.mipmap.icon_nfc_es800_mate);
                } else {
                    ivNfcMessage.setImageResource(R.mipmap.icon_nfc_es20_mate);
                }
            } else if (this.viewMode == VIEW_CONFIG) {
                tvNfcMateResult.setText(R.string.nfc_config_result);
                tvNfcMateTip.setText(R.string.nfc_config_tip);
                // The configuring page uses one image for every type.
                ivNfcMessage.setImageResource(R.mipmap.icon_nfc_ea10_config);
            } else if (this.viewMode == VIEW_CONFIG_SUCCESS) {   //查找完成-nfc卡配置成功页
                ViewUtils.showView(btnComplete);
                tvNfcMateResult.setText(R.string.nfc_config_success);
                if (carDevice.type.equals("A010T") || carDevice.type.equals("A011T")
                        || carDevice.type.equals("A012T") || carDevice.type.equals("A014T")
                        || carDevice.type.equals("A015T")) {
                    ivNfcMessage.setImageResource(R.mipmap.icon_nfc_ea10_config_success);
                } else if (carDevice.type.equals("S800T")) {
                    ivNfcMessage.setImageResource(R.mipmap.icon_nfc_es800_config_success);
                } else ivNfcMessage.setImageResource(R.mipmap.icon_nfc_es20_config_success);
                ViewUtils.hideView(tvNfcMateTip);
                // After this reset the success layout stays on screen but the page counts as
                // start: tip dialogs are no longer shown and back finishes without the exit
                // dialog.
                this.viewMode = VIEW_START;
            }
        }
    }

    private void goDisConnect() {
        // Shows the same disconnected toast that checkToSet uses.
        ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
    }

    /**
     * Only the five two-step types use this: "nfc" once a keyType 1 reply came first, "button"
     * once a reply with another keyType came first.
     */
    private String inputFirst = "no";  //用户输入顺序，no-未定义

    //接受读取到的nfc卡数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCmdMessageEvent(CmdRevEvent event) {
        // Every reply is handled here, not only command 35; a failed reply to any command also
        // cancels mRevRunnable and can open an error dialog.
        if (event == null) return;
        // Apart from result, cmd and errMsg, decisions come from carDevice.nfcInfo, not revResult,
        // so they rely on that shared object holding this reply's values.
        RevResult revResult = event.object;
        if (revResult.result == 0) {
            if (revResult.cmd == 35) {
                mHandler.removeCallbacks(mRevRunnable);
                // A reply value of 2 shows the already_input tip; showNfcTipsDialog ignores it
                // unless the page is matching or configuring.
                if (carDevice.nfcInfo.reply == 2) {
                    showNfcTipsDialog(getString(R.string.already_input));
                    return;
                } else {   //成功接收到关于键的指令
                    // Replies whose modeSign is not 1 are ignored and change nothing.
                    if (carDevice.nfcInfo.modeSign != 1) return;
                    // With keyNum 0 nothing is recorded; a 15000 ms timeout is armed, and unless a
                    // later reply with a key number cancels it, it shows the matching or
                    // configuring error.
                    if (carDevice.nfcInfo.keyNum == 0) {
                        mHandler.postDelayed(mTimeOutRunnable, 15000);
                        return;
                    }
                    mHandler.removeCallbacks(mTimeOutRunnable);
                    LogUtils.i(TAG, "OKLNM:" + inputFirst);
                    if (carDevice.nfcInfo.keyType == 1) {
                        if (carDevice.type.equals("A010T") || carDevice.type.equals("A011T")
                                || carDevice.type.equals("A012T") || carDevice.type.equals("A014T")
                                || carDevice.type.equals("A015T")) {
                            // Example for A010T: a keyType 1 reply sets "nfc", shows the
                            // configuring page and arms the timeout; a following keyType 2 reply
                            // reaches the "nfc" check below and completes.
                            if (inputFirst.equals("no")) {
                                inputFirst = "nfc";
                                showViewMode(VIEW_CONFIG);
                                mHandler.postDelayed(mTimeOutRunnable, 15000);
                            } else if (inputFirst.equals("button")) {
                                showViewMode(VIEW_CONFIG_SUCCESS);
                                // keyNum 1 is saved as key 1 with number "1"; any other non-zero
                                // keyNum is saved as key 2 with number "2".
                                if (carDevice.nfcInfo.keyNum == 1) {
                                    requestAddDeviceNfcName(getString(R.string.nfc_key_1), "1");
                                } else {
                                    requestAddDeviceNfcName(getString(R.string.nfc_key_2), "2");
                                }
                                // Completion sends command 35 again with flag 0 in place of the 1
                                // used to start, keeping the same position.
                                EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 35,
                                        new CarPackage(35, new NfcKeyConfig(0, position), CarCmdFlag.getCmdNo())));
                            }
                        } else {
                            // Types outside the five complete on their first keyType 1 reply;
                            // their replies with another keyType fall through the branch below and
                            // are ignored.
                            showViewMode(VIEW_CONFIG_SUCCESS);
                            if (carDevice.nfcInfo.keyNum == 1) {
                                requestAddDeviceNfcName(getString(R.string.nfc_key_1), "1");
                            } else {
                                requestAddDeviceNfcName(getString(R.string.nfc_key_2), "2");
                            }
                            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 35,
                                    new CarPackage(35, new NfcKeyConfig(0, position), CarCmdFlag.getCmdNo())));
                        }
                    } else {
                        if (carDevice.type.equals("A010T") || carDevice.type.equals("A011T")
                                || carDevice.type.equals("A012T") || carDevice.type.equals("A014T")
                                || carDevice.type.equals("A015T")) {
                            if (inputFirst.equals("nfc")) {
                                showViewMode(VIEW_CONFIG_SUCCESS);
                                if (carDevice.nfcInfo.keyNum == 1) {
                                    requestAddDeviceNfcName(getString(R.string.nfc_key_1), "1");
                                } else {
                                    requestAddDeviceNfcName(getString(R.string.nfc_key_2), "2");
                                }
                                EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 35,
                                        new CarPackage(35, new NfcKeyConfig(0, position), CarCmdFlag.getCmdNo())));
                            } else {
                                // When the button input comes first, the configuring page is shown
                                // without arming a timeout, so only a later keyType 1 reply moves
                                // the flow on.
                                inputFirst = "button";
                                showViewMode(VIEW_CONFIG);
                            }
                        }
                    }
                }
            }
        } else {
            // A failed reply is only logged and shown as an error while the page is matching or
            // configuring; on the start page it just cancels mRevRunnable.
            LogUtils.i(TAG, "相关指令：" + revResult.cmd + "，错误信息：" + revResult.errMsg);
            mHandler.removeCallbacks(mRevRunnable);
            if (viewMode == VIEW_MATE) {
                showNfcTipsDialog(getString(R.string.nfc_mate_error));
            } else if (viewMode == VIEW_CONFIG) {
                showNfcTipsDialog(getString(R.string.nfc_config_error));
            }
        }
    }

    private Runnable mRevRunnable = () -> {
        // checkToSet runs first, so a disconnect, lock or charging state shows its toast instead
        // of the failure tip.
        if (!checkToSet()) return;
        showNfcTipsDialog(getString(R.string.start_nfc_failed_tips));
    };

    /**
     * Armed after keyNum 0 replies and after a card read on the two-step types; it shows the error
     * that fits the current page and does nothing on the start page.
     */
    private Runnable mTimeOutRunnable = () -> {
        if (!checkToSet()) return;
        if (viewMode == VIEW_MATE) {
            showNfcTipsDialog(getString(R.string.nfc_mate_error));
        } else if (viewMode == VIEW_CONFIG) {
            showNfcTipsDialog(getString(R.string.nfc_config_error));
        }
    };

    private void showNfcTipsDialog(String content) {
        // Any shown tip is closed first, so only one is visible at a time, even when the new one
        // is dropped by the page check.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (viewMode != VIEW_MATE && viewMode != VIEW_CONFIG) return;
        dialog = new NfcKeyTipsDialog(this);
        // The dialog cannot be dismissed by touch or back, so the only way out is confirm, which
        // sends NfcKeyConfig(0, 1) and returns to the start page.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnClickConfirmListener(() -> {
            EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 35, new CarPackage(35, new NfcKeyConfig(0, 1), CarCmdFlag.getCmdNo())));
            showViewMode(VIEW_START);
        });
        // The dialog is not shown while the activity is finishing, since there would be no live
        // window to attach it to.
        if (!isFinishing()) {
            dialog.show();
            dialog.setDialog_content(content);
        }
    }

    private void showNfcExitDialog() {
        if (promptsDialog != null && promptsDialog.isShowing()) {
            promptsDialog.dismiss();
        }
        // A new dialog replaces any open one. On confirm, showViewMode(VIEW_START) dismisses it
        // along with the tip dialog and the watchdogs before the stop command is sent.
        promptsDialog = new CarOpenConfimDialog(this);
        promptsDialog.setOnClickCancelListener(new CarOpenConfimDialog.OnClickCancelListener() {
            @Override
            public void cancel() {
                promptsDialog.dismiss();
            }

            @Override
            public void confirm() {
                showViewMode(VIEW_START);
                EventBus.getDefault().post(new CmdSendEvent(new CarCmdFlag(), 35, new CarPackage(35, new NfcKeyConfig(0, 1), CarCmdFlag.getCmdNo())));
            }
        });
        promptsDialog.setCanceledOnTouchOutside(false);
        promptsDialog.show();
        promptsDialog.setDialog_content(getString(R.string.nfc_exit));
    }

    //添加nfc云数据库异步任务
    private void requestAddDeviceNfcName(String name, String num) {
        // The loading dialog opens at once; the request is sent 200 ms later on a separate
        // main-looper handler, and sn is read from the current car object only when that post
        // runs.
        showProgressDialog(getString(R.string.loading));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                JsonObject params = new JsonObject();
                params.addProperty("deviceImei", OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn);
                params.addProperty("name", name);
                params.addProperty("nfcNo", num);
                Disposable disposable = RetrofitManager.getRequest().addDeviceNfc(params)
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(response -> {
                            LogUtils.i(TAG, "添加nfc卡-网络请求成功：" + response.toString());
                            hideProgressDialog();
                        }, error -> {
                            hideProgressDialog();
                            ApiException exception = (ApiException) error;
                            LogUtils.i(TAG, "添加nfc卡-网络请求失败：" + exception.getCode());
                            // After logging, the toast appears only when responseErrorCode returns
                            // true.
                            if (!ResultErrorCode.responseErrorCode(DeviceNfcAddActivity.this, error))
                                return;
                            ToastUtils.showToastView(DeviceNfcAddActivity.this, exception.getDisplayMessage());
                        });
                addRx(disposable);
            }
        }, 200);
    }

    //验证车辆当前是否可以进行配置
    private boolean checkToSet() {
        // Checks run in order and the first failing one shows its toast and returns false; the
        // start button and both watchdogs call this.
        if (!carDevice.isConnected) {   //车辆未连接
            ToastUtils.showToastView(this, getString(R.string.car_connect_dis));
            return false;
        }
        if (carDevice.carRunState.lock == 1) {    //车辆已锁
            ToastUtils.showToastView(this, getString(R.string.lock_tips));
            return false;
        }
        if (carDevice.carRunState.chargeFlag == 1) {  //车辆正在充电-提示先断开
            ToastUtils.showToastView(this, getString(R.string.charging_disconnect));
            return false;
        }
        return true;
    }

    public void showProgressDialog(String message) {
        // While a loading dialog is showing, later calls keep it and their message is not used.
        if (loadDialog != null && loadDialog.isShowing()) {
            return;
        }
        loadDialog = LoadDialog.createLoadingDialog(this, message);
    }

    public void hideProgressDialog() {
        // Called from both request callbacks to close the dialog created by showProgressDialog.
        LoadDialog.closeDialog(loadDialog);
    }
}
