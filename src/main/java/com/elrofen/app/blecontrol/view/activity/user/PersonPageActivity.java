/*
 * Shows the signed-in user's profile and lets each field be edited. findView binds the rows,
 * initData creates the OSS uploader and initView fills every row from the shared AccountData.info.
 * A tapped row opens one of three things: a bottom popup, a date picker, or a child editor
 * activity started with request code 3, whose OK result redraws the page from AccountData.info. An
 * avatar change runs camera or gallery, then a square uCrop crop, then compression, then an OSS
 * upload, then handler message 1001, then requestUserInfo. requestUserInfo sends one changed field
 * to the server; on success it writes that field into AccountData.info, posts a
 * UserInfoChangeEvent and redraws, and this activity also receives such events while resumed.
 */
package com.elrofen.app.blecontrol.view.activity.user;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack;
import com.elrofen.app.blecontrol.bean.event.UserInfoChangeEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.data.FileManager;
import com.elrofen.app.blecontrol.data.PermissionCode;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.policy.alioss.OssFileUpdate;
import com.elrofen.app.blecontrol.util.BitmapUtils;
import com.elrofen.app.blecontrol.util.FileUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.user.config.AddEmailActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.AddPhoneActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.CarApplicationActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.ModifyNicknameActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.ModifyUserNameActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.UserSignatureActivity;
import com.elrofen.app.blecontrol.view.custom.CustomPopWindow;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.PickerDialog;
import com.elrofen.baseapp.utils.DateUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BasePerActivity;
import com.elrofen.pickerview.dialog.IGlobalDialogCreator;
import com.elrofen.pickerview.dialog.IPickerDialog;
import com.elrofen.pickerview.picker.BasePicker;
import com.elrofen.pickerview.picker.TimePicker;
import com.elrofen.pickerview.util.Util;
import com.elrofen.pickerview.widget.DefaultCenterDecoration;
import com.elrofen.pickerview.widget.PickerView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the back button and every editable row; getResId hands the
 * layout to the base activity, which calls findView, initData and initView.
 */
public class PersonPageActivity extends BasePerActivity implements View.OnClickListener {

    private static final String TAG = "PersonPageActivity";
    private ImageView ivBack;
    private TextView tvTitle;
    private ImageView ivAvatar;
    private RelativeLayout rlAvatar;
    private RelativeLayout rlNickname;
    private RelativeLayout rlSex;
    private RelativeLayout rlSignature;
    private RelativeLayout rlName;
    private RelativeLayout rlBirthday;
    private RelativeLayout rlPhone;
    private RelativeLayout rlEmail;
    private RelativeLayout rlJob,rlHasCar,rlCarApplication;
    private TextView tvSex;
    private TextView tvBirthday;
    private TextView tvPhone;
    private TextView tvSignature;
    private TextView tvName;
    private TextView tvEmail;
    private TextView tvNickname;
    private TextView tvJob,tvHasCar,tvCarApplication;
    /**
     * Occupation code last picked in the profession popup, one of "1" to "5"; it is set before the
     * request is sent, whatever the server answers.
     */
    private String occupation; // 职业
    /**
     * Output URI given to the camera through EXTRA_OUTPUT. The camera result for request code 2
     * carries no image, so onActivityResult crops from this field instead.
     */
    private Uri mUri;
    private OssFileUpdate ossFileUpdate;
    /**
     * Receives the path of each compressed avatar after a successful crop; entries are only ever
     * added.
     */
    private List<String> files = new ArrayList<>();
    /**
     * Holds only the most recent dialog from showProgressDialog, so hideProgressDialog closes that
     * one; a second show before a hide loses the earlier reference.
     */
    private Dialog loadDialog;
    /**
     * Created during construction on the main thread, so its messages are handled there. The OSS
     * success callback routes through it, and so the Glide load and the server request run on the
     * UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    String url = (String) msg.obj;
                    // The new avatar is displayed before the server confirms the change; if the
                    // profile request later fails, the view still shows the new image.
                    Glide.with(PersonPageActivity.this).load(url).transform(new CircleCrop()).into(ivAvatar);
                    // Only the url argument is non-null, so requestUserInfo sends just the
                    // "avatar" property.
                    requestUserInfo(url, null, null, null,null); // 更换头像
                    break;
            }
        }
    };

    @Override
    protected void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivAvatar = findViewById(R.id.iv_avatar);
        rlAvatar = findViewById(R.id.rl_avatar);
        rlNickname = findViewById(R.id.rl_nickname);
        rlSex = findViewById(R.id.rl_sex);
        rlSignature = findViewById(R.id.rl_signature);
        rlName = findViewById(R.id.rl_name);
        rlBirthday = findViewById(R.id.rl_birthday);
        rlPhone = findViewById(R.id.rl_phone);
        rlEmail = findViewById(R.id.rl_email);
        rlJob = findViewById(R.id.rl_job);
        rlHasCar = findViewById(R.id.rl_has_car);
        rlCarApplication = findViewById(R.id.rl_car_application);
        tvSex = findViewById(R.id.tv_sex);
        tvBirthday = findViewById(R.id.tv_birthday);
        tvPhone = findViewById(R.id.tv_phone);
        tvSignature = findViewById(R.id.tv_signature);
        tvName = findViewById(R.id.tv_name);
        tvEmail = findViewById(R.id.tv_email);
        tvJob = findViewById(R.id.tv_job);
        tvHasCar = findViewById(R.id.tv_has_car);
        tvCarApplication = findViewById(R.id.tv_car_application);
        tvNickname = findViewById(R.id.tv_nickname);
    }

    @Override
    protected void initData() {
        // The uploader must exist before any crop result arrives, because requestUpLoadImg uses it
        // without a null check.
        ossFileUpdate = OssFileUpdate.initOSS(PersonPageActivity.this);
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);
        rlAvatar.setOnClickListener(this);
        rlNickname.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlSignature.setOnClickListener(this);
        rlName.setOnClickListener(this);
        rlBirthday.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        rlEmail.setOnClickListener(this);
        rlJob.setOnClickListener(this);
        rlHasCar.setOnClickListener(this);
        rlCarApplication.setOnClickListener(this);

        tvTitle.setText(R.string.person_page);

        // AccountData.info may be null here, for example before the profile has loaded;
        // showPersonInfo then shows placeholders.
        showPersonInfo(AccountData.info);
    }

    /**
     * Redraws every row from the given profile. An empty or missing value shows the
     * R.string.perfect prompt, and known codes are turned into localized labels. Both the initial
     * fill and every later update go through here.
     */
    private void showPersonInfo(UserInfoBack info) {

        if (info != null) {
            // Placeholder, error and fallback all use the default head image, so a null or broken
            // avatar URL still shows a round default avatar after CircleCrop.
            RequestBuilder<Drawable> http = Glide.with(this)
                    .load(info.getAvatar())
                    .placeholder(R.mipmap.head_80)
                    .error(R.mipmap.head_80)
                    .fallback(R.mipmap.head_80);
            http.transform(new CircleCrop()).into(ivAvatar);

            if (StringUtils.isEmpty(info.getSex())) {
                tvSex.setText(R.string.perfect);
            } else {
                // Accepts both numeric codes and the words that showPopupSex sends; any other
                // value is shown as it is.
                if(info.getSex().equals("1") || info.getSex().equals("male")) {
                    tvSex.setText(R.string.male);
                }else if(info.getSex().equals("0") || info.getSex().equals("female")){
                    tvSex.setText(R.string.female);
                }else{
                    tvSex.setText(info.getSex());
                }
            }
            tvNickname.setText(StringUtils.isEmpty(info.getNickname()) ? getString(R.string.perfect) : info.getNickname());
            tvBirthday.setText(StringUtils.isEmpty(info.getBirthday()) ? getString(R.string.perfect) : info.getBirthday());

            // With no extra block, every row that lives in it shows the fill-in prompt.
            if (info.getUserExtra() == null) {
                tvPhone.setText(R.string.perfect);
                tvName.setText(R.string.perfect);
                tvSignature.setText(R.string.perfect);
                tvEmail.setText(R.string.perfect);
                tvJob.setText(R.string.perfect);
                tvHasCar.setText(R.string.perfect);
                tvCarApplication.setText(R.string.perfect);
            } else {
                tvPhone.setText(StringUtils.isEmpty(info.getUserExtra().getPhone()) ? getString(R.string.perfect) :
                        info.getUserExtra().getPhone());
                tvName.setText(StringUtils.isEmpty(info.getUserExtra().getUserName()) ? getString(R.string.perfect) :
                        info.getUserExtra().getUserName());
                tvSignature.setText(StringUtils.isEmpty(info.getUserExtra().getPersonalSign()) ? getString(R.string.perfect) :
                        info.getUserExtra().getPersonalSign());
                tvEmail.setText(StringUtils.isEmpty(info.getUserExtra().getEmail()) ? getString(R.string.perfect) :
                        info.getUserExtra().getEmail());
                if (StringUtils.isEmpty(info.getUserExtra().getIsCar())) {
                    tvHasCar.setText(R.string.perfect);
                } else {
                    // Only an exact "Y" counts as yes; any other non-empty value, such as the "N"
                    // from showPopupHasCar, shows no.
                    if(info.getUserExtra().getIsCar().equals("Y")){
                        tvHasCar.setText(R.string.yes);
                    }else{
                        tvHasCar.setText(R.string.no);
                    }
                }

                // useCar is a semicolon-separated list of codes 1 to 7, and unknown codes are
                // skipped. Example: "1;3;9" builds "commute;children;" and the trailing separator
                // is then trimmed, giving two labels.
                if (!StringUtils.isEmpty(info.getUserExtra().getUseCar())) {
                    String[] cars = info.getUserExtra().getUseCar().split(";");
                    StringBuilder sb = new StringBuilder();
                    for (String car : cars) {
                        switch (car) {
                            case "1":
                                sb.append(getString(R.string.commute) + ";");
                                break;
                            case "2":
                                sb.append(getString(R.string.shop) + ";");
                                break;
                            case "3":
                                sb.append(getString(R.string.children) + ";");
                                break;
                            case "4":
                                sb.append(getString(R.string.school) + ";");
                                break;
                            case "5":
                                sb.append(getString(R.string.week) + ";");
                                break;
                            case "6":
                                sb.append(getString(R.string.party) + ";");
                                break;
                            case "7":
                                sb.append(getString(R.string.other) + ";");
                                break;
                        }
                    }
                    // If every code was unknown, nothing was appended and the prompt is shown
                    // rather than an empty row.
                    if (StringUtils.isEmpty(sb.toString())) {
                        tvCarApplication.setText(R.string.perfect);
                    } else {
                        String cas = sb.toString();
                        // Each label is appended with its own ";", so the last one is removed
                        // before display.
                        if (cas.endsWith(";")) {
                            cas = cas.substring(0, cas.length()-1);
                        }
                        tvCarApplication.setText(cas);
                    }
                } else {
                    tvCarApplication.setText(R.string.perfect);
                }
                if (StringUtils.isEmpty(info.getUserExtra().getOccupation())) {
                    tvJob.setText(R.string.perfect);
                } else {
                    // Codes 1 to 5 match the five buttons in showPopupProfession; other values are
                    // displayed raw.
                    if(info.getUserExtra().getOccupation().equals("1")){
                        tvJob.setText(R.string.student);
                    }else if(info.getUserExtra().getOccupation().equals("2")){
                        tvJob.setText(R.string.worker);
                    }else if(info.getUserExtra().getOccupation().equals("3")){
                        tvJob.setText(R.string.freelancer);
                    }else if(info.getUserExtra().getOccupation().equals("4")){
                        tvJob.setText(R.string.retired);
                    }else if(info.getUserExtra().getOccupation().equals("5")){
                        tvJob.setText(R.string.unemployed);
                    }else{
                        tvJob.setText(info.getUserExtra().getOccupation());
                    }
                }
            }
        } else {
            // With no profile at all, the avatar falls back to the default head image and every
            // text row shows the fill-in prompt.
            RequestBuilder<Drawable> http = Glide.with(this)
                    .load("")
                    .placeholder(R.mipmap.head_80)
                    .error(R.mipmap.head_80)
                    .fallback(R.mipmap.head_80);
            http.transform(new CircleCrop()).into(ivAvatar);

            tvSex.setText(R.string.perfect);
            tvBirthday.setText(R.string.perfect);
            tvPhone.setText(R.string.perfect);
            tvName.setText(R.string.perfect);
            tvNickname.setText(R.string.perfect);
            tvSignature.setText(R.string.perfect);
            tvEmail.setText(R.string.perfect);
            tvJob.setText(R.string.perfect);
            tvHasCar.setText(R.string.perfect);
            tvCarApplication.setText(R.string.perfect);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume so the translucent status bar holds after returning from the
        // camera, crop or editor screens.
        StatusBarUtil.setTranslucentStatus(this);
        // Registration lasts only between onResume and onPause, so events posted while another
        // screen is in front are missed. The request-code-3 redraw covers changes made in child
        // editors. The isRegistered check avoids registering twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_person_page;
    }

    @Override
    public void onClick(View view) {
        // Rows that pick from a small fixed set use popups or the date picker and send the change
        // from here. Free-text and multi-choice fields open their own activities.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_avatar:
                showPopupAvatar();
                break;
            case R.id.rl_nickname:
                Intent nickname = new Intent(PersonPageActivity.this, ModifyNicknameActivity.class);
                // Every child editor shares request code 3, and onActivityResult handles them all
                // the same way, by redrawing from AccountData.info.
                startActivityForResult(nickname, 3);
                break;
            case R.id.rl_sex:
                showPopupSex();
                break;
            case R.id.rl_signature:
                Intent signature = new Intent(PersonPageActivity.this, UserSignatureActivity.class);
                startActivityForResult(signature, 3);
                break;
            case R.id.rl_name:
                Intent name = new Intent(PersonPageActivity.this, ModifyUserNameActivity.class);
                startActivityForResult(name, 3);
                break;
            case R.id.rl_birthday:
                showPickerView();
                break;
            case R.id.rl_phone:
                Intent phone = new Intent(PersonPageActivity.this, AddPhoneActivity.class);
                startActivityForResult(phone, 3);
                break;
            case R.id.rl_email:
                Intent email = new Intent(PersonPageActivity.this, AddEmailActivity.class);
                startActivityForResult(email, 3);
                break;
            case R.id.rl_job:
                showPopupProfession();
                break;
            case R.id.rl_has_car:
                showPopupHasCar();
                break;
            case R.id.rl_car_application:
                startActivityForResult(new Intent(PersonPageActivity.this, CarApplicationActivity.class), 3);
                break;
        }
    }

    /**
     * Delivered on the main thread. A successful requestUserInfo posts this event and also calls
     * showPersonInfo itself, so while resumed the page is redrawn twice with the same data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangeEvent(UserInfoChangeEvent messageEvent) {
        showPersonInfo(messageEvent.info);
    }

    /**
     * Bottom sheet offering camera, gallery or cancel. Each choice dismisses the popup whether or
     * not a permission prompt was needed.
     */
    private void showPopupAvatar() {
        View contentView = View.inflate(this, R.layout.popup_photo_avatar, null);
        CustomPopWindow customPopWindow = new CustomPopWindow.Builder(this)
                .setView(contentView)
                .setWidthAndHeight(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener((view, layoutResId, popupWindow) -> {
                    TextView cameraTv = view.findViewById(R.id.tv_camera);
                    TextView photoTv = view.findViewById(R.id.tv_photo);
                    TextView cancelTv = view.findViewById(R.id.tv_cancel);

                    cancelTv.setOnClickListener(view1 -> popupWindow.dismiss());
                    // If the camera permission is already granted, the photo is taken now;
                    // otherwise the request is made and onRequestPermissionsResult starts the
                    // camera once it is granted.
                    cameraTv.setOnClickListener(view12 -> {
                        // 申请权限
                        if (ActivityCompat.checkSelfPermission(PersonPageActivity.this,
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            try {
                                takeUserPhoto();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ActivityCompat.requestPermissions(PersonPageActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    PermissionCode.PERMISSION_CAMERA);
                        }
                        popupWindow.dismiss();
                    });
                    // Storage permission is checked only on API 23 to 29. Older versions grant it
                    // at install time, and from API 30 the gallery opens directly.
                    photoTv.setOnClickListener(view13 -> {
                        //打开相册
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
                                ActivityCompat.checkSelfPermission(PersonPageActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                        PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(PersonPageActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PermissionCode.PERMISSION_WOR);
                        } else {
                            Intent intentPhoto = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intentPhoto.setType("image/*");
                            // Request code 1 marks a gallery pick in onActivityResult.
                            startActivityForResult(intentPhoto, 1);//打开相册
                        }
                        popupWindow.dismiss();
                    });
                })
                .setBackGroundLevel(0.75f)
                .setAnimationStyle(R.style.anim_popup_dir)
                .setOutSideTouchable(true)
                .creat();
        customPopWindow.setFocusable(true);
        customPopWindow.setClippingEnabled(false);
        customPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Starts the camera writing into a fixed file, so each new photo overwrites the last one. The
     * URI is stored in mUri for the crop step that follows.
     */
    private void takeUserPhoto() throws IOException {
        //激活相机
        Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File outputImage = createFileIfNeed("UserIcon.png");
        Uri uri;
        // API 23 and below pass a plain file URI. Newer versions block file URIs sent to other
        // apps, so those get a content URI from the FileProvider.
        if (Build.VERSION.SDK_INT <= 23) {   //小于安卓7.0 使用此方法，否则会出现拍照后无法返回数据
            uri = Uri.fromFile(outputImage);
        } else {
            uri = FileProvider.getUriForFile(PersonPageActivity.this, "com.elrofen.app.blecontrol.fileprovider", outputImage);
        }

        photo.putExtra(MediaStore.EXTRA_OUTPUT, uri); //拍照照片的Uri
        mUri = uri;
        // Request code 2 marks a camera result.
        startActivityForResult(photo, 2);
    }

    /**
     * Makes sure the photo directory and the named file exist, then returns the file. An existing
     * file is returned unchanged, and the IOException from createNewFile propagates to the caller.
     */
    private File createFileIfNeed(String fileName) throws IOException {
        File file;
        String savaPath = FileManager.PHOTO_PATH;
        File dir = new File(savaPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(savaPath, fileName);//构造File对象
        if (!file.exists()) {
            file.createNewFile();//创建文件到SD卡中
        }
        return file;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionCode.PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    takeUserPhoto();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToastView(PersonPageActivity.this, getString(R.string.permission));
            }
        } else if (requestCode == PermissionCode.PERMISSION_WOR) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 1);//打开相册
            } else {
                ToastUtils.showToastView(PersonPageActivity.this, getString(R.string.permission));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        // The URI is converted to a file only to check its extension. GIFs are
                        // refused before cropping, and the crop itself uses the original URI.
                        File file = FileUtils.uriToFile(uri, PersonPageActivity.this);
                        if (file.getPath().endsWith(".gif")) {
                            ToastUtils.showToastView(PersonPageActivity.this, getString(R.string.gif_not_up));
                            return;
                        }
                        //去裁剪
                        startCrop(uri);
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The camera wrote to mUri, which was set in takeUserPhoto, so the returned
                    // Intent is not needed here.
                    startCrop(mUri);
                } else {
                    LogUtils.i(TAG, "打开相机 : no data");
                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // The crop output is the uCrop.jpg file that startCrop named in the external
                    // cache directory.
                    Uri resultUri = UCrop.getOutput(data);//裁剪出的照片地址
                    File file = FileUtils.uriToFile(resultUri, this);
                    // The compressed copy, not the cropped original, is what gets uploaded.
                    String path = BitmapUtils.compressImage(file.getPath());//使用图片压缩的file地址

                    files.add(path);
                    // The progress dialog opens before the upload so that OnFail, or the later
                    // requestUserInfo, can close it.
                    showProgressDialog(getString(R.string.upload_head));
                    requestUpLoadImg(path);
                    LogUtils.i(TAG, "裁剪后 : " + file);
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    handleCropError(UCrop.getError(data));
                }
                break;
            case UCrop.RESULT_ERROR:
                final Throwable cropError = UCrop.getError(data);
                handleCropError(cropError);
                if (resultCode == RESULT_OK) {
                    showPersonInfo(AccountData.info);
                }
                break;
            case 3:
                // A cancelled child editor leaves the page as it was; only an OK result triggers a
                // redraw.
                if (resultCode == RESULT_OK) {
                    showPersonInfo(AccountData.info);
                }
                break;
        }
    }

    /**
     * Shows the crop library's error message, or a generic crop-error text when no Throwable is
     * available.
     */
    private void handleCropError(Throwable error) {
        deleteTempPhotoFile();
        if (error != null) {
            ToastUtils.showToastView(PersonPageActivity.this, error.getMessage());
        } else {
            ToastUtils.showToastView(PersonPageActivity.this, getString(R.string.crop_error_img));
        }
    }

    private void deleteTempPhotoFile() {
    }

    /**
     * Opens uCrop on the given image with a 1:1 frame. The result always goes to the same
     * uCrop.jpg in the external cache, replacing any earlier crop.
     */
    private void startCrop(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        //裁剪后保存的目的地
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getExternalCacheDir(), "uCrop.jpg")));
        uCrop.withAspectRatio(1, 1);//设置图片裁剪的比例
        // 设置允许的手势
        options.setAllowedGestures(UCropActivity.ALL, UCropActivity.NONE, UCropActivity.ALL);
        options.setToolbarTitle(getString(R.string.move_scale)); // 设置标题
        options.setCropGridStrokeWidth(2); // 设置网格线宽
        options.setCropFrameStrokeWidth(10);// 设置裁剪框的宽度
        // Users can zoom up to three times the fitted size.
        options.setMaxScaleMultiplier(3); // 最大缩放比例
        options.setHideBottomControls(true); // 隐藏下边控制栏
        options.setShowCropGrid(false); // 不显示裁剪网格
        // The round dimmed overlay previews the CircleCrop used to show the avatar, while the
        // saved output stays a square image.
        options.setCircleDimmedLayer(true); // 设置是否为圆形或者椭圆裁剪
        options.setShowCropFrame(false); // 设置是否显示裁剪框
        options.setToolbarWidgetColor(Color.parseColor("#ffffff")); // 标题字的颜色以及按钮颜色
        options.setDimmedLayerColor(Color.parseColor("#AA000000")); // 边界外覆盖的颜色
        //设置状态栏，标题栏，裁剪网格和裁剪边框的颜色
        options.setToolbarColor(Color.parseColor("#000000"));
        options.setStatusBarColor(Color.parseColor("#000000"));
        options.setCropGridColor(Color.parseColor("#ffffff"));
        options.setCropFrameColor(Color.parseColor("#ffffff"));
        uCrop.withOptions(options);
        // The result returns to onActivityResult with UCrop.REQUEST_CROP.
        uCrop.start(PersonPageActivity.this);
    }

    /**
     * Uploads the compressed avatar to OSS. On success the URL goes to mHandler as message 1001
     * instead of updating views here; on failure the dialog is closed and an upload-failed toast
     * is shown. Progress updates are ignored.
     */
    private void requestUpLoadImg(String path) {
        ossFileUpdate.updateImage(OssFileUpdate.IMAGE, path, new OssFileUpdate.onURLBackListener() {
            @Override
            public void OnSuccess(String url) {
                LogUtils.i(TAG, "上传头像成功:" + url);

                Message msg = new Message();
                msg.what = 1001;
                msg.obj = url;
                mHandler.sendMessage(msg);
            }

            @Override
            public void OnProgress(int progress) {
            }

            @Override
            public void OnFail(String code, String message) {
                hideProgressDialog();
                ToastUtils.showToastView(PersonPageActivity.this, getString(R.string.upload_failed));
            }
        });
    }

    /**
     * Sends one profile change per call. Only the first non-empty argument, in the order url,
     * birthday, gender, hasCar, profession, is placed in the JSON body. Example: passing null,
     * "1990-05-01", "male" sends only birthday. The success branch follows the same order to
     * update the local copy.
     */
    private void requestUserInfo(String url, String birthday, String gender, String hasCar,String profession) {
        // Without a loaded profile nothing is sent. The dialog is closed here because the avatar
        // flow opened one before calling.
        if (AccountData.info == null) {
            hideProgressDialog();
            ToastUtils.showToastView(this, getString(R.string.net_error));
            return;
        }
        JsonObject jsonObject = new JsonObject();
        if (!StringUtils.isEmpty(url)) {
            jsonObject.addProperty("avatar", url);
        }else if (!StringUtils.isEmpty(birthday)) {
            jsonObject.addProperty("birthday", birthday);
        }else if (!StringUtils.isEmpty(gender)) {
            jsonObject.addProperty("sex", gender);
        }else if (!StringUtils.isEmpty(hasCar)) {
            jsonObject.addProperty("isCar", hasCar);
        }else if (!StringUtils.isEmpty(profession)) {
            jsonObject.addProperty("occupation", profession);
        }

        // handleResult turns a server-side failure into an error, so the second lambda handles
        // both network and API errors.
        addRx(RetrofitManager.getRequest().modifyUserInfo(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe((model) -> {
                    LogUtils.i(TAG, "修改个人信息-请求网络成功：" + model.toString());

                    // Mirrors the request's priority chain, so AccountData.info gets exactly the
                    // field that was sent.
                    if (!StringUtils.isEmpty(url)) {
                        AccountData.info.setAvatar(url);
                    }else if (!StringUtils.isEmpty(birthday)) {
                        AccountData.info.setBirthday(birthday);
                    }else if (!StringUtils.isEmpty(gender)) {
                        AccountData.info.setSex(gender);
                    }else if (!StringUtils.isEmpty(hasCar)) {
                        // isCar and occupation are stored locally only when the extra block
                        // exists; without it the server is updated but the row keeps showing the
                        // prompt.
                        if (AccountData.info.getUserExtra() != null) {
                            AccountData.info.getUserExtra().setIsCar(hasCar);
                        }
                    }else if (!StringUtils.isEmpty(profession)) {
                        if (AccountData.info.getUserExtra() != null) {
                            AccountData.info.getUserExtra().setOccupation(profession);
                        }
                    }
                    ToastUtils.showToastView(this, getString(R.string.modify_success));
                    // Shares the updated profile with other screens subscribed to this event; this
                    // activity receives it too while resumed.
                    EventBus.getDefault().post(new UserInfoChangeEvent(AccountData.info));
                    hideProgressDialog();
                    showPersonInfo(AccountData.info);
                }, (e) -> {
                    hideProgressDialog();
                    ApiException apiException = (ApiException) e;
                    LogUtils.i(TAG, "修改个人信息-请求网络失败：" + apiException.getCode());
                    // When responseErrorCode returns false, the display-message toast is skipped.
                    if (!ResultErrorCode.responseErrorCode(PersonPageActivity.this, e)) {
                        return;
                    }
                    ToastUtils.showToastView(this, apiException.getDisplayMessage());
                }));

    }

    /**
     * Offers male or female and sends the words "male" and "female", which showPersonInfo maps
     * back to labels.
     */
    private void showPopupSex() {
        View contentView = View.inflate(this, R.layout.popup_sex, null);
        CustomPopWindow customPopWindow = new CustomPopWindow.Builder(this)
                .setView(contentView)
                .setWidthAndHeight(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener((view, layoutResId, popupWindow) -> {
                    TextView maleTv = view.findViewById(R.id.tv_male);
                    TextView femaleTv = view.findViewById(R.id.tv_female);
                    maleTv.setOnClickListener(view1 -> {
                        if (AccountData.info == null) {
                            ToastUtils.showToastView(this, getString(R.string.net_error));
                        } else {
                            requestUserInfo(null, null,"male", null,null); // 发送男
                        }
                        popupWindow.dismiss();
                    });
                    femaleTv.setOnClickListener(view12 -> {
                        if (AccountData.info == null) {
                            ToastUtils.showToastView(this, getString(R.string.net_error));
                        } else {
                            requestUserInfo(null, null,"female", null,null); // 发送女
                        }
                        popupWindow.dismiss();
                    });
                })
                .setBackGroundLevel(0.75f)
                .setAnimationStyle(R.style.anim_popup_dir)
                .setOutSideTouchable(true)
                .creat();
        customPopWindow.setFocusable(true);
        customPopWindow.setClippingEnabled(false);
        customPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 显示加载圈
     *
     * @param msg 需要显示的文字
     */
    public void showProgressDialog(String msg) {
        // Each call creates a new loading dialog and stores it in loadDialog for
        // hideProgressDialog.
        loadDialog = LoadDialog.createLoadingDialog(this, msg);
    }

    /**
     * 隐藏加载圈
     */
    public void hideProgressDialog() {
        // Used by both success and failure paths of the upload and the profile request.
        LoadDialog.closeDialog(loadDialog);
    }

    /**
     * Sends "Y" or "N" as isCar; showPersonInfo treats anything other than "Y" as no.
     */
    private void showPopupHasCar() {
        View contentView = View.inflate(this, R.layout.popup_has_car, null);
        CustomPopWindow customPopWindow = new CustomPopWindow.Builder(this)
                .setView(contentView)
                .setWidthAndHeight(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener((view, layoutResId, popupWindow) -> {
                    TextView yesTv = view.findViewById(R.id.tv_yes);
                    TextView noTv = view.findViewById(R.id.tv_no);
                    yesTv.setOnClickListener(view1 -> {
                        if (AccountData.info == null) {
                            ToastUtils.showToastView(this, getString(R.string.net_error));
                        } else {
                            requestUserInfo(null, null,null,"Y",null); // 发送有车
                        }
                        popupWindow.dismiss();
                    });
                    noTv.setOnClickListener(view12 -> {
                        if (AccountData.info == null) {
                            ToastUtils.showToastView(this, getString(R.string.net_error));
                        } else {
                            requestUserInfo(null, null,null,"N",null); // 发送没车
                        }
                        popupWindow.dismiss();
                    });
                })
                .setBackGroundLevel(0.75f)
                .setAnimationStyle(R.style.anim_popup_dir)
                .setOutSideTouchable(true)
                .creat();
        customPopWindow.setFocusable(true);
        customPopWindow.setClippingEnabled(false);
        customPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends occupation codes 1 to 5. If no profile is loaded, requestUserInfo itself shows the
     * network-error toast, so no check is made here.
     */
    private void showPopupProfession() {
        View contentView = View.inflate(this, R.layout.popup_job, null);
        CustomPopWindow customPopWindow = new CustomPopWindow.Builder(this)
                .setView(contentView)
                .setWidthAndHeight(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener((view, layoutResId, popupWindow) -> {
                    TextView studentTv = view.findViewById(R.id.tv_student);
                    TextView workerTv = view.findViewById(R.id.tv_worker);
                    TextView freelancerTv = view.findViewById(R.id.tv_freelancer);
                    TextView retiredTv = view.findViewById(R.id.tv_retired);
                    TextView unemployedTv = view.findViewById(R.id.tv_unemployed);
                    studentTv.setOnClickListener(view1 -> {
                        occupation = "1";
                        requestUserInfo(null, null,null,null,"1"); // 发送学生
                        popupWindow.dismiss();
                    });
                    workerTv.setOnClickListener(view12 -> {
                        occupation = "2";
                        requestUserInfo(null,null,null,null,"2"); // 发送工人
                        popupWindow.dismiss();
                    });
                    freelancerTv.setOnClickListener(view13 -> {
                        occupation = "3";
                        requestUserInfo(null,null,null,null,"3"); // 发送自由职业
                        popupWindow.dismiss();
                    });
                    retiredTv.setOnClickListener(view14 -> {
                        occupation = "4";
                        requestUserInfo(null, null,null,null,"4"); // 发送退休
                        popupWindow.dismiss();
                    });
                    unemployedTv.setOnClickListener(view15 -> {
                        occupation = "5";
                        requestUserInfo(null, null,null,null,"5"); // 发送待业
                        popupWindow.dismiss();
                    });
                })
                .setBackGroundLevel(0.75f)
                .setAnimationStyle(R.style.anim_popup_dir)
                .setOutSideTouchable(true)
                .creat();
        customPopWindow.setFocusable(true);
        customPopWindow.setClippingEnabled(false);
        customPopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shared yyyy-MM-dd format, used both to write the picked birthday and to parse the current
     * row text back into a preselected date.
     */
    public static final DateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private int mCurrYear;
    private TimePicker mTimePicker;
    /**
     * Reapplies the global picker defaults and builds a new year-month-day picker each time. It
     * preselects the birthday already shown, or today, and sends the chosen date unless it is in
     * the future.
     */
    private void showPickerView() {
        initDefaultPicker();
        // This Calendar is captured when the picker opens and serves as the "now" for the
        // future-date check.
        Calendar c = Calendar.getInstance();
        mCurrYear = c.get(Calendar.YEAR);
        // 7：年、月、日
        mTimePicker = new TimePicker.Builder(this, 7, new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(TimePicker picker, Date date) {

                // Formatting and parsing again drops the time of day, so date2 is midnight at the
                // start of the picked day.
                String date1 = sSimpleDateFormat.format(date);
                try {
                    Date date2 = sSimpleDateFormat.parse(date1);
                    long currentMillis = date2.getTime();
                    mTimePicker.setSelectedDate(currentMillis);
                    // Compares against the moment the picker opened. Picking today gives midnight
                    // today, which is earlier, so it is accepted; picking tomorrow is rejected
                    // with a toast.
                    if(date2.getTime()>c.getTime().getTime() ) {
                        ToastUtils.showToastView(PersonPageActivity.this, getString(R.string.date_error_info));
                    }else{
                        // The row is updated before the server replies, and a failed request does
                        // not restore the old text.
                        tvBirthday.setText(date1);
                        mTimePicker.setPickerBackgroundColor(getResources().getColor(R.color.white));
                        if (AccountData.info != null) {
                            requestUserInfo(null, date1,null, null,null); // 发送生日
                        } else {
                            ToastUtils.showToastView(PersonPageActivity.this, getString(R.string.net_error));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        })
                .setRangDate(DateUtils.changeTimeStampByStyle("1900-01-01","yyyy-MM-dd"),
                        DateUtils.changeTimeStampByStyle(getYear()+"-12-31","yyyy-MM-dd"))
                .setTimeMinuteOffset(20)
                .setInterceptor(new BasePicker.Interceptor() {
                    @Override
                    public void intercept(PickerView view, LinearLayout.LayoutParams params) {
                        // Overrides the default of 8 visible items set in initDefaultPicker for
                        // each column.
                        view.setVisibleItemCount(9);
                        int tag = (Integer) view.getTag();
                    }
                })
                .setFormatter(new TimePicker.DefaultFormatter() {
                    @Override
                    public CharSequence format(TimePicker picker, int unit, int index, long value) {
                        // 1：年，2：月，4：日
                        if (unit == 1) {
                            return value + getString(R.string.year);
                        } else if (unit == 2) {
                            return String.format(getString(R.string.mouth), value);
                        } else if (unit == 4) {
                            return String.format(getString(R.string.day), value);
                        }
                        return super.format(picker, unit, index, value);
                    }
                })
                .create();
        // The placeholder prompt does not parse as a date, which leaves date null so the picker
        // starts on today's timestamp.
        String ageContent = tvBirthday.getText().toString();
        Date date = null;
        try {
            date = sSimpleDateFormat.parse(ageContent);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(date == null){
            mTimePicker.setSelectedDate(DateUtils.getDayTimestamp());
        }else{
            mTimePicker.setSelectedDate(date.getTime());
        }
        mTimePicker.show();
    }

    /**
     * Current calendar year, used for the upper end of the picker's range.
     */
    private int getYear() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        return year;
    }

    /**
     * Writes static defaults on PickerView, BasePicker and DefaultCenterDecoration, so they apply
     * to every picker created afterwards in the process, not just this one.
     */
    private void initDefaultPicker() {
        PickerView.sDefaultVisibleItemCount = 8;
        PickerView.sDefaultItemSize = 35;
        PickerView.sDefaultIsCirculation = false;
        PickerView.sOutTextSize = 16;
        PickerView.sCenterColor = getResources().getColor(R.color.picker_center_text_color);
        PickerView.sOutColor = getResources().getColor(R.color.picker_out_text_color);
        PickerView.sCenterTextSize = 16;

        // 20dp of horizontal padding on both sides of the picker content.
        int padding = Util.dip2px(this, 20);
        BasePicker.sDefaultPaddingRect = new Rect(padding, 0, padding, 0);
        // Touching outside does not close the picker; every dialog it creates is a PickerDialog.
        BasePicker.sDefaultCanceledOnTouchOutside = false;
        BasePicker.sDefaultDialogCreator = new IGlobalDialogCreator() {
            @Override
            public IPickerDialog create(Context context) {
                return new PickerDialog();
            }
        };

        DefaultCenterDecoration.sDefaultLineWidth = 1f;
        DefaultCenterDecoration.sDefaultLineColor = getResources().getColor(R.color.picker_default_line_color);
        int offsetX = Util.dip2px(this, 10);
        offsetX = Util.dip2px(this, 1);
        // offsetX ends up as 1dp, giving the center decoration a margin of -1dp at top and bottom.
        DefaultCenterDecoration.sDefaultMarginRect = new Rect(0, -offsetX, 0, -offsetX);
    }

}
