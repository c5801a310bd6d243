/*
 * Shows a server-supplied web page in a WebView, with the OS version, the stored imei, a language
 * code and the device brand appended as query parameters. initView configures the WebView and
 * exposes this activity to page JavaScript under the name $App, so the page can call iosBack to
 * close the screen. initData fetches the page address through HttpManager with the captcha key set
 * to checkCode, and the page is loaded from that request's success callback. Back presses step
 * through the WebView's history before the activity closes.
 */
package com.elrofen.app.blecontrol.view.activity.login;

import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetH5UrlBack;
import com.elrofen.app.blecontrol.util.EquipmentUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.Locale;

public class HelpCodeActivity extends BaseActivity {

    private static final String TAG = "HelpCodeActivity";
    private WebView wvCheckCode;

    @Override
    protected int getResId() {
        return R.layout.activity_help_code;
    }

    @Override
    protected void findView() {
        wvCheckCode = (WebView) findViewById(R.id.wv_check_code);
    }

    @Override
    protected void initData() {

        requestGetH5Url();

    }

    @Override
    protected void initView() {
        WebSettings settings = wvCheckCode.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        wvCheckCode.setWebViewClient(new webViewClient());
        // Registers this activity as the JavaScript object $App; only methods annotated
        // @JavascriptInterface, here iosBack, can be called from the page.
        wvCheckCode.addJavascriptInterface(this, "$App");
    }

    @JavascriptInterface
    public void iosBack(String jsonArgsStr) {
        LogUtils.i(TAG, "返回数据：" + jsonArgsStr);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first pops the WebView history; the activity finishes only when there is no
                // earlier page to go back to.
                if (wvCheckCode.canGoBack()) {
                    wvCheckCode.goBack();
                    return true;
                }
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps every link navigation inside this WebView, because it loads the URL itself and returns
     * true.
     */
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    private void requestGetH5Url() {
        // Sets the shared MyApplication field before the request, because the call below reads it
        // as its lookup key.
        MyApplication.captcha = "checkCode";
        HttpManager.requestGetH5Url(MyApplication.captcha, new OnGetH5UrlBack() {
            @Override
            public void backSuccess(String data) {
                String localLanguage = (String) SharedPreferencesUtils.getInstance(MyApplication.getContext()).getValue("language_select", "language");
                // The default value language means no language was chosen in settings, so the
                // device locale's language is used instead.
                if (localLanguage.equals("language")) {
                    localLanguage = Locale.getDefault().getLanguage();
                }
                String language;
                // Maps the two-letter code to the page's own codes: zh becomes zh-cn, de becomes
                // ge, es becomes sp, and anything else becomes en. For example, a device set to
                // German produces language=ge.
                if (localLanguage.equals("zh")) {
                    language = "zh-cn";
                } else if (localLanguage.equals("de")) {
                    language = "ge";
                } else if (localLanguage.equals("es")) {
                    language = "sp";
                } else {
                    language = "en";
                }
                // Builds data?os=...&code=...&language=...&device=... by appending to the returned
                // address, which assumes that address has no query string yet.
                String result = data + "?os=" + EquipmentUtils.getSystemVersion() +
                        "&code=" + MyApplication.imei + "&language=" + language +
                        "&device=" + EquipmentUtils.getDeviceBrand();
                wvCheckCode.loadUrl(result);
            }

            @Override
            public void backFail(int errorCode, String errorMsg) {
                // On 100006 the URL request is sent again right after requestGetRsa is called; any
                // other error is shown as a toast with the server's message.
                if (errorCode == 100006) {
                    // 密钥不对，请再次请求密钥
                    MyApplication.requestGetRsa();
                    requestGetH5Url();
                } else {
                    ToastUtils.showToastView(HelpCodeActivity.this, errorMsg);
                }
            }
        });
    }

}
