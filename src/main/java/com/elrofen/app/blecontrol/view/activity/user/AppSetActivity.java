/*
 * Provides the settings screen for the user account and the app. initView fills in the title, the
 * version and the measured cache size, and registers with EventBus. onResume refreshes the
 * language label, the colour-mode label and the status bar each time the screen returns to the
 * foreground. onClickView routes taps either to sub-screens or to one of three network requests
 * added through addRx, whose callbacks close dialogs, show toasts or navigate. The exit request
 * clears stored login state on both success and failure, and a language event or configuration
 * change rebuilds the activity with recreate.
 */
package com.elrofen.app.blecontrol.view.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.bledevevent.BleDevConActionEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.CacheDataManager;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.login.ChangePwdActivity;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.AccountManagerActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.AppInfoActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.LangSetActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.LogoutActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.ThemeModeActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.NfcKeyTipsDialog;
import com.elrofen.baseapp.event.LangChangeEvent;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.view.activity.BasePerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AppSetActivity extends BasePerActivity {

    private static final String TAG = "AppSetActivity";
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_language)
    LinearLayout llLanguage;
    @BindView(R.id.tv_language)
    TextView tvLanguage;
    @BindView(R.id.ll_color_pattern)
    LinearLayout llColorPattern;
    @BindView(R.id.tv_color_pattern)
    TextView tvColorPattern;
    @BindView(R.id.ll_cache)
    LinearLayout llCache;
    @BindView(R.id.tv_cache)
    TextView tvCache;
    @BindView(R.id.ll_about)
    LinearLayout llAbout;
    @BindView(R.id.tv_app_version)
    TextView tvAppVersion;
    @BindView(R.id.ll_feedback)
    LinearLayout llFeedback;
    @BindView(R.id.ll_change_password)
    LinearLayout llChangePassword;

    @BindView(R.id.tv_exit)
    TextView tvExit;
    @BindView(R.id.tv_logout)
    TextView tvLogout;
    @BindView(R.id.ll_bind_account)
    LinearLayout llBindAccount;

    /**
     * Shared by showProgressDialog and hideProgressDialog. hide closes whichever dialog show
     * created last.
     */
    private Dialog loadDialog;


    @Override
    protected int getResId() {
        return R.layout.activity_user_app;
    }

    @Override
    protected void findView() {
        // Fills every @BindView field and attaches the @OnClick handler. initView and onResume
        // dereference these fields, so they depend on this binding having run.
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.set);
        tvAppVersion.setText(MyApplication.appVersion);



        // Measuring the cache may throw. On failure the stack trace is printed and tvCache keeps
        // whatever text the layout gave it.
        try {
            String totalCacheSize = CacheDataManager.getTotalCacheSize(this);
            tvCache.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

         // EventBus throws when the same subscriber registers twice, and this check avoids a
         // second registration.
         if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

         // The labels are recomputed on every resume, so a choice made in LangSetActivity or
         // ThemeModeActivity shows up when the user comes back.
         changeStatusBar(getResources().getConfiguration());

        // Only the codes zh-cn, ge and sp get their own native name. Any other code, for example
        // "fr", falls through to English.
        String language = SystemUtils.currentLanguage(this);
        if (language.equals("zh-cn")){
            tvLanguage.setText("简体中文");
        }else if (language.equals("ge")){
            tvLanguage.setText("Deutsche");
        }else if (language.equals("sp")){
            tvLanguage.setText("Español");
        }else{
            tvLanguage.setText("English");
        }

        //设置颜色模式
        if (SystemUtils.getThemeMode(this)==0){
            // Theme mode 0 shows follow-system and 1 shows normal. Every other value, for example
            // 2, shows night mode. getThemeMode is read again for each branch tested.
            tvColorPattern.setText(R.string.follow_system);
        }else if (SystemUtils.getThemeMode(this)==1){
            tvColorPattern.setText(R.string.color_normal_mode);
        }else {
            tvColorPattern.setText(R.string.color_night_mode);
        }

    }

    @OnClick({R.id.iv_back, R.id.ll_language, R.id.ll_cache, R.id.ll_about,
            R.id.ll_feedback, R.id.ll_change_password,R.id.ll_color_pattern,R.id.tv_exit
    ,R.id.tv_logout,R.id.ll_bind_account
    })
    public void onClickView(View view) {
        // Every branch except iv_back and ll_cache acts only when SystemUtils.hasRepeatedClicks()
        // returns true, so that call decides whether a tap is handled. Back and cache-clear act on
        // every tap.
        switch (view.getId()) {
            case R.id.tv_logout:
                if (SystemUtils.hasRepeatedClicks()) {
                    // This path does not open LogoutActivity directly. It first loads the user's
                    // car list, and requestCarList then chooses between a tip dialog and
                    // LogoutActivity.
                    showProgressDialog(getString(R.string.later));
                    requestCarList();
                }
                break;
            case R.id.tv_exit:
                if (SystemUtils.hasRepeatedClicks()) {
                    // The dialog shown here is closed by hideProgressDialog in either callback of
                    // requestLogOut.
                    showProgressDialog(getString(R.string.exiting));
                    requestLogOut();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_bind_account:
                //跳转绑定账号管理页面
                if (SystemUtils.hasRepeatedClicks()){
                    startActivity(new Intent(this, AccountManagerActivity.class));
                }
                break;
            case R.id.ll_language:
                if (SystemUtils.hasRepeatedClicks()) {
                    startActivity(new Intent(this, LangSetActivity.class));
                }
                break;
            //设置颜色模式
            case R.id.ll_color_pattern:
                if (SystemUtils.hasRepeatedClicks()) {
                    startActivity(new Intent(this, ThemeModeActivity.class));
                }
                break;
            case R.id.ll_cache:
                CacheDataManager.clearAllCache(this);
                // The label is set to a fixed "0.0M" instead of being measured again after
                // clearing.
                tvCache.setText("0.0M");
                break;
            case R.id.ll_about:
                if (SystemUtils.hasRepeatedClicks()) {
                    startActivity(new Intent(this, AppInfoActivity.class));
                }
                break;
            case R.id.ll_feedback:
                if (SystemUtils.hasRepeatedClicks()) {
                    // requestGetH5Url uses MyApplication.captcha both as the request name and as
                    // the response key, so this static must be set before the call.
                    MyApplication.captcha = "feedbackForm";
                    requestGetH5Url();
                }
                break;
            case R.id.ll_change_password:

                if (SystemUtils.hasRepeatedClicks()) {
                    //跳转去修改密码页
                    Intent intent = new Intent(this, ChangePwdActivity.class);
                    // ChangePwdActivity receives the value "forget" under the "password" extra.
                    intent.putExtra("password", "forget");
                    startActivity(intent);
                }
                break;
        }
    }

    private void requestGetH5Url() {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("name", MyApplication.captcha);

        addRx(RetrofitManager.getRequest().requestH5Url(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(o -> {
                            LogUtils.i("获取h5地址-网络请求成功", o.toString());
                            // The response is parsed again from its string form, and the URL is
                            // read under the key equal to MyApplication.captcha. For the feedback
                            // entry that key is "feedbackForm"; the URL is then opened in
                            // WebViewActivity.
                            JSONObject jsObj = new JSONObject(o.toString());
                            String url = jsObj.getString(MyApplication.captcha);
                            Intent intent = new Intent(this, WebViewActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        },
                        throwable -> {
                            // Failures other than ApiException are only logged. An ApiException is
                            // logged, and shown as a toast only if
                            // ResultErrorCode.responseErrorCode returns true for it. No progress
                            // dialog was opened for this request, so none is closed here.
                            if (!(throwable instanceof ApiException)) {
                                LogUtils.i("获取h5地址-网络请求失败", String.valueOf(throwable.getMessage()));
                                return;
                            }
                            ApiException exception = (ApiException) throwable;
                            LogUtils.i("获取h5地址-网络请求失败", exception.getDisplayMessage());
                            if (!ResultErrorCode.responseErrorCode(this, throwable)) {
                                return;
                            }
                            ToastUtils.showToastView(this, exception.getDisplayMessage());
                        }
                )
        );
    }

    private void requestCarList()
    {
        addRx(RetrofitManager.getRequest().
                getUserCarList().
                compose(ResponseTransformer.
                handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(o ->
                        {
                            // Both callbacks first close the dialog that onClickView opened.
                            hideProgressDialog();
                            LogUtils.i(TAG,"获取车辆列表-请求网络成功："+String.valueOf(o));
                            // A non-empty list stops the logout flow. It shows remove_binding_tip
                            // in a dialog that back and outside touches can't dismiss, and its
                            // confirm button only closes it. An empty list, with size 0, opens
                            // LogoutActivity instead.
                            if(o.size()!=0)
                            {
                                    NfcKeyTipsDialog nfcKeyTipsDialog=
                                            new NfcKeyTipsDialog(AppSetActivity.this);
                                    nfcKeyTipsDialog.setCanceledOnTouchOutside(false);
                                    nfcKeyTipsDialog.setCancelable(false);
                                    nfcKeyTipsDialog.setOnClickConfirmListener(()->{
                                        //关闭弹窗
                                        nfcKeyTipsDialog.dismiss();
                                    });
                                    nfcKeyTipsDialog.show();
                                    nfcKeyTipsDialog.setDialog_content(getResources()
                                            .getString(R.string.remove_binding_tip));
                                    nfcKeyTipsDialog.setBtnColor();
                            }else {
                                Intent intent = new Intent(AppSetActivity.this,
                                        LogoutActivity.class);
                                startActivity(intent);
                            }
                        },
                        e -> {
                            hideProgressDialog();
                            // Any failure, whatever its type, shows the get_battery_fail string.
                            ToastUtils.showToastView(this, getString(R.string.get_battery_fail));
                        }
                ));
    }

    // A language chosen in LangSetActivity rebuilds this screen in that language.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LangChangeEvent event) {
        recreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
         // Unregistering mirrors the registration in initView, so a destroyed instance stops
         // receiving LangChangeEvent.
         if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finish here and still passes the event on to the superclass, whose result is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void requestLogOut() {
        addRx(RetrofitManager.getRequest().requestLogout()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(o -> {
                    // The success and failure callbacks run the same teardown, so the local
                    // session is cleared even when the server call fails.
                    LogUtils.i("退出登录-网络请求成功", o.toString());
                    hideProgressDialog();

                    // The teardown marks login_state as logout, clears the token in memory and in
                    // preferences, and clears userName and AccountData. It then finishes the
                    // tracked activities and posts a BleDevConActionEvent. LoginActivity is
                    // started only after that, and this activity finishes last.
                    SharedPreferencesUtils.getInstance(this)
                            .save("login_state", "logout");
                    MyApplication.token = "";
                    SharedPreferencesUtils.getInstance(this)
                            .save("token", "");
                    //将用户名也置空
                    SharedPreferencesUtils.getInstance(this)
                            .save("userName", "");
                    AccountData.phone="";
                    AccountData.info=null;
                    ActivityManagerUtils.getInstance().finishAllActivity();
                    EventBus.getDefault().post(new BleDevConActionEvent(1,
                            null));

                    //跳转到登录页面
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();


                },
                throwable -> {
                    ApiException exception = (ApiException) throwable;
                    LogUtils.i("退出登录-网络请求失败", exception.getDisplayMessage());
                    hideProgressDialog();

                    SharedPreferencesUtils.getInstance(this)
                            .save("login_state", "logout");
                    MyApplication.token = "";
                    SharedPreferencesUtils.getInstance(this)
                            .save("token", "");
                    //将用户名也置空
                    SharedPreferencesUtils.getInstance(this)
                            .save("userName", "");
                    AccountData.phone="";
                    AccountData.info=null;
                    ActivityManagerUtils.getInstance().finishAllActivity();
                    EventBus.getDefault().post(new BleDevConActionEvent(1,
                            null));

                    //跳转到登录页面
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();


                }
                )

        );
    }

    public void showProgressDialog(String msg){
        // Each call creates a new dialog and overwrites loadDialog.
        loadDialog = LoadDialog.createLoadingDialog(this,msg);
    }

    public void hideProgressDialog()
    {
        // Closes the dialog that loadDialog held last.
        LoadDialog.closeDialog(loadDialog);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After the status bar is updated, recreate rebuilds the screen so that resources for the
        // new configuration, such as night-mode colours, are applied.
        super.onConfigurationChanged(newConfig);
        //状态栏切换
        changeStatusBar(newConfig);
        //重启当前activity
        this.recreate();
    }

    /**
     * 根据主题模式修改状态栏状态
     */
    private void changeStatusBar(Configuration newConfig){
        //设置活动配置
        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // The mask keeps only the night bits. For example, uiMode 0x21 (normal type, night yes)
        // gives 0x20, which is UI_MODE_NIGHT_YES, so the dark-icon flag is false.
        // UI_MODE_NIGHT_UNDEFINED matches no case and leaves the status bar unchanged. Both
        // branches pass the same colour and differ only in the boolean.
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                //说明当前为日间模式
                StatusBarUtil.setStatusBarMode(this, true, R.color.icon_person_fragment);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                //说明当前为夜间模式
                StatusBarUtil.setStatusBarMode(this, false, R.color.icon_person_fragment);
                break;
        }
    }
}
