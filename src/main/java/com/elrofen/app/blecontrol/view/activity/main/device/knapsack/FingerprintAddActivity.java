/*
 * Runs fingerprint enrollment on the knapsack through the presenter using command 107. initData
 * sends a config with mode 1 and the slot number. Replies arrive in commandSuccess as status
 * codes: 3 for each step, 1 on completion and 4 on failure. After completion, pressing the step
 * button asks the presenter to register the fingerprint, and requestSuccess ends with result "0".
 * Failures, timeouts and a confirmed stop call stopFingerprintInput, which sends mode 2 and
 * finishes with result "1". The field revCmdNum, the label on btnStep and the page field carry
 * state between these callbacks.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.knapsack;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.PageJump;
import com.elrofen.app.blecontrol.bean.kanpsack.KFingerprintConfig;
import com.elrofen.app.blecontrol.device.KnapDevice;
import com.elrofen.app.blecontrol.mvp.contract.activity.FingerprintAddContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.FingerprintAddPresenter;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.protocol.analysis.RevResult;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.dialog.CarOpenConfimDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import org.greenrobot.eventbus.EventBus;

public class FingerprintAddActivity extends BaseMvpActivity<FingerprintAddPresenter, FingerprintAddContract.View> implements FingerprintAddContract.View {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_fingerprint_add)
    ImageView ivFingerprintAdd;
    @BindView(R.id.tv_add_tips)
    TextView tvAddTips;
    @BindView(R.id.btn_step)
    Button btnStep;

    private Vibrator mVibrator;
    /**
     * Fingerprint slot number from the "num" extra, or 0 if absent. It is sent with both the start
     * and stop configs and with the registration request.
     */
    private int nextNum = 0;
    private KnapDevice knapDevice;
    private String name;
    /**
     * Kept so that an earlier stop dialog can be dismissed before a new one is shown.
     */
    private CarOpenConfimDialog promptsDialog;

    /**
     * Count of status-3 replies received. It decides whether the step button appears and which
     * animation is shown.
     */
    private int revCmdNum = 0;
    private int page = 0;

    @Override
    protected FingerprintAddPresenter creatPresenter() {
        return new FingerprintAddPresenter();
    }

    @Override
    protected void findView() {
        // Butter Knife fills the @BindView fields and routes the @OnClick ids to OnClickView.
        ButterKnife.bind(this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike the color wheel screen, a night-mode change only restyles the status bar and does
        // not recreate the activity, so enrollment progress is kept.
        changeStatusBar(newConfig);
    }

    private void changeStatusBar(Configuration newConfig){
        int nightModeFlags =  newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags){
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(this,true,R.color.app_set);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(this,false,R.color.app_set);
                break;
        }
    }

    @Override
    protected void initData() {
        changeStatusBar(getResources().getConfiguration());
        nextNum = getIntent().getIntExtra("num", 0);
        name = getIntent().getStringExtra("name");
        knapDevice = OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject();

        KFingerprintConfig kFingerprintConfig = new KFingerprintConfig(1,nextNum);
        // Starting enrollment is the first command sent, before any view setup in initView.
        getPresenter().sendCmd(107, kFingerprintConfig);
    }

    @Override
    protected void initView() {
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The step button stays hidden until the device reports a step.
        gone(btnStep);
    }

    @OnClick({R.id.iv_back, R.id.btn_step})
    public void OnClickView(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.btn_step:
                // judgeOnSingleClick gates rapid repeat taps before the device checks run.
                if (!judgeOnSingleClick()) return;
                if (!beforeDealOperate()) return;
                // The button's current label decides the action. commandSuccess sets it to "next"
                // during steps and to "add complete" when done, so the two strings must stay
                // different.
                String nowTips = btnStep.getText().toString();
                String next = getString(R.string.tv_next);
                String complete = getString(R.string.add_complete);
                if (nowTips.equals(next)) {
                    // The animation matches the step count. For example, the third reply shows the
                    // first animation and the fifth shows the second.
                    if (revCmdNum <= 4) {
                        Glide.with(FingerprintAddActivity.this).asGif().load(R.mipmap.icon_fingerprint_add_one).into(ivFingerprintAdd);
                    } else {
                        Glide.with(FingerprintAddActivity.this).asGif().load(R.mipmap.icon_fingerprinter_add_two).into(ivFingerprintAdd);
                    }
                    // The button is hidden again until the next status-3 reply.
                    gone(btnStep);
                    mVibrator.cancel();
                    tvAddTips.setText(R.string.fingerprint_add_tips_two);
                } else {
                    mVibrator.cancel();
                    // The label is "add complete", so the enrolled slot is registered under the
                    // device serial number and the given name.
                    getPresenter().requestFingerprintAdd(FingerprintAddActivity.this, knapDevice.sn, nextNum, name);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == event.KEYCODE_BACK){
            goBack();
            // Returning false keeps the superclass from handling back, so the back key only ever
            // goes through goBack.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack(){
        // When the checks fail, enrollment is abandoned and the user is sent to a main tab. When
        // they pass, the user must confirm before enrollment is stopped.
        if (!beforeDealOperate()) {
            if (MyApplication.DEVICE_PAGE == 1) {
                ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
                EventBus.getDefault().post(new PageJump(page));
            } else {
                ActivityManagerUtils.getInstance().finishAllActivityExcept(KtxFragmentMainActivity.class);
                EventBus.getDefault().post(new PageJump(MyApplication.DEVICE_PAGE));
            }
            finish();
        } else {
            showFingerprintStopDialog();
        }
    }

    private void showFingerprintStopDialog() {
        if (promptsDialog != null) {
            if (promptsDialog.isShowing()) {
                promptsDialog.dismiss();
            }
        }
        promptsDialog = new CarOpenConfimDialog(FingerprintAddActivity.this);
        promptsDialog.setOnClickCancelListener(new CarOpenConfimDialog.OnClickCancelListener() {
            @Override
            public void cancel() {
                promptsDialog.dismiss();
            }

            @Override
            public void confirm() {
                // A confirmed stop cancels enrollment on the device and reports result "1".
                stopFingerprintInput("1");
            }
        });
        promptsDialog.setCanceledOnTouchOutside(false);
        promptsDialog.show();
        promptsDialog.setDialog_content(getString(R.string.fingerprint_add_is_stop));
    }

    @Override
    public void sendMessageTimerOut(int cmdId) {
        // Only a timeout of the enrollment command ends the screen. Timeouts of other commands are
        // ignored.
        if (cmdId == 107) {
            mVibrator.cancel();
            ToastUtils.showToastView(FingerprintAddActivity.this, getString(R.string.fingerprint_add_fail));
            stopFingerprintInput("1");
        }
    }

    private void stopFingerprintInput(String result) {
        // Mode 2 with the same slot ends enrollment on the device. The caller then receives "0"
        // after a successful registration and "1" in every other case.
        KFingerprintConfig kFingerprintConfig = new KFingerprintConfig(2,nextNum);
        getPresenter().sendCmd(107, kFingerprintConfig);
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void commandSuccess(int cmdId,RevResult result) {
        if (cmdId == 107) {
            // The reply object holds the device's status code and is unboxed to an int.
            int parms = (int) result.object;
            switch (parms) {
                case 4:
                    mVibrator.cancel();
                    ToastUtils.showToastView(FingerprintAddActivity.this, getString(R.string.fingerprint_add_fail));
                    stopFingerprintInput("1");
                    break;
                // Each status-3 reply first resets the image. The first reply keeps the button
                // hidden. From the second reply on, the user is told to lift the finger, the phone
                // vibrates and the Next button appears.
                case 3:
                    revCmdNum += 1;
                    Glide.with(FingerprintAddActivity.this).asBitmap().load(R.mipmap.icon_fingerprint_add_init).into(ivFingerprintAdd);
                    if (revCmdNum > 1) {
                        btnStep.setText(R.string.tv_next);
                        tvAddTips.setText(R.string.fingerprint_add_tips_one);
                        // The pattern waits 100 ms and then vibrates for 500 ms. A repeat index of
                        // -1 plays it once.
                        mVibrator.vibrate(new long[]{100, 500}, -1);
                        if (revCmdNum <= 4) {
                            Glide.with(FingerprintAddActivity.this).asGif().load(R.mipmap.icon_fingerprint_add_one).into(ivFingerprintAdd);
                        } else {
                            Glide.with(FingerprintAddActivity.this).asGif().load(R.mipmap.icon_fingerprinter_add_two).into(ivFingerprintAdd);
                        }
                        visible(btnStep);
                    } else {
                        gone(btnStep);
                    }
                    break;
                case 1:
                    // The guard skips UI updates if a completion reply arrives after the screen
                    // has already started finishing.
                    if (!isFinishing()){
                        btnStep.setText(R.string.add_complete);
                        tvAddTips.setText(R.string.fingerprint_add_complete);
                        mVibrator.vibrate(new long[]{100, 500}, -1);
                        Glide.with(FingerprintAddActivity.this).asBitmap().load(R.mipmap.icon_fingerprint_add_complete).into(ivFingerprintAdd);
                        visible(btnStep);
                    }
                    break;
            }
        }
    }

    @Override
    public void commandFailed(int cmdId) {
        if (cmdId == 107) {
            mVibrator.cancel();
            ToastUtils.showToastView(FingerprintAddActivity.this, getString(R.string.fingerprint_add_fail));
            stopFingerprintInput("1");
        }
    }

    @Override
    public void disConnect() {
        ToastUtils.showToastView(FingerprintAddActivity.this, getString(R.string.connect_dis));
    }

    @Override
    public void requestSuccess() {
        // After the registration succeeds, the device still receives the mode 2 stop before the
        // screen returns "0".
        stopFingerprintInput("0");
    }

    /**
     * 检查设备连接与锁车状态，不满足时提示并返回 false
     */
    private boolean beforeDealOperate(){
        // The same checks as the color wheel screen. page is set to 1 for a car problem and to 3
        // for a knapsack link problem, and the else branch leaves it unchanged.
        if(MyApplication.DEVICE_PAGE == 1){
            if(!OkDeviceManagerUtils.getInstance().getCurrentCarObject().isConnected){
                ToastUtils.showToastView(this,getString(R.string.car_connect_dis));
                page = MyApplication.DEVICE_PAGE;
                return false;
            }
            if(OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState.lock == 1){
                ToastUtils.showToastView(this,getString(R.string.car_lock_part));
                page = MyApplication.DEVICE_PAGE;
                return false;
            }
            if(!OkDeviceManagerUtils.getInstance().getCurrentCarObject().knapsackStatusConnect){
                ToastUtils.showToastView(this,getString(R.string.knap_state_disconn));
                page = 3;
                return false;
            }
        }else {
            if(!OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isConnected){
                ToastUtils.showToastView(this,getString(R.string.knap_state_disconn));
                return false;
            }
        }
        return true;
    }

    /**
     * Intentionally empty, so the contract's complete and showError callbacks have no effect on
     * this screen.
     */
    @Override
    public void complete() {

    }

    @Override
    protected int getResId() {
        return R.layout.activity_fingerprint_add;
    }

    @Override
    public void showError(int errorCode, String errorMsg) {

    }
}
