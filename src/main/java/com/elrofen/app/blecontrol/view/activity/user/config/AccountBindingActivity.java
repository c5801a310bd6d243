/*
 * Binds a phone number or email address to the current account using a verification code.
 * showViewContent sets the title, hint and keyboard from AccountData.VIEW_TYPE. The send button
 * requests a code for the text in the first field. Pressing Enter in that field stores it as
 * mobile, and pressing Enter in the code field stores code and asks the server to check it.
 * Confirm needs both values set, then binds, writes the value into AccountData.info.mobile and
 * closes; each request is retried after MyApplication.requestGetRsa() when the server answers
 * 100006.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.policy.http.UserHttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnCheckCodeBack;
import com.elrofen.app.blecontrol.policy.http.back.OnGetCodeBack;
import com.elrofen.app.blecontrol.policy.http.back.user.OnBindMobileBack;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

public class AccountBindingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AccountBindingActivity";

    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etCode;
    private EditText etMobile;
    private TextView tvSendCode;
    private TextView tvConfirm;

    /**
     * Set only by Enter in the mobile field or by requestSendCode; the field's current text is not
     * read again at confirm time.
     */
    private String mobile;
    /**
     * Set only when the code field's text ends with a newline, so a code typed without pressing
     * Enter leaves this null and confirm shows warn_code.
     */
    private String code;

    @Override
    protected void findView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etCode = (EditText) findViewById(R.id.et_code);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        tvSendCode = (TextView) findViewById(R.id.tv_send_code);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
    }

    @Override
    protected void initData() {
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //回车后保存账号并跳到验证码输入框
                if(etMobile.getText().toString().endsWith("\n")){
                    etMobile.setEnabled(false);
                    // setText fires this watcher again, but the stripped text no longer ends with
                    // a newline, so the nested call does nothing and no loop results.
                    etMobile.setText(etMobile.getText().toString().replace("\r","").replace("\n",""));
                    etMobile.setEnabled(true);
                    mobile = etMobile.getText().toString();
                    etCode.requestFocus();

                    etCode.invalidate();
                }
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(etCode.getText().toString().endsWith("\n")){
                    etCode.setEnabled(false);
                    etCode.setText(etCode.getText().toString().replace("\r","").replace("\n",""));
                    etCode.setEnabled(true);
                    code = etCode.getText().toString();
                    // The check runs as soon as Enter is pressed and uses the stored mobile, which
                    // is still null if neither Enter nor send code has happened in the mobile
                    // field.
                    requestCheckCode();
                }
            }
        });
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        showViewContent();
    }

    @Override
    protected int getResId() {
        return R.layout.activity_account_binding;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send_code:
                requestSendCode();
                break;
            case R.id.tv_confirm:
                // Both guarded values come from the stored fields, not from the current text of
                // the inputs.
                if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(code)) {
                    ToastUtils.showToastView(AccountBindingActivity.this, getString(R.string.warn_code));
                    return;
                }
                requestBindMobile();
                break;
        }
    }

    private void showViewContent() {
        // Any view type other than VIEW_MOBILE is treated as email.
        if (AccountData.VIEW_TYPE == AccountData.VIEW_MOBILE) {
            tvTitle.setText(R.string.mobile_bind);
            etMobile.setHint(R.string.mobile);
            etMobile.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            tvTitle.setText(R.string.email_bind);
            etMobile.setHint(R.string.email);
            etMobile.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    /**
     * 获取验证码
     */
    private void requestSendCode() {
        // Sends the value currently in the mobile field, whether or not Enter was typed.
        mobile = etMobile.getText().toString().replace("\r","").replace("\n","");
        // The same "bind" purpose string is passed again by requestCheckCode, so the code is
        // requested and checked under the same purpose.
        HttpManager.requestGetCode(mobile, "bind", "0", new OnGetCodeBack() {
            @Override
            public void backSuccess() {
                LogUtils.i(TAG, "获取验证码成功");
            }

            @Override
            public void backFail(int errorCode, String errorMsg) {
                LogUtils.i(TAG, "获取验证码失败：" + errorCode + " ," + errorMsg);
                // The no-argument requestGetRsa takes no callback, so the retry is sent as soon as
                // it returns; another 100006 repeats the cycle.
                if (errorCode == 100006) {
                    //获取rsa公钥并重新获取验证码
                    MyApplication.requestGetRsa();
                    requestSendCode();
                } else {
                    ToastUtils.showToastView(AccountBindingActivity.this, errorMsg);
                }
            }
        });
    }

    /**
     * 验证验证码
     */
    private void requestCheckCode() {
        HttpManager.requestCheckCode(mobile, "bind", code, new OnCheckCodeBack() {
            @Override
            public void backSuccess() {
                // setOnClickListener already made the button clickable, so this only turns it back
                // on after an earlier failed check disabled it.
                tvConfirm.setClickable(true);
            }

            @Override
            public void backFail(int errorCode, String errorMsg) {
                LogUtils.i(TAG, "验证验证码失败：" + errorCode + " ," + errorMsg);
                // Any failure, including 100006, disables confirm until a later check succeeds.
                tvConfirm.setClickable(false);
                if (errorCode == 100006) {
                    //获取rsa公钥并重新判断
                    MyApplication.requestGetRsa();
                    requestCheckCode();
                } else {
                    ToastUtils.showToastView(AccountBindingActivity.this, errorMsg);
                }
            }
        });
    }

    /**
     * 修改绑定手机号
     */
    private void requestBindMobile() {
        UserHttpManager.requestBindMobile(mobile, code, new OnBindMobileBack() {
            @Override
            public void backSuccess() {
                // In email mode the email address is stored in this same mobile field.
                // AccountData.info must be non-null at this point.
                AccountData.info.mobile = mobile;
                finish();
            }

            @Override
            public void backFail(int errorCode, String errorMsg) {
                LogUtils.i(TAG, "修改绑定手机号失败：" + errorCode + " ," + errorMsg);
                // Same 100006 handling as in requestSendCode: a key refresh, then an immediate
                // second bind with the same mobile and code.
                if (errorCode == 100006) {
                    //获取rsa公钥，并重新绑定
                    MyApplication.requestGetRsa();
                    requestBindMobile();
                } else {
                    ToastUtils.showToastView(AccountBindingActivity.this, errorMsg);
                }
            }
        });
    }
}
