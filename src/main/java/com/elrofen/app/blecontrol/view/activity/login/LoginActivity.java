/*
 * Runs the SMS-code login screen and, alongside it, the app's update check and APK download. The
 * user picks a region in a bottom popup and types a phone number. "Get code" checks the number's
 * format for that region, asks the server for a code and starts a 60-second countdown on the
 * button. "Login" first checks the inputs and the agreement checkbox, then chains three requests:
 * verify the code, then register or log in, then fetch the device list. Finally it fills the
 * shared current-device object from the newest device and opens the main screen. Download progress
 * comes back as EventBus events, which this screen handles in onLoadChangeEvent.
 */
package com.elrofen.app.blecontrol.view.activity.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.CarRunState;
import com.elrofen.app.blecontrol.bean.backbean.DeviceMessageBean;
import com.elrofen.app.blecontrol.bean.kanpsack.KReportStateInfo;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.data.BindData;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.network.ApiAddress;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.OkDeviceManagerUtils;
import com.elrofen.app.blecontrol.policy.load.LoadManager;
import com.elrofen.app.blecontrol.policy.load.event.OnLoadEvent;
import com.elrofen.app.blecontrol.util.RegularFormatUtils;
import com.elrofen.app.blecontrol.util.ShareUtils;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.custom.CustomPopWindow;
import com.elrofen.app.blecontrol.view.dialog.AppUpdateDialog;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.UpdateLoadDialog;
import com.elrofen.baseapp.bean.ApkUpdateInfo;
import com.elrofen.baseapp.utils.InstallUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.MySystemUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BasePerActivity;
import com.elrofen.baseapp.view.dialog.OnLoadProgressListener;
import com.elrofen.downloadlib.bean.FileInfo;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 注释：登录界面
 */
public class LoginActivity extends BasePerActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    private EditText etPhone;
    private EditText etPhoneCode;
    private TextView tvGetCode, tvNoCode, tvLogin, tvLoginPassword;
    private TextView tvAgreement, tvAgreement1;
    private LinearLayout llAgreement, llSelectPhone;
    /**
     * Mirrors the "agree_select" preference. It is checked only when login is tapped; the code
     * watcher on its own never enforces it.
     */
    private boolean agreeState;//同意协议选中
    private TextView tvAgreementTips;

    private ImageView ivSelect;
    private TextView tvSelectPhone;

    /**
     * Read from the "isWatchGuide" preference in initData; after a successful login a value of 1
     * is written back to the preference as 0.
     */
    private int isWatchGuide = 0;//是否查看了引导页，0:没有查看，1：查看了
    /**
     * Seconds left on the get-code countdown. startTimeTask sets it to 60, the timer thread
     * decrements it, and the main-thread runnable reads it to draw the label.
     */
    private int showPercent = 0;
    private Timer timer;
    private TimerTask task;
    /**
     * Guards startTimeTask and endTimer, so a second start is ignored and endTimer is a no-op when
     * no countdown is running; timer and task are non-null only while this is true.
     */
    private boolean isTimeStart = false;

    /**
     * Kept so that showApkUpdateInfo can skip building a second update dialog while one is already
     * showing.
     */
    private AppUpdateDialog dialog;

    private UpdateLoadDialog dialogLoadProgress = null;
    /**
     * The download being tracked. onLoadChangeEvent replaces it with the event's FileInfo whenever
     * the URLs match, so later pause, resume and install calls use the latest state.
     */
    private FileInfo mFileInfo;
    private LoadManager loadManager;
    /**
     * Holds only the most recently created loading dialog; hideProgressDialog closes this one, so
     * an earlier dialog whose reference was overwritten stays open.
     */
    private Dialog loadDialog;
    /**
     * Saved when update is tapped, so that onRequestPermissionsResult can start the download after
     * the user grants the storage permission.
     */
    private ApkUpdateInfo updateInfo;

    @Override
    protected int getResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void findView() {
        etPhone = findViewById(R.id.et_phone);
        etPhoneCode = findViewById(R.id.et_phone_code);
        tvGetCode = findViewById(R.id.tv_get_code);
        tvNoCode = findViewById(R.id.tv_no_code);
        tvLogin = findViewById(R.id.tv_login);
        tvLoginPassword = findViewById(R.id.tv_login_password);
        tvAgreement = findViewById(R.id.tv_agreement);
        tvAgreement1 = findViewById(R.id.tv_agreement1);
        llAgreement = findViewById(R.id.ll_agreement);
        ivSelect = findViewById(R.id.iv_select);
        llSelectPhone = findViewById(R.id.ll_select_phone);
        tvSelectPhone = findViewById(R.id.tv_select_phone);
        tvAgreementTips = findViewById(R.id.tv_agreement_tips);
    }

    @Override
    protected void initData() {
        // Pre-fills the number from the shared AccountData.phone, which the password-login switch
        // and a successful login both write.
        if (!StringUtils.isEmpty(AccountData.phone)) {
            etPhone.setText(AccountData.phone);
        }
        // Restores the checkbox state, defaulting to unchecked when the preference has never been
        // saved.
        agreeState = (boolean) SharedPreferencesUtils.getInstance(this).getValue("agree_select", false);
        if (agreeState) {
            ivSelect.setImageResource(R.mipmap.icon_select);
        } else {
            ivSelect.setImageResource(R.mipmap.icon_unselect);
        }
        //给输入框设置监听
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable value) {
                // Compares the byte length, not the character count, so only an 11-byte entry (for
                // example 11 ASCII digits) stops the countdown and re-enables get-code. A shorter
                // or longer number leaves the button as it was.
                if (value.toString().getBytes().length == 11) {
                    endTimer();
                    tvGetCode.setText(R.string.tv_get_code);
                    tvGetCode.setClickable(true);
                } else {
                    // Spaces are stripped and the text is set again. That setText fires this
                    // watcher once more with the cleaned text, which has no space, so the
                    // recursion stops after one extra pass. The cursor is moved to the end because
                    // setText resets it.
                    if (value.toString().contains(" ")) {
                        ToastUtils.showToastView(LoginActivity.this, getString(R.string.phone_not_empty));
                        String phone = value.toString().replace(" ", "");
                        etPhone.setText(phone);
                        etPhone.setSelection(phone.length());
                    }
                }
            }
        });
        etPhoneCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable value) {
                // The login button becomes active only at exactly 6 characters; any other length,
                // including empty, dims it to 0.5 alpha and makes it unclickable.
                if (!StringUtils.isEmpty(value.toString()) && value.toString().length() == 6) {
                    tvLogin.setAlpha(1F);
                    tvLogin.setClickable(true);
                } else {
                    tvLogin.setAlpha(0.5F);
                    tvLogin.setClickable(false);
                }
            }
        });
        //查看了引导页
        isWatchGuide = (int) SharedPreferencesUtils.getInstance(this).getValue("isWatchGuide", 0);
    }

    @Override
    protected void initView() {

        tvGetCode.setOnClickListener(this);
        tvNoCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvLoginPassword.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvAgreement1.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        llAgreement.setOnClickListener(this);

        //只请求一次
        if (!BindData.IsSendUpdataInformation) {
            requestUpdateInfo();
        }

        //注册订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Puts the buttons into their starting state: get-code enabled, login dimmed and disabled,
        // agreement tip hidden.
        initShowView();

        tvSelectPhone.setText(AccountData.phoneRegion);

        //手机号下拉
        llSelectPhone.setOnClickListener(view -> {
            // Hides the soft keyboard before the popup opens at the bottom of the window, so the
            // keyboard does not cover it.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            showPopupPhone();
        });
    }

    /**
     * 国家或者区域地区选择
     */
    private void showPopupPhone() {
        // Inflated with no parent because the popup window supplies the layout parameters itself
        // (MATCH_PARENT by WRAP_CONTENT, set below).
        @SuppressLint("InflateParams") View popupView = LayoutInflater.from(this).inflate(R.layout.popup_phone_region, null);
        //创建并显示popWindow
        CustomPopWindow mCustomPopWindow = new CustomPopWindow.Builder(this)
                .setView(popupView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.style.pop_exit)
                .setViewOnClickListener((view, layoutResId, customPopWindow) -> {

                    TextView tvComplete = view.findViewById(R.id.tv_complete);
                    RelativeLayout rlMainland = view.findViewById(R.id.rl_mainland);
                    RelativeLayout rlHongKong = view.findViewById(R.id.rl_hong_kong);
                    RelativeLayout rlMacao = view.findViewById(R.id.rl_macao);
                    RelativeLayout rlTaiwan = view.findViewById(R.id.rl_taiwan);
                    // "Complete" only closes the popup; the region stays whatever was chosen
                    // before.
                    tvComplete.setOnClickListener(v -> {
                        customPopWindow.dismiss();
                    });
                    rlMainland.setOnClickListener(v -> {
                        // Each row writes the shared AccountData.phoneRegion, which selects the
                        // format check in onClick and is sent, without its "+", in every request
                        // body. For example, "+852" is sent as "852".
                        AccountData.phoneRegion = "+86";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        customPopWindow.dismiss();
                    });
                    rlHongKong.setOnClickListener(v -> {
                        AccountData.phoneRegion = "+852";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        customPopWindow.dismiss();
                    });
                    rlMacao.setOnClickListener(v -> {
                        AccountData.phoneRegion = "+853";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        customPopWindow.dismiss();
                    });

                    rlTaiwan.setOnClickListener(v -> {
                        AccountData.phoneRegion = "+886";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        customPopWindow.dismiss();
                    });
                })
                .setOutSideTouchable(true)
                .creat();
        // Focusable so the popup takes touches and back presses; with outside touch enabled, a tap
        // outside dismisses it without changing the region.
        mCustomPopWindow.setFocusable(true);
        mCustomPopWindow.setClippingEnabled(false);
        mCustomPopWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
    }

    private void initShowView() {
        // Login starts dimmed and unclickable; only the code watcher or the agreement toggle
        // enables it again.
        tvNoCode.setText(R.string.tv_no_code);
        tvLoginPassword.setText(R.string.tv_login_pwd);
        tvGetCode.setClickable(true);
        tvLogin.setAlpha(0.5F);
        tvLogin.setClickable(false);

        //同意协议
        tvAgreementTips.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen cancels any running countdown and re-enables get-code, so a
        // code can be requested again right away.
        endTimer();
        tvGetCode.setText(R.string.tv_get_code);
        tvGetCode.setClickable(true);
        changeStatusBar(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The status bar is updated first, then recreate() rebuilds the activity so the new
        // configuration's resources are used. The rebuild runs initData again, restoring the
        // checkbox and phone number.
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        recreate();
    }

    /**
     * 改变状态栏颜色
     */
    private void changeStatusBar(Configuration config) {
        //设置沉浸式状态栏
        switch (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every clickable view shares this one listener, and the case is chosen by view id; ids
        // without a case fall to default and do nothing.
        switch (v.getId()) {
            case R.id.ll_agreement:
                // The toggle is saved to preferences straight away, so it survives a restart.
                // Checking it also hides the tip. It re-enables login when both fields are
                // non-empty, even if the code is not 6 characters long; the length is checked
                // again at login.
                if (agreeState) {
                    agreeState = false;
                    ivSelect.setImageResource(R.mipmap.icon_unselect);
                    SharedPreferencesUtils.getInstance(this).save("agree_select", false);
                } else {
                    agreeState = true;
                    ivSelect.setImageResource(R.mipmap.icon_select);
                    SharedPreferencesUtils.getInstance(this).save("agree_select", true);
                    tvAgreementTips.setVisibility(View.INVISIBLE);
                    if (!StringUtils.isEmpty(etPhone.getText().toString()) && !StringUtils.isEmpty(etPhoneCode.getText().toString())) {
                        tvLogin.setAlpha(1F);
                        tvLogin.setClickable(true);
                    }
                }
                break;
            case R.id.tv_agreement:
                //用户协议
                if (SystemUtils.hasRepeatedClicks()) {
                    // Records in the shared MyApplication.captcha which page is being opened
                    // before WebViewActivity starts.
                    MyApplication.captcha = "userAgreement";
                    Intent tvAgreement = new Intent(this, WebViewActivity.class);
                    tvAgreement.putExtra("url", ApiAddress.of("https://c-h5.vendor.example/#/userAgreement"));
                    startActivity(tvAgreement);
                }
                break;
            case R.id.tv_agreement1:
                //隐私政策
                if (SystemUtils.hasRepeatedClicks()) {
                    MyApplication.captcha = "privacyPolicy";
                    Intent tvAgreement1 = new Intent(this, WebViewActivity.class);
                    tvAgreement1.putExtra("url", ApiAddress.of("https://c-h5.vendor.example/#/privacyPolicy"));
                    startActivity(tvAgreement1);
                }
                break;
            case R.id.tv_get_code:
                //获取验证码
                String phone = etPhone.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    ToastUtils.showToastView(this, getResources().getString(R.string.et_phone));
                    return;
                }

                //判断是手机号是否是正确的
                switch (AccountData.phoneRegion) {
                    case "+86":
                        //中国手机号
                        if (!RegularFormatUtils.isChinaPhoneLegal(phone)) {
                            ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                            return;
                        }
                        break;
                    case "+852":
                        //香港手机
                        if (!RegularFormatUtils.isHongKongPhone(phone)) {
                            ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                            return;
                        }
                        break;
                    case "+853":
                        //澳门手机
                        if (!RegularFormatUtils.isMacaoPhone(phone)) {
                            ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                            return;
                        }
                        break;
                    case "+886":
                        //台湾手机
                        if (!RegularFormatUtils.isTaiwanPhone(phone)) {
                            ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                            return;
                        }
                        break;
                }
                // The button is disabled until the request fails (requestGetCode re-enables it) or
                // the countdown ends; a success leaves it disabled and starts the countdown.
                showProgressDialog(getString(R.string.geting_code));
                requestGetCode();
                tvGetCode.setClickable(false);
                break;
            case R.id.tv_login:
                //登录
                //如果键盘开着。先收起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (SystemUtils.hasRepeatedClicks()) {
                    //登录的时候需要判断是否输入的验证码和手机号没问题
                    if (StringUtils.isEmpty(etPhone.getText().toString()) || StringUtils.isEmpty(etPhoneCode.getText().toString())) {
                        ToastUtils.showToastView(this, getString(R.string.warn_code));
                        return;
                    }
                    //判断是手机号是否是正确的
                    if (AccountData.phoneRegion.equals("+86")) {
                        //中国手机号
                        if (!RegularFormatUtils.isChinaPhoneLegal(etPhone.getText().toString())) {
                            ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                            return;
                        }
                    } else if (AccountData.phoneRegion.equals("+852")) {
                        //香港手机
                        if (!RegularFormatUtils.isHongKongPhone(etPhone.getText().toString())) {
                            ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                            return;
                        }
                    } else if (AccountData.phoneRegion.equals("+853")) {
                        //澳门手机
                        if (!RegularFormatUtils.isMacaoPhone(etPhone.getText().toString())) {
                            ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                            return;
                        }
                    } else if (AccountData.phoneRegion.equals("+886")) {
                        //台湾手机
                        if (!RegularFormatUtils.isTaiwanPhone(etPhone.getText().toString())) {
                            ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                            return;
                        }
                    }

                    // A second length check is needed because the agreement toggle can enable this
                    // button with a code of any non-empty length.
                    if (etPhoneCode.getText().toString().length() != 6) {
                        ToastUtils.showToastView(this, getString(R.string.code_length_error));
                        return;
                    }
                    // Without agreement, the tip is shown and login is disabled; it stays disabled
                    // until the checkbox is ticked with both fields filled, or the code is
                    // re-edited to 6 characters.
                    if (!agreeState) {
                        tvAgreementTips.setVisibility(View.VISIBLE);
                        tvLogin.setAlpha(0.5F);
                        tvLogin.setClickable(false);
                    } else {
                        // The loading dialog stays open through requestCheckCode and into
                        // requestRegister, which closes it on either outcome.
                        showProgressDialog(getString(R.string.logining));
                        requestCheckCode();
                    }
                }
                break;
            case R.id.tv_login_password:
                //进入到密码登录页面
                if (SystemUtils.hasRepeatedClicks()) {
                    // Stops the countdown so its timer does not outlive the screen. The typed
                    // number is passed over through AccountData.phone, and finish() removes this
                    // screen from the back stack.
                    endTimer();
                    if (!StringUtils.isEmpty(etPhone.getText().toString())) {
                        AccountData.phone = etPhone.getText().toString();
                    }
                    startActivity(new Intent(this, LoginPasswordActivity.class));
                    finish();
                    overridePendingTransition(R.anim.from_slide_right, R.anim.out_slide_left);
                }
                break;
            case R.id.tv_no_code:
                //收不到验证码？点击进入说明界面
                endTimer();
                if (SystemUtils.hasRepeatedClicks()) {
                    // "checkCode" serves as both the request's name and the key read from the
                    // response in requestGetH5Url.
                    MyApplication.captcha = "checkCode";
                    requestGetH5Url();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Closes any loading dialog, stops the countdown timer and unregisters from EventBus
        // before the base class tears down.
        LogUtils.i(TAG, "onDestroy");
        hideProgressDialog();
        endTimer();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    private void requestGetH5Url() {
        // The body is {"name": MyApplication.captcha}. The response is re-parsed as JSON and the
        // string under that same key is used as the page URL. For example, with captcha
        // "checkCode" the "checkCode" field is opened in WebViewActivity.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", MyApplication.captcha);
        addRx(RetrofitManager.getRequest().requestH5Url(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object -> {
                    LogUtils.i("获取h5地址-网络请求成功", object.toString());
                    String url = new JSONObject(object.toString()).getString(MyApplication.captcha);
                    Intent nologin = new Intent(this, WebViewActivity.class);
                    nologin.putExtra("url", url);
                    startActivity(nologin);
                }, throwable -> {
                    // Errors that are not ApiException are only logged; the user sees a toast only
                    // for ApiException messages.
                    if (!(throwable instanceof ApiException)) {
                        LogUtils.i("获取h5地址-网络请求失败", String.valueOf(throwable.getMessage()));
                        return;
                    }
                    ApiException exception = (ApiException) throwable;
                    LogUtils.i("获取h5地址-网络请求失败", exception.getDisplayMessage());
                    ToastUtils.showToastView(this, exception.getDisplayMessage());
                }));
    }

    private void requestGetCode() {
        // Both this body and requestCheckCode's use domain "register" and isVoice "0". The region
        // is sent without its "+", and the mobile value is read from the field at send time.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("domain", "register");
        jsonObject.addProperty("isVoice", "0");
        jsonObject.addProperty("mobile", etPhone.getText().toString());
        jsonObject.addProperty("region", AccountData.phoneRegion.replace("+", ""));
        addRx(RetrofitManager.getRequest().getRequestCode(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object -> {
                    LogUtils.i("获取验证码-网络请求成功", "");
                    //进入60s的计时器
                    startTimeTask();
                    hideProgressDialog();
                }, throwable -> {
                    ApiException exception = (ApiException) throwable;
                    LogUtils.i("获取验证码-网络请求失败", exception.getDisplayMessage());
                    hideProgressDialog();
                    // On failure the button is clickable again at once, since no countdown was
                    // started.
                    tvGetCode.setClickable(true);
                    ToastUtils.showToastView(this, exception.getDisplayMessage());
                }));
    }

    private void requestCheckCode() {
        // The same body as requestGetCode plus smsCode. On success the chain goes straight on to
        // requestRegister without closing the loading dialog.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("domain", "register");
        jsonObject.addProperty("isVoice", "0");
        jsonObject.addProperty("mobile", etPhone.getText().toString());
        jsonObject.addProperty("region", AccountData.phoneRegion.replace("+", ""));
        jsonObject.addProperty("smsCode", etPhoneCode.getText().toString());
        addRx(RetrofitManager.getRequest().getRequestCheckCode(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object -> {
                    LogUtils.i("验证验证码-网络请求成功", object.toString());
                    requestRegister();
                }, throwable -> {
                    ApiException exception = (ApiException) throwable;
                    LogUtils.i("验证验证码-网络请求失败", exception.getDisplayMessage());
                    hideProgressDialog();
                    ToastUtils.showToastView(this, exception.getDisplayMessage());
                }));
    }

    //请求获取用户车列表信息
    private void requestCarList() {
        // On success, jumpFragment picks the device to open. On failure the main screen still
        // opens, with autoConnect false, and this screen finishes.
        addRx(RetrofitManager.getRequest().getUserCarList()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(carListBacks -> {
                    LogUtils.i(TAG, "获取车辆列表-请求网络成功：" + carListBacks);
                    jumpFragment(carListBacks);
                }, throwable -> {
                    LogUtils.i(TAG, "获取车辆列表-请求网络失败：" + (throwable instanceof ApiException ? ((ApiException) throwable).getCode() : throwable.toString()));
                    Intent intent = new Intent(getApplicationContext(), KtxFragmentMainActivity.class);
                    intent.putExtra("autoConnect", false);
                    startActivity(intent);
                    finish();
                }));
    }

    private void jumpFragment(List<DeviceMessageBean> list) {
        // Every path that opens the main screen also calls finish(), so the login screen leaves
        // the back stack.
        Intent intent = new Intent(this, KtxFragmentMainActivity.class);
        //循环 找到一直选中的值
        DeviceMessageBean deviceMessageBean = null;
        // The first entry with getNewest() == 1 wins. An empty list, or one with no such entry,
        // opens the main screen with autoConnect false.
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).getNewest() == 1) {
                //找到了最新选择的设备
                deviceMessageBean = list.get(j);
                break;
            }
        }
        if (deviceMessageBean == null) {
            intent.putExtra("autoConnect", false);
            startActivity(intent);
            finish();
            return;
        }
        //根据类型来跳转
        if (deviceMessageBean.getType().equals("device")) {
            //scooter
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().name = deviceMessageBean.getUserDeviceInfoDto().getName();
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn = deviceMessageBean.getPartsCode();
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().macAddress = deviceMessageBean.getUserDeviceInfoDto().getMacAddress();
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().latitude = deviceMessageBean.getUserDeviceInfoDto().getLatitude();
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().longitude = deviceMessageBean.getUserDeviceInfoDto().getLongitude();

            // isNotOwner is true only when getAuthUser() is exactly "Y".
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = deviceMessageBean.isPair();
            ShareUtils.setDeviceColor(this, deviceMessageBean.getUserDeviceInfoDto().getDeviceModel(), String.valueOf(deviceMessageBean.getUserDeviceInfoDto().getColor()));
            MyApplication.DEVICE_PAGE = 1;
            //总里程重置
            CarRunState carRunState = new CarRunState();
            carRunState.totalMileage = Integer.valueOf(deviceMessageBean.getUserDeviceInfoDto().getTotalMileage());
            if (deviceMessageBean.getUserDeviceInfoDto().getBatteryDto() != null) {
                carRunState.power = Integer.valueOf(deviceMessageBean.getUserDeviceInfoDto().getBatteryDto().getPower());
            } else {
                carRunState.power = 0;
            }
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState = carRunState;

            // A unit of exactly "km" sets ybShowMode to 1; any other unit sets it to 0.
            if (deviceMessageBean.getUserDeviceInfoDto().getUnit().equals("km")) {
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 1;
            } else {
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 0;
            }
            //==========T2字段过渡===============
            if (deviceMessageBean.getUserDeviceInfoDto().getDeviceModel().contains("ES500A")) {
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S500T";
            } else if (deviceMessageBean.getUserDeviceInfoDto().getDeviceModel().contains("ES200")) {
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S205T";
            } else if (deviceMessageBean.getUserDeviceInfoDto().getDeviceModel().contains("ES050B")) {
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S052T";
            } else if (deviceMessageBean.getUserDeviceInfoDto().getDeviceModel().contains("EA10-BT")) {
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "A010T";
            } else if (deviceMessageBean.getUserDeviceInfoDto().getDeviceModel().contains("ES520")) {
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = "S522T";
            } else {
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().type = deviceMessageBean.getUserDeviceInfoDto().getDeviceModel();
            }
            //==========T2字段过渡===============

            if (StringUtils.isEmpty(deviceMessageBean.getUserDeviceInfoDto().getDeviceModel())) {
                //不自动连接蓝牙
                intent.putExtra("autoConnect", false);
                startActivity(intent);
                finish();
            } else {
                //打开当前的tab，自动关联车辆
                intent.putExtra("autoConnect", true);
                startActivity(intent);
                finish();
            }
        } else if (deviceMessageBean.getType().equals("backpack")) {
            //backpack
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().name = deviceMessageBean.getBackpack().getBleName();
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn = deviceMessageBean.getPartsCode();
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().macAddress = deviceMessageBean.getBackpack().getMacAddress();
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().type = deviceMessageBean.getBackpack().getModel();
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = deviceMessageBean.isPair();
            MyApplication.DEVICE_PAGE = 5;
            KReportStateInfo kReportStateInfo = new KReportStateInfo();
            kReportStateInfo.openState = deviceMessageBean.getBackpack().getBackpackState();
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().reportStateInfo = kReportStateInfo;
            if (StringUtils.isEmpty(deviceMessageBean.getBackpack().getModel())) {
                //不自动连接蓝牙
                intent.putExtra("autoConnect", false);
                startActivity(intent);
                finish();
            } else {
                //打开当前的tab，自动关联车辆
                intent.putExtra("autoConnect", true);
                startActivity(intent);
                finish();
            }
        } else if (deviceMessageBean.getType().equals("helmet")) {
            //helmet
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().name = deviceMessageBean.getHelmet().getName();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn = deviceMessageBean.getPartsCode();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().macAddress = deviceMessageBean.getHelmet().getMacAddress();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress = deviceMessageBean.getHelmet().getVoiceMacaddress();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().type = deviceMessageBean.getHelmet().getModel();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.showMode = deviceMessageBean.getHelmet().getRidingMode();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.battery = deviceMessageBean.getHelmet().getBatteryCapacity();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.surplusTime = deviceMessageBean.getHelmet().getDurationHour();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.rearTurnState = deviceMessageBean.getHelmet().getSteeringMode();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().reportInfo.trunOnMode = deviceMessageBean.getHelmet().getReturnMode();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().isPari = deviceMessageBean.isPair();
            ShareUtils.setDeviceColor(this, deviceMessageBean.getHelmet().getModel(), String.valueOf(deviceMessageBean.getHelmet().getColor()));
            MyApplication.DEVICE_PAGE = 6;
            if (StringUtils.isEmpty(deviceMessageBean.getHelmet().getModel())) {
                //不自动连接蓝牙
                intent.putExtra("autoConnect", false);
                startActivity(intent);
                finish();
            } else {
                //打开当前的tab，自动关联车辆
                intent.putExtra("autoConnect", true);
                startActivity(intent);
                finish();
            }
        }
    }

    private void requestRegister() {
        // The SMS code is sent as the credential; account is captured here so the success handler
        // saves the number that was actually submitted.
        String account = etPhone.getText().toString();
        String pwd = etPhoneCode.getText().toString();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("mobile", account);
        jsonObject.addProperty("region", AccountData.phoneRegion.replace("+", ""));
        jsonObject.addProperty("smsCode", pwd);
        addRx(RetrofitManager.getRequest().registerLogin(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(back -> {
                    LogUtils.i("注册登录-网络请求成功", "");
                    hideProgressDialog();
                    // The token and user id are kept both in MyApplication for this process and in
                    // preferences for later launches; login_state "login" and userName are saved
                    // at the same time.
                    MyApplication.token = back.getToken();
                    MyApplication.userId = back.getId();
                    SharedPreferencesUtils.getInstance(this).save("token", back.getToken());
                    SharedPreferencesUtils.getInstance(this).save("userId", back.getId());
                    SharedPreferencesUtils.getInstance(this).save("login_state", "login");
                    SharedPreferencesUtils.getInstance(this).save("userName", account);
                    AccountData.phone = account;

                    //请求获取设备的id
                    requestGetDeviceId(PushServiceFactory.getCloudPushService().getDeviceId());

                    //添加App使用记录
                    requestAppRecord();

                    // A status of "login" goes on to fetch the device list; any other status opens
                    // PersonalInfoActivity.
                    if (back.getStatus().equals("login")) {
                        //该用户有车辆列表 走获取车辆列表请求
                        requestCarList();
                    } else {
                        startActivity(new Intent(this, PersonalInfoActivity.class));
                        finish();
                    }

                    //查看了引导页
                    if (isWatchGuide == 1) {
                        SharedPreferencesUtils.getInstance(this).save("isWatchGuide", 0);
                    }
                }, thr -> {
                    LogUtils.i("注册登录-网络请求失败", ((ApiException) thr).getDisplayMessage());
                    hideProgressDialog();
                    ToastUtils.showToastView(this, ResultErrorCode.analysisErrorCode(this, thr));
                }));
    }

    private void startTimeTask() {
        // A second call during a countdown is ignored, so showPercent is not reset to 60.
        if (isTimeStart) return;
        showPercent = 60;
        timer = new Timer();
        // The task runs on the Timer's background thread and only decrements the counter. View
        // changes are posted to the main looper because views may be touched only from the UI
        // thread.
        task = new TimerTask() {
            @Override
            public void run() {
                showPercent--;
                LogUtils.i(TAG, "倒计时进度：" + showPercent);
                new Handler(Looper.getMainLooper()).post(() -> {
                    //界面刷新
                    if (showPercent <= 0) {
                        endTimer();
                        tvGetCode.setText(R.string.tv_get_code);
                        tvGetCode.setClickable(true);
                    } else {
                        tvGetCode.setText(String.format(Locale.US, getString(R.string.get_code), showPercent));
                    }
                });
            }
        };
        isTimeStart = true;
        // Fixed-delay scheduling at 1000 ms; isTimeStart is set first, so endTimer can cancel even
        // a task that has not run yet.
        timer.schedule(task, 0, 1000);
    }

    /**
     * Cancels both the Timer and the task and resets the counter, so the next startTimeTask builds
     * fresh ones.
     */
    private void endTimer() {
        if (!isTimeStart) return;
        isTimeStart = false;
        timer.cancel();
        task.cancel();
        showPercent = 0;
    }

    public void showProgressDialog(String msg) {
        // Each call creates a new dialog and overwrites loadDialog.
        loadDialog = LoadDialog.createLoadingDialog(this, msg);
    }

    public void hideProgressDialog() {
        //隐藏
        LoadDialog.closeDialog(loadDialog);
    }

    /**
     * When the base class runs this hook, the update check is repeated unless one has already
     * succeeded.
     */
    @Override
    protected void ensureROWPermission() {
        if (!BindData.IsSendUpdataInformation) {
            requestUpdateInfo();
        }
    }

    @Override
    protected void ensureReadPhoneStatePermission() {
        // Without storage permission, the permission is requested first; the update check runs
        // here only once permission is already held.
        if (!hasWriteOrReadPermission()) {
            requestSysWORPermission();
        } else {
            if (!BindData.IsSendUpdataInformation) {
                requestUpdateInfo();
            }
        }
    }

    //上传手机唯一标识
    private void requestGetDeviceId(String pushId) {
        addRx(RetrofitManager.getRequest().requestDeviceId(pushId)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object -> {
                    LogUtils.i(TAG, "上传推送唯一标识 -- 网络请求成功：" + object.toString());
                }, throwable -> {
                    LogUtils.i(TAG, "上传推送唯一标识 -- 网络请求失败：" + throwable.toString());
                }));
    }

    //app使用记录
    private void requestAppRecord() {
        addRx(RetrofitManager.getRequest().addAppRecord()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object -> {
                    LogUtils.i(TAG, "添加App使用记录 -- 网络请求成功：" + object.toString());
                }, throwable -> {
                    LogUtils.i(TAG, "添加App使用记录 -- 网络请求失败：" + throwable.toString());
                }));
    }

    //请求版本更新的接口
    private void requestUpdateInfo() {
        //apk版本升级请求
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appName", "okai_c_app");
        jsonObject.addProperty("type", "android");
        jsonObject.addProperty("packageName", getPackageName());
        jsonObject.addProperty("versionCode", MySystemUtils.getAppVersion(this));
        addRx(RetrofitManager.getRequest().requestAppVersionUpdate(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object -> {
                    LogUtils.i("获取app最新版本--网络请求成功", object.toString());
                    ApkUpdateInfo info = new ApkUpdateInfo();
                    info.url = object.getLoadUrl();
                    info.apkSize = object.getSize();
                    info.updateContent = object.getUpdateContent();
                    info.versionCode = object.getVersionCode();
                    info.versionName = object.getVersionName();
                    info.updateTime = object.getDateline();
                    // The update is treated as forced only when getMustUpdate() is exactly "Y".
                    showApkUpdateInfo(info, object.getMustUpdate().equals("Y"));
                    //版本更新只管发一次
                    BindData.IsSendUpdataInformation = true;
                }, throwable -> {
                    // Failures are only logged, and the flag stays false so the check can run
                    // again later.
                    ApiException exception = (ApiException) throwable;
                    LogUtils.i(TAG, "获取app最新版本--网络请求失败：" + exception.getCode() + ",msg：" + exception.getDisplayMessage());
                }));
    }

    /**
     * 显示apk信息进行更新下载
     */
    private void showApkUpdateInfo(ApkUpdateInfo info, boolean isForcedUpdate) {
        //对话框已在显示
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The dialog cannot be cancelled by back press or an outside tap; it leaves only through
        // its own buttons, whose behaviour depends on isForcedUpdate inside AppUpdateDialog.
        dialog = new AppUpdateDialog(this, info, isForcedUpdate);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnClickListener(new AppUpdateDialog.onClickListener() {
            @Override
            public void onUpdateClick() {
                // With the permission held, the download starts at once. Otherwise the request is
                // made with code 1001 and onRequestPermissionsResult resumes from the saved
                // updateInfo.
                updateInfo = info;
                if (hasWriteOrReadPermission()) {
                    requestSuccess(updateInfo);
                } else {
                    ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                }
            }

            @Override
            public void onMoreClick() {
                openApplicationMarket(getPackageName());
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //判断自己的权限是否在里面
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //允许了权限
                requestSuccess(updateInfo);
            } else {
                ToastUtils.showToastView(this, getString(R.string.permission));
            }
        }
    }

    private void requestSuccess(ApkUpdateInfo info) {
        //开始下载安装包
        mFileInfo = new FileInfo();
        mFileInfo.url = info.url;
        mFileInfo.size = info.apkSize;
        String fileName = null;
        //分割url
        String[] split = info.url.split("/");
        if (split.length > 0) {
            String name = split[split.length - 1];
            if (!StringUtils.isEmpty(name)) {
                if (name.endsWith(".apk")) {
                    fileName = name;
                }
            }
        }
        if (StringUtils.isEmpty(fileName)) {
            fileName = "base.apk";
        }
        mFileInfo.localPath = FileManager.ROOT_FILE + fileName;
        // The LoadManager singleton is fetched lazily and reused for the dialog's stop, resume and
        // cancel callbacks.
        if (loadManager == null) {
            loadManager = LoadManager.getInstance();
        }
        // The download starts before the progress dialog opens; progress reaches the dialog
        // through onLoadChangeEvent.
        loadManager.startLoad(mFileInfo);
        showLoadProgressDialog();
    }

    /**
     * 应用内跳转到应用市场app详情界面。
     *
     * @param packageName 应用的包名
     */
    private void openApplicationMarket(String packageName) {
        try {
            // A market: URI is opened with ACTION_VIEW. When no app handles it, startActivity
            // throws, and the catch falls back to a web page in the browser.
            String str = "market://details?id=" + packageName;
            Intent localIntent = new Intent(Intent.ACTION_VIEW);
            localIntent.setData(Uri.parse(str));
            startActivity(localIntent);
        } catch (Exception e) {
            // 打开应用商店失败 可能是没有手机没有安装应用市场
            e.printStackTrace();
            //调用系统浏览器进入商城
            String url = "http://app.mi.com/detail/163525?ref=search";
            openLinkBySystem(url);
        }
    }

    /**
     * 使用系统默认的浏览器打开一个链接
     *
     * @param url 要浏览的资源地址
     */
    private void openLinkBySystem(String url) {
        // Any app that handles http ACTION_VIEW may take this intent; the system chooses the
        // handler.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * 显示下载进度弹窗
     */
    private void showLoadProgressDialog() {
        // Returns early so that repeated update taps do not stack progress dialogs.
        if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
            return;
        }
        dialogLoadProgress = new UpdateLoadDialog(this, mFileInfo);
        dialogLoadProgress.setCanceledOnTouchOutside(false);
        dialogLoadProgress.setCancelable(false);
        // Maps the dialog's buttons onto LoadManager: cancel deletes the download, stop pauses it,
        // and resume calls startLoad again. Install hands mFileInfo.localPath to
        // InstallUtils.normalInstall.
        dialogLoadProgress.setOnLoadProgressListener(new OnLoadProgressListener() {
            @Override
            public void onCancel() {
                loadManager.delLoad(mFileInfo);
            }

            @Override
            public void stopLoad() {
                loadManager.stopLoad(mFileInfo);
            }

            @Override
            public void resumeLoad() {
                loadManager.startLoad(mFileInfo);
            }

            @Override
            public void install() {
                InstallUtils.normalInstall(LoginActivity.this, mFileInfo.localPath);
            }
        });
        dialogLoadProgress.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadChangeEvent(OnLoadEvent event) {
        // Delivered on the main thread, so the dialog can be updated directly. Events whose file
        // URL differs from mFileInfo's are ignored.
        if (event == null) return;
        // Event codes are folded into four dialog states: 0 and 2 give state 1, 1 and 5 give state
        // 2, 3 gives state 3, and 6 gives state 4. Code 4 dismisses the dialog without checking
        // which file the event is for.
        switch (event.code) {
            case 0:
            case 2:
                FileInfo loadingFileInfo = (FileInfo) event.obj;
                if (loadingFileInfo.url.equals(mFileInfo.url)) {
                    mFileInfo = loadingFileInfo;
                    //更新弹窗状态
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(1, loadingFileInfo.getPercent(), loadingFileInfo);
                    }
                }
                break;
            case 4:
                if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                    dialogLoadProgress.dismiss();
                }
                break;
            case 1:
            case 5:
                FileInfo loadingFileInfo2 = (FileInfo) event.obj;
                if (loadingFileInfo2.url.equals(mFileInfo.url)) {
                    mFileInfo = loadingFileInfo2;
                    //更新弹窗状态
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(2, loadingFileInfo2.getPercent(), loadingFileInfo2);
                    }
                }
                break;
            case 3:
                FileInfo loadingFileInfo3 = (FileInfo) event.obj;
                if (loadingFileInfo3.url.equals(mFileInfo.url)) {
                    mFileInfo = loadingFileInfo3;
                    //更新弹窗状态
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(3, loadingFileInfo3.getPercent(), loadingFileInfo3);
                    }
                }
                break;
            case 6:
                FileInfo loadingFileInfo4 = (FileInfo) event.obj;
                if (loadingFileInfo4.url.equals(mFileInfo.url)) {
                    mFileInfo = loadingFileInfo4;
                    //更新弹窗状态
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(4, loadingFileInfo4.getPercent(), loadingFileInfo4);
                    }
                }
                break;
            default:
                break;
        }
    }

}
