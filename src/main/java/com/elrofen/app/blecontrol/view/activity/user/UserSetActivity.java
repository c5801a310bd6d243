/*
 * Settings screen for the signed-in user, whose rows open sub-screens, clear the app cache or log
 * out. findView binds the widgets, and initView then makes this activity the click listener for
 * every row and shows the cache size, so findView must have run before initView. onClick
 * dispatches on the view id. Logging out opens a progress dialog and calls requestLogOut. Its
 * callback resets the session and returns to a login screen chosen by DebugInfo.isForeign, or
 * refreshes the RSA key and calls requestLogOut again, or closes the dialog and shows the server's
 * message.
 */
package com.elrofen.app.blecontrol.view.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.DebugInfo;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.policy.CacheDataManager;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.login.OnLogoutBack;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.login.ChangePwdActivity;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.app.blecontrol.view.activity.login.LoginForeignActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.AccountManagerActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.AppInfoActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.LangSetActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.UserInfoConfigActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.UserInfoConfigForeignActivity;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.ActivityManagerUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

public class UserSetActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserSetActivity";

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvUserInfoConfig;
    private TextView tvAccountManager;
    private TextView tvChangePassword;
    private TextView tvLanguage;
    private LinearLayout llCache;
    private TextView tvCache;
    private TextView tvAbout;
    private TextView tvExit;

    /**
     * Holds the dialog created by showProgressDialog; hideProgressDialog closes whichever dialog
     * was stored last.
     */
    private Dialog loadDialog;

    @Override
    protected void findView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvUserInfoConfig = (TextView) findViewById(R.id.tv_user_info_config);
        tvAccountManager = (TextView) findViewById(R.id.tv_account_manager);
        tvChangePassword = (TextView) findViewById(R.id.tv_change_password);
        tvLanguage = (TextView) findViewById(R.id.tv_language);
            llCache = (LinearLayout) findViewById(R.id.ll_cache);
            tvCache = (TextView) findViewById(R.id.tv_cache);
        tvAbout = (TextView) findViewById(R.id.tv_about);
        tvExit = (TextView) findViewById(R.id.tv_exit);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);
        tvUserInfoConfig.setOnClickListener(this);
        tvAccountManager.setOnClickListener(this);
        tvChangePassword.setOnClickListener(this);
        tvLanguage.setOnClickListener(this);
        llCache.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        tvExit.setOnClickListener(this);

        tvTitle.setText(R.string.set);

        try {
            // If reading the cache size throws, the stack trace is printed and the label keeps
            // whatever text it already had.
            tvCache.setText(CacheDataManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_user_info_config:
                // The same DebugInfo.isForeign flag also decides which login screen is opened
                // after logout.
                if (DebugInfo.isForeign)
                    startActivity(new Intent(this, UserInfoConfigForeignActivity.class));
                else
                    startActivity(new Intent(this, UserInfoConfigActivity.class));
                break;
            case R.id.tv_account_manager:
                startActivity(new Intent(this, AccountManagerActivity.class));
                break;
            case R.id.tv_change_password:
                Intent intent = new Intent(this, ChangePwdActivity.class);
                intent.putExtra("password", "update");
                startActivity(intent);
                break;
            case R.id.tv_language:
                startActivity(new Intent(this, LangSetActivity.class));
                break;
                case R.id.ll_cache:
                    CacheDataManager.clearAllCache(this);
                    // The label is set to the fixed string "0.0M" instead of being measured again
                    // with getTotalCacheSize after clearing.
                    tvCache.setText("0.0M");
                    break;
            case R.id.tv_about:
                startActivity(new Intent(this, AppInfoActivity.class));
                break;
            // The dialog opened here is closed on success, on a failed key refresh and in the last
            // else branch of backFail. Code 100010 finishes this screen instead.
            case R.id.tv_exit:
                showProgressDialog(getString(R.string.exiting));
                requestLogOut();
                break;
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_user_set;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back calls finish() and still passes the key on to super.onKeyDown, so the base
            // class handles it as well.
            case KeyEvent.KEYCODE_BACK://返回键
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 注销登录
     */
    private void requestLogOut(){
        // Each call sends one logout request. The callbacks below may call this method again after
        // a key refresh, and the dialog opened in onClick stays up across those retries.
        HttpManager.requestLogOut(new OnLogoutBack() {
            @Override
            public void backSuccess() {
                // Order matters here: the stored login state and AccountData.info are cleared
                // before the login screen starts. This activity's own finish() comes last because
                // startActivity still uses it as the context.
                hideProgressDialog();
                SharedPreferencesUtils.getInstance(UserSetActivity.this).save("login_state", "logout");
                AccountData.info = null;
                ActivityManagerUtils.getInstance().finishAllActivity();
                if (DebugInfo.isForeign) {
                    startActivity(new Intent(UserSetActivity.this, LoginForeignActivity.class));
                } else {
                    startActivity(new Intent(UserSetActivity.this, LoginActivity.class));
                }
                finish();
            }

            @Override
            public void backFail(int errorCode, String errorMsg) {
                LogUtils.i(TAG, "退出登录失败：" + errorCode + "，" + errorMsg);
                // Code 100010 also marks login_state as logout and opens a login screen, but
                // unlike success it keeps AccountData.info and calls neither finishAllActivity nor
                // hideProgressDialog.
                if (errorCode == 100010) {
                    SharedPreferencesUtils.getInstance(UserSetActivity.this).save("login_state", "logout");
                    if (DebugInfo.isForeign) {
                        startActivity(new Intent(UserSetActivity.this, LoginForeignActivity.class));
                    } else {
                        startActivity(new Intent(UserSetActivity.this, LoginActivity.class));
                    }
                    finish();
                } else if (errorCode == 100006) {
                    //获取rsa
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int version, int period, String rsa) {
                            // Codes 100006 and 100009 both fetch a fresh RSA key and, once it
                            // arrives, repeat the whole logout while the progress dialog is still
                            // showing.
                            requestLogOut();
                        }

                        @Override
                        public void backFail(int errorCode, String errorMsg) {
                            // When the key refresh fails the retry is abandoned, and the message
                            // shown is the refresh error's, because this errorMsg shadows the
                            // logout one.
                            hideProgressDialog();
                            ToastUtils.showToastView(UserSetActivity.this, errorMsg);
                        }
                    });
                } else if (errorCode == 100009) {
                    //获取rsa
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int version, int period, String rsa) {
                            // Same retry as in the 100006 branch.
                            requestLogOut();
                        }

                        @Override
                        public void backFail(int errorCode, String errorMsg) {
                            hideProgressDialog();
                            ToastUtils.showToastView(UserSetActivity.this, errorMsg);
                        }
                    });
                } else {
                    // Any other code ends the attempt; the user stays on this screen and can tap
                    // exit again.
                    hideProgressDialog();
                    ToastUtils.showToastView(UserSetActivity.this, errorMsg);
                }
            }
        });
    }

    public void showProgressDialog(String content) {
        // The content string becomes the dialog text, and the returned Dialog is kept so that
        // hideProgressDialog can close it.
        loadDialog = LoadDialog.createLoadingDialog(this, content);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }
}
