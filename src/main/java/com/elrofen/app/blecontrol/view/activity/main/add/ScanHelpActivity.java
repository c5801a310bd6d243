/*
 * Shows a help web page in a WebView, fetching the page's base address from the server first.
 * initData starts the request; its success handler appends language, device details and the login
 * token as query parameters and loads the result. The WebViewClient and WebChromeClient switch
 * between three layers: clBar with its progress bar, the WebView itself, and the fallback layout
 * clDefault. Once clDefault is showing, neither the finish nor the progress callback reveals the
 * page. Page script can close the screen through the "$App" bridge, and the back key walks the
 * WebView history before finishing.
 */
package com.elrofen.app.blecontrol.view.activity.main.add;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BasePerActivity;

import org.json.JSONObject;

public class ScanHelpActivity extends BasePerActivity {

    /**
     * Tag for the progress and script-callback logs.
     */
    private static final String TAG = "ScanHelpActivity";
    /**
     * Holds the dialog from showProgressDialog so hideProgressDialog can close it; it stays null
     * until the first show.
     */
    private Dialog loadDialog;

    private WebView wvSearchHelp;
    private ImageView ivBack;
    /**
     * Loading container, shown while a page loads and also alongside the fallback layout on
     * errors.
     */
    private ConstraintLayout clBar;
    /**
     * Receives the WebView's load progress, 0 to 100.
     */
    private ProgressBar pbPercent;
    private TextView tvError;
    private Toolbar toolbar;
    /**
     * Fallback layout for a failed address request or page load; while visible it blocks the page
     * from being revealed.
     */
    private ConstraintLayout clDefault;

    @Override
    protected int getResId() {
        return R.layout.activity_scan_help;
    }

    @Override
    protected void findView() {
        wvSearchHelp = findViewById(R.id.wv_search_help);
        ivBack = findViewById(R.id.iv_back);
        clBar = findViewById(R.id.cl_bar);
        pbPercent = findViewById(R.id.pb_percent);
        tvError = findViewById(R.id.tv_error);
        toolbar = findViewById(R.id.toolbar);
        clDefault = findViewById(R.id.cl_default);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the toolbar, action bar and translucent status bar are
        // reapplied each time the screen returns.
        super.onResume();
        ViewUtils.showView(toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        StatusBarUtil.setTranslucentStatus(this);
    }

    @Override
    protected void initData() {

        // Only starts the request; the page loads later, inside the request's success handler.
        requestGetH5Url();

        ivBack.setOnClickListener(view -> {
            LogUtils.i("back", "back");
            finish();
        });
    }

    @Override
    protected void initView() {
        // Hidden at the start so the visibility checks in the callbacks allow the page to be
        // shown.
        clDefault.setVisibility(View.GONE);

        LogUtils.i("initView", "initView");
        WebSettings webSettings = wvSearchHelp.getSettings();

        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片

        // setMixedContentMode exists only from API 21; on those versions, http resources inside an
        // https page are refused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        wvSearchHelp.setBackgroundColor(getResources().getColor(R.color.transparent));

        wvSearchHelp.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new navigation hides both the page and the fallback, so an earlier error
                // display is cleared when a reload starts.
                clBar.setVisibility(View.VISIBLE);
                clDefault.setVisibility(View.GONE);
                wvSearchHelp.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onReceivedError can run before onPageFinished for the same load; this check
                // keeps the fallback on screen instead of showing a broken page.
                if (clDefault.getVisibility() == View.VISIBLE) {
                    return;
                }
                clBar.setVisibility(View.GONE);
                wvSearchHelp.setVisibility(View.VISIBLE);
                wvSearchHelp.setBackgroundColor(getResources().getColor(R.color.transparent));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows the loading bar area together with the fallback, and hides the page.
                clBar.setVisibility(View.VISIBLE);
                wvSearchHelp.setVisibility(View.GONE);
                clDefault.setVisibility(View.VISIBLE);
            }

        });

        wvSearchHelp.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                LogUtils.i(TAG, "加载中"+newProgress);

                pbPercent.setProgress(newProgress);

                // newProgress runs 0 to 100. The page stays hidden behind clBar until 100, and
                // onPageFinished also reveals it, so either path shows the page unless an error
                // brought up the fallback layout.
                if (newProgress < 100) {
                    clBar.setVisibility(View.VISIBLE);
                    wvSearchHelp.setVisibility(View.GONE);
                } else if (clDefault.getVisibility() != View.VISIBLE) {

                    clBar.setVisibility(View.GONE);
                    wvSearchHelp.setBackgroundColor(getResources().getColor(R.color.transparent));
                    wvSearchHelp.setVisibility(View.VISIBLE);
                }
            }
        });

        // Exposes this activity to page script under the name "$App"; only methods marked
        // @JavascriptInterface are callable, here iosBack.
        wvSearchHelp.addJavascriptInterface(this, "$App");

    }

    /**
     * Called by page script, on a WebView thread rather than the main thread; the argument is only
     * logged before the activity finishes.
     */
    @JavascriptInterface
    public void iosBack(String s) {
        LogUtils.i(TAG, "返回数据："+s);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through the page history while there is any and closes the
        // screen only at the first page. The base onKeyDown is not called for this key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {  //表示按返回键
            if (wvSearchHelp.canGoBack()) {
                wvSearchHelp.goBack();   //后退
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Sends {"name": key} with the key "blueToothHelp", and expects a response that maps that same
     * key to the page's base address.
     */
    private void requestGetH5Url() {

        // Stored in the application-wide static field, which the success handler reads back as the
        // response key, so both steps see the same value.
        MyApplication.captcha = "blueToothHelp";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", MyApplication.captcha);

        // The subscription is handed to the base activity's addRx; the response and thread
        // handling come from the two compose steps.
        addRx(RetrofitManager.getRequest()
                .requestH5Url(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(s -> {
                    LogUtils.i("获取h5地址-网络请求成功", s.toString());
                    // The language code goes into the query string as returned.
                    String lan = SystemUtils.currentLanguage(this);

                    JSONObject jsonObject1 = new JSONObject(s.toString());
                    // The response must hold a string under that same key, or getString throws
                    // JSONException inside the success handler. The result looks like
                    // "<base>?platformId=okai_c_app&deviceType=web&language=<lan>&region=China&imei=...&token=...".
                    // Values are appended as they are.
                    String url = jsonObject1.getString(MyApplication.captcha)
                            + "?platformId=okai_c_app"
                            + "&deviceType=web"
                            + "&language=" + lan
                            + "&region=China"
                            + "&imei=" + MyApplication.imei
                            + "&appVersion=" + MyApplication.appVersion
                            + "&osVersion=" + SystemUtils.getSystemVersion()
                            + "&deviceModel=" + SystemUtils.getSystemModel()
                            + "&token=" + MyApplication.token;

                    // Transparent background again before loading, matching the settings in
                    // initView and the page callbacks.
                    wvSearchHelp.setBackgroundColor(getResources().getColor(R.color.transparent));
                    wvSearchHelp.loadUrl(url);

                }, throwable -> {
                    // Logs the display message for an ApiException, and otherwise the throwable's
                    // string form; then it shows the same layers as onReceivedError.
                    LogUtils.i("获取h5地址-网络请求失败", throwable instanceof ApiException
                            ? ((ApiException) throwable).getDisplayMessage() : String.valueOf(throwable));
                    clBar.setVisibility(View.VISIBLE);
                    wvSearchHelp.setVisibility(View.GONE);
                    clDefault.setVisibility(View.VISIBLE);
                })
        );
    }

    /**
     * Overwrites loadDialog, so after two calls in a row hideProgressDialog closes only the second
     * dialog.
     */
    public void showProgressDialog(String string) {
        loadDialog = LoadDialog.createLoadingDialog(this, string);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

}
