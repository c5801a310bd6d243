/*
 * Walks a user through resetting a password on one screen with three panels: the phone number with
 * its region code, a six-digit SMS code typed into six one-character boxes, and the new password
 * entered twice. viewType records the panel and selectView switches it, while the back arrow and
 * the back key step back one panel and clear what it held. Sending the number calls
 * requestGetCode, whose success opens the code panel and starts a 60-second countdown on a Timer
 * whose ticks are posted to the main thread. Text watchers collect boxes one to five into codes,
 * and a character in box six joins them into code and calls requestCheckCode. Its success opens
 * the password panel, and requestRetryPassword then sends number, passwords, code and region and
 * finishes the activity.
 */
package com.elrofen.app.blecontrol.view.activity.login;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.util.RegularFormatUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.custom.AsteriskPasswordTransformationMethod;
import com.elrofen.app.blecontrol.view.custom.CustomPopWindow;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag passed to LogUtils by this screen.
     */
    private static final String TAG = "ChangePasswordActivity";
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * Exactly one of these three panels is visible at a time, as set by selectView: phone entry,
     * code entry, new password.
     */
    private ConstraintLayout clChangePassword, clGetCode, clCode;
    private LinearLayout llSelectPhone;
    /**
     * tvSendCode asks for the first code from the phone panel, tvRetryGet asks again once the
     * countdown has run out, and tvConfirm submits the new password.
     */
    private TextView tvConfirm, tvSendCode, tvRetryGet;
    /**
     * 页面的类型，1、输入手机号；2、输入验证码；3、修改密码
     */
    private int viewType = 0;
    /**
     * 手机号，验证手机号码、验证验证码；修改密码 都需要
     */
    private EditText etUserNum, etNewPassword, etPasswordConfirm;
    private TextView tvTimeDown;
    /**
     * Read from the intent extra "password" in initData (null when the extra is absent) and sent
     * as the "domain" field of both code requests.
     */
    private String type;
    /**
     * Full verification code, built when the sixth box receives a character; checked by
     * requestCheckCode and sent again as "code" in the reset request.
     */
    private String code;
    /**
     * One entry per box filled in boxes one to five, in the order they were typed; the watchers
     * stop adding at six entries and the delete-key listeners pop the last entry.
     */
    private List<String> codes = new ArrayList<>();
    private EditText etCode1, etCode2, etCode3, etCode4, etCode5, etCode6;
    private TextView tvInfo, tvMsg;
    /**
     * Created anew by each startTimeTask and cancelled by endTimer; isTimeStart tells whether they
     * are live.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left in the countdown; set to 60, decremented on the Timer thread and read by the
     * runnable posted to the main thread.
     */
    private int showPercent = 0;
    /**
     * Guards the countdown: startTimeTask returns while it is true, and endTimer returns while it
     * is false, so endTimer never touches timer or task before the first start.
     */
    private boolean isTimeStart = false;
    private TextView tvSelectPhone;
    /**
     * Holds the dialog from the latest showProgressDialog; hideProgressDialog closes only this
     * one.
     */
    private Dialog loadDialog;

    @Override
    protected int getResId() {
        // Layout holding all three panels; findView looks up their views by id.
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void findView() {
        // Every field used by initData, initView and the listeners is assigned here, so those
        // methods rely on this lookup having run first.
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        //获取手机号的界面
        clGetCode = findViewById(R.id.cl_get_code);
        etUserNum = findViewById(R.id.et_user_num);
        tvSendCode = findViewById(R.id.tv_send_code);
        //验证码的界面
        clCode = findViewById(R.id.cl_code);
        tvInfo = findViewById(R.id.tv_info);
        etCode1 = findViewById(R.id.et_code1);
        etCode2 = findViewById(R.id.et_code2);
        etCode3 = findViewById(R.id.et_code3);
        etCode4 = findViewById(R.id.et_code4);
        etCode5 = findViewById(R.id.et_code5);
        etCode6 = findViewById(R.id.et_code6);
        tvTimeDown = findViewById(R.id.tv_time_down);
        tvRetryGet = findViewById(R.id.tv_retry_get);
        //修改密码界面
        clChangePassword = findViewById(R.id.cl_change_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etPasswordConfirm = findViewById(R.id.et_password_confirm);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvMsg = findViewById(R.id.tv_msg);
        llSelectPhone = findViewById(R.id.ll_select_phone);
        tvSelectPhone = findViewById(R.id.tv_select_phone);
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume keeps the status bar matching the day or night mode that is
        // current when the screen returns.
        super.onResume();
        //获取当前的模式为 是否夜间模式
        changeStatusBar(getResources().getConfiguration());
    }

    @Override
    protected void initData() {
        //获取修改的类型
        type = getIntent().getStringExtra("password");
        LogUtils.i(TAG, "修改密码的类型：" + type);
        //显示用户名
        if (!StringUtils.isEmpty(AccountData.phone)) {
            etUserNum.setText(AccountData.phone);
        } else {
            String accountName = (String) SharedPreferencesUtils.getInstance(this).getValue("userName", "");
            if (!StringUtils.isEmpty(accountName)) {
                etUserNum.setText(accountName);
            } else {
                if (AccountData.info != null) {
                    etUserNum.setText(AccountData.info.getMobile());
                }
            }
        }
        //点击输入验证码
        inputCode();
        //设置输入框显示星号
        etNewPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etPasswordConfirm.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // These checks only show a toast; the text is not cut or changed, so every further
                // edit past 20 characters toasts again, and spaces are reported only while the
                // length is 20 or less.
                if (s.length() > 20) {
                    ToastUtils.showToastView(ChangePwdActivity.this, getString(R.string.password_length_max));
                } else if (s.toString().contains(" ")) {
                    ToastUtils.showToastView(ChangePwdActivity.this, getString(R.string.pwd_not_space));
                }
            }
        });
        etNewPassword.setTypeface(Typeface.DEFAULT);
        etNewPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPasswordConfirm.setTypeface(Typeface.DEFAULT);
        etPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
    }

    @Override
    protected void initView() {
        // Starts on the phone panel and shows the region code currently held in
        // AccountData.phoneRegion, which the region popup later changes.
        ivBack.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        tvRetryGet.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        selectView(1);
        tvSelectPhone.setText(AccountData.phoneRegion);
        llSelectPhone.setOnClickListener(v -> {
            // The keyboard is hidden first so it does not cover the region sheet shown at the
            // bottom.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            showPopupPhone();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Steps back one panel: from the phone panel the activity finishes; from the code
                // panel the countdown stops and every code entry is cleared; from the password
                // panel both password fields are emptied. onKeyDown repeats this for the back key.
                if (viewType == 1) {
                    //获取电话
                    finish();
                } else if (viewType == 2) {
                    //输入验证码
                    endTimer();
                    // The list is cleared before the boxes; emptying a box adds nothing, because
                    // the watchers add only non-empty text.
                    codes.clear();
                    etCode1.setText("");
                    etCode2.setText("");
                    etCode3.setText("");
                    etCode4.setText("");
                    etCode5.setText("");
                    etCode6.setText("");
                    selectView(1);
                } else if (viewType == 3) {
                    //修改密码
                    endTimer();
                    etPasswordConfirm.setText("");
                    etNewPassword.setText("");
                    selectView(2);
                }
                break;
            case R.id.tv_confirm:
                //键盘收回
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(etNewPassword.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(etPasswordConfirm.getWindowToken(), 0);

                // Checks run in order, and the first that fails shows its toast and stops: fewer
                // than 8 characters, then the RegularFormatUtils.isPassword pattern, then equality
                // with the confirmation. For example, "abc" stops at the length check before the
                // pattern is tried.
                if (etNewPassword.getText().length() < 8) {
                    ToastUtils.showToastView(this, getString(R.string.password_length_min));
                    return;
                } else if (!RegularFormatUtils.isPassword(etNewPassword.getText().toString())) {
                    ToastUtils.showToastView(this, getString(R.string.pwd_format_err));
                    return;
                }
                if (!etNewPassword.getText().toString().equals(etPasswordConfirm.getText().toString())) {
                    ToastUtils.showToastView(this, getString(R.string.pwd_intput_inconsistent));
                } else {
                    // The dialog is shown before the request; requestRetryPassword hides it on
                    // success and on failure.
                    showProgressDialog(getString(R.string.pwd_reset));
                    requestRetryPassword();
                }
                break;
            case R.id.tv_retry_get:
                //显示加载条
                showProgressDialog(getString(R.string.send_code));
                requestGetCode();
                break;
            case R.id.tv_send_code:
                // The empty check comes first, so the region validators below always receive a
                // non-empty number.
                if (StringUtils.isEmpty(etUserNum.getText().toString())) {
                    ToastUtils.showToastView(this, getString(R.string.et_phone));
                    return;
                }
                //验证手机号码是否正确
                if (AccountData.phoneRegion.equals("+86")) {
                    if (!RegularFormatUtils.isChinaPhoneLegal(etUserNum.getText().toString())) {
                        ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                        return;
                    }
                } else if (AccountData.phoneRegion.equals("+852")) {
                    if (!RegularFormatUtils.isHongKongPhone(etUserNum.getText().toString())) {
                        ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                        return;
                    }
                } else if (AccountData.phoneRegion.equals("+853")) {
                    if (!RegularFormatUtils.isMacaoPhone(etUserNum.getText().toString())) {
                        ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                        return;
                    }
                } else if (AccountData.phoneRegion.equals("+886")) {
                    if (!RegularFormatUtils.isTaiwanPhone(etUserNum.getText().toString())) {
                        ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                        return;
                    }
                }
                //显示加载条
                showProgressDialog(getString(R.string.send_code));
                requestGetCode();
                break;
            default:
                break;
        }
    }

    /**
     * 输入验证码
     */
    private void inputCode() {
        //第一个框框
        etCode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before == 0 and count == 1 means one character was typed into an empty box;
                // focus then moves to the next box. Pasting several characters at once (count > 1)
                // leaves focus where it is.
                if (before == 0 && count == 1) {
                    etCode1.clearFocus();
                    etCode2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The box's whole text is added each time it ends up non-empty, as long as the
                // list holds fewer than six entries.
                if (s != null && s.length() > 0) {
                    if (codes.size() < 6) {
                        codes.add(s.toString());
                    }
                }
            }
        });

        // 第一个完事了看退格键
        etCode2.setOnKeyListener((v, keyCode, event) -> {
            // Delete in this box steps back: focus goes to the previous box, this box is emptied
            // (when it already is, the previous box is emptied with it) and the last list entry is
            // dropped. Only ACTION_DOWN is handled, so one press
            // removes one entry, and returning true consumes the key. With an empty list the key
            // falls through to the default handling. Boxes three to six repeat this pattern, except
            // that the sixth box drops a list entry only when it is already empty.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (codes.size() > 0) {
                    etCode1.requestFocus();
                    etCode2.clearFocus();
                    if (etCode2.getText().length() == 0) {
                        etCode1.setText("");
                    }
                    etCode2.setText("");
                    // Example: boxes one and two hold "1" and "2", so codes is [1, 2]; delete in
                    // box two empties it, pops "2" and leaves [1] with focus on box one.
                    codes.remove(codes.size() - 1);
                    return true;
                }
            }
            return false;
        });
        etCode2.setOnFocusChangeListener(((v, hasFocus) -> {
            // The listener runs whether box two gains or loses focus; whenever box one is still
            // empty, focus is pulled back to it, so the boxes fill from left to right.
            if (StringUtils.isEmpty(etCode1.getText().toString())) {
                etCode1.requestFocus();
                etCode1.invalidate();
            }
        }));
        //第二个框框
        etCode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same advance as box one: a single typed character moves focus to box three.
                if (before == 0 && count == 1) {
                    etCode2.clearFocus();
                    etCode3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    if (codes.size() < 6) {
                        codes.add(s.toString());
                    }
                }
            }
        });
        //第二个完事了看退格键
        etCode3.setOnFocusChangeListener(((v, hasFocus) -> {
            // As with box two, an empty box two pulls focus back from box three, and boxes four to
            // six repeat this with the box before them.
            if (StringUtils.isEmpty(etCode2.getText().toString())) {
                etCode2.requestFocus();
                etCode2.invalidate();
            }
        }));
        etCode3.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (codes.size() > 0) {
                    etCode2.requestFocus();
                    etCode3.clearFocus();
                    if (etCode3.getText().length() == 0) {
                        etCode2.setText("");
                    }
                    etCode3.setText("");
                    codes.remove(codes.size() - 1);
                    return true;
                }
            }
            return false;
        });
        //第三个框框
        etCode3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Here the next box takes focus before this one clears it, the reverse of boxes
                // one and two; either order leaves focus on the next box.
                if (before == 0 && count == 1) {
                    etCode4.requestFocus();
                    etCode3.clearFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    if (codes.size() < 6) {
                        codes.add(s.toString());
                    }
                }
            }
        });

        //第三个完事了看退格键
        etCode4.setOnFocusChangeListener(((v, hasFocus) -> {
            if (StringUtils.isEmpty(etCode3.getText().toString())) {
                etCode3.requestFocus();
                etCode3.invalidate();
            }
        }));
        etCode4.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (codes.size() > 0) {
                    etCode3.requestFocus();
                    etCode4.clearFocus();
                    if (etCode4.getText().length() == 0) {
                        etCode3.setText("");
                    }
                    etCode4.setText("");
                    codes.remove(codes.size() - 1);
                    return true;
                }
            }
            return false;
        });
        //第四个框框
        etCode4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (before == 0 && count == 1) {
                    etCode5.requestFocus();
                    etCode4.clearFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    if (codes.size() < 6) {
                        codes.add(s.toString());
                    }
                }
            }
        });
        //判断退格键
        etCode5.setOnFocusChangeListener(((v, hasFocus) -> {
            if (StringUtils.isEmpty(etCode4.getText().toString())) {
                etCode4.requestFocus();
                etCode4.invalidate();
            }
        }));
        etCode5.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (codes.size() > 0) {
                    etCode4.requestFocus();
                    etCode5.clearFocus();
                    if (etCode5.getText().length() == 0) {
                        etCode4.setText("");
                    }
                    etCode5.setText("");
                    codes.remove(codes.size() - 1);
                    return true;
                }
            }
            return false;
        });
        //第五个框框
        etCode5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (before == 0 && count == 1) {
                    etCode6.requestFocus();
                    etCode5.clearFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    if (codes.size() < 6) {
                        codes.add(s.toString());
                    }
                }
            }
        });
        etCode6.setOnFocusChangeListener(((v, hasFocus) -> {
            if (StringUtils.isEmpty(etCode5.getText().toString())) {
                etCode5.requestFocus();
                etCode5.invalidate();
            }
        }));
        etCode6.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (codes.size() > 0) {
                    etCode5.requestFocus();
                    etCode6.clearFocus();
                    // Box six's watcher never adds to codes, so deleting its character pops
                    // nothing. Only a delete in an already empty box six clears box five and pops
                    // box five's entry.
                    if (etCode6.getText().length() == 0) {
                        etCode5.setText("");
                        codes.remove(codes.size() - 1);
                    }
                    etCode6.setText("");
                    return true;
                }
            }
            return false;
        });
        //最后一个框框
        etCode6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: codes holds [1, 2, 3, 4, 5] and "6" is typed into box six, so code
                // becomes "123456" with length 6 and is checked at once, with no submit button.
                // The list follows typing order, not box order.
                if (before == 0 && count == 1) {
                    etCode6.clearFocus();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String item : codes) {
                        stringBuilder.append(item);
                    }
                    code = stringBuilder.toString() + etCode6.getText().toString();
                    LogUtils.i(TAG, "填入的验证码长度：" + code.length());
                    requestCheckCode();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 验证验证码，请求接口
     */
    private void requestCheckCode() {
        JsonObject object = new JsonObject();
        // Sent as form data for the check: the region loses its plus sign, so "+852" is sent as
        // "852", and isVoice is always "0".
        object.addProperty("domain", type);
        object.addProperty("isVoice", "0");
        object.addProperty("mobile", etUserNum.getText().toString());
        object.addProperty("region", AccountData.phoneRegion.replace("+", ""));
        object.addProperty("smsCode", code);
        addRx(RetrofitManager.getRequest().getRequestCheckCode(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    LogUtils.i("验证验证码-网络请求成功", response.toString());
                    // On success the countdown stops and the password panel opens; code stays set
                    // for the reset request.
                    endTimer();
                    //验证成功后，进入重置密码页面
                    selectView(3);
                }, throwable -> {
                    // The failure branch relies on every error reaching it being an ApiException.
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i("验证验证码-网络请求失败", apiException.getDisplayMessage());
                    // When responseErrorCode returns false, the branch ends without clearing the
                    // boxes or showing a toast.
                    if (!ResultErrorCode.responseErrorCode(this, throwable)) {
                        return;
                    }
                    //失败后、清空输入的信息，重新获取验证码时时，输入框可以进行输入
                    codes.clear();
                    etCode1.setText("");
                    etCode2.setText("");
                    etCode3.setText("");
                    etCode4.setText("");
                    etCode5.setText("");
                    etCode6.setText("");
                    etCode1.requestFocus();
                    ToastUtils.showToastView(this, apiException.getDisplayMessage());
                }));
    }

    /**
     * 重置密码，请求接口
     */
    private void requestRetryPassword() {
        JsonObject object = new JsonObject();
        // Both password fields are sent, even though onClick has already required them to match,
        // along with the code that passed the check.
        object.addProperty("mobile", etUserNum.getText().toString());
        object.addProperty("password", etNewPassword.getText().toString());
        object.addProperty("passwordConfirm", etPasswordConfirm.getText().toString());
        object.addProperty("code", code);
        object.addProperty("region", AccountData.phoneRegion.replace("+", ""));
        addRx(RetrofitManager.getRequest().updatePassword(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    LogUtils.i(TAG, "重置密码-网络请求成功：" + response.toString());
                    // The dialog is closed before finish, so it is not left attached to a
                    // finishing activity.
                    hideProgressDialog();
                    finish();
                }, throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i(TAG, "重置密码-网络请求失败：" + apiException.getDisplayMessage());
                    // Hiding comes before the responseErrorCode check, so the dialog closes even
                    // when that check ends the branch early.
                    hideProgressDialog();
                    if (!ResultErrorCode.responseErrorCode(this, throwable)) {
                        return;
                    }
                    ToastUtils.showToastView(this, apiException.getDisplayMessage());
                }));
    }

    /**
     * 获取验证码，请求接口
     */
    private void requestGetCode() {
        //重新获取按钮进行隐藏
        ViewUtils.hideView(tvRetryGet);
        // From here the retry link stays hidden until a countdown reaches zero. A failed send
        // shows it again.
        JsonObject object = new JsonObject();
        // Same fields as the check request, without smsCode.
        object.addProperty("domain", type);
        object.addProperty("isVoice", "0");
        object.addProperty("mobile", etUserNum.getText().toString());
        object.addProperty("region", AccountData.phoneRegion.replace("+", ""));
        addRx(RetrofitManager.getRequest().getRequestCode(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    //响应正常，显示倒计时和提示
                    LogUtils.i("获取验证码-网络请求成功", "");
                    hideProgressDialog();
                    // Success shows the countdown text, starts the timer (ignored if one is
                    // already running), focuses box one, fills the info line and then switches to
                    // the code panel.
                    ViewUtils.showView(tvTimeDown);
                    startTimeTask();
                    etCode1.requestFocus();
                    etCode1.invalidate();
                    // The three parts are joined with no separator: the send_msg string, the
                    // region code such as "+86", and the number as returned by
                    // desensitizedPhoneNumber.
                    tvInfo.setText(String.format(Locale.US, "%s%s%s", getString(R.string.send_msg), AccountData.phoneRegion, RegularFormatUtils.desensitizedPhoneNumber(etUserNum.getText().toString())));
                    //进行页面的第一次切换
                    selectView(2);
                }, throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i("获取验证码-网络请求失败", apiException.getDisplayMessage());
                    // Failure stops any running countdown and shows the retry link, so a new
                    // attempt can be made from the code panel.
                    endTimer();
                    ViewUtils.showView(tvRetryGet);
                    hideProgressDialog();
                    if (!ResultErrorCode.responseErrorCode(this, throwable)) {
                        return;
                    }
                    ToastUtils.showToastView(this, apiException.getDisplayMessage());
                }));
    }

    /**
     * 点击获取验证码后，开启的计时任务
     */
    private void startTimeTask() {
        // While a countdown runs a second start is ignored; endTimer clears the flag, so a start
        // after the countdown has ended or been stopped goes ahead.
        if (isTimeStart) {
            //停止
            return;
        }
        // The first tick runs with no delay and takes this to 59, so the label first reads 59 and
        // reaches 0 about 59 seconds later.
        showPercent = 60;
        //开启一个计时器，将值一直递减
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                showPercent--;
                LogUtils.i(TAG, "倒计时进度：" + showPercent);
                // TimerTask runs on the Timer's own thread, so every view change is posted to the
                // main looper; a new Handler is made for each tick.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The value is clamped to zero because a posted runnable may read it after
                        // further decrements; at zero the retry link replaces the countdown and
                        // the timer stops.
                        if (showPercent <= 0) {
                            showPercent = 0;
                            //停止倒计时持续，显示重新获取按钮
                            ViewUtils.showView(tvRetryGet);
                            ViewUtils.hideView(tvTimeDown);
                            //停止计时任务
                            endTimer();
                        } else {
                            // get_code is used as a format string with one integer placeholder for
                            // the seconds left.
                            tvTimeDown.setText(String.format(Locale.US, getString(R.string.get_code), showPercent));
                        }
                    }
                });
            }
        };
        isTimeStart = true;
        // Zero delay and a 1000 ms period: one decrement per second.
        timer.schedule(task, 0, 1000);
    }

    /**
     * 结束计时任务
     */
    private void endTimer() {
        // Returns when no countdown runs, so back handling, onDestroy and the check result can all
        // call it without checking first.
        if (!isTimeStart) {
            return;
        }
        isTimeStart = false;
        // Cancelling stops later ticks, but a runnable already posted to the main thread can still
        // run.
        timer.cancel();
        task.cancel();
    }

    /**
     * 是否隐藏获取验证码按钮
     *
     * @param isHide
     */
    private void hideInputCode(boolean isHide) {
        // The code panel and the two send links are toggled in opposite states: hiding the panel
        // makes tvSendCode clickable and tvRetryGet not, and showing it does the reverse.
        if (isHide) {
            ViewUtils.hideView(clCode);
            tvRetryGet.setClickable(false);
            tvSendCode.setClickable(true);
        } else {
            ViewUtils.showView(clCode);
            tvRetryGet.setClickable(true);
            tvSendCode.setClickable(false);
        }
    }

    /**
     * 是否隐藏获取修改密码按钮
     *
     * @param isHide
     */
    private void hideChangePwd(boolean isHide) {
        // Same pairing for the password panel: tvConfirm is clickable only while the panel shows,
        // and tvSendCode only while it is hidden.
        if (isHide) {
            ViewUtils.hideView(clChangePassword);
            tvConfirm.setClickable(false);
            tvSendCode.setClickable(true);
        } else {
            ViewUtils.showView(clChangePassword);
            tvConfirm.setClickable(true);
            tvSendCode.setClickable(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same one-panel step back as the back arrow in onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewType == 1) {
                //获取电话
                finish();
            } else if (viewType == 2) {
                //输入验证码
                endTimer();
                codes.clear();
                etCode1.setText("");
                etCode2.setText("");
                etCode3.setText("");
                etCode4.setText("");
                etCode5.setText("");
                etCode6.setText("");
                selectView(1);
            } else if (viewType == 3) {
                //修改密码
                endTimer();
                etPasswordConfirm.setText("");
                etNewPassword.setText("");
                selectView(2);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Ending the countdown here stops the Timer thread from posting view updates after the
        // activity is destroyed.
        super.onDestroy();
        //关闭计时任务
        endTimer();
    }

    /**
     * 显示加载框
     */
    public void showProgressDialog(String message) {
        // Each call makes a new dialog and replaces the field, so only the most recent one can be
        // closed by hideProgressDialog.
        loadDialog = LoadDialog.createLoadingDialog(this, message);
    }

    /**
     * 隐藏加载框
     */
    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    /**
     * 根据不同类型、显示不同的界面
     *
     * @param type 1、输入手机号；2、输入验证码；3、修改密码
     */
    private void selectView(int type) {
        // viewType is set first so back handling always sees the panel now shown; a value other
        // than 1 to 3 changes only viewType and leaves the views as they were.
        viewType = type;
        if (type == 1) {
            tvTitle.setText(R.string.retry_pwd);
            clGetCode.setVisibility(View.VISIBLE);
            clCode.setVisibility(View.GONE);
            clChangePassword.setVisibility(View.GONE);
        } else if (type == 2) {
            tvTitle.setText("");
            clGetCode.setVisibility(View.GONE);
            clCode.setVisibility(View.VISIBLE);
            clChangePassword.setVisibility(View.GONE);
        } else if (type == 3) {
            // The password panel also focuses the new-password field and sets the password rules
            // text in tvMsg.
            tvTitle.setText(R.string.retry_pwd);
            clGetCode.setVisibility(View.GONE);
            clCode.setVisibility(View.GONE);
            clChangePassword.setVisibility(View.VISIBLE);
            etNewPassword.requestFocus();
            tvMsg.setText(R.string.tv_password_explain);
        }
    }

    /**
     * 显示选择国家的pop
     */
    private void showPopupPhone() {
        // The sheet is inflated without a parent, so its size comes only from setWidthAndHeight
        // below.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_phone_region, null);
        CustomPopWindow mCustomPopWindow = new CustomPopWindow.Builder(this)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.style.pop_exit)
                .setViewOnClickListener((view, layoutResId, popupWindow) -> {
                    // 一些点击事件
                    TextView tvComplete = view.findViewById(R.id.tv_complete);
                    RelativeLayout rlMainland = view.findViewById(R.id.rl_mainland);
                    RelativeLayout rlHongKong = view.findViewById(R.id.rl_hong_kong);
                    RelativeLayout rlMacao = view.findViewById(R.id.rl_macao);
                    RelativeLayout rlTaiwan = view.findViewById(R.id.rl_taiwan);

                    tvComplete.setOnClickListener(v -> {
                        popupWindow.dismiss();
                    });

                    rlMainland.setOnClickListener(v -> {
                        // Each choice writes the shared AccountData.phoneRegion, which the phone
                        // format check and all three request bodies read, updates the label and
                        // closes the sheet; the "complete" option only closes it.
                        AccountData.phoneRegion = "+86";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        popupWindow.dismiss();
                    });

                    rlHongKong.setOnClickListener(v -> {
                        AccountData.phoneRegion = "+852";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        popupWindow.dismiss();
                    });

                    rlMacao.setOnClickListener(v -> {
                        AccountData.phoneRegion = "+853";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        popupWindow.dismiss();
                    });

                    rlTaiwan.setOnClickListener(v -> {
                        AccountData.phoneRegion = "+886";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        popupWindow.dismiss();
                    });
                })
                .setOutSideTouchable(true)
                .creat();
        mCustomPopWindow.setFocusable(true);
        mCustomPopWindow.setClippingEnabled(false);
        // Shown at the bottom of the window; setFocusable(true) lets the popup take touches and
        // keys while it is open.
        mCustomPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The status bar is refreshed for the new mode before recreate, and recreate destroys this
        // instance, whose onDestroy ends any running countdown.
        super.onConfigurationChanged(newConfig);
        //检测当前状态，变更状态栏
        changeStatusBar(newConfig);
        //更新页面组件
        recreate();
    }

    private void changeStatusBar(Configuration newConfig) {
        //检测当前状态，变更状态栏
        int currentMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;

        switch (currentMode) {
            // Day mode passes true and night mode passes false, with the same white color resource
            // in both cases.
            case Configuration.UI_MODE_NIGHT_NO:
                //日间模式
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                //夜间模式
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
            default:
                break;
        }
    }
}
