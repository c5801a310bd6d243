/*
 * Runs a three-step profile setup shown after login: choose a sex, optionally a birthday, then an
 * avatar and nickname, and submits them together. All three steps live in one layout: the clDate
 * and clHead panels are shown or hidden, and the isDate and isHead flags record how far the user
 * has gone, so the back icon and the back key undo one step at a time and leave for LoginActivity
 * from the first step. An avatar comes from the camera or the gallery and goes through a square
 * uCrop crop and compression. It is then uploaded through OssFileUpdate, and the returned URL is
 * kept in head and drawn through mHandler. Next on the avatar step sends head, time, nickName and
 * sex to modifyUserInfo and opens KtxFragmentMainActivity on success.
 */
package com.elrofen.app.blecontrol.view.activity.login;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.elrofen.app.blecontrol.R;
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
import com.elrofen.app.blecontrol.util.RegularFormatUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.app.blecontrol.view.activity.KtxFragmentMainActivity;
import com.elrofen.app.blecontrol.view.custom.CustomPopWindow;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.app.blecontrol.view.dialog.PickerDialog;
import com.elrofen.baseapp.utils.DateUtils;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.utils.ViewUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;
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

/**
 * Handles every button click itself through onClick, which switches on the view id.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PersonalInfoActivity";
    private TextView tvTitle;
    private ImageView ivBack;
    private LinearLayout llMale;
    private LinearLayout llFemale;
    private ImageView ivMale;
    private ImageView ivFemale;
    private TextView tvNext;
    private TextView tvSkip;
    private ConstraintLayout clDate;
    private TextView tvDate;
    private ImageView ivDate;
    private TextView tvNextDate;
    private TextView tvSkipDate;
    private LinearLayout llDate;
    private ConstraintLayout clHead;
    private LinearLayout llHead;
    private ImageView ivHead;
    private EditText etNickName;
    private TextView tvNextHead;
    private TextView tvSkipHead;

    /**
     * Chosen sex: "male", "female", or "" after the sex step is skipped; it stays null until a sex
     * row or a step button is tapped.
     */
    private String sex;
    /**
     * Birthday as "yyyy-MM-dd" text, or "" when no date was picked or the step was skipped; it is
     * set when leaving the date step.
     */
    private String time;
    /**
     * Nickname read from etNickName only when Next is tapped on the avatar step.
     */
    private String nickName;
    /**
     * URL of the uploaded avatar returned by OssFileUpdate; it stays null until an upload
     * succeeds, and the back icon resets it to "".
     */
    private String head;
    /**
     * True once the date panel has been opened; both flags are true on the avatar step, and back
     * handling tests isHead before isDate.
     */
    private boolean isDate = false;
    private boolean isHead = false;
    /**
     * Holds only the most recently created loading dialog, because showProgressDialog overwrites
     * it and hideProgressDialog closes whatever it points to.
     */
    private Dialog loadDialog;
    /**
     * Paths of compressed cropped images, added before each upload and cleared when an upload
     * fails.
     */
    private List<String> files = new ArrayList<>();

    private File imageFile = null;
    private Uri imageUri = null;
    private File mFile;

    /**
     * Camera output URI set by takePhoto and read back when the camera returns with request code
     * 2.
     */
    private Uri mUri;
    private Uri tempUri;
    private File destDir;
    private OssFileUpdate ossFileUpdate;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so Glide
     * loading of the avatar after an upload succeeds runs there; it reads the head field, not
     * msg.obj.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    Glide.with(PersonalInfoActivity.this).load(head)
                            .placeholder(R.mipmap.head_80).error(R.mipmap.head_80)
                            .fallback(R.mipmap.head_80).transform(new CircleCrop())
                            .into(ivHead);
                    break;
            }
        }
    };
    /**
     * Shared formatter used both to turn picker dates into text and to parse tvDate back; parsing
     * fails on the placeholder text, and showPickerView relies on that failure.
     */
    public static final DateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private TimePicker mTimePicker;
    private int mCurrYear;

    @Override
    protected void findView() {
        // The three groups of lookups match the three steps: sex, birthday (clDate) and avatar
        // with nickname (clHead).
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        llMale = findViewById(R.id.ll_male);
        llFemale = findViewById(R.id.ll_female);
        ivMale = findViewById(R.id.iv_male);
        ivFemale = findViewById(R.id.iv_female);
        tvNext = findViewById(R.id.tv_next);
        tvSkip = findViewById(R.id.tv_skip);

        clDate = findViewById(R.id.cl_date);
        tvDate = findViewById(R.id.tv_date);
        ivDate = findViewById(R.id.iv_date);
        tvNextDate = findViewById(R.id.tv_next_date);
        tvSkipDate = findViewById(R.id.tv_skip_date);
        llDate = findViewById(R.id.ll_date);

        clHead = findViewById(R.id.cl_head);
        llHead = findViewById(R.id.ll_head);
        ivHead = findViewById(R.id.iv_head);
        etNickName = findViewById(R.id.et_nick_name);
        tvNextHead = findViewById(R.id.tv_next_head);
        tvSkipHead = findViewById(R.id.tv_skip_head);

    }

    @Override
    protected void initData() {
        // This OSS client is reused by every later avatar upload in requestUpLoadImg.
        ossFileUpdate = OssFileUpdate.initOSS(this);

        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Calling setText inside afterTextChanged fires this watcher again with the
                // corrected text, so each pass applies only the first rule that fails and the next
                // pass checks the result again.
                if (!StringUtils.isEmpty(editable.toString())) {
                    if (!RegularFormatUtils.isNickname(editable.toString())) {
                        // 输入不合规
                        ToastUtils.showToastView(PersonalInfoActivity.this, getString(R.string.nick_name_info));
                        // Drops only the last character, on the assumption that the rejected
                        // character was just typed at the end; for example "abc" followed by a
                        // rejected character goes back to "abc", and a one-character input becomes
                        // empty.
                        etNickName.setText(editable.toString().substring(0, editable.length() - 1));
                        etNickName.setSelection(editable.toString().substring(0, editable.length() - 1).length());
                    } else if (editable.length() > 14) {
                        // 输入长度大于14
                        ToastUtils.showToastView(PersonalInfoActivity.this, getString(R.string.nickname_length_max));
                        // Keeps the first 14 characters; for example, pasting 20 characters leaves
                        // characters 1 to 14 and puts the cursor at 14.
                        etNickName.setText(editable.toString().substring(0, 14));
                        etNickName.setSelection(editable.toString().substring(0, 14).length());
                    } else if (editable.toString().contains(" ")) {
                        // 输入含空格
                        ToastUtils.showToastView(PersonalInfoActivity.this, getString(R.string.nickname_not_space));
                        // Removes every space, not only the one just typed, and puts the cursor at
                        // the end of what is left.
                        String ret = editable.toString().replace(" ", "");
                        etNickName.setText(ret);
                        etNickName.setSelection(ret.length());
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        ivBack.setOnClickListener(this);
        llMale.setOnClickListener(this);
        llFemale.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvSkip.setOnClickListener(this);

        ivDate.setOnClickListener(this);
        tvNextDate.setOnClickListener(this);
        tvSkipDate.setOnClickListener(this);
        llDate.setOnClickListener(this);

        llHead.setOnClickListener(this);
        tvNextHead.setOnClickListener(this);
        tvSkipHead.setOnClickListener(this);
        // Starts on the sex step with both later panels hidden. The male icon is drawn as selected
        // even though sex stays null, which matches tv_next falling back to "male".
        tvTitle.setText("");
        isDate = false;
        isHead = false;
        ViewUtils.hideView(clDate);
        ViewUtils.hideView(clHead);
        ivMale.setImageResource(R.mipmap.male_blue);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the light or dark status bar style from the current configuration each time
        // the activity comes to the front.
        changeStatusBar(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeStatusBar(newConfig);
        // The recreated instance runs initView again with fresh fields, so the step flags and the
        // values collected so far start over.
        recreate();
    }

    private void changeStatusBar(Configuration newConfig) {
        //通过获取系统的配置信息对象，通过与UI_MODE_NIGHT_MASK进行&运算后得到UI的状态，
        // 已确定是白天还是夜晚;再结合UI标识决策相应的UI判断后进行UI切换
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                //识别为白天模式
                StatusBarUtil.setStatusBarMode(PersonalInfoActivity.this, true, R.color.white);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                //识别为夜间模式
                StatusBarUtil.setStatusBarMode(PersonalInfoActivity.this, false, R.color.white);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back icon undoes one step. From the avatar step it also clears the nickname
                // and the avatar, and loading the empty head makes Glide show the head_80
                // placeholder; isDate stays true, so the date panel is the one shown.
                if (isHead) {
                    // 选中了头像
                    ViewUtils.showView(clDate);
                    ViewUtils.hideView(clHead);
                    etNickName.setText("");
                    nickName = "";
                    head = "";
                    Glide.with(this).load(head)
                            .placeholder(R.mipmap.head_80).error(R.mipmap.head_80)
                            .fallback(R.mipmap.head_80).transform(new CircleCrop())
                            .into(ivHead);
                    isHead = false;
                } else if (isDate) {
                    // 选中了生日
                    ViewUtils.hideView(clDate);
                    tvDate.setText(R.string.tv_date);
                    tvDate.setTextColor(Color.parseColor("#B2B2B2"));
                    time = "";
                    isDate = false;
                } else {
                    // 默认是选中了性别
                    Intent intent = new Intent(PersonalInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;

            case R.id.ll_male:
                ivMale.setImageResource(R.mipmap.male_blue);
                ivFemale.setImageResource(R.mipmap.female);
                sex = "male";
                break;

            case R.id.ll_female:
                ivFemale.setImageResource(R.mipmap.female_blue);
                ivMale.setImageResource(R.mipmap.male);
                sex = "female";
                break;

            // Next keeps a tapped sex; if none was tapped it uses "male", the option drawn as
            // selected in initView.
            case R.id.tv_next:
                // 点击下一步
                isDate = true;
                ViewUtils.showView(clDate);
                if (StringUtils.isEmpty(sex)) {
                    sex = "male";
                }
                break;

            // Skip clears sex even if one was tapped before.
            case R.id.tv_skip:
                // 点击跳过
                isDate = true;
                ViewUtils.showView(clDate);
                sex = "";
                break;

            case R.id.tv_next_date:
                // 生日下一步
                isHead = true;
                // Text still equal to the placeholder string means no date was confirmed in the
                // picker.
                if (tvDate.getText().toString().equals(getString(R.string.tv_date))) {
                    time = "";
                } else {
                    time = tvDate.getText().toString();
                }
                ViewUtils.showView(clHead);
                ViewUtils.hideView(clDate);
                break;

            case R.id.tv_skip_date:
                // 生日跳过
                isHead = true;
                ViewUtils.showView(clHead);
                ViewUtils.hideView(clDate);
                time = "";
                break;

            case R.id.ll_head:
                // Hides the keyboard opened by etNickName so it does not sit over the photo-source
                // popup.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(etNickName.getWindowToken(), 0);
                // 设置头像
                showTypeDialog();
                break;

            case R.id.tv_next_head:
                // 头像下一步
                nickName = etNickName.getText().toString();
                // The loading dialog opened here is closed by both the success and the error
                // callback of requestChangeInfo.
                showProgressDialog(getString(R.string.persion_info));
                requestChangeInfo();
                break;

            // Skipping the avatar step sends no request at all, so the sex and birthday chosen
            // earlier are not submitted.
            case R.id.tv_skip_head:
                // 头像跳过
                startActivity(new Intent(PersonalInfoActivity.this, KtxFragmentMainActivity.class));
                finish();
                break;

            case R.id.iv_date:
            case R.id.ll_date:
                // 选择生日
                showPickerView();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Gallery pick: the URI is turned into a file only to check its extension, so GIFs are
            // refused before cropping while other images are cropped from the original URI.
            case 1:
                // 从相册选取图片
                if (resultCode == RESULT_OK && null != data) {
                    Uri uri = data.getData();
                    String dataStr = FileUtils.uriToFile(uri, this).getPath();
                    if (dataStr.endsWith(".gif")) {
                        ToastUtils.showToastView(this, getString(R.string.gif_not_up));
                        return;
                    }
                    startCrop(uri);
                }
                break;

            case 2:
                // 打开相机获取数据
                if (resultCode == RESULT_OK) {
                    // 调用剪切功能
                    startCrop(mUri);
                } else {
                    LogUtils.i(TAG, "打开相机 : no data");
                }
                break;

            case 96:
                // Reads the crop error carried in the returned intent and reports it.
                Throwable error = UCrop.getError(data);
                handleCropError(error);
                break;

            case 69:
                // The cropped image is compressed, its path is recorded in files, and the upload
                // starts with a loading dialog that requestUpLoadImg closes when it succeeds or
                // fails.
                if (resultCode == RESULT_OK) {
                    //获取剪切后返回的uri
                    Uri resultUri = UCrop.getOutput(data);
                    File file = FileUtils.uriToFile(resultUri, this);
                    String url = BitmapUtils.compressImage(file.getPath());
                    files.add(url);
                    showProgressDialog(getString(R.string.upload_head));
                    requestUpLoadImg(url);
                    LogUtils.i(TAG, "裁剪后 : " + file);
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    handleCropError(UCrop.getError(data));
                }
                break;
        }
    }

    /**
     * Shows the Throwable's message when there is one, otherwise a generic crop-failure string.
     */
    private void handleCropError(Throwable error) {
        deleteTempPhotoFile();
        if (error != null) {
            ToastUtils.showToastView(this, error.getMessage());
        } else {
            ToastUtils.showToastView(this, getString(R.string.crop_error_img));
        }
    }

    private void deleteTempPhotoFile() {
    }

    /**
     * UCrop裁剪图片
     */
    private void startCrop(Uri uri) {
        // The output is always uCrop.jpg in the external cache directory, so each crop overwrites
        // the previous one before it is compressed.
        UCrop.Options options = new UCrop.Options();
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getExternalCacheDir(), "uCrop.jpg")));

        // Forces a square crop; the circular dimmed layer below, with the grid and frame hidden,
        // shows a round mask that matches the CircleCrop used to show the avatar.
        uCrop.withAspectRatio(1, 1);
        options.setAllowedGestures(UCropActivity.ALL, UCropActivity.NONE, UCropActivity.ALL);
        options.setToolbarTitle(getString(R.string.move_scale));
        options.setCropGridStrokeWidth(2);
        options.setCropFrameStrokeWidth(10);
        options.setMaxScaleMultiplier(3);
        options.setHideBottomControls(true);
        options.setShowCropGrid(false);    //是否显示网格
        options.setCircleDimmedLayer(true);    //圆圈选框
        options.setShowCropFrame(false);    //是否显示裁剪框
        options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
        options.setDimmedLayerColor(Color.parseColor("#AA000000"));
        options.setToolbarColor(Color.parseColor("#000000"));
        options.setStatusBarColor(Color.parseColor("#000000"));
        options.setCropGridColor(Color.parseColor("#ffffff"));
        options.setCropFrameColor(Color.parseColor("#ffffff"));

        uCrop.withOptions(options);
        // Opens UCropActivity for a result, and its outcome is handled in onActivityResult.
        uCrop.start(this);
    }

    /**
     * 剪切图片
     *
     * @function:对图片进行重新裁剪
     */
    private Intent startPhotoZoom(Uri uri) {
        // Builds an intent for the system crop action that asks for a square 88x88 JPEG written to
        // head.jpg; with return-data false, the image goes to EXTRA_OUTPUT instead of coming back
        // inside the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        //裁剪宽高比
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //裁剪图片像素
        intent.putExtra("outputX", 88);
        intent.putExtra("outputY", 88);
        intent.putExtra("return-data", false);
        //创建文件
        imageFile = FileUtils.createFileIfNeed("/ylIcon", "head.jpg");
        imageUri = Uri.fromFile(imageFile);
        if (imageUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        }
        return intent;
    }

    //展示加载框
    public void showProgressDialog(String msg) {
        // Each call creates a new dialog and keeps only the newest in loadDialog.
        loadDialog = LoadDialog.createLoadingDialog(this, msg);
    }

    //取消加载框
    public void hideProgressDialog() {
        LoadDialog.closeDialog(loadDialog);
    }

    /**
     * 选择时间
     */
    private void showPickerView() {
        // The static picker defaults must be set before the builder is created so that this picker
        // uses them.
        initDefaultPicker();
        Calendar calendar = Calendar.getInstance();
        //获取选择开始年
        mCurrYear = calendar.get(Calendar.YEAR);
        // 7: 年月日
        mTimePicker = new TimePicker.Builder(this, 7, (picker, selectedDate) -> {
            String text = sSimpleDateFormat.format(selectedDate);
            Date dateTmp = null;
            try {
                // Formatting and then parsing drops the time of day; for example 1990-05-12 14:30
                // becomes "1990-05-12" and then midnight of that day.
                dateTmp = sSimpleDateFormat.parse(text);
                mTimePicker.setSelectedDate(dateTmp.getTime());

                Date date2 = calendar.getTime();
                // The calendar was captured when the picker opened, so any day after that moment
                // is refused and tvDate keeps its previous text.
                if (dateTmp.getTime() > date2.getTime()) {
                    ToastUtils.showToastView(PersonalInfoActivity.this, PersonalInfoActivity.this.getString(R.string.date_error_info));
                    return;
                }

                tvDate.setText(text);
                mTimePicker.setPickerBackgroundColor(getResources().getColor(R.color.white));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }).setRangDate(DateUtils.changeTimeStampByStyle("1900-01-01", "yyyy-MM-dd"), DateUtils.changeTimeStampByStyle(getYear() + "-12-31", "yyyy-MM-dd"))
                .setTimeMinuteOffset(20).setInterceptor((pickerView, params) -> {
                    // Shows 9 rows per column, overriding the default of 8 set in
                    // initDefaultPicker.
                    int visibleItemCount = 9;
                    pickerView.setVisibleItemCount(visibleItemCount);
                    int index = (int) pickerView.getTag();
                }).setFormatter(new TimePicker.DefaultFormatter() {
            @Override
            public CharSequence format(TimePicker picker, int index, int position, long value) {
                String append;
                // Year labels append the year string to the number; month and day strings are used
                // as format patterns that receive the value. Any other column uses the default
                // format.
                if (index == 1) {
                    // 年
                    append = getString(R.string.year);
                    return String.valueOf(value) + append;
                } else if (index == 2) {
                    // 月
                    append = getString(R.string.mouth);
                    return String.format(append, value);
                } else if (index == 4) {
                    // 日
                    append = getString(R.string.day);
                    return String.format(append, value);
                }
                return super.format(picker, index, position, value);
            }
        }).create();

        //设置弹出年月日时间选择器
        String oldText = tvDate.getText().toString();
        //如果没有已设置的时间，就用当前时间
        Date date = null;
        // Parsing the placeholder text fails and leaves date null, so the picker opens on today;
        // otherwise it opens on the date already shown.
        try {
            date = sSimpleDateFormat.parse(oldText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            mTimePicker.setSelectedDate(DateUtils.getDayTimestamp());
        } else {
            mTimePicker.setSelectedDate(date.getTime());
        }

        mTimePicker.show();
    }

    /**
     * 获取当前年
     */
    private int getYear() {
        // Supplies the upper year of the picker range.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    private void initDefaultPicker() {
        // These are static fields, so the values written here apply to every picker built later in
        // the same process, not just this screen's.
        PickerView.sDefaultVisibleItemCount = 8;
        PickerView.sDefaultItemSize = 35;
        PickerView.sDefaultIsCirculation = false;
        PickerView.sOutTextSize = 16;
        PickerView.sCenterTextSize = 16;
        PickerView.sCenterColor = getResources().getColor(R.color.picker_center_text_color);
        PickerView.sOutColor = getResources().getColor(R.color.picker_out_text_color);
        // Horizontal padding of 20dp on each side of the picker, converted to pixels.
        int padding = Util.dip2px(this, 20);
        BasePicker.sDefaultPaddingRect = new Rect(padding, 0, padding, 0);
        BasePicker.sDefaultCanceledOnTouchOutside = false;

        // PopDialog
        BasePicker.sDefaultDialogCreator = new IGlobalDialogCreator() {
            @Override
            public IPickerDialog create(Context context) {
                return new PickerDialog();
            }
        };

        DefaultCenterDecoration.sDefaultLineWidth = 1f;

        DefaultCenterDecoration.sDefaultLineColor = getResources().getColor(R.color.picker_default_line_color);
        Util.dip2px(this, 10);
        int lineMargin = Util.dip2px(this, 1);
        DefaultCenterDecoration.sDefaultMarginRect = new Rect(0, -lineMargin, 0, -lineMargin);
    }

    /**
     * 上传头像
     */
    private void requestUpLoadImg(final String path) {
        // On success the URL goes into head, and message 1001 asks mHandler to draw it. On failure
        // the pending paths are cleared and head keeps its earlier value.
        ossFileUpdate.updateImage(OssFileUpdate.IMAGE, path, new OssFileUpdate.onURLBackListener() {
            @Override
            public void OnSuccess(String url) {
                LogUtils.i(TAG, "上传头像成功:" + url);
                hideProgressDialog();
                // Stored before the message is sent because handleMessage reads this field.
                head = url;
                Message message = new Message();
                message.what = 1001;
                message.obj = url;
                mHandler.sendMessage(message);
            }

            @Override
            public void OnProgress(int currentSize) {
            }

            @Override
            public void OnFail(String failReason, String errorCode) {
                files.clear();
                hideProgressDialog();
                ToastUtils.showToastView(PersonalInfoActivity.this, getString(R.string.upload_failed));
            }
        });
    }

    /**
     * 修改个人信息
     */
    private void requestChangeInfo() {
        // Skipped steps are sent as empty strings; if no upload has succeeded and the back icon
        // never cleared head, Gson writes avatar as JSON null.
        JsonObject params = new JsonObject();
        params.addProperty("avatar", head);
        params.addProperty("birthday", time);
        params.addProperty("nickname", nickName);
        params.addProperty("sex", sex);
        // Responses are passed through handleResult and then the shared schedulers. Success closes
        // the dialog, shows a toast and moves to the main screen, finishing this activity.
        addRx(
                RetrofitManager.getRequest().modifyUserInfo(params)
                        .compose(ResponseTransformer.handleResult())
                        .compose(SchedulerProvider.getInstance().applySchedulers())
                        .subscribe(model -> {
                                    LogUtils.i(TAG, "修改个人信息-请求网络成功：" + model.toString());
                                    hideProgressDialog();
                                    ToastUtils.showToastView(PersonalInfoActivity.this, getString(R.string.modify_success));
                                    startActivity(new Intent(PersonalInfoActivity.this, KtxFragmentMainActivity.class));
                                    finish();
                                }
                                , error -> {
                                    ApiException ex = (ApiException) error;
                                    LogUtils.i(TAG, "修改个人信息-请求网络失败：" + ex.getCode());
                                    hideProgressDialog();
                                    // A false result from responseErrorCode returns early with no
                                    // toast; only when it returns true is the server's display
                                    // message shown.
                                    if (!ResultErrorCode.responseErrorCode(PersonalInfoActivity.this, error)) {
                                        return;
                                    }
                                    ToastUtils.showToastView(PersonalInfoActivity.this, ex.getDisplayMessage());
                                }
                        )
        );
    }

    @Override
    protected int getResId() {
        return R.layout.activity_personal_info;
    }

    /**
     * Bottom popup with camera, gallery and cancel options; each option closes the popup after
     * starting its action or its permission request.
     */
    private void showTypeDialog() {
        CustomPopWindow popWindow;
        final View root = View.inflate(this, R.layout.popup_photo_avatar, null);
        //popupWindow创建
        popWindow = new CustomPopWindow.Builder(this)
                .setView(root)
                .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener((view, layoutResId, popupWindow) -> {
                    //popupwindow布局显示
                    TextView tvCamera = view.findViewById(R.id.tv_camera);
                    TextView tvPhoto = view.findViewById(R.id.tv_photo);
                    TextView tvCancel = view.findViewById(R.id.tv_cancel);
                    tvCancel.setOnClickListener(v -> popupWindow.dismiss());

                    tvCamera.setOnClickListener(v -> {
                        // Without camera permission, the request uses PERMISSION_CAMERA, and
                        // onRequestPermissionsResult calls takePhoto once it is granted.
                        if (ActivityCompat.checkSelfPermission(PersonalInfoActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            try {
                                takePhoto();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ActivityCompat.requestPermissions(PersonalInfoActivity.this, new String[]{Manifest.permission.CAMERA}, PermissionCode.PERMISSION_CAMERA);
                        }
                        popupWindow.dismiss();
                    });

                    tvPhoto.setOnClickListener(v -> {
                        //如果系统版本过高会涉及动态权限申请问题,手机系统版本6.0以下,不用申请动态权限,直接调取系统相册添加图片.
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                                && (ActivityCompat.checkSelfPermission(PersonalInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                            ActivityCompat.requestPermissions(PersonalInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionCode.PERMISSION_WOR);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(intent, 1);
                        }
                        popupWindow.dismiss();
                    });
                })
                .setBackGroundLevel(0.75f)
                .setAnimationStyle(R.style.anim_popup_dir)
                .setOutSideTouchable(true)
                .creat();
        // Focusable so the popup takes touches and the back key; clipping is turned off so it can
        // draw to the screen edge.
        popWindow.setFocusable(true);
        popWindow.setClippingEnabled(false);
        popWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 调用相机拍照
     */
    private void takePhoto() throws IOException {
        // API 23 及以下直接使用文件 Uri，更高版本通过 FileProvider 提供 Uri
        if (android.os.Build.VERSION.SDK_INT <= 23) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File mTmpFile = createFileIfNeed("UserIcon.png");
            Uri uri = Uri.fromFile(mTmpFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            mFile = mTmpFile;
            mUri = uri;
            startActivityForResult(intent, 2);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File mTmpFile = createFileIfNeed("UserIcon.png");
            // This authority string must match the FileProvider authority declared for the app, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, "com.elrofen.app.blecontrol.fileprovider", mTmpFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            mFile = mTmpFile;
            mUri = uri;
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Creates the photo directory and an empty file if they are missing and otherwise returns the
     * existing file, so each new photo overwrites the last one; createNewFile can throw
     * IOException.
     */
    private File createFileIfNeed(String fileName) throws IOException {
        String dirPath = FileManager.PHOTO_PATH;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File photoFile = new File(dirPath, fileName);
        if (!photoFile.exists()) {
            photoFile.createNewFile();
        }
        return photoFile;
    }

    /**
     * 有相机权限就直接调用,没有就调用动态申请方法
     */
    private void initCamera() {
        // Asks for camera permission with request code 2, explaining first when the system says a
        // rationale should be shown; if permission is already granted it opens the camera at once.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(this)
                        .setTitle("title")
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //再次弹框
                                ActivityCompat.requestPermissions(PersonalInfoActivity.this, new String[]{Manifest.permission.CAMERA}, 2);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestFail();
                            }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
            }
        } else {
            requestSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 comes from initCamera's permission requests and is kept apart from the
        // activity result code 2 used for camera results.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestSuccess();
            } else {
                requestFail();
            }
        } else if (requestCode == PermissionCode.PERMISSION_WOR) {
            // Once storage permission is granted, the gallery opens with request code 1, the same
            // path as choosing it directly in the popup.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            } else {
                ToastUtils.showToastView(this, getString(R.string.permission));
            }
        } else if (requestCode == PermissionCode.PERMISSION_CAMERA) {
            // PERMISSION_CAMERA comes from the popup's camera option and resumes by taking the
            // photo.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    takePhoto();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToastView(this, getString(R.string.permission));
            }
        }
    }

    private void requestSuccess() {
        // Starts the camera with tempUri as the output; the result comes back to onActivityResult
        // as request code 2.
        Intent intent = new Intent();
        // 指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(intent, 2);
    }

    private void requestFail() {
        ToastUtils.showToastView(this, getString(R.string.permission));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isHead) {
                // 选中了头像
                ViewUtils.showView(clDate);
                ViewUtils.hideView(clHead);
                isHead = false;
            } else if (isDate) {
                // 选中了生日
                isDate = false;
                ViewUtils.hideView(clDate);
            } else {
                // 默认是选中了性别
                Intent intent = new Intent(PersonalInfoActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
            // Back is answered with false without calling super.onKeyDown, so the activity's
            // default back handling is not run here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
