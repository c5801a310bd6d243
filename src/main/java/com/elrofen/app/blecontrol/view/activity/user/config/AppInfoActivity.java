/*
 * Shows the app's about screen: a version line, links to the user agreement and privacy policy,
 * and an update check that can download and install a new package. Tapping an agreement row sends
 * a name to the server and opens the address it returns in WebViewActivity. Tapping update fetches
 * version info and shows AppUpdateDialog; after storage permission it hands a FileInfo to
 * LoadManager. Download progress comes back as OnLoadEvent over EventBus and drives
 * UpdateLoadDialog. The fields mFileInfo, updateInfo and loadManager carry state between the
 * dialog callbacks, the permission result and those events, and the activity must be registered on
 * EventBus before a download starts.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.network.ApiAddress;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.load.LoadManager;
import com.elrofen.app.blecontrol.policy.load.event.OnLoadEvent;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.dialog.AppUpdateDialog;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.UpdateLoadDialog;
import com.elrofen.baseapp.bean.ApkUpdateInfo;
import com.elrofen.baseapp.utils.InstallUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.MySystemUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BasePerActivity;
import com.elrofen.baseapp.view.dialog.OnLoadProgressListener;
import com.elrofen.downloadlib.bean.FileInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AppInfoActivity extends BasePerActivity implements View.OnClickListener {
    private static final String TAG = "AppInfoActivity";
    private Dialog loadDialog;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvAppVersion;
    private LinearLayout llUserAgreement;
    private LinearLayout llPrivacyPolicy;
    private LinearLayout llUpdate;

    /**
     * Static, so the one-second tap guard is shared by every instance of this screen and by both
     * agreement rows. A tap on one row within 1000 ms of an accepted tap on the other is dropped
     * too.
     */
    private static long lastClickTime;
    private static int spaceTime = 1000;

    private LoadManager loadManager;
    /**
     * The download being tracked. It is set in requestSuccess and replaced by each matching
     * OnLoadEvent, so stop, resume and install act on the latest copy.
     */
    private FileInfo mFileInfo;
    private AppUpdateDialog dialog;//升级提示对话框
    /**
     * Holds the chosen info between the update tap and onRequestPermissionsResult, which runs
     * later and has no other way to reach it.
     */
    private ApkUpdateInfo updateInfo;
    private UpdateLoadDialog dialogLoadProgress = null;//下载进度对话框

    @Override
    protected int getResId() {
        return R.layout.activity_app_info;
    }

    @Override
    protected void findView() {
        ivBack=findViewById(R.id.iv_back);
        tvTitle=findViewById(R.id.tv_title);
        tvAppVersion=findViewById(R.id.tv_app_version);
        llUserAgreement=findViewById(R.id.ll_user_agreement);
        llPrivacyPolicy=findViewById(R.id.ll_privacy_policy);
        llUpdate=findViewById(R.id.ll_update);
    }

    @Override
    protected void initData() {
        changeStatusBar(getResources().getConfiguration());
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);
        llPrivacyPolicy.setOnClickListener(this);
        llUserAgreement.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        tvTitle.setText("");
        tvAppVersion.setText(getString(R.string.version)+"  "+ MyApplication.appVersion);
        // onLoadChangeEvent takes the download's progress to the update dialog
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_privacy_policy:
                // Example: the last accepted tap was at 4000 ms and this one is at 4600 ms. That
                // gives 600 < 1000, so the tap is ignored and lastClickTime stays 4000.
                long thisClickTime = System.currentTimeMillis();
                if (thisClickTime - lastClickTime >= spaceTime) {
                    lastClickTime = thisClickTime;
                    // The name goes into MyApplication.captcha. requestGetH5Url reads it both as
                    // the request's name parameter and as the field to pull from the reply.
                    MyApplication.captcha = "privacyPolicy";
                    requestGetH5Url();
                }
                break;
            case R.id.ll_user_agreement:
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime >= spaceTime) {
                    lastClickTime = clickTime;
                    MyApplication.captcha = "userAgreement";
                    requestGetH5Url();
                }
                break;
            case R.id.ll_update:
                // The loading dialog stays up until the success or error handler in
                // requestUpdateInfo hides it.
                showProgressDialog(getString(R.string.loading));
                requestUpdateInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the returned dialog so hideProgressDialog and onDestroy can close it. A second call
     * replaces the reference.
     */
    public void showProgressDialog(String tvStr) {
        loadDialog= LoadDialog.createLoadingDialog(this, tvStr);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    /**
     * 获取用户协议、隐私政策h5地址的网络请求
     */
    private void requestGetH5Url() {
        JsonObject params = new JsonObject();
        // Captured once, so the reply is read with the same name that was sent, even if
        // MyApplication.captcha changes before the reply arrives.
        final String key = MyApplication.captcha;
        params.addProperty("name",key);
        addRx(RetrofitManager
                .getRequest().requestH5Url(params)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    LogUtils.i("获取h5地址-网络请求成功", response.toString());
                    hideProgressDialog();
                    // The reply is parsed again with org.json and must hold a string under the
                    // name that was sent. For example, name "privacyPolicy" expects a
                    // "privacyPolicy" field; getString throws JSONException when that field is
                    // absent.
                    JSONObject jb = new JSONObject(response.toString());
                    String url = jb.getString(key);
                    Intent intent = new Intent(this,WebViewActivity.class);
                    intent.putExtra("url",url);
                    startActivity(intent);
                },throwable -> {
                    // Failures that are not ApiException are only logged, with no toast. An
                    // ApiException hides the loading dialog and shows its display message.
                    if (!(throwable instanceof ApiException)) {
                        LogUtils.i("获取h5地址-网络请求失败", String.valueOf(throwable.getMessage()));
                        return;
                    }
                    ApiException e = (ApiException) throwable;
                    LogUtils.i("获取h5地址-网络请求失败", e.getDisplayMessage());
                    hideProgressDialog();
                    ToastUtils.showToastView(this,e.getDisplayMessage());
                })
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so its window does not outlive the activity.
        if(loadDialog!=null&&loadDialog.isShowing()){
            loadDialog.dismiss();
        }
        // Unregistering stops download events from reaching a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * 获取app升级更新信息的网络请求
     */
    private void requestUpdateInfo() {
        JsonObject params = new JsonObject();
        // The request names the app by a fixed name, the platform, the package and the current
        // version code, so the server can compare versions.
        params.addProperty("appName","okai_c_app");
        params.addProperty("type", "android");
        params.addProperty("packageName", getPackageName());
        // The version from MySystemUtils must parse as an integer; otherwise Integer.valueOf
        // throws NumberFormatException before any request is sent.
        params.addProperty("versionCode", Integer.valueOf(MySystemUtils.getAppVersion(this)));
        addRx(RetrofitManager
                .getRequest().requestAppVersionUpdate(params)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(response -> {
                    LogUtils.i("获取app最新版本--网络请求成功", response.toString());
                    hideProgressDialog();
                    // Copies the reply's fields into the ApkUpdateInfo that AppUpdateDialog shows
                    // and requestSuccess later downloads from.
                    ApkUpdateInfo info = new ApkUpdateInfo();
                    info.url = response.getLoadUrl();
                    info.apkSize = response.getSize();
                    info.updateContent = response.getUpdateContent();
                    info.versionCode = response.getVersionCode();
                    info.versionName = response.getVersionName();
                    info.updateTime = response.getDateline();
                    // Only the exact value "Y" makes the update mandatory. Any other value,
                    // including "y", gives an optional update.
                    boolean isMust = response.getMustUpdate().equals("Y");
                    showApkUpdateInfo(info, isMust);
                },throwable -> {
                    ApiException e = (ApiException) throwable;
                    LogUtils.i(TAG, "获取app最新版本--网络请求失败：" + e.getCode() + ",msg：" + e.getDisplayMessage());
                    hideProgressDialog();
                    // When responseErrorCode returns false the error counts as handled there, and
                    // no toast is shown.
                    if(!ResultErrorCode.responseErrorCode(this,throwable))return;
                    ToastUtils.showToastView(this,e.getDisplayMessage());
                })
        );
    }

    /**
     * Returns early if a prompt is already showing, so repeated replies do not stack dialogs. The
     * back key and outside taps do not dismiss the prompt.
     */
    private void showApkUpdateInfo(final ApkUpdateInfo info, boolean updateFlag) {
        if(null!=dialog&&dialog.isShowing())return;
        dialog=new AppUpdateDialog(this,info,updateFlag);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnClickListener(new AppUpdateDialog.onClickListener() {
            @Override
            public void onUpdateClick() {
                updateInfo = info;
                // With permission the download starts at once. Otherwise request code 1001 ties
                // the system prompt to onRequestPermissionsResult, which starts the same download
                // when permission is granted.
                if (hasWriteOrReadPermission()) {
                    requestSuccess(updateInfo);
                } else {
                    ActivityCompat.requestPermissions(AppInfoActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1001);
                }
            }

            @Override
            public void onMoreClick() {
                toMarket(AppInfoActivity.this);
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission requested under code
        // 1001. A denied or empty result shows a toast and nothing is downloaded.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestSuccess(updateInfo);
            } else {
                ToastUtils.showToastView(this,getString(R.string.permission));
            }
        }
    }

    /**
     * Builds the download target from the update info, starts LoadManager and opens the progress
     * dialog. The mFileInfo set here is what onLoadChangeEvent compares event urls against.
     */
    private void requestSuccess(ApkUpdateInfo info) {
        mFileInfo = new FileInfo();
        mFileInfo.url = info.url;
        mFileInfo.size = info.apkSize;
        String apkName = null;
        // The file name is the last '/'-separated segment of the url if it ends in ".apk",
        // otherwise "base.apk". Example: ".../pkg/app-2.apk" gives "app-2.apk". By contrast
        // ".../download?id=7" gives "download?id=7", which fails the check and becomes "base.apk".
        String[] strArr = info.url.split("/");
        if (strArr.length > 0) {
            String name = strArr[strArr.length - 1];
            if (!StringUtils.isEmpty(name) && name.endsWith(".apk")) {
                apkName = name;
            }
        }
        apkName = StringUtils.isEmpty(apkName) ? "base.apk" : apkName;
        mFileInfo.localPath = FileManager.ROOT_FILE + apkName;
        // LoadManager is fetched on the first download and then reused. The progress dialog's
        // callbacks use it, so it must be set before showLoadProgressDialog runs.
        if (loadManager == null) {
            loadManager = LoadManager.getInstance();
        }
        loadManager.startLoad(mFileInfo);
        showLoadProgressDialog();

    }

    /**
     * Builds a market details intent for this app's package; nothing here checks that any app can
     * handle it.
     */
    public static Intent getIntent(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

    /**
     * Returns true when no activity resolves the intent (a null or empty list), so true means the
     * intent cannot be opened.
     */
    public static boolean judge(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 64);
        if (infos == null || infos.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the store listing when an app answers the market intent. When judge finds none, or
     * startActivity still throws ActivityNotFoundException, it falls back to the web download
     * page.
     */
    private void toMarket(Activity activity1) {
        Intent intent = getIntent(activity1);
        if(judge(activity1,intent)){
            toDownloadH5();
            return;
        }
        try {
            activity1.startActivity(intent);
        }catch (ActivityNotFoundException e){
            toDownloadH5();
        }
    }

    /**
     * 跳转网页下载
     */
    private void toDownloadH5() {
        // The page address is built by ApiAddress.of from MyApplication.moreUrl.
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("url",ApiAddress.of(MyApplication.moreUrl));
        startActivity(intent);
    }

    /**
     * 显示更新进度对话框
     */
    private void showLoadProgressDialog() {
        // Only one progress dialog is shown at a time, and outside taps don't close it. Cancel and
        // stop both stop the load, resume restarts it with the same FileInfo, and install passes
        // localPath to InstallUtils.
        if (null != dialogLoadProgress && dialogLoadProgress.isShowing()) return;
        dialogLoadProgress = new UpdateLoadDialog(this,mFileInfo);
        dialogLoadProgress.setCanceledOnTouchOutside(false);
        dialogLoadProgress.setOnLoadProgressListener(new OnLoadProgressListener() {

            @Override
            public void onCancel() {
                loadManager.stopLoad(mFileInfo);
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
                InstallUtils.normalInstall(AppInfoActivity.this,mFileInfo.localPath);
            }
        });
        dialogLoadProgress.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadChangeEvent(OnLoadEvent event) {
        // Maps event codes onto dialog states, each with the file's percent: codes 0 and 2 give
        // state 1, codes 1 and 5 give state 2, code 3 gives state 3, and code 6 gives state 4.
        // Events for other urls are ignored, and unlisted codes do nothing.
        if (event == null) return;
        switch (event.code) {
            case 0:
            case 2:
                FileInfo info = (FileInfo) event.obj;
                if (info.url.equals(mFileInfo.url)) {
                    mFileInfo = info;
                    if (null != dialogLoadProgress && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(1, info.getPercent(), info);
                    }
                }
                break;
            case 1:
            case 5:
                FileInfo info2 = (FileInfo) event.obj;
                if (info2.url.equals(mFileInfo.url)) {
                    mFileInfo = info2;
                    if (null != dialogLoadProgress && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(2, info2.getPercent(), info2);
                    }
                }
                break;
            case 3:
                FileInfo info3 = (FileInfo) event.obj;
                if (info3.url.equals(mFileInfo.url)) {
                    mFileInfo = info3;
                    if (null != dialogLoadProgress && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(3, info3.getPercent(), info3);
                    }
                }
                break;
            case 4:
                // Code 4 does not read event.obj or compare urls; it closes the progress dialog
                // for any download.
                if (null != dialogLoadProgress && dialogLoadProgress.isShowing()) {
                    dialogLoadProgress.dismiss();
                }
                break;
            case 6:
                FileInfo info4 = (FileInfo) event.obj;
                if (info4.url.equals(mFileInfo.url)) {
                    mFileInfo = info4;
                    if (null != dialogLoadProgress && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(4, info4.getPercent(), info4);
                    }
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // After the status bar is set, recreate rebuilds the activity so its layout and resources
        // reload for the new configuration.
        recreate();
    }
    private void changeStatusBar(Configuration newConfig){
        // Masking uiMode keeps only the night bits. An undefined mode matches neither case, so the
        // status bar is left unchanged. Both branches pass white; only the boolean differs, true
        // by day and false by night.
        int mode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (mode) {
            case Configuration.UI_MODE_NIGHT_NO:
                //日间模式处理逻辑
                StatusBarUtil.setStatusBarMode(this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                //夜间模式处理逻辑
                StatusBarUtil.setStatusBarMode(this, false, R.color.white);
                break;
        }
    }
}
