/*
 * Walks the user through rebinding the account's phone number as a five-step flow held in
 * cunrrentState: show the current number (0), verify a code sent to it (1), enter a new number
 * (2), verify a code sent to that number (3), then save and close (4). clickBtnEvent routes the
 * main button's click by step to one presenter request. The presenter's success callbacks advance
 * the step and call getCurrentStatus, which swaps the visible panel and relabels the button. Back
 * moves one panel down and closes the screen below step 0. Retry links resend a code and run a
 * per-second countdown; running countdowns are disposed on destroy.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.mvp.contract.activity.AccountManagerContract;
import com.elrofen.app.blecontrol.mvp.presenter.activity.AccountManagerPresenter;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.util.RegularFormatUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.custom.CustomPopWindow;
import com.elrofen.app.blecontrol.view.custom.VerifyCodeView;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseMvpActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AccountManagerActivity extends BaseMvpActivity<AccountManagerPresenter, AccountManagerContract.View> implements AccountManagerContract.View {
    /**
     * Step index from 0 to 4. Back presses, the presenter callbacks and step 4's reset change it;
     * clickBtnEvent, getCurrentStatus and btnStatus read it.
     */
    public int cunrrentState = 0;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.cl_current_account)
    ConstraintLayout clCurrentAccount;
    @BindView(R.id.tv_current_account)
    TextView tvCurrentAccount;
    @BindView(R.id.cl_input_mobile)
    ConstraintLayout clInputMoblie;
    @BindView(R.id.cl_first_verify)
    ConstraintLayout clFirstVerify;
    @BindView(R.id.cl_sencond_verify)
    ConstraintLayout clSecondVerify;
    @BindView(R.id.vc_first)
    VerifyCodeView vcFirst;
    @BindView(R.id.tv_retry_first)
    TextView tvRetryFrist;
    @BindView(R.id.vc_second)
    VerifyCodeView vcSecond;
    @BindView(R.id.tv_second_moblie)
    TextView tvSecondMoblie;
    @BindView(R.id.tv_retry_sencond)
    TextView tvRetrySecond;
    @BindView(R.id.btn_status)
    Button btnStatus;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.tv_select_phone)
    TextView tvSelectPhone;
    @BindView(R.id.ll_select_phone)
    LinearLayout llSelectPhone;
    private Dialog loadDialog;
    /**
     * Holds every countdown subscription so onDestroy can dispose them all at once.
     */
    private final CompositeDisposable countdowns = new CompositeDisposable();

    /**
     * userPhone and region describe the current binding and are filled in initData. newPhone is
     * captured at step 2 and reused for the second code, the change request and the saved value.
     */
    String userPhone = "";
    String newPhone = "";
    String region = "";

    @Override
    protected AccountManagerPresenter creatPresenter() {
        return new AccountManagerPresenter();
    }

    @Override
    protected void findView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        // The current number comes from the first non-empty source: the in-memory
        // AccountData.phone, then the saved "userName" preference, then the profile's mobile. If
        // all of them are empty, it keeps its initial value.
        if (!StringUtils.isEmpty(AccountData.phone)) {
            userPhone = AccountData.phone;
        } else {
            String userName = (String) SharedPreferencesUtils.getInstance(this).getValue("userName", "");
            if (!StringUtils.isEmpty(userName)) {
                userPhone = userName;
            } else {
                if (AccountData.info != null) {
                    userPhone = AccountData.info.getMobile();
                }
            }
        }
        // A profile region is normalised to start with "+", e.g. "852" becomes "+852". Without a
        // profile region, it is guessed from the number's format, trying Hong Kong, Macao and
        // Taiwan in turn and falling back to "+86".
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

    @Override
    protected void initView() {
        tvTitle.setText(R.string.account_manager);
        tvCurrentAccount.setText(region + " " + userPhone);
        // Each verify-code view enables the shared main button once its code is complete and
        // disables it on invalid content.
        vcFirst.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                btnStatus.setEnabled(true);
            }

            @Override
            public void invalidContent() {
                btnStatus.setEnabled(false);
            }
        });
        vcSecond.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                btnStatus.setEnabled(true);
            }

            @Override
            public void invalidContent() {
                btnStatus.setEnabled(false);
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // At the new-number step, the button is enabled whenever the field has any text;
                // the format check waits for the click.
                if (!StringUtils.isEmpty(s.toString())) {
                    btnStatus.setEnabled(true);
                } else {
                    btnStatus.setEnabled(false);
                }
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.btn_status, R.id.tv_retry_first, R.id.tv_retry_sencond, R.id.tv_select_phone})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back moves one step down. From step 0 it closes the screen; otherwise it
                // re-shows the earlier panel and re-enables the button without waiting for that
                // panel's input listener.
                cunrrentState--;
                if (cunrrentState < 0) {
                    finish();
                } else {
                    getCurrentStatus();
                    btnStatus.setEnabled(true);
                }
                break;
            case R.id.btn_status:
                // clickBtnEvent runs only when judgeOnSingleClick returns true.
                if (judgeOnSingleClick()) {
                    clickBtnEvent();
                }
                break;
            case R.id.tv_retry_first:
                // The countdown starts when the request is sent, not when it succeeds, so a failed
                // resend still locks the link until the countdown ends.
                getPresenter().requestMobileCode(userPhone, region);
                startTime(tvRetryFrist);
                break;
            case R.id.tv_retry_sencond:
                // The second retry uses the region picked in the popup rather than the account's
                // own region.
                getPresenter().requestMobileCode(newPhone, AccountData.phoneRegion);
                startTime(tvRetrySecond);
                break;
            case R.id.tv_select_phone:
                showPopupPhone();
                break;
            default:
                break;
        }
    }

    private void clickBtnEvent() {
        // Each step maps to one presenter request; the step only advances later, in the success
        // callbacks, not in this method.
        switch (cunrrentState) {
            case 0:
                getPresenter().requestMobileCode(userPhone, region);
                break;
            case 1:
                getPresenter().requestCheckCode(userPhone, region, vcFirst.getEditContent());
                break;
            case 2:
                // Step 2 rejects an unchanged number, an empty field, and a number that fails the
                // pattern for the chosen region. For example, with "+852" selected, the number is
                // checked by isHongKongPhone. A region outside the four cases skips the check.
                newPhone = etPhone.getText().toString();
                if (!userPhone.equals(newPhone)) {
                    if (!StringUtils.isEmpty(newPhone)) {
                        String phone_region = AccountData.phoneRegion;
                        switch (phone_region) {
                            case "+86":
                                if (!RegularFormatUtils.isChinaPhoneLegal(newPhone)) {
                                    ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                                    // Returning here skips hideSoftKeyboard, so the keyboard stays
                                    // up while the number is corrected.
                                    return;
                                }
                                break;
                            case "+852":
                                if (!RegularFormatUtils.isHongKongPhone(newPhone)) {
                                    ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                                    return;
                                }
                                break;
                            case "+853":
                                if (!RegularFormatUtils.isMacaoPhone(newPhone)) {
                                    ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                                    return;
                                }
                                break;
                            case "+886":
                                if (!RegularFormatUtils.isTaiwanPhone(newPhone)) {
                                    ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        getPresenter().requestMobileCode(newPhone, AccountData.phoneRegion);
                    } else {
                        ToastUtils.showToastView(this, getResources().getString(R.string.et_phone));
                    }
                } else {
                    ToastUtils.showToastView(this, "不能更换同样的手机号！");
                }
                break;
            case 3:
                getPresenter().requestChangeUser(newPhone, vcSecond.getEditContent());
                break;
        }
        // Runs after every request path and after the empty-field or same-number toasts.
        hideSoftKeyboard(this);
    }


    /**
     * Opens a bottom-anchored picker with four region rows. Picking a row writes the shared
     * AccountData.phoneRegion, which later steps read for validation and code requests, then
     * updates the label and dismisses the popup. The complete link dismisses it without a change.
     */
    private void showPopupPhone() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_phone_region, null);
        CustomPopWindow popupWindow = new CustomPopWindow.Builder(this).setView(contentView)
                .setWidthAndHeight(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.style.pop_exit)
                .setViewOnClickListener((view, layoutResId, pop) -> {
                    TextView tvComplete = view.findViewById(R.id.tv_complete);
                    RelativeLayout rlMainLand = view.findViewById(R.id.rl_mainland);
                    RelativeLayout rlHongKong = view.findViewById(R.id.rl_hong_kong);
                    RelativeLayout rlMacao = view.findViewById(R.id.rl_macao);
                    RelativeLayout rlTaiWan = view.findViewById(R.id.rl_taiwan);

                    tvComplete.setOnClickListener(v -> pop.dismiss());

                    rlMainLand.setOnClickListener(view1 -> {
                        AccountData.phoneRegion = "+86";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        pop.dismiss();
                    });
                    rlHongKong.setOnClickListener(view1 -> {
                        AccountData.phoneRegion = "+852";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        pop.dismiss();
                    });
                    rlMacao.setOnClickListener(view1 -> {
                        AccountData.phoneRegion = "+853";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        pop.dismiss();
                    });
                    rlTaiWan.setOnClickListener(view1 -> {
                        AccountData.phoneRegion = "+886";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        pop.dismiss();
                    });
                })
                .setOutSideTouchable(true)
                .creat();
        // Focusable so the popup takes touches and back presses; with clipping off, it may draw
        // past the window's bottom edge.
        popupWindow.setFocusable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Each case hides only the panels its step can be entered from, whether moving forward or by
     * back, and then shows its own panel. For example, step 2 is reached from 1 or back from 3, so
     * it hides both verify panels.
     */
    private void getCurrentStatus() {
        switch (cunrrentState) {
            case 0:
                gone(clFirstVerify);
                visible(clCurrentAccount);
                break;
            case 1:
                gone(clCurrentAccount);
                gone(clInputMoblie);
                visible(clFirstVerify);
                break;
            case 2:
                gone(clFirstVerify);
                gone(clSecondVerify);
                visible(clInputMoblie);
                break;
            case 3:
                gone(clInputMoblie);
                visible(clSecondVerify);
                // The second panel's message fills the format string with the chosen region and a
                // masked form of newPhone.
                tvSecondMoblie
                        .setText(String.format(Locale.US, getString(R.string.logout_send_code_success), AccountData.phoneRegion,
                        RegularFormatUtils.desensitizedPhoneNumber(newPhone)));
                break;
            case 4:
                // Step 4 saves newPhone as both the stored user name and the in-memory phone, so
                // initData's first two sources return it next time. It then resets the step and
                // closes the screen.
                SharedPreferencesUtils.getInstance(this).save("userName", newPhone);
                AccountData.phone = newPhone;
                cunrrentState = 0;
                finish();
                break;
        }
        // Also runs after step 4's reset, relabelling the button for step 0 just before the screen
        // closes.
        btnStatus();
    }

    /**
     * Counts down on the main thread: interval emits 0 to 58 once per second, starting at once,
     * and these map to 60 down to 2. The link is disabled at subscription and gets its original
     * text back, enabled, on completion.
     */
    public void startTime(TextView tvGetCode) {
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(59)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return 60 - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        tvGetCode.setEnabled(false);
                    }
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each subscription is added to countdowns so onDestroy can stop it before
                        // the activity's views are gone.
                        countdowns.add(d);
                    }

                    @Override
                    public void onNext(Long value) {
                        tvGetCode.setText(String.format(Locale.US, getResources().getString(R.string.logout_code_time), value));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        tvGetCode.setEnabled(true);
                        tvGetCode.setText(R.string.tv_get_code);
                    }
                });
    }

    /**
     * Steps 1 and 2 share the same label; step 4 and any other value leave the text unchanged.
     */
    private void btnStatus() {
        switch (cunrrentState) {
            case 0:
                btnStatus.setText(R.string.change_bind);
                break;
            case 1:
            case 2:
                btnStatus.setText(R.string.tv_next);
                break;
            case 3:
                btnStatus.setText(R.string.commit);
                break;
            default:
                break;
        }
    }

    @Override
    public void resultMobileCodeSuccess() {
        // Reached from step 0 and step 2, or from 1 and 3 on a retry, which keeps the step since
        // its countdown already runs. Otherwise the countdown starts for the panel that has just
        // become current, 1 or 3.
        if (cunrrentState == 1 || cunrrentState == 3) {
            return;
        }
        cunrrentState++;
        if (cunrrentState == 1) {
            startTime(tvRetryFrist);
        }
        if (cunrrentState == 3) {
            startTime(tvRetrySecond);
        }
        getCurrentStatus();
    }

    @Override
    public void resultMobileCodeFailed(ApiException e) {
        // A failure leaves the step unchanged and only shows the server's display message.
        ToastUtils.showToastView(this, e.getDisplayMessage());
    }

    @Override
    public void resultCheckCodeSuccess() {
        // Advances one step, e.g. from 1 to 2 once the first code is accepted.
        cunrrentState++;
        getCurrentStatus();
    }

    @Override
    public void resultCheckCodeFailed(ApiException e) {
        ToastUtils.showToastView(this, e.getDisplayMessage());
    }

    @Override
    public void complete() {
    }

    @Override
    public void showError(int code, String msg) {
    }

    @Override
    public void showDialog() {
        // A new loading dialog is created only when none is showing, so repeated calls don't stack
        // dialogs; hideDialog closes the one held in loadDialog.
        if (loadDialog == null || !loadDialog.isShowing()) {
            loadDialog = LoadDialog.createLoadingDialog(this, getResources().getString(R.string.later));
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param activity 当前activity
     */
    public void hideSoftKeyboard(Activity activity) {
        // With no focused view there is no window token, so the keyboard is left alone.
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void hideDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    protected void onDestroy() {
        // Disposing the countdowns first stops further setText calls on the views of a destroyed
        // activity.
        countdowns.clear();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status-bar styling is reapplied on every resume from the current night-mode bits.
        changeStatusBar(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // recreate rebuilds the activity, so its layout is inflated again under the new
        // configuration.
        recreate();
    }

    private void changeStatusBar(Configuration newConfig) {
        // Only the night-mode bits are compared, and both modes pass white as the colour,
        // differing only in the boolean flag. An undefined mode matches neither case and leaves
        // the status bar unchanged.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                //深色模式
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                //浅色模式
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_account_manager;
    }
}
