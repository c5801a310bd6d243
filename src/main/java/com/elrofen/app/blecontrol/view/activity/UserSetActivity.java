/*
 * Settings screen that opens the feedback and about screens, lets the user pick a display
 * language, and checks a server for a newer app build that it can download and install. initView
 * wires the click handlers, shows the current language, asks for storage read/write permission and
 * registers with EventBus, and onDestroy unregisters. An update check runs from requestUpdateInfo
 * to showApkUpdateInfo, whose confirm button starts a LoadManager download and opens the progress
 * dialog; download events then arrive on the main thread in onLoadChangeEvent, which updates that
 * dialog. mFileInfo is shared by the progress dialog's actions and the event handler, and it is
 * only set once the update dialog has been confirmed.
 */
package com.elrofen.app.blecontrol.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.police.http.back.OnApkUpdateBack;
import com.elrofen.app.blecontrol.policy.load.LoadManager;
import com.elrofen.app.blecontrol.policy.load.event.OnLoadEvent;
import com.elrofen.baseapp.bean.ApkUpdateInfo;
import com.elrofen.baseapp.utils.CheckPermissionUtils;
import com.elrofen.baseapp.utils.InstallUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.MySystemUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ToastUtil;
import com.elrofen.baseapp.view.activity.BasePerActivity;
import com.elrofen.baseapp.view.dialog.DialogBgWhite;
import com.elrofen.baseapp.view.dialog.DialogLoadInfo;
import com.elrofen.baseapp.view.dialog.DialogLoadProgress;
import com.elrofen.baseapp.view.dialog.OnBaseDialogListener;
import com.elrofen.baseapp.view.dialog.OnBgWhiteDialogListener;
import com.elrofen.baseapp.view.dialog.OnLoadProgressListener;
import com.elrofen.downloadlib.bean.FileInfo;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserSetActivity extends BasePerActivity implements View.OnClickListener {
    private static final String TAG = "UserSetActivity";
    private ImageView ivClose;
    private TextView tvUpdate;
    private LinearLayout llUserBack, llAbout, llUpdate, llLanguage;
    /**
     * Kept so that a second update result does not stack another info dialog while one is still
     * showing.
     */
    private DialogLoadInfo dialogLoadInfo;
    private DialogLoadProgress dialogLoadProgress = null;
    /**
     * The download being tracked. It is created when the update dialog is confirmed, then replaced
     * by each matching event's FileInfo, so stop, resume and install act on the latest state.
     */
    private FileInfo mFileInfo;
    /**
     * Obtained lazily from LoadManager.getInstance() on the first confirmed update.
     */
    private LoadManager loadManager;

    private TextView tvLanguage;
    private String[] items;     //语言
    private AlertDialog.Builder dialog;
    private int choice; //选择的语言项
    /**
     * Row of items for the language now shown; the chooser opens with this row preselected.
     */
    private int select;

    @Override
    protected int getResId() {
        return R.layout.activity_user_set;
    }

    @Override
    protected void findView() {
        ivClose = findViewById(R.id.iv_close);
        llUserBack = findViewById(R.id.ll_userback);
        llAbout = findViewById(R.id.ll_about);
        llUpdate = findViewById(R.id.ll_update);
        tvUpdate = findViewById(R.id.tv_update);
        llLanguage = findViewById(R.id.ll_language);
        tvLanguage = findViewById(R.id.tv_language);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        ivClose.setOnClickListener(this);
        llUserBack.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        llAbout.setOnClickListener(this);
        llLanguage.setOnClickListener(this);
        // Must be loaded before showLanguage, which indexes this array.
        items = getResources().getStringArray(R.array.language);
        showLanguage();
        tvUpdate.setText("");
        if (!hasWriteOrReadPermission()) {
            //没有所需权限，先申请权限
            requestSysWORPermission();
        }
        // The guard stops the same subscriber from being registered twice if initView runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * A stored selection of 0 means no explicit choice, so the label follows the system locale:
     * "zh" gives row 0, "en" row 1, and anything else row 2. Any other stored value n maps to row
     * n-1; for example, stored 3 shows items[2] and sets select to 2.
     */
    private void showLanguage() {
        LogUtils.i(TAG, Locale.getDefault().getLanguage());
        String language = Locale.getDefault().getLanguage();
        if (SharedPreferencesUtils.getInstance(this).getSelectLanguage() == 0) {
            if (language.equals("zh")) {
                tvLanguage.setText(items[0]);
                select = 0;
            } else if (language.equals("en")) {
                tvLanguage.setText(items[1]);
                select = 1;
            } else {
                tvLanguage.setText(items[2]);
                select = 2;
            }
        } else {
            tvLanguage.setText(items[SharedPreferencesUtils.getInstance(this).getSelectLanguage() - 1]);
            select = SharedPreferencesUtils.getInstance(this).getSelectLanguage() - 1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.ll_userback:
                startActivity(new Intent(this, UserBackActivity.class));
                break;
            case R.id.ll_about:
                startActivity(new Intent(this, UserAboutActivity.class));
                break;
            case R.id.ll_update:
                requestUpdateInfo();
                break;
            case R.id.ll_language:
                languageSelect();
                break;
            default:
                break;
        }
    }

    private void languageSelect() {
        // Indexed with the row tapped in items, so this array must list its codes in the same
        // order as items and have at least as many entries.
        final String[] locals = getResources().getStringArray(R.array.locals);//取得语言值对象
        choice = -1;//这里附初值-1主要是为了看看如果用户没有点击ListView上的任何项，而是点击了取消按钮时做相应的处理
        dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.language_select))
                .setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choice = which;
                    }
                })
                .setPositiveButton(R.string.define, new DialogInterface.OnClickListener() {
                    @Override
                    public  void onClick(DialogInterface dialog, int which) {
                        // choice is still -1 if the user confirmed without tapping a row, and then
                        // nothing is saved and the screen stays open.
                        if (choice != -1) {
                            String local = locals[choice];//取得选择的对应的语言缩写的值
                            // Codes are stored as numbers: "" as 0, which showLanguage treats as
                            // following the system locale, "zh" as 1, "en" as 2 and "de" as 3. Any
                            // other code saves nothing but still restarts the list screen.
                            if (local.equals("")) {
                                SharedPreferencesUtils.getInstance(UserSetActivity.this).saveLanguage(0);
                            } else if (local.equals("zh")) {
                                SharedPreferencesUtils.getInstance(UserSetActivity.this).saveLanguage(1);
                            } else if (local.equals("en")) {
                                SharedPreferencesUtils.getInstance(UserSetActivity.this).saveLanguage(2);
                            } else if (local.equals("de")) {
                                SharedPreferencesUtils.getInstance(UserSetActivity.this).saveLanguage(3);
                            }
                            // After saving, this opens CarListActivity and closes the settings
                            // screen.
                            startActivity(new Intent(UserSetActivity.this, CarListActivity.class));
                            finish();
                        }
                    }
                })
                .setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button only closes the dialog and discards any tapped row.
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }
    @Override
    protected void ensureROWPermission() {
        // Once storage permission is granted, an update check starts right away.
        requestUpdateInfo();
    }

    @Override
    protected void refuseROWPermission() {
        // Without the permission the screen cannot stay; it shows a toast and closes.
        ToastUtil.showShort(this, R.string.app_permission);
        finish();
    }

    @Override
    protected void showRequestROWPermissionDialog() {
        // Confirming sends the user to the system permission settings, and cancelling closes this
        // screen.
        DialogBgWhite dialog = new DialogBgWhite(this, "Warning", "App need to Read_Or_Write Permission，Click \"Confirm\"enter system permission set view.", true);
        dialog.setOnDialogListener(new OnBgWhiteDialogListener() {
            @Override
            public void onConfirm(boolean yes) {
                //跳转到系统设置界面
                CheckPermissionUtils.requestJumpToPermissionSetView(UserSetActivity.this);
            }

            @Override
            public void onCancel(boolean no) {
                finish();
            }
        });
        dialog.show();
    }

    private void requestUpdateInfo() {
        // Sends the package name and the two app version values. Failure and "no update" both
        // reset the label to the current version name and show a toast. The seven-argument success
        // packs the release fields into an ApkUpdateInfo and shows the update dialog, and the
        // label switches to the new version name.
        HttpManager.requestUpdateInfo(getPackageName(), MySystemUtils.getAppVersion(this), MySystemUtils.getAppVersionName(this), new OnApkUpdateBack() {
            @Override
            public void backFailed(int code, String error) {
                tvUpdate.setText(getString(R.string.user_cur_version) + MySystemUtils.getAppVersionName(UserSetActivity.this));
                ToastUtil.showShort(UserSetActivity.this, getString(R.string.user_update_fail) + error);
            }

            @Override
            public void backSuccess() {
                tvUpdate.setText(getString(R.string.user_cur_version) + MySystemUtils.getAppVersionName(UserSetActivity.this));
                ToastUtil.showShort(UserSetActivity.this, R.string.user_no_update);
            }

            @Override
            public void backSuccess(int versionCode, String versionName, String url, String updateContent, long apkSize, boolean isForce, String releaseTime) {
                ApkUpdateInfo info = new ApkUpdateInfo();
                info.url = url;
                info.apkSize = apkSize;
                info.updateContent = updateContent;
                info.versionCode = versionCode;
                info.versionName = versionName;
                info.updateTime = releaseTime;
                showApkUpdateInfo(info, isForce);
                tvUpdate.setText(getString(R.string.new_version) + versionName);
            }
        });
    }

    private void showApkUpdateInfo(final ApkUpdateInfo info, boolean isForce) {
        // Repeated checks while the dialog is open are ignored rather than opening a second one.
        if (dialogLoadInfo != null && dialogLoadInfo.isShowing()) {
            return;
        }
        dialogLoadInfo = new DialogLoadInfo(UserSetActivity.this, info, isForce);
        // Neither the back key nor an outside touch closes it; isForce is passed to the dialog
        // itself.
        dialogLoadInfo.setCancelable(false);
        dialogLoadInfo.setCanceledOnTouchOutside(false);
        dialogLoadInfo.setOnBaseDialogListener(new OnBaseDialogListener() {
            @Override
            public void onConfirm() {
                mFileInfo = new FileInfo();
                mFileInfo.url = info.url;
                mFileInfo.size = info.apkSize;
                String[] path = info.url.split("/");
                String name = null;
                if (path.length > 0) {
                    String pathName = path[path.length - 1];
                    if (!StringUtils.isEmpty(pathName)) {
                        if (pathName.endsWith(".apk"))
                            name = pathName;
                    }
                }
                if (StringUtils.isEmpty(name)) {
                    name = "base.apk";
                }
                // The APK is saved under a fixed folder in external storage, which is why write
                // permission is requested in initView.
                mFileInfo.localPath = Environment.getExternalStorageDirectory() + "/Yele/download/apk/OKScooter/" + name;
                //开始下载
                if (loadManager == null) {
                    loadManager = LoadManager.getInstance();
                }
                // The download starts before the progress dialog opens; later progress arrives
                // through onLoadChangeEvent.
                loadManager.startLoad(mFileInfo);
                //展示读条界面
                showLoadProgressDialog();
            }

            @Override
            public void onCancel() {
            }
        });
        dialogLoadInfo.show();
    }

    /**
     * 展示下载进度
     */
    private void showLoadProgressDialog() {
        // The same guard as the info dialog keeps only one progress dialog at a time.
        if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
            return;
        }
        dialogLoadProgress = new DialogLoadProgress(UserSetActivity.this);
        dialogLoadProgress.setCanceledOnTouchOutside(false);
        // Cancel and stop both stop the download. Resume calls startLoad again with mFileInfo,
        // which the event handler keeps up to date. Install hands the stored local path to
        // InstallUtils.normalInstall.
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
                InstallUtils.normalInstall(UserSetActivity.this, mFileInfo.localPath);
            }
        });
        dialogLoadProgress.show();
    }

    /**
     * MAIN delivery lets this method change the dialog whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadChangeEvent(OnLoadEvent event) {
        if (event == null)
            return;
        FileInfo info;
        // Six event codes are folded onto four dialog states: 0 and 2 give 1, 1 and 5 give 2, 3
        // gives 3, and 6 gives 4. Any other code is ignored. Each case also stores the event's
        // FileInfo and passes its percent.
        switch (event.code) {
            case 0:
            case 2:
                info = (FileInfo) event.obj;
                // Only events whose URL equals the tracked download are applied; those for other
                // downloads pass through unchanged.
                if (info.url.equals(mFileInfo.url)) {
                    mFileInfo = info;
                    // An event can arrive after the dialog was closed, so the state is still
                    // recorded in mFileInfo even when there is nothing to redraw.
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(1, info.getPercent());
                    }
                }
                break;
            case 1:
            case 5:
                info = (FileInfo) event.obj;
                if (info.url.equals(mFileInfo.url)) {
                    mFileInfo = info;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(2, info.getPercent());
                    }
                }
                break;
            case 3:
                info = (FileInfo) event.obj;
                if (info.url.equals(mFileInfo.url)) {
                    mFileInfo = info;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(3, info.getPercent());
                    }
                }
                break;
            case 6:
                info = (FileInfo) event.obj;
                if (info.url.equals(mFileInfo.url)) {
                    mFileInfo = info;
                    if (dialogLoadProgress != null && dialogLoadProgress.isShowing()) {
                        dialogLoadProgress.setLoadState(4, info.getPercent());
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps later download events from reaching a
        // destroyed screen and its dialogs.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
