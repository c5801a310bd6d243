/*
 * Shows the signed-in user's nickname, sex, birthday and avatar from the in-memory
 * AccountData.info cache, and lets the user change them. Tapping a text row opens
 * UserInfoInputActivity with a "modify" extra that names the field. Tapping the avatar lays a
 * bottom sheet over the window's decor view, which launches the gallery picker. A picked image is
 * compressed and uploaded, and the returned URL is written into info.head. The whole profile is
 * then submitted, and on success the cache is updated and a UserInfoChangeEvent is posted. The
 * progress dialog opened before the upload is closed at the end of each branch of that chain.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.DebugInfo;
import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack;
import com.elrofen.app.blecontrol.bean.event.UserInfoChangeEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.login.OnChangePersonInfoBack;
import com.elrofen.app.blecontrol.policy.http.back.login.OnUpLoadPhotoBack;
import com.elrofen.app.blecontrol.util.BitmapUtils;
import com.elrofen.app.blecontrol.util.FileUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.app.blecontrol.view.activity.login.LoginForeignActivity;
import com.elrofen.app.blecontrol.view.custom.CircleImageView;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @Describe 用户资料编辑页
 */

public class UserInfoConfigActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UserInfoConfigActivity";

    private ImageView ivBack;
    private TextView tvTitle;
    private CircleImageView civHead;
    private LinearLayout llNickName; //昵称
    private TextView tvNickName;
    private LinearLayout llSex; //性别
    private TextView tvSex;
    private LinearLayout llBirthday; //出生日期
    private TextView tvBirthday;

    private UserInfoBack info;
    /**
     * Collects the compressed image paths from each pick in this activity instance, and the whole
     * list is passed to every upload.
     */
    private List<String> files = new ArrayList<>();
    /**
     * Keeps the dialog made by showProgressDialog so hideProgressDialog closes that same instance;
     * a later show replaces the reference.
     */
    private Dialog loadDialog;

    /**
     * The decor view is looked up once, lazily, in initViewGroup; rootView and contentContainer
     * always point at the overlay added most recently.
     */
    private ViewGroup decorView = null;
    private ViewGroup rootView;
    private ViewGroup contentContainer;

    @Override
    protected int getResId() {
        return R.layout.activity_user_info_config;
    }

    @Override
    protected void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        civHead = findViewById(R.id.civ_head);

        llNickName = findViewById(R.id.ll_nick_name);
        tvNickName = findViewById(R.id.tv_nick_name);
        llSex = findViewById(R.id.ll_sex);
        tvSex = findViewById(R.id.tv_sex);
        llBirthday = findViewById(R.id.ll_birthday);
        tvBirthday = findViewById(R.id.tv_birthday);
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);
        civHead.setOnClickListener(this);
        llBirthday.setOnClickListener(this);
        llSex.setOnClickListener(this);
        llNickName.setOnClickListener(this);

        tvTitle.setText(R.string.user_info);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        // Fields are filled here rather than in initData, so values saved in UserInfoInputActivity
        // show up when the user comes back to this screen.
        super.onResume();
        //数据回显
        info = AccountData.info;
        if (info != null){
            tvNickName.setText(info.nickName);
            tvSex.setText(info.sex);
            tvBirthday.setText(info.time);
            // With no head URL the bundled default avatar is set, so no image from an earlier load
            // stays in the view.
            if (!StringUtils.isEmpty(info.head)){
                Glide.with(this).load(info.head).into(civHead);
            }else {
                civHead.setImageResource(R.mipmap.head_80);
            }
            // This replaces the raw text set above with a label: "female" or "0" shows the female
            // string, and any other value, for example "1", shows male. info.sex must be non-null
            // here, since equals is called on it.
            if (info.sex.equals("female") || info.sex.equals("0")){
                tvSex.setText(R.string.female);
            }else {
                tvSex.setText(R.string.male);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_nick_name:
                // All three rows open the same input screen; the "modify" value ("nickName",
                // "gender" or "birthday") tells it which field to edit.
                Intent nikeNameIntent = new Intent(this,UserInfoInputActivity.class);
                nikeNameIntent.putExtra("modify","nickName");
                startActivity(nikeNameIntent);
                break;
            case R.id.ll_sex:
                Intent sexIntent = new Intent(this,UserInfoInputActivity.class);
                sexIntent.putExtra("modify","gender");
                startActivity(sexIntent);
                break;
            case R.id.ll_birthday:
                Intent birthdayIntent = new Intent(this,UserInfoInputActivity.class);
                birthdayIntent.putExtra("modify","birthday");
                startActivity(birthdayIntent);
                break;
            case R.id.civ_head:
                //获取头像
                initViewGroup(R.layout.alert_take_photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                TextView tvPhoto = findViewById(R.id.tv_photo);
                TextView tvCancel = findViewById(R.id.tv_cancel);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissViewGroup();
                    }
                });
                tvPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 1 sends the picked image to the upload branch of
                        // onActivityResult, and the sheet is removed once the picker has been
                        // started.
                        startActivityForResult(intent, 1);
                        dismissViewGroup();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is a gallery pick that gets uploaded; code 2 only shows the returned URI in the
        // avatar view and sends nothing to the server.
        if (requestCode == 1){
            if (resultCode == RESULT_OK){
                if (data != null){
                    Uri uri = data.getData();
                    File oldFile = FileUtils.uriToFile(uri,this);
                    // A GIF is turned down by its path suffix before compression, and the method
                    // returns before any progress dialog is shown.
                    if (oldFile.getPath().endsWith(".gif")){
                        ToastUtils.showToastView(this,getString(R.string.gif_not_up));
                        return;
                    }
                    String path = BitmapUtils.compressImage(oldFile.getPath());
                    files.add(path);
                    showProgressDialog(getString(R.string.upload_head));
                    // The dialog stays open through the upload and the profile submit;
                    // requestUserInfo or a failure callback closes it.
                    requestUpLoadImg();
                }
            }
        }else if (requestCode == 2){
            if (resultCode == RESULT_OK){
                Uri newUri = null;
                if (data != null && data.getData() != null) {
                    newUri = data.getData();
                }
                LogUtils.i(TAG, "打开相机 : " + newUri);
                civHead.setImageURI(newUri);
            }else {
                LogUtils.i(TAG, "打开相机 : " + "no data");
            }
        }
    }

    //上传头像
    private void requestUpLoadImg(){
        HttpManager.requestUploadImg(files, new OnUpLoadPhotoBack() {
            @Override
            public void backSuccess(List<String> urls) {
                LogUtils.i(TAG,"上传成功");
                // Each URL overwrites info.head, so the last one wins. For example, with two paths
                // in files and two URLs returned, the head becomes the second URL. info is the
                // object read in onResume.
                for (int i =0;i<urls.size();i++){
                    info.head = urls.get(i);
                }
                Glide.with(UserInfoConfigActivity.this).load(info.head).into(civHead);
                // The upload only stores the file; submitting info is what makes the server record
                // the new head URL, and that call closes the dialog.
                requestUserInfo();
            }

            @Override
            public void backFail(int code, String msg) {
                LogUtils.i(TAG,"上传失败："+code+" ，"+msg);
                hideProgressDialog();
                ToastUtils.showToastView(UserInfoConfigActivity.this,msg);
            }
        });
    }

    /**
     * 提交修改后的个人资料
     */
    private void requestUserInfo(){
        HttpManager.requestChangePersonInfo(info, new OnChangePersonInfoBack() {
            @Override
            public void backSuccess() {
                //保存用户个人信息内存缓存
                AccountData.info = info;
                // Other screens subscribed to UserInfoChangeEvent get the updated info object.
                EventBus.getDefault().post(new UserInfoChangeEvent(info));
                hideProgressDialog();
            }

            @Override
            public void backFail(int code, String msg) {
                LogUtils.i(TAG,"修改个人资料失败："+code+" ,"+msg);
                // Codes 100006 and 100009 are handled the same way: fetch the RSA data through
                // MyApplication.requestGetRsa, then resubmit by calling this method again. If the
                // fetch fails, the dialog is closed and the message is shown.
                if (code == 100006){
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code, int tag, String deadline) {
                            requestUserInfo();
                        }

                        @Override
                        public void backFail(int code, String msg) {
                            hideProgressDialog();
                            ToastUtils.showToastView(UserInfoConfigActivity.this,msg);
                        }
                    });
                }else if (code == 100010){
                    hideProgressDialog();
                    ToastUtils.showToastView(UserInfoConfigActivity.this,getString(R.string.login_error));
                    SharedPreferencesUtils.getInstance(UserInfoConfigActivity.this).save("login_state","logout");
                    Intent toHome;
                    if (DebugInfo.isForeign){
                        toHome = new Intent(UserInfoConfigActivity.this, LoginForeignActivity.class);
                    }else {
                        toHome = new Intent(UserInfoConfigActivity.this, LoginActivity.class);
                    }
                    startActivity(toHome);
                    finish();
                } else if (code == 100009) {
                    //获取rsa密钥
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code, int tag, String deadline) {
                            requestUserInfo();
                        }
                        @Override
                        public void backFail(int code, String msg) {
                            hideProgressDialog();
                            ToastUtils.showToastView(UserInfoConfigActivity.this,msg);
                        }
                    });
                }else{
                    hideProgressDialog();
                    ToastUtils.showToastView(UserInfoConfigActivity.this,msg);
                }
            }
        });
    }

    /**
     * Inflates tools_base_shade full screen over the decor view, sizes and places
     * content_container with the given width, height and gravity, then inflates pickId into it.
     * Each call adds a new overlay and reassigns rootView, so only the latest one can be removed
     * by dismissViewGroup.
     */
    private void initViewGroup(int pickId, int width, int height, int gravity) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, gravity);
        LayoutInflater inflater = LayoutInflater.from(this);

        if (decorView == null) {
            decorView = (ViewGroup) getWindow().getDecorView();
        }

        rootView = (ViewGroup) inflater.inflate(R.layout.tools_base_shade, decorView, false);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentContainer = rootView.findViewById(R.id.content_container);
        contentContainer.setLayoutParams(layoutParams);
        decorView.addView(rootView);
        LayoutInflater.from(this).inflate(pickId, contentContainer);
    }

    private void dismissViewGroup() {
        decorView.post(new Runnable() { // 在post中进行remove的操作，防止重绘时视图还在使用
            @Override
            public void run() {
                decorView.removeView(rootView);
            }
        });
    }

    /**
     * Each call creates a new dialog through LoadDialog and keeps only the newest reference for
     * hideProgressDialog.
     */
    public void showProgressDialog(String msg){
        loadDialog = LoadDialog.createLoadingDialog(this, msg);
    }
    public void hideProgressDialog(){
        LoadDialog.closeDialog(loadDialog);
    }
}
