/*
 * Shows the signed-in account's avatar, nickname and region, and lets the user replace the avatar
 * from the gallery or the camera and save it to the server. onResume fills the screen from
 * AccountData.info. Tapping the avatar opens a bottom popup whose buttons start a gallery pick
 * (request 1) or, after the camera permission check (request 3), a capture into a new file
 * (request 2). Both results reach onActivityResult, which keeps the image path in
 * mCurrentPhotoPath and calls requestUploadImage. A successful upload puts the returned URL into
 * info.head, and requestChangeInfo then sends the whole info object and posts a
 * UserInfoChangeEvent on success.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack;
import com.elrofen.app.blecontrol.bean.event.UserInfoChangeEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.login.OnChangePersonInfoBack;
import com.elrofen.app.blecontrol.policy.http.back.login.OnUpLoadPhotoBack;
import com.elrofen.app.blecontrol.util.FileUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.login.LoginForeignActivity;
import com.elrofen.app.blecontrol.view.custom.CircleImageView;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ToastUtil;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserInfoConfigForeignActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "UserInfoConfigForeignAc";
    private LinearLayout llName;

    private CircleImageView civUser;
    private TextView tvName;
    private TextView tvRegion;
    private ImageView ivEditor;
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * Path of the image to upload: set by createImageFile before the camera starts, or from the
     * gallery result. The camera branch of onActivityResult reads it from here because the capture
     * is written to the EXTRA_OUTPUT file rather than returned in the Intent.
     */
    private String mCurrentPhotoPath;
    /**
     * Holds only the most recently created loading dialog, so hideProgressDialog closes that one
     * alone.
     */
    private Dialog loadDialog;
    /**
     * Upload payload for HttpManager.requestUploadImg; reused across calls rather than rebuilt.
     */
    private List<String> file = new ArrayList<>();
    /**
     * Replaced in onResume by the reference held in AccountData.info, not a copy, so edits to its
     * fields also change that shared object.
     */
    private UserInfoBack info = new UserInfoBack();

    @Override
    protected void findView() {
        civUser = findViewById(R.id.civ_user);
        tvName = findViewById(R.id.tv_name);
        tvRegion = findViewById(R.id.tv_region);
        ivEditor = findViewById(R.id.iv_editor);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        llName = findViewById(R.id.ll_name);
    }


    @Override
    protected int getResId() {
        return R.layout.activity_user_info_config_foreign;
    }

    @Override
    protected void initView() {
        ivEditor.setOnClickListener(this);
        civUser.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llName.setOnClickListener(this);

        tvTitle.setText(R.string.per_info);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        // The name row and the edit icon open the same input screen with the same extra, so both
        // cases behave identically.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.civ_user:
                //头像
                showPopupWindow();
                break;
            case R.id.ll_name:
                Intent intent = new Intent(this, UserInfoInputActivity.class);
                // The "nickName" extra tells the input screen which field to edit; the new value
                // is picked up when onResume runs on return.
                intent.putExtra("modify", "nickName");
                startActivity(intent);
                break;
            case R.id.iv_editor:
                Intent intent1 = new Intent(this, UserInfoInputActivity.class);
                intent1.putExtra("modify", "nickName");
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //填充昵称
        info = AccountData.info;
        if (info != null) {
            tvName.setText(info.nickName);
            // An empty head URL falls back to the bundled default avatar, so no stale image is
            // left in the view.
            if (!StringUtils.isEmpty(info.head)) {
                Glide.with(UserInfoConfigForeignActivity.this).load(info.head).into(civUser);
            } else {
                civUser.setImageResource(R.mipmap.head_80);
            }
            // An empty region leaves whatever text the view already had, unlike the avatar, which
            // is always reset.
            if (!StringUtils.isEmpty(info.region)) {
                tvRegion.setText(info.region);
            }
        }
    }

    private void showPopupWindow() {
        View contentView = View.inflate(this, R.layout.popup_image, null);
        TextView tv_photo = contentView.findViewById(R.id.tv_photo);
        TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
        TextView tv_camera = contentView.findViewById(R.id.tv_camera);
        // Focusable plus outside-touchable lets a tap outside or the back key dismiss the popup,
        // and every dismissal goes through the listener that restores brightness.
        PopupWindow popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        tv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //走相册
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1 routes the picked image to the gallery branch of
                // onActivityResult.
                startActivityForResult(intent, 1);
                popupWindow.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //走相机
                initCamera();
                popupWindow.dismiss();
            }
        });

        //添加弹出窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {       //窗口消失，屏幕变亮
                // Restores full opacity; without this the screen would stay dimmed after any
                // dismissal, including outside taps.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        //设置背景颜色，使屏幕变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window to half opacity while the popup is shown; the dismiss
        // listener above undoes it.
        lp.alpha = 0.5f; //0.0-1.0
        getWindow().setAttributes(lp);
        // Anchored to the window bottom with a 50-pixel vertical offset.
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 50);
        popupWindow.update();
    }

    /**
     * 处理相册选择（1）和拍照（2）的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The gallery returns a content Uri; it is turned into a File so the
                        // upload can be given a plain path.
                        Uri uri = data.getData();
                        //设置图片
                        File file = FileUtils.uriToFile(uri, UserInfoConfigForeignActivity.this);
                        mCurrentPhotoPath = file.getAbsolutePath();
                        if (StringUtils.isEmpty(mCurrentPhotoPath)) {
                            LogUtils.i(TAG, "filePath is null");
                        } else {
                            //不支持上传gif
                            if (mCurrentPhotoPath.endsWith(".gif")) {
                                ToastUtils.showToastView(UserInfoConfigForeignActivity.this, getString(R.string.gif_not_up));
                                return;
                            }
                            requestUploadImage();
                        }
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();

                    }
                    // The path was written by createImageFile just before the camera launched; an
                    // empty value means no file was prepared, so nothing is uploaded.
                    if (StringUtils.isEmpty(mCurrentPhotoPath)) {
                        LogUtils.i(TAG, "filePath is null");
                        return;
                    }
                    //不支持上传gif
                    if (mCurrentPhotoPath.endsWith(".gif")) {
                        ToastUtils.showToastView(UserInfoConfigForeignActivity.this, getString(R.string.gif_not_up));
                        return;
                    }
                    //选择照片成功
                    requestUploadImage();
                }
                break;
            default:
        }
    }

    // 请求访问相机
    private void initCamera() {
        // Already granted goes straight to requestSuccess; otherwise the result arrives later in
        // onRequestPermissionsResult with request code 3.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // True after an earlier denial, so a dialog is shown first; its OK button makes the
            // same request as the else branch, and Cancel reports failure without asking.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {//提示用户开户权限
                new AlertDialog.Builder(this)
                        .setTitle("title")
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(UserInfoConfigForeignActivity.this, new String[]{Manifest.permission.CAMERA}, 3);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestFail();
                            }
                        })
                        .create()
                        .show();
            } else {//直接请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
            }
        } else {
            requestSuccess();
        }
    }

    /**
     * 动态处理后 回调授权回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3: {
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestSuccess();
                } else {
                    requestFail();
                }
            }
            break;
            default:
                break;
        }
    }

    private void requestSuccess() {
        // If no camera app resolves and the device reports no camera, or the file is null, the
        // method returns without any message.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null
                || getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            if (photoFile != null) {
                //存储照片
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(this, "com.elrofen.app.blecontrol.fileprovider", photoFile);
                } else {
                    imageUri = Uri.fromFile(photoFile);
                }
                // The camera is only started when an app resolves (or, where apps are hidden
                // from this one, the device has a camera) and the file was made.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Request code 2 sends the result to the camera branch of onActivityResult, which
                // uploads from mCurrentPhotoPath.
                startActivityForResult(takePictureIntent, 2);
            }
        }
    }

    private void requestFail() {
        ToastUtil.showShort(this, "no permission");
    }

    private Uri imageUri;

    /**
     * 拍照存储文件路径
     */
    private File createImageFile() {
        // Create an image file name
        File storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "photoTest" + File.separator);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = new File(storageDir, generateFileName());
        // 记录照片路径
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private static String generateFileName() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The result has the form "JPEG_" + yyyyMMdd_HHmmss + ".jpg", a fixed-length 24-character
        // name.
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        return imageFileName;
    }

    public void showProgressDialog(String message) {
        loadDialog = LoadDialog.createLoadingDialog(this, message);
    }

    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    private void requestUploadImage() {
        // The list is cleared first, so each call sends only the current path.
        file.clear();
        file.add(mCurrentPhotoPath);
        showProgressDialog(getString(R.string.loading));
        // Starts a two-step save: upload the image, then on success call requestChangeInfo to
        // store the returned URL in the profile.
        HttpManager.requestUploadImg(file, new OnUpLoadPhotoBack() {
            @Override
            public void backSuccess(List<String> path) {
                hideProgressDialog();
                // Each element overwrites info.head, so with several URLs the last one wins; an
                // empty list leaves the old head and still continues to the profile update.
                for (int i = 0; i < path.size(); i++) {
                    info.head = path.get(i);
                }
                // The new avatar is shown as soon as the upload succeeds, before the server has
                // accepted the profile change.
                Glide.with(UserInfoConfigForeignActivity.this).load(info.head).into(civUser);
                requestChangeInfo();
            }

            @Override
            public void backFail(int code, String reason) {
                // Clearing here is not required for the next attempt, since requestUploadImage
                // clears the list again before adding a path.
                file.clear();
                hideProgressDialog();
                ToastUtils.showToastView(UserInfoConfigForeignActivity.this, reason);
            }
        });
    }

    //请求修改个人信息
    private void requestChangeInfo() {
        // The loading dialog is opened again on each retry, because the key-refresh callbacks
        // close it before calling this method.
        showProgressDialog(getString(R.string.loading));
        HttpManager.requestChangePersonInfo(info, new OnChangePersonInfoBack() {
            @Override
            public void backSuccess() {
                hideProgressDialog();
                //保存信息
                AccountData.info = info;
                //发送事件
                EventBus.getDefault().post(new UserInfoChangeEvent(info));
            }

            @Override
            public void backFail(int code, String reason) {
                // Codes 100006 and 100009 both fetch a new key and send the same info again. The
                // loading dialog stays up while that happens, and a failed key fetch closes it and
                // shows the reason.
                LogUtils.i(TAG, "修改个人信息失败：" + code + " ，" + reason);
                if (code == 100006) {
                    //重新获取秘钥
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code, int type, String reason) {
                            hideProgressDialog();
                            requestChangeInfo();
                        }

                        @Override
                        public void backFail(int code, String reason) {
                            hideProgressDialog();
                            ToastUtils.showToastView(UserInfoConfigForeignActivity.this, reason);
                        }
                    });
                    //登录过期，
                } else if (code == 100010) {
                    //提示用户，自动登录退出
                    hideProgressDialog();
                    ToastUtils.showToastView(UserInfoConfigForeignActivity.this, getString(R.string.login_error));
                    SharedPreferencesUtils.getInstance(UserInfoConfigForeignActivity.this).save("login_state", "logout");
                    startActivity(new Intent(UserInfoConfigForeignActivity.this, LoginForeignActivity.class));
                } else if (code == 100009) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code, int type, String reason) {
                            hideProgressDialog();
                            requestChangeInfo();
                        }

                        @Override
                        public void backFail(int code, String reason) {
                            hideProgressDialog();
                            ToastUtils.showToastView(UserInfoConfigForeignActivity.this, reason);
                        }
                    });
                } else {
                    hideProgressDialog();
                    ToastUtils.showToastView(UserInfoConfigForeignActivity.this, reason);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes a loading dialog that may still be showing before the default back handling
        // finishes the activity; the pending request callbacks are not cancelled.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            hideProgressDialog();
        }
        return super.onKeyDown(keyCode, event);
    }
}
