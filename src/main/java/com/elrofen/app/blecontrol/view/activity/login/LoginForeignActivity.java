/*
 * Email and password login screen. initView asks for the phone-state permission and then the
 * storage permission, and the screen closes if either is refused. Tapping login checks the fields,
 * shows a loading dialog and sends request 112 through ForeignHttpManager. On success it stores
 * the user name and a login flag in SharedPreferences, starts the upload of the push service's
 * device id, and replaces itself with MainActivity. The register and forgot-password links open
 * their own screens.
 */
package com.elrofen.app.blecontrol.view.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.policy.http.ForeignHttpManager;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetDeviceIdBack;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.OnRequestBack;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.ValidatorUtils;
import com.elrofen.app.blecontrol.view.activity.main.MainActivity;
import com.elrofen.app.blecontrol.view.custom.AsteriskPasswordTransformationMethod;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.CheckPermissionUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BasePerActivity;
import com.elrofen.baseapp.view.dialog.DialogBgWhite;
import com.elrofen.baseapp.view.dialog.OnBgWhiteDialogListener;

import org.json.JSONObject;

public class LoginForeignActivity extends BasePerActivity implements View.OnClickListener {

    private static final String TAG = "LoginForeignActivity";

    private EditText etLogin;
    private EditText etPassword;
    private TextView tvForget;
    private TextView tvLogin;
    private TextView tvRegister;

    /**
     * Holds the dialog made by showProgressDialog; hideProgressDialog closes whichever dialog this
     * field held last.
     */
    private Dialog loadDialog;

    @Override
    protected int getResId() {
        return R.layout.activity_login_foreign;
    }

    @Override
    protected void findView() {
        etLogin = (EditText) findViewById(R.id.et_login);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvForget = (TextView) findViewById(R.id.tv_forget);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvRegister = (TextView) findViewById(R.id.tv_register);
    }

    @Override
    protected void initData() {

        // When the password field gains focus while the email is empty or malformed, a toast is
        // shown and focus is sent back to the email field, which steers the user to finish the
        // email first.
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus){
                    if (StringUtils.isEmpty(etLogin.getText().toString())) {
                        ToastUtils.showToastView(LoginForeignActivity.this, getString(R.string.email_enter));
                        etLogin.requestFocus();
                    } else if (!ValidatorUtils.isEmail(etLogin.getText().toString())) {
                        ToastUtils.showToastView(LoginForeignActivity.this, getString(R.string.email_error));
                        etLogin.requestFocus();
                    }
                }
            }
        });

    }

    @Override
    protected void initView() {
        tvRegister.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);

        // Permissions are requested one at a time: phone state first, and storage only when phone
        // state is already granted. After a later grant, ensureReadPhoneStatePermission continues
        // the chain.
        if (!hasReadPhoneStatePermission()){
            requestReadPhoneStatePermission();
        }else if (!hasWriteOrReadPermission()){
            requestSysWORPermission();
        }

        etPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register:
                Intent intent = new Intent(LoginForeignActivity.this, RegisterForeignActivity.class);
                startActivity(intent);
                // Registration replaces this screen instead of stacking on top of it, so pressing
                // back from registration does not return to this login screen.
                finish();
                break;
            case R.id.tv_login:
                // The checks run in order and stop at the first failure: email present, password
                // present, then password format. The email format is checked only by the focus
                // listener, not here.
                if (StringUtils.isEmpty(etLogin.getText().toString())) {
                    ToastUtils.showToastView(LoginForeignActivity.this, getString(R.string.email_enter));
                    return;
                }
                if (StringUtils.isEmpty(etPassword.getText().toString())) {
                    ToastUtils.showToastView(LoginForeignActivity.this, getString(R.string.pwd_enter));
                    return;
                }
                if (!ValidatorUtils.isPwd(etPassword.getText().toString())) {
                    ToastUtils.showToastView(LoginForeignActivity.this, getString(R.string.pwd_err));
                    return;
                }

                requestEmailLogin();

                break;
            case R.id.tv_forget:
                Intent intent1 = new Intent(LoginForeignActivity.this, ChangePwdActivity.class);
                // Unlike registration, this link leaves the login screen open beneath the password
                // screen.
                startActivity(intent1);

                break;
               default:
        }
    }

    @Override
    protected void refuseROWPermission() {
        ToastUtils.showToastView(LoginForeignActivity.this,getString(R.string.refuse_row_permission));
        finish();
    }

    @Override
    protected void ensureROWPermission() {

    }

    @Override
    protected void showRequestROWPermissionDialog() {

        // Confirm sends the user to the system permission settings; Cancel closes this screen.
        DialogBgWhite dialogBgWhite = new DialogBgWhite(LoginForeignActivity.this,
                "Warning","App need to Read_Or_Write Permission，" +
                "Click \"Confirm\"enter system permission set view.",true);
        dialogBgWhite.setOnDialogListener(new OnBgWhiteDialogListener() {
            @Override
            public void onConfirm(boolean isCheck) {
                CheckPermissionUtils.requestJumpToPermissionSetView(LoginForeignActivity.this);
            }

            @Override
            public void onCancel(boolean isCheck) {
                finish();
            }
        });
        dialogBgWhite.show();

    }

    @Override
    protected void ensureReadPhoneStatePermission() {
        // Once phone state is granted, the chain moves on to the storage request if that
        // permission is still missing.
        if (!hasWriteOrReadPermission()) {
            requestSysWORPermission();
        }
    }

    @Override
    protected void refuseReadPhoneStatePermission() {
        // Refusing phone state also closes the screen, using the same message string as the
        // storage refusal.
        ToastUtils.showToastView(LoginForeignActivity.this, getString(R.string.refuse_row_permission));
        finish();
    }

    /**
     * 请求邮箱登录
     */
    private void requestEmailLogin() {
        showProgressDialog(getString(R.string.loading));

        // Builds the query fragment from HttpManager.getUrlEncode applied to each field, so the
        // raw field text is never inserted directly.
        String params = "&mail=" + HttpManager.getUrlEncode(etLogin.getText().toString()) +
                "&password=" + HttpManager.getUrlEncode(etPassword.getText().toString());
        ForeignHttpManager.requestHttp(LoginForeignActivity.this, 112, params, new OnRequestBack() {
            @Override
            public void backSuccess(JSONObject data) {
                hideProgressDialog();

                // Both values are stored before navigating. The device-id upload below is not
                // awaited, so MainActivity starts whether or not that upload succeeds.
                SharedPreferencesUtils.getInstance(LoginForeignActivity.this).save("userName", etLogin.getText().toString());
                SharedPreferencesUtils.getInstance(LoginForeignActivity.this).save("login_state", "login");

                requestGetDeviceId(PushServiceFactory.getCloudPushService().getDeviceId());

                Intent intent = new Intent(LoginForeignActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void backFailed(int errorCode, String errorMsg) {
                hideProgressDialog();

                // Error 100010 shows the local register_warn text instead of the server's message.
                if (errorCode == 100010) {
                    ToastUtils.showToastView(LoginForeignActivity.this, getString(R.string.register_warn));
                } else {
                    ToastUtils.showToastView(LoginForeignActivity.this, errorMsg);
                }

            }
        });

    }

    public void showProgressDialog(String loadMsg) {
        // Each call creates a new dialog and overwrites loadDialog, so only the most recent dialog
        // can be closed by hideProgressDialog.
        loadDialog = LoadDialog.createLoadingDialog(LoginForeignActivity.this, loadMsg);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    //上传deviceId
    private void requestGetDeviceId(final String deviceId) {
        // Uploads the push device id. Failures are only logged, except 100006, which fetches a
        // fresh RSA key and then retries with the same id.
        HttpManager.requestDeviceId(deviceId, new OnGetDeviceIdBack() {
            @Override
            public void backSuccess() {
                LogUtils.w(TAG, "post device_id success");
            }

            @Override
            public void backFailed(int errorCode, String errorMsg) {
                LogUtils.i(TAG, "post device_id failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMsg);
                if (errorCode == 100006) {
                    // The retry runs only from the key request's success callback; if the key
                    // request fails, nothing further happens.
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int failReqId, int errorCode, String rsaPublicKey) {
                            requestGetDeviceId(deviceId);
                        }

                        @Override
                        public void backFail(int errorCode, String rsaPublicKey) {

                        }
                    });
                }
            }
        });
    }

}
