/*
 * Runs the account-cancellation flow as three panels, of which the code shows one at a time: a
 * tips panel, a six-box code-entry panel and a result panel. The logout button asks the presenter
 * to send a code to the resolved phone and region. A successful send opens the entry panel and
 * starts a 60-second resend countdown. Filling the last box builds the code and enables confirm,
 * which checks the code and then chains into the logout request; success shows the result panel.
 * From that panel, going back or retrying login clears the login state and opens LoginActivity.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.mvp.contract.activity.LogoutContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.LogoutPresenter;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.util.RegularFormatUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.app.blecontrol.view.dialog.NfcKeyTipsDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * MVP view for the cancellation flow: the presenter answers each request through one of the
 * result*Success or result*Failed callbacks below.
 */
public class LogoutActivity extends BaseMvpActivity<LogoutPresenter, LogoutContract.View> implements LogoutContract.View {

    private static final String TAG = "LogoutActivity";

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_logout_tips)
    RelativeLayout rlLogoutTips;
    @BindView(R.id.btn_logout)
    Button btnLogout;
    @BindView(R.id.rl_input_code)
    RelativeLayout rlInputCode;
    @BindView(R.id.tv_send_content)
    TextView tvSendContent;
    @BindView(R.id.et_code1)
    EditText etCode1;
    @BindView(R.id.et_code2)
    EditText etCode2;
    @BindView(R.id.et_code3)
    EditText etCode3;
    @BindView(R.id.et_code4)
    EditText etCode4;
    @BindView(R.id.et_code5)
    EditText etCode5;
    @BindView(R.id.et_code6)
    EditText etCode6;
    @BindView(R.id.tv_retry_send)
    TextView tvRetrySend;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.rl_logout_result)
    RelativeLayout rlLogoutResult;
    @BindView(R.id.btn_retry_login)
    Button btnRetryLogin;
    /**
     * Resolved in initData, sent with every request and shown masked in the code-sent text.
     */
    private String userPhone = "";
    /**
     * Starts with "+" once initData has run; the plus is stripped per request, so "+852" reaches
     * the presenter as "852".
     */
    private String region = "";
    /**
     * Null until box 6 receives a character. Confirm only becomes clickable at that moment, so it
     * holds the joined code whenever confirm can be tapped.
     */
    private String code;
    /**
     * A new Timer and TimerTask are made on every start, because a cancelled java.util.Timer
     * cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left in the resend countdown. The timer thread decrements it and the main thread
     * reads it.
     */
    private int showPercent = 0;
    /**
     * Guards both ends of the countdown: a second start cannot create a second timer, and endTimer
     * never cancels a timer that was not started.
     */
    private boolean isTimeStart = false;
    /**
     * Entries typed into boxes 1 to 5, in order, capped at 6. Box 6 has no afterTextChanged logic,
     * so its character is never added here.
     */
    private List<String> codes = new ArrayList<>();

    @Override
    protected LogoutPresenter creatPresenter() {
        return new LogoutPresenter();
    }

    @Override
    protected void findView() {
        // Binds the @BindView fields and the @OnClick handler to this activity; the bound fields
        // stay null until this call.
        ButterKnife.bind(this);
    }

    /**
     * Looks up the phone in three places in turn: AccountData.phone, then the saved "userName"
     * preference, then the mobile in AccountData.info. If all three are empty, userPhone stays "".
     * The region comes from the account info, with "+" added when missing ("852" becomes "+852").
     * Without account info, the region is guessed from the phone's pattern and falls back to
     * "+86". inputCode runs first, so the box listeners exist before any code is requested.
     */
    @Override
    protected void initData() {
        inputCode();
        if (!StringUtils.isEmpty(AccountData.phone)) {
            userPhone = AccountData.phone;
        } else {
            String sassUserName = (String) SharedPreferencesUtils.getInstance(this).getValue("userName", "");
            if (!StringUtils.isEmpty(sassUserName)) {
                userPhone = sassUserName;
            } else {
                if (AccountData.info != null) {
                    userPhone = AccountData.info.getMobile();
                }
            }
        }
        if (AccountData.info != null && !StringUtils.isEmpty(AccountData.info.getRegion())) {
            if (AccountData.info.getRegion().startsWith("+")) {
                region = AccountData.info.getRegion();
            } else {
                region = "+" + AccountData.info.getRegion();
            }
        } else {
            if (RegularFormatUtils.isHongKongPhone(userPhone)) {
                region = "+852";
            } else if (RegularFormatUtils.isMacaoPhone(userPhone)) {
                region = "+853";
            } else if (RegularFormatUtils.isTaiwanPhone(userPhone)) {
                region = "+886";
            } else {
                region = "+86";

            }
        }
    }

    /**
     * Opens on the tips panel with confirm dimmed to half alpha and not clickable; only box 6 can
     * enable it.
     */
    @Override
    protected void initView() {
        tvTitle.setText(R.string.logout_accout);
        ViewUtils.showView(rlLogoutTips);
        ViewUtils.hideView(rlInputCode);
        ViewUtils.hideView(rlLogoutResult);
        btnConfirm.setAlpha((float) 0.5);
        btnConfirm.setClickable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeStatusBar(getResources().getConfiguration());
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before teardown so the timer thread stops posting view updates.
        endTimer();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // recreate() tears this instance down, and its onDestroy ends any running countdown.
        recreate();
    }

    /**
     * Day mode uses the light status-bar setting (true) and night mode the dark one. Both use the
     * same color, and an undefined night mode leaves the bar unchanged.
     */
    private void changeStatusBar(Configuration config) {
        switch (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(LogoutActivity.this, true, R.color.icon_person_fragment);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(LogoutActivity.this, false, R.color.icon_person_fragment);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through viewPageBack so it steps between panels. Returning true consumes
        // the key, so the default finish never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            viewPageBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_logout, R.id.tv_retry_send, R.id.btn_confirm, R.id.btn_retry_login})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                viewPageBack();
                break;
            // Dims and locks confirm before asking for a code. The countdown starts only in
            // resultMobileCodeSuccess, not here.
            case R.id.btn_logout:
                btnConfirm.setAlpha((float) 0.5);
                btnConfirm.setClickable(false);
                getPresenter().requestMobileCode(userPhone, region.replace("+", ""));
                break;
            // Same request as the logout button. The countdown keeps this view unclickable while
            // it runs, so a resend is possible only after it ends or after endTimer.
            case R.id.tv_retry_send:
                btnConfirm.setAlpha((float) 0.5);
                btnConfirm.setClickable(false);
                getPresenter().requestMobileCode(userPhone, region.replace("+", ""));
                break;
            case R.id.btn_confirm:
                // endTimer also resets the resend label and makes it clickable again before the
                // check starts.
                endTimer();
                getPresenter().requestCheckCode(userPhone, region.replace("+", ""), code);
                break;
            // Same logout sequence as the result-panel branch of viewPageBack: mark "login_state"
            // as "logout", drop the account info, finish all activities, post the event and open
            // LoginActivity. Change both places together.
            case R.id.btn_retry_login:
                SharedPreferencesUtils.getInstance(this).save("login_state", "logout");
                AccountData.info = null;
                ActivityManagerUtils.getInstance().finishAllActivity();
                EventBus.getDefault().post(new BleDevConActionEvent(1, null));
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    /**
     * Picks its action by the visible panel. The tips panel leaves the screen. The entry panel
     * stops the countdown and returns to the tips panel. The result panel, reached only through
     * resultLogoutSuccess, runs the full logout sequence instead of a plain finish.
     */
    private void viewPageBack() {
        if (ViewUtils.isShow(rlLogoutTips)) {
            finish();
        } else if (ViewUtils.isShow(rlInputCode)) {
            endTimer();
            ViewUtils.showView(rlLogoutTips);
            ViewUtils.hideView(rlInputCode);
            ViewUtils.hideView(rlLogoutResult);
        } else if (ViewUtils.isShow(rlLogoutResult)) {
            SharedPreferencesUtils.getInstance(this).save("login_state", "logout");
            AccountData.info = null;
            ActivityManagerUtils.getInstance().finishAllActivity();
            EventBus.getDefault().post(new BleDevConActionEvent(1, null));
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Switches to the entry panel, starts the countdown and focuses box 1. The sent text is filled
     * with the region and the masked phone, for example "+86" and the desensitized number.
     */
    @Override
    public void resultMobileCodeSuccess() {
        ViewUtils.hideView(rlLogoutTips);
        ViewUtils.showView(rlInputCode);
        ViewUtils.hideView(rlLogoutResult);
        startTimeTask();
        etCode1.requestFocus();
        etCode1.invalidate();
        tvSendContent.setText(String.format(Locale.US, getString(R.string.logout_send_code_success), region,
                RegularFormatUtils.desensitizedPhoneNumber(userPhone)));
    }

    /**
     * Also switches to the entry panel, but puts the error message where the code-sent text would
     * go. It ends the countdown so resend is clickable at once. The toast is shown only when
     * responseErrorCode returns true.
     */
    @Override
    public void resultMobileCodeFailed(ApiException exception) {
        ViewUtils.hideView(rlLogoutTips);
        ViewUtils.showView(rlInputCode);
        ViewUtils.hideView(rlLogoutResult);
        tvSendContent.setText(exception.getDisplayMessage());
        endTimer();
        if (!ResultErrorCode.responseErrorCode(this, exception)) {
            return;
        }
        ToastUtils.showToastView(this, exception.getDisplayMessage());
    }

    @Override
    public void resultCheckCodeSuccess() {
        endTimer();
        getPresenter().requestLogout();
    }

    /**
     * A wrong code ends the countdown, so resend is available at once. When responseErrorCode
     * returns true, the code list and all six boxes are cleared and focus goes back to box 1.
     * Clearing a box fires its watcher with empty text: afterTextChanged adds nothing because the
     * length is 0, and onTextChanged sees before 1, count 0, so focus does not jump forward.
     */
    @Override
    public void resultCheckCodeFailed(ApiException exception) {
        endTimer();
        if (!ResultErrorCode.responseErrorCode(this, exception)) {
            return;
        }
        codes.clear();
        etCode1.setText("");
        etCode2.setText("");
        etCode3.setText("");
        etCode4.setText("");
        etCode5.setText("");
        etCode6.setText("");
        etCode1.requestFocus();
        ToastUtils.showToastView(this, exception.getDisplayMessage());
    }

    /**
     * Shows the result panel, from which back and the retry-login button both run the logout
     * sequence.
     */
    @Override
    public void resultLogoutSuccess() {
        ViewUtils.hideView(rlLogoutTips);
        ViewUtils.hideView(rlInputCode);
        ViewUtils.showView(rlLogoutResult);
    }

    /**
     * Stops silently when responseErrorCode returns false. Code 100013 gets a dialog that cannot
     * be cancelled by touch or back, and its confirm only dismisses it. The message and button
     * color are applied after show(). Any other code gets a toast.
     */
    @Override
    public void resultLogoutFailed(ApiException exception) {
        if (!ResultErrorCode.responseErrorCode(this, exception)) {
            return;
        }
        if (exception.getCode() == 100013) {
            NfcKeyTipsDialog nfcKeyTipsDialog = new NfcKeyTipsDialog(this);
            nfcKeyTipsDialog.setCanceledOnTouchOutside(false);
            nfcKeyTipsDialog.setCancelable(false);
            nfcKeyTipsDialog.setOnClickConfirmListener(() -> {
                nfcKeyTipsDialog.dismiss();
            });
            nfcKeyTipsDialog.show();
            nfcKeyTipsDialog.setDialog_content(exception.getDisplayMessage());
            nfcKeyTipsDialog.setBtnColor();
        } else {
            ToastUtils.showToastView(LogoutActivity.this, exception.getDisplayMessage());
        }
    }

    /**
     * The task is scheduled with a delay of 0 and a period of 1000 ms, so the first tick runs at
     * once. The label reads 59, 58, ... 1, and the 60th tick, about 59 s after start, reaches 0
     * and ends the countdown. The guard makes a repeat call a no-op while a countdown is running.
     */
    private void startTimeTask() {
        if (isTimeStart) {
            return;
        }
        showPercent = 60;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                showPercent--;
                LogUtils.i(TAG, "倒计时进度：" + showPercent);
                // TimerTask runs on the Timer's own thread, so every view change is posted to the
                // main looper.
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(() -> {
                    // The first tick that finds 0 or less clamps the value to 0 and calls
                    // endTimer, which cancels both the timer and the task. The two lines after it
                    // set the same label and clickability that endTimer already set.
                    if (showPercent <= 0) {
                        showPercent = 0;
                        endTimer();
                        tvRetrySend.setText(R.string.logout_code_time1);
                        tvRetrySend.setClickable(true);
                        return;
                    }
                    tvRetrySend.setText(String.format(Locale.US, getString(R.string.logout_code_time), showPercent));
                    tvRetrySend.setClickable(false);
                });
            }
        };
        // The flag is set before scheduling, so an endTimer call right after this finds a timer to
        // cancel.
        isTimeStart = true;
        timer.schedule(task, 0, 1000);
    }

    /**
     * Always resets the resend label and makes it clickable, even with no countdown running.
     * Callers rely on this to re-enable resend after a failure or a check.
     */
    private void endTimer() {
        tvRetrySend.setText(R.string.logout_code_time1);
        tvRetrySend.setClickable(true);
        if (!isTimeStart) {
            return;
        }
        isTimeStart = false;
        timer.cancel();
        task.cancel();
    }

    /**
     * Wires the six one-character boxes. Typing moves focus forward, and afterTextChanged appends
     * that box's text to codes, capped at 6 entries. Delete in a later box clears that box (and
     * the box before it when it is empty), drops the last entry and moves focus back, except that
     * a filled box 6 is only cleared. A box cannot keep focus while the box before it is empty.
     */
    private void inputCode() {
        etCode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before 0 with count 1 is a single character typed into the box, which moves
                // focus forward. A paste of several characters (count above 1) leaves focus where
                // it is.
                if (before == 0 && count == 1) {
                    etCode1.clearFocus();
                    etCode2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty change appends the box's whole text, so retyping into a filled
                // box adds another entry. Nothing is added once the list holds 6.
                if (s != null && s.length() > 0) {
                    if (codes.size() < 6) {
                        codes.add(s.toString());
                    }
                }
            }
        });
        // Handles only the key-down of delete, and only while the list has entries. Otherwise it
        // returns false and the EditText handles the key itself.
        etCode2.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (codes.size() > 0) {
                    etCode1.requestFocus();
                    etCode2.clearFocus();
                    // An empty box 2 means the backspace targets box 1's character, so box 1 is
                    // cleared too. Example: list ["4"] with box 2 empty clears box 1, leaves the
                    // list empty and puts focus on box 1.
                    if (StringUtils.isEmpty(etCode2.getText().toString())) {
                        etCode1.setText("");
                    }
                    etCode2.setText("");
                    codes.remove(codes.size() - 1);
                    return true;
                }
            }
            return false;
        });
        // Runs on both gaining and losing focus. It pulls focus back to box 1 whenever box 1 is
        // empty. Tapping box 3 with boxes 1 and 2 empty chains through: box 3 sends focus to box
        // 2, whose own listener sends it to box 1.
        etCode2.setOnFocusChangeListener((v, hasFocus) -> {
            if (StringUtils.isEmpty(etCode1.getText().toString())) {
                etCode1.requestFocus();
                etCode1.invalidate();
            }
        });
        etCode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
        etCode3.setOnFocusChangeListener((v, hasFocus) -> {
            if (StringUtils.isEmpty(etCode2.getText().toString())) {
                etCode2.requestFocus();
                etCode2.invalidate();
            }
        });
        etCode3.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (codes.size() > 0) {
                    etCode2.requestFocus();
                    etCode3.clearFocus();
                    if (StringUtils.isEmpty(etCode3.getText().toString())) {
                        etCode2.setText("");
                    }
                    etCode3.setText("");
                    codes.remove(codes.size() - 1);
                    return true;
                }
            }
            return false;
        });
        etCode3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
        etCode4.setOnFocusChangeListener((v, hasFocus) -> {
            if (StringUtils.isEmpty(etCode3.getText().toString())) {
                etCode3.requestFocus();
                etCode3.invalidate();
            }
        });
        etCode4.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (codes.size() > 0) {
                    etCode3.requestFocus();
                    etCode4.clearFocus();
                    if (StringUtils.isEmpty(etCode4.getText().toString())) {
                        etCode3.setText("");
                    }
                    etCode4.setText("");
                    codes.remove(codes.size() - 1);
                    return true;
                }
            }
            return false;
        });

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
        etCode5.setOnFocusChangeListener((v, hasFocus) -> {
            if (StringUtils.isEmpty(etCode4.getText().toString())) {
                etCode4.requestFocus();
                etCode4.invalidate();
            }
        });
        etCode5.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (codes.size() > 0) {
                    etCode4.requestFocus();
                    etCode5.clearFocus();
                    if (StringUtils.isEmpty(etCode5.getText().toString())) {
                        etCode4.setText("");
                    }
                    etCode5.setText("");
                    codes.remove(codes.size() - 1);
                    return true;
                }
            }
            return false;
        });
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
        etCode6.setOnFocusChangeListener((v, hasFocus) -> {
            if (StringUtils.isEmpty(etCode5.getText().toString())) {
                etCode5.requestFocus();
                etCode5.invalidate();
            }
        });
        // Box 6's character never entered the code list, so the first delete on a filled box 6
        // only clears it and locks confirm, leaving the list untouched.
        etCode6.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!StringUtils.isEmpty(etCode6.getText().toString())) {
                    etCode6.setText("");
                    btnConfirm.setAlpha((float) 0.5);
                    btnConfirm.setClickable(false);
                    return true;
                }
                // A second delete, with box 6 empty, steps back like the other boxes: focus goes
                // to box 5 and the last entry is dropped.
                if (codes.size() > 0) {
                    etCode5.requestFocus();
                    etCode6.clearFocus();
                    // Box 6 is empty here, so the digit of box 5 goes with its entry.
                    etCode5.setText("");
                    codes.remove(codes.size() - 1);
                    return true;
                }
            }
            return false;
        });
        etCode6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Joins boxes 1 to 5 from the list with box 6's text. For example, list
                // ["1","2","3","4","5"] and box 6 "6" give "123456".
                if (before == 0 && count == 1) {
                    etCode6.clearFocus();
                    StringBuilder sb = new StringBuilder();
                    for (String str : codes) {
                        sb.append(str);
                    }
                    code = sb.toString() + etCode6.getText().toString();
                    // the code itself is masked so it never reaches the log
                    LogUtils.i(TAG, "填入的验证码：" + code.replaceAll(".", "*"));
                    // Only this place enables confirm, so the check request can only be made after
                    // box 6 is filled.
                    btnConfirm.setAlpha((float) 1);
                    btnConfirm.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The layout that must supply every id bound above.
     */
    @Override
    protected int getResId() {
        return R.layout.activity_logout;
    }

    /**
     * Contract callbacks with no effect on this screen; the failures it shows come through the
     * result*Failed methods.
     */
    @Override
    public void showError(int errorCode, String e) {

    }

    @Override
    public void complete() {

    }
}
