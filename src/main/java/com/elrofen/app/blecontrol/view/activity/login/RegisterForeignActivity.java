/*
 * Runs an email-based account sign-up screen: it checks the email, code and password fields, sends
 * request 408 to email a verification code, then chains requests 409, 111 and 112 to check the
 * code, register and log in. One loading dialog opened before request 409 stays up through the
 * chain and is closed on the first failure or on final success. A one-second Timer drives a
 * countdown on the send button, with `isTimeStart` gating repeat sends. On login the user name and
 * login state are saved, the push device id is posted, and `UserInfoActivity` opens.
 */
package com.elrofen.app.blecontrol.view.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CountryBean;
import com.elrofen.app.blecontrol.bean.DebugInfo;
import com.elrofen.app.blecontrol.policy.http.ForeignHttpManager;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetDeviceIdBack;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.OnRequestBack;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.ValidatorUtils;
import com.elrofen.app.blecontrol.view.custom.AsteriskPasswordTransformationMethod;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.CheckPermissionUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BasePerActivity;
import com.elrofen.baseapp.view.dialog.DialogBgWhite;
import com.elrofen.baseapp.view.dialog.OnBgWhiteDialogListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterForeignActivity extends BasePerActivity implements View.OnClickListener {

    private final static String TAG = "RegisterForeignActivity";

    private EditText etCode;
    private EditText etPassword;
    private EditText etRegister;
    private TextView tvSend, tvRegister, tvLogin, tvRegion;
    private LinearLayout llRegion;
    private Dialog loadDialog;
    /**
     * Gates the register button: set by a region chosen in `RegionSelectActivity`, or by the first
     * register tap that finds no region chosen, so that a second tap proceeds.
     */
    private boolean hasSelect = false;
    /**
     * Region picked in `RegionSelectActivity`; stays null until a result comes back, and
     * registration then uses the region label text and country id "140".
     */
    private CountryBean bean;

    @Override
    protected void findView() {
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        etRegister = findViewById(R.id.et_register);
        tvSend = findViewById(R.id.tv_send);
        tvRegister = findViewById(R.id.tv_register);
        tvLogin = findViewById(R.id.tv_login);
        llRegion = findViewById(R.id.ll_region);
        tvRegion = findViewById(R.id.tv_region);
    }

    @Override
    protected void ensureROWPermission() {

    }

    @Override
    protected void initData() {
        // Entering the code field with an empty or malformed email shows a toast and moves focus
        // back to the email field.
        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (StringUtils.isEmpty(etRegister.getText().toString())) {
                        ToastUtils.showToastView(RegisterForeignActivity.this, "Email is empty.");
                        etRegister.requestFocus();
                    } else {
                        if (!ValidatorUtils.isEmail(etRegister.getText().toString())) {
                            ToastUtils.showToastView(RegisterForeignActivity.this, "Email error.");
                            etRegister.requestFocus();
                        }
                    }
                }
            }
        });
        // Entering the password field checks, in order, that the code is filled in and that the
        // email is present and valid; the first check to fail moves focus back to that field.
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (StringUtils.isEmpty(etCode.getText().toString())) {
                        ToastUtils.showToastView(RegisterForeignActivity.this, "Verification code is empty.");
                        etCode.requestFocus();
                    } else {
                        if (StringUtils.isEmpty(etRegister.getText().toString())) {
                            ToastUtils.showToastView(RegisterForeignActivity.this, "Email is empty.");
                            etRegister.requestFocus();
                        } else {
                            if (!ValidatorUtils.isEmail(etRegister.getText().toString())) {
                                ToastUtils.showToastView(RegisterForeignActivity.this, "Email error.");
                                etRegister.requestFocus();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        tvSend.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        llRegion.setOnClickListener(this);
        // Asks for phone-state access first and only checks read/write access when phone state is
        // already granted.
        if (!hasReadPhoneStatePermission()) {
            requestReadPhoneStatePermission();
        } else {
            if (!hasWriteOrReadPermission()) {
                requestSysWORPermission();
            }
        }
        etPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_region:
                // Request code 1 is what `onActivityResult` matches to read the chosen region.
                Intent intent = new Intent(this, RegionSelectActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_send:
                // While the countdown runs the send button does nothing, so a code cannot be
                // requested again until the countdown ends.
                if (isTimeStart) {
                    break;
                }
                //验证——邮箱
                if (StringUtils.isEmpty(etRegister.getText().toString())) {
                    ToastUtils.showToastView(this, getString(R.string.email_empty));
                } else {
                    if (!ValidatorUtils.isEmail(etRegister.getText().toString())) {
                        ToastUtils.showToastView(this, getString(R.string.email_error));
                    } else {
                        requestEmailCode();
                    }
                }
                break;
            case R.id.tv_register:
                //验证——邮箱
                if (StringUtils.isEmpty(etRegister.getText().toString())) {
                    ToastUtils.showToastView(this, getString(R.string.email_empty));
                } else {
                    if (StringUtils.isEmpty(etCode.getText().toString())) {
                        ToastUtils.showToastView(this, getString(R.string.code_empty));
                    } else {
                        if (StringUtils.isEmpty(etPassword.getText().toString())) {
                            ToastUtils.showToastView(this, getString(R.string.pwd_empty));
                        } else {
                            if (!ValidatorUtils.isPwd(etPassword.getText().toString())) {
                                ToastUtils.showToastView(this, getString(R.string.pwd_error));
                            } else {
                                // All field checks passed; without a chosen region the first tap
                                // only shows a confirm-region toast and sets the flag, and the
                                // next tap starts the request chain.
                                if (hasSelect) {
                                    requestEmailCheck();
                                } else {
                                    hasSelect = true;
                                    ToastUtils.showToastView(this, getString(R.string.region_sure));
                                }
                            }
                        }
                    }
                }

                break;
            case R.id.tv_login:
                // Opens the login screen and finishes this one, so back does not return here.
                Intent intentLogin = new Intent(this, LoginForeignActivity.class);
                startActivity(intentLogin);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no data, leaves `bean` and `hasSelect` unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        hasSelect = true;
                        Bundle bundle = data.getExtras();
                        // Expects the result extras to hold a `CountryBean` under "region"; its
                        // English name becomes the label text.
                        bean = (CountryBean) bundle.get("region");
                        tvRegion.setText(bean.getName_en());
                    }
                    break;
            }
        }
    }

    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left on the send-button countdown; written on the timer thread and read on the main
     * thread.
     */
    private int showDate = 60;
    /**
     * True from the time the timer is scheduled until `stopTask`; both `onClick` and `startTask`
     * use it to block a second countdown.
     */
    private boolean isTimeStart = false;

    /**
     * Starts the resend countdown after a code has been sent, and returns at once if one is
     * already running.
     */
    private void startTask() {
        if (isTimeStart) {
            return;
        }
        // Reset on every start so that a countdown begun after an earlier one ends begins again at
        // 60.
        showDate = 60;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // First tick runs at once (delay 0), so the label goes 59s, 58s and so on down to
                // 0s; the 61st tick makes it -1 and ends the countdown, about 60 seconds in all.
                showDate--;
                // `TimerTask.run` executes on the Timer's own thread, and Android views may only
                // be touched on the main thread, so the label update is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Negative count: cancels the timer, clears the flag and restores the
                        // button's send text, which allows a new request.
                        if (showDate < 0) {
                            stopTask();
                            tvSend.setText(R.string.send);
                            return;
                        }
                        tvSend.setText(showDate + "s");
                    }
                });
            }
        };
        isTimeStart = true;
        timer.schedule(task, 0, 1000);
    }

    /**
     * Cancels the timer and task and clears the flag; it does nothing when no countdown is
     * running, so `onDestroy` can call it at any time.
     */
    private void stopTask() {
        if (!isTimeStart) {
            return;
        }
        isTimeStart = false;
        timer.cancel();
        task.cancel();
    }

    /**
     * Read/write access denied: tells the user and closes the screen, since the flow does not go
     * on without it.
     */
    @Override
    protected void refuseROWPermission() {
        ToastUtils.showToastView(this, getString(R.string.refuse_row_permission));
        finish();
    }

    /**
     * Explains why read/write access is needed; Confirm opens the system permission settings and
     * Cancel finishes the activity.
     */
    @Override
    protected void showRequestROWPermissionDialog() {
        DialogBgWhite dialogBgWhite = new DialogBgWhite(this, "Warning", "App need to Read_Or_Write Permission，" +
                "Click \"Confirm\"enter system permission set view.", true);
        dialogBgWhite.setOnDialogListener(new OnBgWhiteDialogListener() {
            @Override
            public void onConfirm(boolean allCheck) {
                CheckPermissionUtils.requestJumpToPermissionSetView(RegisterForeignActivity.this);
            }

            @Override
            public void onCancel(boolean allCheck) {
                finish();
            }
        });
        dialogBgWhite.show();
    }

    /**
     * Does the same as the else branch of `initView`: with phone-state access settled, it asks for
     * read/write access if that is still missing.
     */
    @Override
    protected void ensureReadPhoneStatePermission() {
        if (!hasWriteOrReadPermission()) {
            requestSysWORPermission();
        }
    }

    @Override
    protected void refuseReadPhoneStatePermission() {
        ToastUtils.showToastView(this, getString(R.string.refuse_row_permission));
        finish();
    }

    /**
     * Sends request 408 with the URL-encoded email and domain "register"; success only closes the
     * dialog and starts the countdown, and failure shows the server's message.
     */
    private void requestEmailCode() {
        showProgressDialog(getString(R.string.loading));
        ForeignHttpManager.requestHttp(this, 408, "&mail=" + HttpManager.getUrlEncode(etRegister.getText().toString()) + "&domain="
                + HttpManager.getUrlEncode("register"), new OnRequestBack() {
            @Override
            public void backSuccess(JSONObject json) {
                hideProgressDialog();
                startTask();
            }

            @Override
            public void backFailed(int errorCode, String errorMsg) {
                hideProgressDialog();
                ToastUtils.showToastView(RegisterForeignActivity.this, errorMsg);
            }
        });
    }

    /**
     * Opens the loading dialog used by the whole chain, then sends request 409 with email, domain
     * "register" and code; on success it goes straight to registration without closing the dialog.
     */
    private void requestEmailCheck() {
        showProgressDialog(getString(R.string.loading));
        ForeignHttpManager.requestHttp(this, 409, "&mail=" + HttpManager.getUrlEncode(etRegister.getText().toString()) + "&domain="
                + HttpManager.getUrlEncode("register") + "&code=" + HttpManager.getUrlEncode(etCode.getText().toString()), new OnRequestBack() {
            @Override
            public void backSuccess(JSONObject json) {
                requestEmailRegister();
            }

            @Override
            public void backFailed(int errorCode, String errorMsg) {
                hideProgressDialog();
                ToastUtils.showToastView(RegisterForeignActivity.this, errorMsg);
            }
        });
    }

    /**
     * Sends request 111 with email, code and password, and on success moves on to login; the
     * dialog opened by `requestEmailCheck` stays up until a failure here or the end of login.
     */
    private void requestEmailRegister() {
        // With a picked region, its English name and id are sent; with none, the region label's
        // current text and the fixed country id "140" are sent instead.
        ForeignHttpManager.requestHttp(this, 111, bean != null ? "&mail=" + HttpManager.getUrlEncode(etRegister.getText().toString()) +
                "&code=" + HttpManager.getUrlEncode(etCode.getText().toString()) + "&password=" + HttpManager.getUrlEncode(etPassword.getText().toString()) + "&region="
                + HttpManager.getUrlEncode(bean.getName_en()) + "&country_id=" + HttpManager.getUrlEncode(bean.getId())
                : "&mail=" + HttpManager.getUrlEncode(etRegister.getText().toString()) + "&code=" + HttpManager.getUrlEncode(etCode.getText().toString()) + "&password="
                + HttpManager.getUrlEncode(etPassword.getText().toString()) + "&region=" + HttpManager.getUrlEncode(tvRegion.getText().toString()) + "&country_id=" + HttpManager.getUrlEncode("140"), new OnRequestBack() {
            @Override
            public void backSuccess(JSONObject json) {
                requestEmailLogin();
            }

            @Override
            public void backFailed(int errorCode, String errorMsg) {
                hideProgressDialog();
                ToastUtils.showToastView(RegisterForeignActivity.this, errorMsg);
            }
        });
    }

    /**
     * Logs in with request 112 using the email and password just registered, and closes the shared
     * loading dialog on either result.
     */
    private void requestEmailLogin() {
        ForeignHttpManager.requestHttp(this, 112, "&mail=" + HttpManager.getUrlEncode(etRegister.getText().toString()) +
                "&password=" + HttpManager.getUrlEncode(etPassword.getText().toString()), new OnRequestBack() {
            @Override
            public void backSuccess(JSONObject json) {
                hideProgressDialog();
                // Saves the email as "userName" and sets "login_state" to "login" before leaving
                // the screen.
                SharedPreferencesUtils.getInstance(RegisterForeignActivity.this).save("userName", etRegister.getText().toString());
                SharedPreferencesUtils.getInstance(RegisterForeignActivity.this).save("login_state", "login");
                // Reads the device id from the Alibaba cloud push service and posts it to the
                // server; this post runs on its own and does not hold up navigation.
                String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
                requestGetDeviceId(deviceId);
                // Shows the guide on the next screen, then opens `UserInfoActivity` and finishes
                // this activity.
                DebugInfo.isShowGuide = true;
                Intent intent = new Intent(RegisterForeignActivity.this, UserInfoActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void backFailed(int errorCode, String errorMsg) {
                hideProgressDialog();
                // Error 100010 shows the fixed register-retry message in place of the server's
                // text.
                if (errorCode == 100010) {
                    ToastUtils.showToastView(RegisterForeignActivity.this, getString(R.string.register_retry));
                } else {
                    ToastUtils.showToastView(RegisterForeignActivity.this, errorMsg);
                }
            }
        });
    }

    @Override
    protected int getResId() {
        return R.layout.activity_register_foreign;
    }

    /**
     * Keeps the created dialog in `loadDialog` so that `hideProgressDialog` and `onDestroy` can
     * close it.
     */
    public void showProgressDialog(String msg) {
        loadDialog = LoadDialog.createLoadingDialog(this, msg);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its timer does not keep posting label updates after the screen is
        // gone, then closes any loading dialog that is still up.
        stopTask();
        hideProgressDialog();
    }

    /**
     * Posts the push device id; only failures with error 100006 lead to a retry, and other
     * failures are only logged.
     */
    private void requestGetDeviceId(final String deviceId) {
        HttpManager.requestDeviceId(deviceId, new OnGetDeviceIdBack() {
            @Override
            public void backSuccess() {
                LogUtils.w(TAG, "post device_id success");
            }

            @Override
            public void backFailed(int errorCode, String errorMsg) {
                LogUtils.i(TAG, "post device_id failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMsg);
                // Session expired: refresh the RSA key and post the device id again
                if (errorCode == 100006) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int errorCode, int sRet, String sMessage) {
                            // Each successful RSA refresh posts the same device id again by
                            // calling this method recursively.
                            requestGetDeviceId(deviceId);
                        }

                        // A failed RSA refresh ends the retry with no log and no message.
                        @Override
                        public void backFail(int errorCode, String errorMsg) {

                        }
                    });
                }
            }
        });
    }

}
