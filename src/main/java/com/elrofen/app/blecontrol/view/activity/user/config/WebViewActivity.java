/*
 * Shows the web page named by the "url" extra, with language, device, app version and session
 * token appended as query parameters, and serves the page's file uploads. Client callbacks switch
 * between a loading bar, the page and an error view, and page script reaches iosBack and hasVideo
 * through the "$App" interface. A file request keeps its callback in mUploadMessage and opens a
 * bottom popup for album, camera or video. The choice passes a permission check and starts an
 * activity for result, and onActivityResult hands the chosen or captured Uri, or null, to that
 * callback before clearing it.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.data.PermissionCode;
import com.elrofen.app.blecontrol.util.SystemUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";
    /**
     * Request code for the gallery pick; its result goes to FileChooserParams.parseResult in
     * onActivityResult.
     */
    public static final int REQUEST_SELECT_FILE_CODE = 201;
    /**
     * Request code shared by photo and video capture, so both results end in
     * takePictureFromCamera.
     */
    private static final int REQUEST_FILE_CAMERA_CODE = 202;
    private WebView wvPage;
    private ImageView ivBack;
    private ConstraintLayout clBar;
    private ProgressBar pbPercent;
    /**
     * The page's pending file-chooser callback. It is answered with Uris or null and then set to
     * null, and a new chooser request first answers any old one with null.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    /**
     * Output Uri handed to the capture app through EXTRA_OUTPUT.
     */
    private Uri imageUri;
    private String mCurrentPhotoPath;
    private TextView tvError;
    /**
     * Target file of the current photo or video capture; takePictureFromCamera checks whether the
     * capture app wrote it.
     */
    private File mFileFromCamera;
    private Toolbar toolbar;
    /**
     * Set by the page through hasVideo and read each time the popup opens.
     */
    private String isShowVideo = "";
    private ConstraintLayout clDefault;
    /**
     * True while a popup option is being handled, so the dismiss listener does not cancel the
     * pending callback. Cancel and outside taps leave it false.
     */
    private boolean isClick = false;
    /**
     * Which capture to start once camera permission is granted. It is 0 until the user picks, then
     * viewCamera (1) or viewVideo (2).
     */
    private int viewMode = 0;
    private int viewCamera = 1;
    private int viewVideo = 2;

    @Override
    protected int getResId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void findView() {
        wvPage = findViewById(R.id.wv_page);
        ivBack = findViewById(R.id.iv_back);
        clBar = findViewById(R.id.cl_bar);
        pbPercent = findViewById(R.id.pb_percent);
        tvError = findViewById(R.id.tv_error);
        toolbar = findViewById(R.id.toolbar);
        clDefault = findViewById(R.id.cl_default);

    }

    @Override
    protected void onResume() {
        super.onResume();
        //更换状态栏
        if (MyApplication.captcha.equals("userAgreement") ||
                MyApplication.captcha.equals("privacyPolicy")) {
            //用户协议和隐私政策更换不一样的上方导航
            ViewUtils.hideView(toolbar);
            // For the "userAgreement" and "privacyPolicy" values of MyApplication.captcha the
            // toolbar is hidden and the status bar gets a solid color.
            StatusBarUtil.setStatusBarColor(this, R.color.text_show);
        } else {
            ViewUtils.showView(toolbar);
            // Every other page uses the toolbar as action bar over a translucent status bar.
            setSupportActionBar(toolbar);
            // After setSupportActionBar the action bar exists, so this only hides its default
            // title text.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            StatusBarUtil.setTranslucentStatus(this);
        }
    }

    @Override
    protected void initData() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {

        // The error view starts hidden; onReceivedError is the only place that shows it.
        clDefault.setVisibility(View.GONE);

        //导入地址
        String userUrl = getIntent().getStringExtra("url");
        //更换语言导入
        final String url = userUrl + "?platformId=okai_c_app&deviceType=web&language=" +
                SystemUtils.currentLanguage(this)
                + "&region=China&imei=" + MyApplication.imei + "&appVersion=" +
                MyApplication.appVersion + "&osVersion=" + SystemUtils.getSystemVersion()
                + "&deviceModel=" + SystemUtils.getSystemModel() + "&token=" + MyApplication.token;

        //设置背景
        wvPage.setBackgroundColor(getResources().getColor(R.color.transparent));
        // The extra is joined to a fixed query string that starts with "?" and adds platform,
        // language, device, app version and MyApplication.token. A missing extra is concatenated
        // as the text "null".
        wvPage.loadUrl(url);
        LogUtils.i(TAG, userUrl);
        WebSettings webSettings = wvPage.getSettings();
        // JavaScript must be on for the page's scripts and for the $App interface added at the end
        // of this method.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        //支持DOM存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Wide viewport with overview mode lays the page out at its viewport width and zooms out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        // 从 API 21 开始，默认不允许加载 HTTP 网页
        // 若 WebView 中 加载的网页 既有 HTTPS 也有 HTTP，那么建议使用该模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        wvPage.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new load hides the page and any earlier error view and shows the progress
                // bar again.
                clBar.setVisibility(View.VISIBLE);
                clDefault.setVisibility(View.GONE);
                wvPage.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After onReceivedError the error view is visible, so the finished callback keeps
                // the failed page hidden instead of revealing it.
                if (clDefault.getVisibility() == View.VISIBLE) {
                    return;
                }
                clBar.setVisibility(View.GONE);
                wvPage.setVisibility(View.VISIBLE);
                //设置背景
                wvPage.setBackgroundColor(getResources().getColor(R.color.transparent));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 出现网络错误  请求失败
                clBar.setVisibility(View.VISIBLE);
                // The page stays hidden behind the error view until a later load clears it in
                // onPageStarted.
                wvPage.setVisibility(View.GONE);
                clDefault.setVisibility(View.VISIBLE);
            }
        });
        wvPage.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A new chooser request answers any earlier unanswered one with null, so WebView
                // is not left waiting on it.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                mUploadMessage = filePathCallback;

                showPopupWindow();

                // Returning true tells WebView that the app answers filePathCallback itself. The
                // answer comes later from onActivityResult, requestFail or the popup's dismiss
                // listener.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtils.i(TAG, "加载中" + newProgress);
                pbPercent.setProgress(newProgress);

                // Below 100 the bar covers the page. At 100 the page is shown only when no error
                // view is up, matching onPageFinished.
                if (newProgress < 100) {
                    clBar.setVisibility(View.VISIBLE);
                    wvPage.setVisibility(View.GONE);
                } else if (clDefault.getVisibility() != View.VISIBLE) {
                    clBar.setVisibility(View.GONE);
                    wvPage.setVisibility(View.VISIBLE);
                }
            }
        });
        //与js交互
        wvPage.addJavascriptInterface(this, "$App");
    }

    /**
     * js调用返回，关闭页面
     *
     * @param data js的交互数据
     */
    @JavascriptInterface
    public void iosBack(String data) {
        // Page script calls this as $App.iosBack(...); the data is only logged before the activity
        // closes.
        LogUtils.i(TAG, "返回数据：" + data);
        finish();
    }

    /**
     * 判断是否是视频显示
     *
     * @param isShowVideo 是否
     */
    @JavascriptInterface
    public void hasVideo(String isShowVideo) {
        // The value is stored as given and takes effect the next time the popup opens.
        LogUtils.i(TAG, "video数据：" + isShowVideo);
        this.isShowVideo = isShowVideo;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks back through the page history and closes the activity only when no
        // history is left. In both cases super is skipped for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wvPage.canGoBack()) {
                wvPage.goBack();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拍照或者相册选择
     */
    private void showPopupWindow() {
        // The popup reuses the popup_feekback layout and sets its four labels here.
        View view = View.inflate(this, R.layout.popup_feekback, null);
        TextView tvPhoto = view.findViewById(R.id.tv_photo);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvCamera = view.findViewById(R.id.tv_camera);
        TextView tvVideo = view.findViewById(R.id.tv_video);

        tvVideo.setText(R.string.video);
        tvPhoto.setText(R.string.album);
        tvCamera.setText(R.string.camera);
        tvCancel.setText(R.string.tv_cancel);


        // The field starts as an empty string, so the video row shows until the page passes
        // exactly "true" through hasVideo, which hides it.
        if (isShowVideo.equals("true")) {
            //隐藏视频选项
            tvVideo.setVisibility(View.GONE);
        } else {
            //显示视频选项
            tvVideo.setVisibility(View.VISIBLE);
        }


        PopupWindow popupWindow = new PopupWindow(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        // Focusable plus outside-touchable lets a tap outside or the back key dismiss the popup.
        // The dismiss listener then runs with isClick still false and answers the page with null.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        //相册
        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isClick is set before dismiss so the dismiss listener leaves mUploadMessage
                // pending for the gallery result.
                isClick = true;
                // Storage permission is checked only on API 23 to 29. On other versions the pick
                // starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                        && ActivityCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Once granted, the pick starts from onRequestPermissionsResult under
                    // PERMISSION_WOR.
                    ActivityCompat.requestPermissions(WebViewActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, PermissionCode.PERMISSION_WOR);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_SELECT_FILE_CODE);
                }
                popupWindow.dismiss();
            }
        });
        //视频
        tvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClick = true;
                // viewMode records which capture to start, because a permission prompt defers the
                // start to onRequestPermissionsResult.
                viewMode = viewVideo;
                //进行第一步检测，是否开启相机权限
                initPermissions();
                popupWindow.dismiss();
            }
        });
        //相机
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClick = true;
                viewMode = viewCamera;
                //进行第一步检测，是否开启相机权限
                initPermissions();
                popupWindow.dismiss();
            }
        });
        //取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With isClick false, the dismiss listener answers the page's chooser with null.
                isClick = false;
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Without a chosen option the page is told that nothing was picked. After a choice
                // the flag is only reset, because the answer comes later through onActivityResult
                // or requestFail.
                if (!isClick) {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                } else {
                    isClick = false;
                }
                //当弹出框消失的时候背景恢复透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        //当弹出的时候背景透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is dimmed to 70% opacity while the popup shows; the dismiss listener restores
        // it to full opacity.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }

    /**
     * 检查权限
     */
    public void initPermissions() {
        PackageManager pm = this.getPackageManager();
        // A device without any camera gets a toast, and no capture starts.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            //设备没有摄像头
            ToastUtils.showToastView(this, getString(R.string.dev_no_camer));
            return;
        }
        // Without camera permission the start waits for onRequestPermissionsResult with
        // PERMISSION_CAMERA. With it, viewMode picks photo or video right away.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            //  no permission --->   dialog for request
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PermissionCode.PERMISSION_CAMERA);
        } else {
            //  Granted.show view
            if (viewMode == viewCamera) {
                initCamera();
            } else if (viewMode == viewVideo) {
                initVideo();
            }
        }
    }

    /**
     * onRequestPermissionsResult
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 权限状态码
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionCode.PERMISSION_CAMERA) {
            // Each request here asks for a single permission, so only grantResults[0] is checked.
            // An empty array, as when the prompt is interrupted, counts as denied.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {// Granted
                if (viewMode == viewCamera) {
                    initCamera();
                } else if (viewMode == viewVideo) {
                    initVideo();
                }
            } else {// Denied
                requestFail();
            }

        } else if (requestCode == PermissionCode.PERMISSION_WOR) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {// Granted
                // With storage granted, the gallery pick starts the same way as from the popup's
                // album option.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_SELECT_FILE_CODE);
            } else {// Denied
                requestFail();
            }
        }
    }

    /**
     * 失败请求
     */
    private void requestFail() {
        // Answers the pending chooser with null so the page is not left waiting, then shows the
        // permission toast.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        ToastUtils.showToastView(this, getString(R.string.permission));
    }

    /**
     * initCamera
     */
    private void initCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file is set when some app handles ACTION_IMAGE_CAPTURE or the device reports
        // any camera. startActivityForResult below runs in every case.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null
                || getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // Create the File where the photo should go
            mFileFromCamera = createImageFile();
            if (mFileFromCamera != null) {
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(this, "com.elrofen.app.blecontrol.fileprovider", mFileFromCamera);
                } else {
                    imageUri = Uri.fromFile(mFileFromCamera);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }

        }
        startActivityForResult(takePictureIntent, REQUEST_FILE_CAMERA_CODE);
    }

    /**
     * 启用摄像机
     */
    private void initVideo() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Unlike initCamera, video capture sets an output file only when an activity resolves the
        // intent; otherwise the intent starts without EXTRA_OUTPUT.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the video should go
            mFileFromCamera = createImageFile();
            if (mFileFromCamera != null) {
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(this, "com.elrofen.app.blecontrol.fileprovider", mFileFromCamera);
                } else {
                    imageUri = Uri.fromFile(mFileFromCamera);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }

        }
        // This shares the camera request code, so the result also goes through
        // takePictureFromCamera.
        startActivityForResult(takePictureIntent, REQUEST_FILE_CAMERA_CODE);
    }

    private File createImageFile() {
        // The directory at FileManager.PHOTO_PATH is created when missing. The file itself is not
        // created here; the capture app writes it.
        File storageDir = new File(FileManager.PHOTO_PATH);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File imageFile = new File(storageDir, generateFileName());
        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    private String generateFileName() {
        // The pattern yyyyMMdd_HHmmss gives a stamp to the second in the default locale, so two
        // captures of the same mode in one second get the same name.
        String dateStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName;

        // Only video mode gets "<stamp>.mp4". viewCamera and the initial 0 both produce
        // "JPEG_<stamp>.jpg".
        if (viewMode == viewVideo) {
            fileName = dateStamp + ".mp4";
        } else {
            fileName = "JPEG_" + dateStamp + ".jpg";
        }

        return fileName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled result answers the pending chooser with null and stops. With nothing
        // pending, it falls through to the request-code checks.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
                return;
            }
        }

        if (requestCode == REQUEST_SELECT_FILE_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mUploadMessage == null) {
                    return;
                }
                // parseResult turns the pick result into a Uri array, or null when the result is
                // not OK or carries no data.
                mUploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                mUploadMessage = null;
            }

        } else if (requestCode == REQUEST_FILE_CAMERA_CODE) {
            // Camera and video results are judged by the output file, not by resultCode.
            takePictureFromCamera();
        }
    }

    private void takePictureFromCamera() {
        // Notify the system gallery
        if (mFileFromCamera != null && mFileFromCamera.exists()) {
            // A capture that wrote its file is announced to the media scanner so it appears in the
            // gallery.
            Uri contentUri = Uri.fromFile(mFileFromCamera);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            sendBroadcast(mediaScanIntent);

            // The page receives the plain file Uri of the capture, not the FileProvider Uri handed
            // to the capture app.
            Uri photoUri = Uri.fromFile(mFileFromCamera);
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(new Uri[]{photoUri});
                mUploadMessage = null;
            }
        } else {
            // No file means nothing was captured, so the page gets null.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }

    }
}
