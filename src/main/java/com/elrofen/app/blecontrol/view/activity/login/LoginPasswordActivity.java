/*
 * Runs a phone-number-and-password sign-in screen, the hand-off that follows a successful sign-in,
 * and an app-update flow driven by the permission hooks of BasePerActivity. initData and initView
 * wire the inputs and the agreement tick, which is persisted under "agree_select_login" and must
 * be set before a login request goes out. A login click that passes validation shows a loading
 * dialog and posts requestPasswordLogin one second later. On success the token is stored,
 * requestCarList calls jumpFragment, and jumpFragment fills the OkDeviceManagerUtils device
 * singletons and opens KtxFragmentMainActivity. Update downloads go through LoadManager, and
 * EventBus OnLoadEvent messages drive the progress dialog between initView and onDestroy.
 */
package com.elrofen.app.blecontrol.view.activity.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so initView can pass this one instance to every tappable view,
 * and onClick then dispatches on the view id.
 */
public class LoginPasswordActivity extends BasePerActivity implements View.OnClickListener {
    private final static String TAG = "LoginPasswordActivity";
    private EditText etPhone;
    private EditText etPhoneCode;
    private TextView tvNoCode;
    private TextView tvLogin;
    private TextView tvLoginPassword;
    private ImageView ivIsVisible;
    private TextView tvResult;
    private LinearLayout llSelectPhone;
    private TextView tvSelectPhone;
    private TextView tvAgreement, tvAgreement1;
    private LinearLayout llAgreement;
    private ImageView ivSelect;
    private TextView tvAgreementTips;
    /**
     * Mirrors the persisted "agree_select_login" flag. initData reads it, the ll_agreement branch
     * of onClick flips and saves it, and the login branch returns early while it is false.
     */
    private boolean agreeState;
    /**
     * True while the password is shown as plain text. It starts false to match the masked input
     * type and closed-eye icon that initView sets.
     */
    private boolean isVisible = false;
    /**
     * Holds the dialog from the most recent showProgressDialog call, and hideProgressDialog closes
     * that reference. A second show call replaces the field, so only the newest dialog is tracked.
     */
    private Dialog loadDialog;

    @Override
    protected int getResId() {
        return R.layout.activity_login_password;
    }

    /**
     * Kept so that showApkUpdateInfo can return early instead of stacking a second update dialog
     * while one is already showing.
     */
    private AppUpdateDialog dialog;
    /**
     * Copy of the "isWatchGuide" preference read in initData. When it is 1, a successful login
     * writes 0 back to the preference; the field itself is not changed.
     */
    private int isWatchGuide = 0;

    @Override
    protected void findView() {
        etPhone = findViewById(R.id.et_phone);
        etPhoneCode = findViewById(R.id.et_phone_code);
        tvNoCode = findViewById(R.id.tv_no_code);
        tvLogin = findViewById(R.id.tv_login);
        tvLoginPassword = findViewById(R.id.tv_login_password);
        ivIsVisible = findViewById(R.id.iv_is_visible);
        tvResult = findViewById(R.id.tv_result);
        llSelectPhone = findViewById(R.id.ll_select_phone);
        tvSelectPhone = findViewById(R.id.tv_select_phone);
        tvAgreement = findViewById(R.id.tv_agreement);
        tvAgreement1 = findViewById(R.id.tv_agreement1);
        llAgreement = findViewById(R.id.ll_agreement);
        ivSelect = findViewById(R.id.iv_select);
        tvAgreementTips = findViewById(R.id.tv_agreement_tips);
    }

    @Override
    protected void initData() {
        // Prefills the phone from the static AccountData.phone. The forget-password button, the
        // switch-login button and a successful login each write that value, so a number typed
        // elsewhere carries over to this screen.
        if (!StringUtils.isEmpty(AccountData.phone)) {
            etPhone.setText(AccountData.phone);
        }
        // The cast depends on getValue returning a Boolean when the default passed is false.
        agreeState = (boolean) SharedPreferencesUtils.getInstance(this).getValue("agree_select_login", false);
        if (agreeState) {
            ivSelect.setImageResource(R.mipmap.icon_select);
        } else {
            ivSelect.setImageResource(R.mipmap.icon_unselect);
        }
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any space, typed or pasted, is stripped and a toast is shown. setText fires this
                // watcher again, but the new text has no space, so the second pass does nothing.
                // Example: "138 0013" becomes "1380013", and the cursor moves to the end.
                if (s.toString().contains(" ")) {
                    ToastUtils.showToastView(LoginPasswordActivity.this, getString(R.string.phone_not_empty));
                    String str = s.toString().replace(" ", "");
                    etPhone.setText(str);
                    etPhone.setSelection(str.length());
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
            public void afterTextChanged(Editable s) {
                // Dims the login button and makes it unclickable while the password is empty. This
                // watcher ignores the phone field and the agreement state, so onClick checks both
                // of those again.
                if (StringUtils.isEmpty(s.toString())) {
                    tvLogin.setAlpha(0.5f);
                    tvLogin.setClickable(false);
                } else {
                    tvLogin.setAlpha(1f);
                    tvLogin.setClickable(true);
                }
            }
        });
        // Read here but used only after a successful login, where a value of 1 resets the stored
        // flag.
        isWatchGuide = (int) SharedPreferencesUtils.getInstance(this)
                .getValue("isWatchGuide", 0);
    }

    @Override
    protected void initView() {
        tvNoCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvLoginPassword.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvAgreement1.setOnClickListener(this);
        ivSelect.setOnClickListener(this);
        llAgreement.setOnClickListener(this);

        // Guarded because EventBus throws on a second register of the same subscriber. The
        // registration lets onLoadChangeEvent receive download progress; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The password starts masked, matching isVisible being false and the closed-eye icon set
        // just below. The login button starts disabled until the password watcher sees text.
        etPhoneCode.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPhoneCode.setSelection(etPhoneCode.getText().length());
        ivIsVisible.setImageDrawable(getResources().getDrawable(R.mipmap.icon_pwd_invisible));
        tvLogin.setAlpha(0.5f);
        tvLogin.setClickable(false);
        // INVISIBLE rather than GONE keeps the tip's space reserved, so the layout does not jump
        // when the login branch shows it.
        tvAgreementTips.setVisibility(View.INVISIBLE);

        // Flips between masked and visible password input types and swaps the eye icon. The cursor
        // is moved back to the end after the type change, then isVisible is flipped to match what
        // is now shown.
        ivIsVisible.setOnClickListener(view -> {
            if (isVisible) {
                etPhoneCode.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ivIsVisible.setImageDrawable(getResources().getDrawable(R.mipmap.icon_pwd_invisible));
            } else {
                etPhoneCode.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                ivIsVisible.setImageDrawable(getResources().getDrawable(R.mipmap.icon_pwd_visible));
            }
            etPhoneCode.setSelection(etPhoneCode.getText().length());
            isVisible = !isVisible;
        });

        // Shows the region code from AccountData.phoneRegion. The popup rows change that code, and
        // the login branch uses it to choose a phone-format check.
        tvSelectPhone.setText(AccountData.phoneRegion);
        llSelectPhone.setOnClickListener(view -> {
            // Hides the keyboard first so it does not cover the popup, which is anchored to the
            // bottom of the screen.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            showPopupPhone();
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the status bar style each time the screen comes back, since the night-mode
        // setting may have changed while it was hidden.
        Configuration configuration = getResources().getConfiguration();
        changeStatusBar(configuration);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The status bar is updated for the new mode, then recreate rebuilds the activity so views
        // and resources load for the new configuration.
        changeStatusBar(newConfig);
        recreate();
    }

    private void changeStatusBar(Configuration configuration) {
        // Masks uiMode down to the night bits. Light mode passes true and night mode passes false,
        // both with white. UI_MODE_NIGHT_UNDEFINED matches neither case and leaves the status bar
        // as it was.
        switch (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
        }
    }

    //地区选择弹框
    private void showPopupPhone() {
        // Inflated with a null parent because the popup window hosts the view. It spans the full
        // width, wraps its height, dims the background to 0.5 and is shown at the bottom of the
        // window.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_phone_region, null);
        CustomPopWindow mCustomPopWindow = new CustomPopWindow.Builder(this)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setAnimationStyle(R.style.pop_exit)
                .setViewOnClickListener((view, layoutId, customPopWindow) -> {
                    // Each region row writes its dialling code into the shared
                    // AccountData.phoneRegion, updates the label and dismisses the popup. The
                    // complete button only dismisses, so the region stays unchanged.
                    TextView tvComplete = view.findViewById(R.id.tv_complete);
                    RelativeLayout rlMainLand = view.findViewById(R.id.rl_mainland);
                    RelativeLayout rlHongKong = view.findViewById(R.id.rl_hong_kong);
                    RelativeLayout rlMacao = view.findViewById(R.id.rl_macao);
                    RelativeLayout rlTaiWan = view.findViewById(R.id.rl_taiwan);

                    tvComplete.setOnClickListener(view1 -> {
                        customPopWindow.dismiss();
                    });
                    rlMainLand.setOnClickListener(view1 -> {
                        AccountData.phoneRegion = "+86";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        customPopWindow.dismiss();
                    });
                    rlHongKong.setOnClickListener(view1 -> {
                        AccountData.phoneRegion = "+852";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        customPopWindow.dismiss();
                    });
                    rlMacao.setOnClickListener(view1 -> {
                        AccountData.phoneRegion = "+853";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        customPopWindow.dismiss();
                    });
                    rlTaiWan.setOnClickListener(view1 -> {
                        AccountData.phoneRegion = "+886";
                        tvSelectPhone.setText(AccountData.phoneRegion);
                        customPopWindow.dismiss();
                    });
                })
                .setOutSideTouchable(true)
                .creat();
        mCustomPopWindow.setFocusable(true);
        // With clipping disabled the popup may extend past the screen bounds, so the
        // bottom-anchored sheet is not pushed up by the window edges.
        mCustomPopWindow.setClippingEnabled(false);
        mCustomPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no_code:
                // Each navigation branch runs only when SystemUtils.hasRepeatedClicks() returns
                // true; otherwise the tap is ignored.
                if (SystemUtils.hasRepeatedClicks()) {
                    if (!StringUtils.isEmpty(etPhone.getText().toString())) {
                        // Stores a non-empty phone in AccountData so the next screen can reuse it.
                        // An empty field leaves the earlier value in place.
                        AccountData.phone = etPhone.getText().toString();
                    }
                    Intent intent = new Intent(this, ChangePwdActivity.class);
                    // The "password" extra, set to "forget", is the only data passed to
                    // ChangePwdActivity; the phone travels through AccountData instead.
                    intent.putExtra("password", "forget");
                    startActivity(intent);
                }
                break;
            case R.id.tv_login_password:
                if (SystemUtils.hasRepeatedClicks()) {
                    if (!StringUtils.isEmpty(etPhone.getText().toString())) {
                        AccountData.phone = etPhone.getText().toString();
                    }
                    startActivity(new Intent(this, LoginActivity.class));
                    // Finishing replaces this screen with LoginActivity instead of stacking it.
                    // The transition call comes after startActivity so it applies to this switch.
                    finish();
                    overridePendingTransition(R.anim.main_translate_in, R.anim.main_translate_out);
                }
                break;
            case R.id.tv_login:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the click gate, so even a rejected or repeated tap
                // closes it.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (SystemUtils.hasRepeatedClicks()) {
                    String phoneNum = etPhone.getText().toString();
                    String phoneCode = etPhoneCode.getText().toString();
                    // Checks run in this order: empty fields, phone format for the selected
                    // region, spaces in the password, then agreement. The first failure toasts or
                    // shows the tip and returns without sending anything.
                    if (StringUtils.isEmpty(phoneCode) || StringUtils.isEmpty(phoneNum)) {
                        ToastUtils.showToastView(this, getString(R.string.warn_pwd));
                        return;
                    }
                    // Selects the phone check by region. Example: with "+852", "91234567" goes to
                    // isHongKongPhone. A region outside the four codes falls to default and skips
                    // format checking.
                    switch (AccountData.phoneRegion) {
                        case "+886":    //台湾号码验证
                            if (!RegularFormatUtils.isTaiwanPhone(phoneNum)) {
                                ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                                return;
                            }
                            break;
                        case "+853":    //澳门号码验证
                            if (!RegularFormatUtils.isMacaoPhone(phoneNum)) {
                                ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                                return;
                            }
                            break;
                        case "+852":    //香港号码验证
                            if (!RegularFormatUtils.isHongKongPhone(phoneNum)) {
                                ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                                return;
                            }
                            break;
                        case "+86":    //大陆号码验证
                            if (!RegularFormatUtils.isChinaPhoneLegal(phoneNum)) {
                                ToastUtils.showToastView(this, getString(R.string.phone_format_error));
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    // Spaces in the password are rejected here, whereas the phone watcher strips
                    // them silently.
                    if (phoneCode.contains(" ")) {
                        ToastUtils.showToastView(this, getString(R.string.pwd_not_space));
                        return;
                    }
                    // Without agreement the tip appears and the button is disabled. Ticking the
                    // agreement with both fields filled turns it back on, and so does the next
                    // password edit through its watcher.
                    if (!agreeState) {
                        tvAgreementTips.setVisibility(View.VISIBLE);
                        tvLogin.setAlpha(0.5f);
                        tvLogin.setClickable(false);
                        return;
                    }
                    showProgressDialog(getString(R.string.logining));
                    // requestPasswordLogin runs on the main looper 1000 ms after the dialog
                    // appears. It reads both fields when it runs, not when the button was tapped.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> requestPasswordLogin(), 1000);
                }
                break;
            // Toggles agreement and saves it at once. Unticking leaves the login button as it is;
            // ticking hides the tip and re-enables the button only when both phone and password
            // are non-empty.
            case R.id.ll_agreement:
                if (agreeState) {
                    agreeState = false;
                    ivSelect.setImageResource(R.mipmap.icon_unselect);
                    SharedPreferencesUtils.getInstance(this).save("agree_select_login", false);
                } else {
                    agreeState = true;
                    ivSelect.setImageResource(R.mipmap.icon_select);
                    SharedPreferencesUtils.getInstance(this).save("agree_select_login", true);
                    tvAgreementTips.setVisibility(View.INVISIBLE);
                    if (!StringUtils.isEmpty(etPhone.getText().toString()) && !StringUtils.isEmpty(etPhoneCode.getText().toString())) {
                        tvLogin.setAlpha(1f);
                        tvLogin.setClickable(true);
                    }
                }
                break;
            case R.id.tv_agreement:
                if (SystemUtils.hasRepeatedClicks()) {
                    // MyApplication.captcha names the document to fetch. requestGetH5Url sends it
                    // as "name" and reads the response field with the same key.
                    MyApplication.captcha = "userAgreement";
                    requestGetH5Url();
                }
                break;
            case R.id.tv_agreement1:
                if (SystemUtils.hasRepeatedClicks()) {
                    MyApplication.captcha = "privacyPolicy";
                    requestGetH5Url();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        // Closes the loading dialog and unregisters from EventBus before super.onDestroy, so no
        // load events reach the destroyed screen.
        hideProgressDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    //获取h5地址
    private void requestGetH5Url() {
        JsonObject jsonObject = new JsonObject();
        // Copied into a final local when the request is built, so the response field read is fixed
        // even if another tap changes MyApplication.captcha before the reply arrives.
        final String key = MyApplication.captcha;
        jsonObject.addProperty("name", key);
        addRx(RetrofitManager.getRequest().requestH5Url(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(jsonObject1 -> {
                    LogUtils.i(TAG, "获取h5地址-网络请求成功：" + jsonObject1.toString());
                    // The Gson result is re-parsed as an org.json object through its string form.
                    // If getString throws because the key is missing, RxJava routes the exception
                    // to the error consumer below, which only logs it because it is not an
                    // ApiException.
                    JSONObject jsonObject2 = new JSONObject(jsonObject1.toString());
                    String url = jsonObject2.getString(key);
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }, throwable -> {
                    // Non-API failures are only logged. An ApiException also shows its display
                    // message as a toast.
                    if (!(throwable instanceof ApiException)) {
                        LogUtils.i(TAG, "获取h5地址-网络请求失败：" + throwable.getMessage());
                        return;
                    }
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i(TAG, "获取h5地址-网络请求失败：" + apiException.getCode());
                    ToastUtils.showToastView(this, apiException.getDisplayMessage());
                }));
    }

    //登录成功后获取车辆列表
    private void requestCarList() {
        // Called after login success. On failure the main screen still opens with autoConnect
        // false, so a failed list request does not leave the user on the login screen.
        addRx(RetrofitManager.getRequest().getUserCarList()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(deviceMessageBeans -> {
                    LogUtils.i(TAG, "获取车辆列表-请求网络成功：" + deviceMessageBeans);
                    jumpFragment(deviceMessageBeans);
                }, throwable -> {
                    LogUtils.i(TAG, "获取车辆列表-请求网络失败：" + (throwable instanceof ApiException ? ((ApiException) throwable).getCode() : throwable.toString()));
                    Intent intent = new Intent(getApplicationContext(), KtxFragmentMainActivity.class);
                    intent.putExtra("autoConnect", false);
                    startActivity(intent);
                    finish();
                }));
    }

    //获取车辆列表成功后跳转页面
    private void jumpFragment(List<DeviceMessageBean> deviceMessageBeans) {
        Intent intent = new Intent(this, KtxFragmentMainActivity.class);
        DeviceMessageBean deviceMessageBean = null;
        // Picks the first entry whose getNewest() is 1; later entries are not examined. Example:
        // for flags [0, 1, 1] the second entry is chosen.
        for (int i = 0; i < deviceMessageBeans.size(); i++) {
            DeviceMessageBean bean = deviceMessageBeans.get(i);
            if (bean.getNewest() == 1) {
                deviceMessageBean = bean;
                break;
            }
        }
        // An empty list or no newest entry opens the main screen without auto-connect and writes
        // nothing into the device singletons.
        if (deviceMessageBean == null) {
            intent.putExtra("autoConnect", false);
            startActivity(intent);
            finish();
            return;
        }
        // The type string selects which OkDeviceManagerUtils object is filled: "device",
        // "backpack" or "helmet". Any other type matches no branch, so no activity starts and this
        // screen stays open.
        if (deviceMessageBean.getType().equals("device")) {
            //车
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().name = deviceMessageBean.getUserDeviceInfoDto().getName();
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().sn = deviceMessageBean.getPartsCode();
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().macAddress = deviceMessageBean.getUserDeviceInfoDto().getMacAddress();
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().latitude = deviceMessageBean.getUserDeviceInfoDto().getLatitude();
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().longitude = deviceMessageBean.getUserDeviceInfoDto().getLongitude();
            // isNotOwner is true exactly when getAuthUser() equals "Y", compared case-sensitively.
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().isPari = deviceMessageBean.isPair();
            ShareUtils.setDeviceColor(this, deviceMessageBean.getUserDeviceInfoDto().getDeviceModel(), String.valueOf(deviceMessageBean.getUserDeviceInfoDto().getColor()));
            MyApplication.DEVICE_PAGE = 1;
            //保存车的一些状态
            CarRunState carRunState = new CarRunState();
            carRunState.totalMileage = Integer.valueOf(deviceMessageBean.getUserDeviceInfoDto().getTotalMileage());
            // A missing battery object sets power to 0 instead of reading from null.
            if (deviceMessageBean.getUserDeviceInfoDto().getBatteryDto() != null) {
                carRunState.power = Integer.valueOf(deviceMessageBean.getUserDeviceInfoDto().getBatteryDto().getPower());
            } else {
                carRunState.power = 0;
            }
            OkDeviceManagerUtils.getInstance().getCurrentCarObject().carRunState = carRunState;
            // ybShowMode becomes 1 only for the exact unit "km"; any other unit string, including
            // other casing, gives 0.
            if (!deviceMessageBean.getUserDeviceInfoDto().getUnit().equals("km")) {
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 0;
            } else {
                OkDeviceManagerUtils.getInstance().getCurrentCarObject().reportInfo.carConfig.ybShowMode = 1;
            }
            // Maps the device model by substring in this order, and the first match wins. Example:
            // "ES500A-2" becomes "S500T". A model containing none of the five keys is stored
            // unchanged as the type.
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
            // autoConnect is true only when the device model is non-empty. The same flag rule
            // applies to the backpack and helmet branches, using their own model fields.
            if (StringUtils.isEmpty(deviceMessageBean.getUserDeviceInfoDto().getDeviceModel())) {
                intent.putExtra("autoConnect", false);
                startActivity(intent);
                finish();
            } else {
                intent.putExtra("autoConnect", true);
                startActivity(intent);
                finish();
            }
        } else if (deviceMessageBean.getType().equals("backpack")) {
            //背包
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().name = deviceMessageBean.getBackpack().getBleName();
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().sn = deviceMessageBean.getPartsCode();
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().macAddress = deviceMessageBean.getBackpack().getMacAddress();
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().type = deviceMessageBean.getBackpack().getModel();
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isNotOwner = deviceMessageBean.getAuthUser().equals("Y");
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().isPari = deviceMessageBean.isPair();
            // DEVICE_PAGE is set to a fixed value per device type: 1 for the car branch, 5 here
            // and 6 for the helmet.
            MyApplication.DEVICE_PAGE = 5;
            KReportStateInfo reportState = new KReportStateInfo();
            // Only the open state is copied into a new KReportStateInfo, which replaces any report
            // state held before.
            reportState.openState = deviceMessageBean.getBackpack().getBackpackState();
            OkDeviceManagerUtils.getInstance().getCurrentKnapsackObject().reportStateInfo = reportState;
            if (StringUtils.isEmpty(deviceMessageBean.getBackpack().getModel())) {
                intent.putExtra("autoConnect", false);
                startActivity(intent);
                finish();
            } else {
                intent.putExtra("autoConnect", true);
                startActivity(intent);
                finish();
            }
        } else if (deviceMessageBean.getType().equals("helmet")) {
            //头盔
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().name = deviceMessageBean.getHelmet().getName();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().sn = deviceMessageBean.getPartsCode();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().macAddress = deviceMessageBean.getHelmet().getMacAddress();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().voiceMacaddress = deviceMessageBean.getHelmet().getVoiceMacaddress();
            OkDeviceManagerUtils.getInstance().getCurrentHelemetObject().type = deviceMessageBean.getHelmet().getModel();
            // The helmet's report fields are filled from the server record before any connection,
            // so the main screen starts with the last values the server holds.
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
                intent.putExtra("autoConnect", false);
                startActivity(intent);
                finish();
            } else {
                intent.putExtra("autoConnect", true);
                startActivity(intent);
                finish();
            }
        }
    }

    //登录
    private void requestPasswordLogin() {
        JsonObject jsonObject = new JsonObject();
        // Only the number and password are sent. The selected region code is used for validation
        // but is not part of the request.
        jsonObject.addProperty("mobile", etPhone.getText().toString());
        jsonObject.addProperty("password", etPhoneCode.getText().toString());
        addRx(RetrofitManager.getRequest().accoundLogin(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(loginBack -> {
                    LogUtils.i(TAG, "账号密码登录-网络请求成功");
                    // Token and user id are kept both in MyApplication and in shared preferences.
                    // "login_state" is set to "login" and the phone is saved as "userName".
                    MyApplication.token = loginBack.getToken();
                    MyApplication.userId = loginBack.getId();
                    SharedPreferencesUtils.getInstance(LoginPasswordActivity.this).save("token", loginBack.getToken());
                    SharedPreferencesUtils.getInstance(LoginPasswordActivity.this).save("userId", loginBack.getId());
                    SharedPreferencesUtils.getInstance(LoginPasswordActivity.this).save("login_state", "login");
                    SharedPreferencesUtils.getInstance(LoginPasswordActivity.this).save("userName", etPhone.getText().toString());
                    AccountData.phone = etPhone.getText().toString();
                    // The push device id upload and the usage record are fire-and-forget; both
                    // only log their outcome. Navigation does not wait for them.
                    requestGetDeviceId(PushServiceFactory.getCloudPushService().getDeviceId());
                    requestAppRecord();
                    // The loading dialog closes before the car list request, and the move to the
                    // main screen happens later in that request's callbacks.
                    hideProgressDialog();
                    requestCarList();
                    if (isWatchGuide == 1) {
                        SharedPreferencesUtils.getInstance(LoginPasswordActivity.this).save("isWatchGuide", 0);
                    }
                }, throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i("账号密码登录-网络请求失败", apiException.getDisplayMessage());
                    hideProgressDialog();
                    // ResultErrorCode turns the failure into text, which is shown in tvResult in
                    // the abnormal colour. The user stays on this screen to retry.
                    tvResult.setText(ResultErrorCode.analysisErrorCode(this, throwable));
                    tvResult.setVisibility(View.VISIBLE);
                    tvResult.setTextColor(getResources().getColor(R.color.car_check_abnormal));
                }));
    }

    public void showProgressDialog(String ms) {
        // Stores the created dialog so hideProgressDialog and onDestroy can close it.
        loadDialog = LoadDialog.createLoadingDialog(this, ms);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    protected void ensureROWPermission() {
        // Starts the version check only while BindData.IsSendUpdataInformation is false. That flag
        // is set only after a successful response, so a failed check can run again on the next
        // call.
        if (!BindData.IsSendUpdataInformation) {
            requestUpdateInfo();
        }
    }

    @Override
    protected void ensureReadPhoneStatePermission() {
        // Without storage permission this asks for it first; with it, it follows the same one-time
        // version-check rule as ensureROWPermission.
        if (!hasWriteOrReadPermission()) {
            requestSysWORPermission();
        } else {
            if (!BindData.IsSendUpdataInformation) {
                requestUpdateInfo();
            }
        }
    }

    private void requestGetDeviceId(String deviceIds) {
        addRx(RetrofitManager.getRequest().requestDeviceId(deviceIds)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(jsonObject -> {
                    LogUtils.i(TAG, "上传推送唯一标识 -- 网络请求成功：" + jsonObject.toString() + ",deviceIds:" + deviceIds);
                }, throwable -> {
                    LogUtils.i(TAG, "上传推送唯一标识 -- 网络请求失败：" + throwable.toString());
                }));
    }

    private void requestAppRecord() {
        addRx(RetrofitManager.getRequest().addAppRecord()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(jsonObject -> {
                    LogUtils.i(TAG, "添加App使用记录 -- 网络请求成功：" + jsonObject.toString());
                }, throwable -> {
                    LogUtils.i(TAG, "添加App使用记录 -- 网络请求失败：" + throwable.toString());
                }));
    }

    //版本更新请求
    private void requestUpdateInfo() {

        JsonObject jsonObject = new JsonObject();
        // The request identifies the app, the platform, the package name and the installed version
        // code, so the server can decide whether an update exists.
        jsonObject.addProperty("appName", "okai_c_app");
        jsonObject.addProperty("type", "android");
        jsonObject.addProperty("packageName", getPackageName());
        jsonObject.addProperty("versionCode", MySystemUtils.getAppVersion(this));

        addRx(RetrofitManager.getRequest().requestAppVersionUpdate(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(apkVersionInfo -> {
                    LogUtils.i("获取app最新版本--网络请求成功", apkVersionInfo.toString());
                    ApkUpdateInfo apkUpdateInfo = new ApkUpdateInfo();
                    apkUpdateInfo.url = apkVersionInfo.getLoadUrl();
                    apkUpdateInfo.apkSize = apkVersionInfo.getSize();
                    apkUpdateInfo.updateContent = apkVersionInfo.getUpdateContent();
                    apkUpdateInfo.versionCode = apkVersionInfo.getVersionCode();
                    apkUpdateInfo.versionName = apkVersionInfo.getVersionName();
                    apkUpdateInfo.updateTime = apkVersionInfo.getDateline();
                    // A getMustUpdate() value of "Y" opens the dialog in mandatory mode. The
                    // static flag is set afterwards so later permission callbacks skip the check.
                    showApkUpdateInfo(apkUpdateInfo, apkVersionInfo.getMustUpdate().equals("Y"));
                    BindData.IsSendUpdataInformation = true;
                }, throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i(TAG, "获取app最新版本--网络请求失败：" + apiException.getCode() + ",msg：" + apiException.getDisplayMessage());
                }));
    }

    private void showApkUpdateInfo(final ApkUpdateInfo info, boolean isMustUpdate) {
        // Returns if an update dialog is already visible, so repeated checks do not stack dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AppUpdateDialog(LoginPasswordActivity.this, info, isMustUpdate);
        // Neither back nor an outside tap closes the dialog; the user must pick one of its
        // actions.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnClickListener(new AppUpdateDialog.onClickListener() {
            @Override
            public void onUpdateClick() {
                // Saved in a field so onRequestPermissionsResult can start the same download once
                // the permission asked for with request code 1001 is granted.
                updateInfo = info;
                if (hasWriteOrReadPermission()) {
                    requestSuccess(updateInfo);
                } else {
                    ActivityCompat.requestPermissions(LoginPasswordActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                }
            }

            @Override
            public void onMoreClick() {
                // Sends the user to the app-store listing for this package instead of downloading
                // directly.
                openApplicationMarket(getPackageName());
            }
        });
        dialog.show();
    }

    /**
     * Progress dialog for the running download; showLoadProgressDialog keeps at most one visible.
     */
    private UpdateLoadDialog dialogLoadProgress = null;
    /**
     * Set lazily in requestSuccess and then reused by the progress dialog's stop, resume and
     * cancel actions.
     */
    private LoadManager loadManager;
    private ApkUpdateInfo updateInfo;
    /**
     * Describes the current download. onLoadChangeEvent replaces it with each matching event's
     * FileInfo, so dialog actions act on the latest state.
     */
    private FileInfo mFileInfo;


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001, the storage request from the update dialog, is handled. Just the
        // first result is checked because only one permission is asked for.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestSuccess(updateInfo);
            } else {
                ToastUtils.showToastView(this, getString(R.string.permission));
            }
        }
    }

    private void requestSuccess(ApkUpdateInfo infos) {

        mFileInfo = new FileInfo();
        //下载链接地址作为唯一键
        mFileInfo.url = infos.url;
        mFileInfo.size = infos.apkSize;
        // The local file name is the last path segment when it ends with ".apk"; otherwise it is
        // "base.apk". Example: ".../pkg/app-v2.apk" keeps "app-v2.apk", while ".../get?id=3" falls
        // back to "base.apk".
        String[] strings = infos.url.split("/");
        //文件名字-->表示下载保存到本地的名字
        String APKName = null;
        if (strings.length > 0) {
            String temp = strings[strings.length - 1];
            if (!StringUtils.isEmpty(temp) && temp.endsWith(".apk")) {
                APKName = temp;
            }
        }
        if (StringUtils.isEmpty(APKName)) {
            APKName = "base.apk";
        }
        mFileInfo.localPath = FileManager.ROOT_FILE + APKName;
        // The LoadManager instance is fetched once, then the download starts before the progress
        // dialog opens, so early events may arrive before the dialog is showing.
        if (loadManager == null) {
            loadManager = LoadManager.getInstance();
        }
        loadManager.startLoad(mFileInfo);

        //显示动态进度
        showLoadProgressDialog();
    }

    /**
     * 打开应用市场
     *
     * @param appPkg 应用包名
     */
    private void openApplicationMarket(String appPkg) {
        try {
            // Builds a market URI for the package. If no installed app handles it, startActivity
            // throws, and the catch opens a fixed web page through openLinkBySystem.
            String marketUrl =  "market://details?id=" + appPkg;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openLinkBySystem("http://app.mi.com/detail/163525?ref=search");
        }

    }

    /**
     * 将应用市场的地址交给系统处理
     */
    private void openLinkBySystem(String webUrl) {
        // Hands the web URL to whichever activity handles ACTION_VIEW for it, usually a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(webUrl));
        startActivity(intent);
    }

    /**
     * 显示下载进度条
     */
    private void showLoadProgressDialog() {
        // Returns if a progress dialog is already visible, so a second download start does not
        // open another one.
        if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
            return;
        }

        dialogLoadProgress = new UpdateLoadDialog(this, mFileInfo);
        dialogLoadProgress.setCanceledOnTouchOutside(false);
        dialogLoadProgress.setCancelable(false);
        // Connects the dialog's controls to LoadManager: cancel deletes the download, stop pauses
        // it, resume calls startLoad again with the same FileInfo, and install opens the file at
        // localPath.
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
                InstallUtils.normalInstall(LoginPasswordActivity.this, mFileInfo.localPath);
            }
        });
        dialogLoadProgress.show();
    }

    /**
     * Runs on the main thread because it updates the dialog. Only events whose FileInfo URL
     * matches the current download are applied, and the matching FileInfo replaces mFileInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadChangeEvent(OnLoadEvent event) {

        if (event == null) {
            return;
        }
        // Event codes map to dialog states: 0 and 2 set state 1, 1 and 5 set state 2, 3 sets state
        // 3, and 6 sets state 4. Each passes the file's current percent. Code 4 dismisses the
        // dialog without checking the URL.
        switch (event.code) {
            case 0:
            case 2:
                FileInfo info1 = (FileInfo) event.obj;
                if (info1.url.equals(mFileInfo.url)) {
                    mFileInfo = info1;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        int percent = info1.getPercent();
                        dialogLoadProgress.setLoadState(1, percent, info1);
                    }
                }
                break;

            case 1:
            case 5:
                FileInfo info2 = (FileInfo) event.obj;
                if (info2.url.equals(mFileInfo.url)) {
                    mFileInfo = info2;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        int percent = info2.getPercent();
                        dialogLoadProgress.setLoadState(2, percent, info2);
                    }
                }
                break;
            case 3:
                FileInfo info = (FileInfo) event.obj;
                if (info.url.equals(mFileInfo.url)) {
                    mFileInfo = info;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        int percent = info.getPercent();
                        dialogLoadProgress.setLoadState(3, percent, info);
                    }
                }
                break;
            case 4:
                // Dismissal is guarded so the event does nothing when no progress dialog is
                // showing.
                if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {

                    dialogLoadProgress.dismiss();
                }

                break;
            case 6:
                FileInfo info3 = (FileInfo) event.obj;
                if (info3.url.equals(mFileInfo.url)) {
                    mFileInfo = info3;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        int percent = info3.getPercent();
                        dialogLoadProgress.setLoadState(4, percent, info3);
                    }
                }

                break;
            default:
                break;
        }

    }
}
