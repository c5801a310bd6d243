/*
 * Shows the message screen as a web page: it asks the server for a page address, adds the device's
 * system version, brand, stored code and chosen language as query parameters, and loads the result
 * in a WebView. Links inside the page stay in this WebView only if they are http or https. Page
 * scripts can close the screen through a JavaScript bridge, and the back key walks the page
 * history before closing. When the request fails, the screen retries it, logs the user out and
 * opens a login screen, or shows the error text, depending on the code.
 */
package com.elrofen.app.blecontrol.view.activity.msg;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.DebugInfo;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetH5UrlBack;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.util.EquipmentUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.app.blecontrol.view.activity.login.LoginForeignActivity;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BasePerActivity;

import java.util.Locale;

/**
 * Description: <NewsPushActivity><br>
 * Remark: 消息页面（H5）
 */
public class NewsPushActivity extends BasePerActivity {
    private static final String TAG = "NewsPushActivity";

    private WebView wvNews;
    /**
     * loadUrl holds the last built page address; imei is appended as an extra query parameter only
     * when it is non-empty.
     */
    private String loadUrl, imei;

    @Override
    protected int getResId() {
        return R.layout.activity_news_push;
    }

    @Override
    protected void findView() {
        wvNews = findViewById(R.id.wv_news);
    }

    @Override
    protected void initData() {
        requestGetH5Url();
    }

    @Override
    protected void initView() {
        WebSettings settings = wvNews.getSettings();
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);  // 启动 javascript
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(true); //出现缩放工具

        settings.setDomStorageEnabled(true);  // 启用 DOM storage
        // Every navigation is consumed by returning true: http and https links are reloaded in
        // this same WebView, and any other scheme, such as mailto or tel, is ignored.
        wvNews.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  // 跳转到其它页面
                if (isWebUrl(url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // Exposes this activity to page scripts under the name $App, so the page can call
        // $App.iosBack(...) to close the screen.
        wvNews.addJavascriptInterface(this, "$App");
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @JavascriptInterface
    public void iosBack(String param) {
        LogUtils.i(TAG, "返回数据：" + param);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, back goes one page back and consumes the key; without it the activity
        // finishes and the key still falls through to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wvNews.canGoBack()) {  // 返回浏览历史
                wvNews.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 获取H5链接
    private void requestGetH5Url() {
        // The shared MyApplication.captcha value is set before every request, retries included,
        // and is the identifier passed to requestGetH5Url.
        MyApplication.captcha = "messageBox";
        HttpManager.requestGetH5Url(MyApplication.captcha, new OnGetH5UrlBack() {
            @Override
            public void backSuccess(String h5Url) {
                // Both branches build the same query from os, code and device; the second also
                // adds imei. The query starts with "?", so h5Url is expected to carry no query of
                // its own.
                if (StringUtils.isEmpty(imei)) {
                    loadUrl = h5Url + "?os=" + EquipmentUtils.getSystemVersion()
                            + "&code=" + MyApplication.imei + "&device=" + EquipmentUtils.getDeviceBrand();
                } else {
                    loadUrl = h5Url + "?os=" + EquipmentUtils.getSystemVersion()
                            + "&code=" + MyApplication.imei + "&device=" + EquipmentUtils.getDeviceBrand() + "&imei=" + imei;
                }
                // Reads the saved language choice; the default value "language" marks that nothing
                // was chosen, and then the device locale's language code is used.
                String language = (String) SharedPreferencesUtils.getInstance(MyApplication.getContext()).getValue("language_select", "language");
                if (language.equals("language")) {
                    language = Locale.getDefault().getLanguage();
                }
                String languageCode;
                // Maps to the page's own codes: zh becomes zh-cn, de becomes ge, es becomes sp,
                // and anything else, for example a French locale fr, falls back to en.
                if (language.equals("zh")) {
                    // 中文
                    languageCode = "zh-cn";
                } else if (language.equals("de")) {
                    // 德文
                    languageCode = "ge";
                } else if (language.equals("es")) {
                    // 西班牙文
                    languageCode = "sp";
                } else {
                    languageCode = "en";
                }
                // The language parameter always comes last, so a full address reads
                // h5Url?os=…&code=…&device=…[&imei=…]&language=xx.
                loadUrl = loadUrl + "&language=" + languageCode;
                wvNews.loadUrl(loadUrl);
            }

            @Override
            public void backFail(int code, String des) {
                // Codes 100006 and 100009 take the same path: call requestGetRsa, and if it
                // reports ivNeedRequest equal to 1, rerun requestGetH5Url from the start; any
                // other value logs the user out as code 100010 does.
                if (code == 100006) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int ivErrorCount, int ivNeedRequest, String param) {
                            if (ivNeedRequest == 1) {
                                requestGetH5Url();
                            } else {
                                ToastUtils.showToastView(NewsPushActivity.this, getString(R.string.login_error));
                                // Saving logout under login_state marks the stored session as
                                // ended before the login screen opens.
                                SharedPreferencesUtils.getInstance(NewsPushActivity.this).save("login_state", "logout");
                                // DebugInfo.isForeign chooses between the two login screens;
                                // finish() then removes this screen so back does not return to it.
                                if (DebugInfo.isForeign) {
                                    startActivity(new Intent(NewsPushActivity.this, LoginForeignActivity.class));
                                } else {
                                    startActivity(new Intent(NewsPushActivity.this, LoginActivity.class));
                                }
                                finish();
                            }
                        }

                        @Override
                        public void backFail(int code, String des) {

                        }
                    });
                } else if (code == 100009) {
                    // 重新请求
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int ivErrorCount, int ivNeedRequest, String param) {
                            if (ivNeedRequest == 1) {
                                requestGetH5Url();
                            } else {
                                ToastUtils.showToastView(NewsPushActivity.this, getString(R.string.login_error));
                                SharedPreferencesUtils.getInstance(NewsPushActivity.this).save("login_state", "logout");
                                if (DebugInfo.isForeign) {
                                    startActivity(new Intent(NewsPushActivity.this, LoginForeignActivity.class));
                                } else {
                                    startActivity(new Intent(NewsPushActivity.this, LoginActivity.class));
                                }
                                finish();
                            }
                        }

                        @Override
                        public void backFail(int code, String des) {

                        }
                    });
                } else if (code == 100010) {
                    // 登录有异常(请重新登录!)
                    ToastUtils.showToastView(NewsPushActivity.this, getString(R.string.login_error));
                    SharedPreferencesUtils.getInstance(NewsPushActivity.this).save("login_state", "logout");
                    if (DebugInfo.isForeign) {
                        startActivity(new Intent(NewsPushActivity.this, LoginForeignActivity.class));
                    } else {
                        startActivity(new Intent(NewsPushActivity.this, LoginActivity.class));
                    }
                    finish();
                } else {
                    // Any other code only shows the server's des text, and no page is loaded.
                    ToastUtils.showToastView(NewsPushActivity.this, des);
                }
            }
        });
    }
}
