/*
 * Collects a feedback report made of a description, device info, a contact number and up to nine
 * pictures, and submits it to the server. Picked images go through onActivityResult: each Uri is
 * added to imgList for the thumbnail strip, and a compressed copy's path is added to list for
 * upload. On submit, any pictures are uploaded first, and the returned URLs are joined into imgUrl
 * before requestFeedback sends the report. The record button fetches a web address and opens it in
 * WebViewActivity. Some server error codes trigger MyApplication.requestGetRsa and a retry; others
 * log the user out.
 */
package com.elrofen.app.blecontrol.view.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.DebugInfo;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.policy.http.HttpManager;
import com.elrofen.app.blecontrol.policy.http.UserHttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetH5UrlBack;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.login.OnUpLoadPhotoBack;
import com.elrofen.app.blecontrol.policy.http.back.user.OnFeedbackBack;
import com.elrofen.app.blecontrol.util.BitmapUtils;
import com.elrofen.app.blecontrol.util.EquipmentUtils;
import com.elrofen.app.blecontrol.util.FileUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.ValidatorUtils;
import com.elrofen.app.blecontrol.view.activity.login.LoginActivity;
import com.elrofen.app.blecontrol.view.activity.login.LoginForeignActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.WebViewActivity;
import com.elrofen.app.blecontrol.view.adapter.UploadImgListAdapter;
import com.elrofen.app.blecontrol.view.dialog.LoadDialog;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.SharedPreferencesUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FeedbackActivity";

    /**
     * 设备信息
     */
    private EditText etDeviceInfo;

    /**
     * 详细描述
     */
    private EditText etContent;

    /**
     * 联系电话
     */
    private EditText etMobile;

    /**
     * 上传图片列表
     */
    private RecyclerView rvUploadList;

    /**
     * 返回
     */
    private ImageView ivBack;

    /**
     * tvNews is the title-bar action that opens the feedback record. tvContentLength shows the
     * description counter, and tvPhotoNumber shows the picture counter.
     */
    private TextView tvNews, tvTitle, tvSubmit, tvContentLength, tvPhotoNumber;


    /**
     * 上传图片列表
     */
    private UploadImgListAdapter adapter;

    /**
     * 图片列表
     */
    private List<Object> imgList;

    /**
     * 用户上传的图片压缩后保存的路径
     */
    private List<String> list = new ArrayList<>();

    private boolean isShowWeb = false;

    /**
     * 上传的图片 Url
     */
    private String imgUrl = "";

    /**
     * imei
     */
    private String imei = "";

    /**
     * Sent as is in every feedback request; it is not changed in this class.
     */
    private String checkId = "";

    /**
     * 反馈类型
     */
    private String type = "";

    /**
     * Chooses the report type at submit time: non-empty gives "repair", empty gives "feedback".
     */
    private String repairType = "";

    /**
     * 详细描述
     */
    private String content = "";

    /**
     * 显示进行条dialog
     */
    private Dialog loadDialog;

    /**
     * H5 页面地址
     */
    private String loadUrl;


    @Override
    protected int getResId() {
        // Layout that findView looks up the views in.
        return R.layout.activity_feedback;
    }

    @Override
    protected void findView() {
        // Binds every view field; initData and initView dereference these fields, so this must run
        // before them.
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvNews = findViewById(R.id.tv_news);

        etDeviceInfo = findViewById(R.id.et_device_info);
        etContent = findViewById(R.id.et_content);
        tvContentLength = findViewById(R.id.tv_content_length);
        rvUploadList = findViewById(R.id.rv_upload_list);
        tvPhotoNumber = findViewById(R.id.tv_photo_number);
        etMobile = findViewById(R.id.et_mobile);
        tvSubmit = findViewById(R.id.tv_submit);
    }

    @Override
    protected void initData() {
        // The null check builds the adapter and the image list only once, even if initData is
        // called again; the text watchers below are still added on every call.
        if (null == adapter) {
            imgList = new ArrayList<>();
            // Index 0 of imgList is always the "add picture" drawable resource id. Picked Uris
            // follow it, which is why the list is typed List<Object>.
            imgList.add(R.mipmap.upload_img);
            adapter = new UploadImgListAdapter(FeedbackActivity.this, imgList);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(RecyclerView.HORIZONTAL);
            rvUploadList.setLayoutManager(manager);
            rvUploadList.setAdapter(adapter);
            // 添加图片
            adapter.setListener((view, position) -> {
                // The limit counts the placeholder, so at most nine pictures fit. With the
                // placeholder plus 9 Uris the size is 10, and the toast is shown instead of the
                // picker.
                if (imgList.size() < 10) {
                    // 选择手机里的图片
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 1 is the value onActivityResult checks for.
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtils.showToastView(FeedbackActivity.this, getString(R.string.img_all));
                }
            });
        }
        // ------------- 屏蔽表情
        // 详细描述
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length, e.g. 42 characters gives "42/300". The 300 is fixed
                // text; this watcher does not cut the input to that length.
                tvContentLength.setText(String.format(Locale.US, "%d/300", editable.length()));
                // When ValidatorUtils.isEmoji reports a match, every character outside the
                // whitelist class in the regex is removed.
                if (ValidatorUtils.isEmoji(editable.toString())) {
                    ToastUtils.showToastView(FeedbackActivity.this, getString(R.string.nickname_not_emoji));
                    // 过滤掉 emoji 表情
                    String s = editable.toString().replaceAll("[^ -~\u00a0-\u00be\u2e80-\ua4cf\uf900-\ufaff\ufe30-\ufe4f\uff00-\uffef\u0080-\u009f\u2000-\u201f\u2026\u2022\u20ac\r\n]", "");
                    // setText fires this watcher again on the filtered text. That nested pass ends
                    // without another rewrite only when isEmoji no longer reports a match.
                    etContent.setText(s);
                    // setText leaves the cursor at the start, so it is moved back to the end of
                    // the kept text.
                    etContent.setSelection(s.length());
                }
            }
        });
        // 设备信息
        etDeviceInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (ValidatorUtils.isEmoji(editable.toString())) {
                    ToastUtils.showToastView(FeedbackActivity.this, getString(R.string.nickname_not_emoji));
                    // 过滤掉 emoji 表情
                    String s = editable.toString().replaceAll("[^ -~\u00a0-\u00be\u2e80-\ua4cf\uf900-\ufaff\ufe30-\ufe4f\uff00-\uffef\u0080-\u009f\u2000-\u201f\u2026\u2022\u20ac\r\n]", "");
                    etDeviceInfo.setText(s);
                    etDeviceInfo.setSelection(s.length());
                }
            }
        });
        // 联系电话
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (ValidatorUtils.isEmoji(editable.toString())) {
                    ToastUtils.showToastView(FeedbackActivity.this, getString(R.string.nickname_not_emoji));
                    // 过滤掉 emoji 表情
                    String s = editable.toString().replaceAll("[^ -~\u00a0-\u00be\u2e80-\ua4cf\uf900-\ufaff\ufe30-\ufe4f\uff00-\uffef\u0080-\u009f\u2000-\u201f\u2026\u2022\u20ac\r\n]", "");
                    etMobile.setText(s);
                    etMobile.setSelection(s.length());
                }

            }
        });
    }

    @Override
    protected void initView() {
        // All three clickable views share this activity's onClick.
        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvNews.setOnClickListener(this);

        tvTitle.setText(R.string.feedback);
        tvNews.setText(R.string.record);
        // The record action's text colour is set in code, not from the layout.
        tvNews.setTextColor(Color.parseColor("#242424"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_news:
                // 查看反馈记录
                MyApplication.captcha = "history";
                requestGetH5Url();

                // The keyboard is hidden for each of the three fields, because any of them may
                // hold focus when the web page opens.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etDeviceInfo.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(etMobile.getWindowToken(), 0);
                break;
            case R.id.tv_submit:
                // 提交反馈
                content = etContent.getText().toString();
                // An empty description stops the submit before any dialog or request is started.
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.showToastView(FeedbackActivity.this, getString(R.string.feedback_content_msg));
                    return;
                }
                if (!StringUtils.isEmpty(repairType)) {
                    type = "repair";
                } else {
                    type = "feedback";
                }
                // The dialog is shown before either path. Each final outcome of the upload or the
                // report calls hideProgressDialog; retries leave it open.
                showProgressDialog(getString(R.string.submit_feedback));
                // With no pictures the report is sent with the current imgUrl. Otherwise the
                // upload must finish first so that imgUrl holds the new addresses.
                if (list.size() == 0) {
                    requestFeedback();
                } else {
                    requestUploadPhoto();
                }
                break;
        }
    }

    /**
     * 请求上传图片
     */
    private void requestUploadPhoto() {
        // Sends the compressed file paths. The callback's own list parameter shadows the field and
        // holds the returned URLs.
        HttpManager.requestUploadImg(list, new OnUpLoadPhotoBack() {
            @Override
            public void backSuccess(List<String> list) {
                LogUtils.i(TAG, "上传成功:" + list.toString());
                // 遍历获取 所有上传的图片的 url
                imgUrl = "";
                // Joins the URLs with commas and no trailing comma: ["a","b","c"] gives "a,b,c",
                // ["a"] gives "a", and an empty list leaves "".
                for (int i = 0; i < list.size(); i++) {
                    if (i == (list.size() - 1)) {
                        imgUrl = imgUrl + list.get(i);
                        break;
                    }
                    imgUrl = imgUrl + list.get(i) + ",";
                }
                // 开始提交反馈
                requestFeedback();
            }

            @Override
            public void backFail(int code, String msg) {
                LogUtils.i(TAG, "上传失败：" + code + " ，" + msg);
                // An upload failure ends the submit with no retry; the report is not sent.
                hideProgressDialog();
                ToastUtils.showToastView(FeedbackActivity.this, msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no result data, changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // 选择本地相册的图片
            Uri uri = data.getData();
            File file = FileUtils.uriToFile(uri, FeedbackActivity.this);
            // 过滤掉 gif 格式的图片
            if (file.getPath().endsWith(".gif")) {
                ToastUtils.showToastView(FeedbackActivity.this, getString(R.string.gif_not_up));
                return;
            }
            // The Uri goes after the placeholder for display. The compressed path below goes to
            // list, so list always holds one entry fewer than imgList.
            imgList.add(uri);
            adapter.notifyDataSetChanged();
            // The placeholder is left out of the count: the placeholder plus 3 picked images gives
            // "3/9".
            tvPhotoNumber.setText(String.format(Locale.US, "%d/9", (imgList.size() - 1)));
            // 压缩图片
            String imgPath = BitmapUtils.compressImage(file.getPath());
            list.add(imgPath);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取H5 入口
     */
    private void requestGetH5Url() {
        // On success this builds the page address from the base url and opens it. On failure the
        // error code picks the recovery path.
        HttpManager.requestGetH5Url(MyApplication.captcha, new OnGetH5UrlBack() {
            @Override
            public void backSuccess(String url) {
                // The query always carries os, code (MyApplication.imei) and device. The imei
                // parameter, taken from this class's field, is added only when that field is not
                // empty. For a base U this gives
                // "U?os=<version>&code=<MyApplication.imei>&device=<brand>".
                if (StringUtils.isEmpty(imei)) {
                    loadUrl = url + "?os=" + EquipmentUtils.getSystemVersion() + "&code="
                            + MyApplication.imei + "&device=" + EquipmentUtils.getDeviceBrand();
                } else {
                    loadUrl = url + "?os=" + EquipmentUtils.getSystemVersion() + "&code="
                            + MyApplication.imei + "&device=" + EquipmentUtils.getDeviceBrand() + "&imei=" + imei;
                }
                Intent intent = new Intent(FeedbackActivity.this, WebViewActivity.class);
                intent.putExtra("url", loadUrl);
                startActivity(intent);
            }

            @Override
            public void backFail(int code, String msg) {
                // Code 100006 calls requestGetRsa and retries only when its s result is 1; any
                // other s logs out.
                if (code == 100006) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code, int s, String msg) {
                            if (s == 1) {
                                requestGetH5Url();
                            } else {
                                ToastUtils.showToastView(FeedbackActivity.this, getString(R.string.login_error));
                                // Logging out writes "login_state" = "logout", opens the login
                                // screen chosen by DebugInfo.isForeign, and closes this screen.
                                SharedPreferencesUtils.getInstance(FeedbackActivity.this).save("login_state", "logout");
                                if (DebugInfo.isForeign) {
                                    startActivity(new Intent(FeedbackActivity.this, LoginForeignActivity.class));
                                } else {
                                    startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
                                }
                                finish();
                            }
                        }

                        @Override
                        public void backFail(int i, String s) {
                            // A failed requestGetRsa only shows its message; no retry and no
                            // logout.
                            ToastUtils.showToastView(FeedbackActivity.this, s);
                        }
                    });
                } else if (code == 100010) {
                    // 未登录
                    ToastUtils.showToastView(FeedbackActivity.this, getString(R.string.login_error));
                    SharedPreferencesUtils.getInstance(FeedbackActivity.this).save("login_state", "logout");
                    if (DebugInfo.isForeign) {
                        startActivity(new Intent(FeedbackActivity.this, LoginForeignActivity.class));
                    } else {
                        startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
                    }
                    finish();
                } else if (code == 100009) {
                    // Code 100009 retries whenever requestGetRsa succeeds, whatever its s value.
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int code, int s, String msg) {
                            requestGetH5Url();
                        }

                        @Override
                        public void backFail(int i, String s) {
                            ToastUtils.showToastView(FeedbackActivity.this, s);
                        }
                    });
                } else {
                    // Any other code only shows the server message.
                    ToastUtils.showToastView(FeedbackActivity.this, msg);
                }
            }
        });
    }

    /**
     * 请求反馈
     */
    private void requestFeedback() {
        // content and imgUrl come from fields set during submit; the mobile number is read from
        // the field at call time. The user id comes from AccountData.info.
        UserHttpManager.requestFeedBack(imei, checkId, type, repairType,
                content, etMobile.getText().toString(), AccountData.info.id, imgUrl, new OnFeedbackBack() {
                    @Override
                    public void backSuccess() {
                        LogUtils.i(TAG, "反馈成功");
                        hideProgressDialog();
                        ToastUtils.showToastView(FeedbackActivity.this, getString(R.string.submit_success));
                        // Success closes the dialog and this screen.
                        finish();
                    }

                    @Override
                    public void backFail(int code, String msg) {
                        LogUtils.i(TAG, "反馈失败：" + code + " ，" + msg);
                        // The rules here are reversed from requestGetH5Url: 100006 retries on any
                        // successful requestGetRsa, while 100009 retries only when s is 1.
                        if (code == 100006) {
                            MyApplication.requestGetRsa(new OnGetRsaBack() {
                                @Override
                                public void backSuccess(int code, int s, String msg) {
                                    // The dialog stays open through the retry; the retried call
                                    // closes it.
                                    requestFeedback();
                                }

                                @Override
                                public void backFail(int i, String s) {
                                    hideProgressDialog();
                                    ToastUtils.showToastView(FeedbackActivity.this, s);
                                }
                            });
                        } else if (code == 100010) {
                            // 未登录
                            hideProgressDialog();
                            ToastUtils.showToastView(FeedbackActivity.this, getString(R.string.login_error));
                            SharedPreferencesUtils.getInstance(FeedbackActivity.this).save("login_state", "logout");
                            if (DebugInfo.isForeign) {
                                startActivity(new Intent(FeedbackActivity.this, LoginForeignActivity.class));
                            } else {
                                startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
                            }
                            finish();
                        } else if (code == 100009) {
                            MyApplication.requestGetRsa(new OnGetRsaBack() {
                                @Override
                                public void backSuccess(int code, int s, String msg) {
                                    // With s other than 1 this logs out, the same way as code
                                    // 100010.
                                    if (s == 1) {
                                        requestFeedback();
                                    } else {
                                        hideProgressDialog();
                                        ToastUtils.showToastView(FeedbackActivity.this, getString(R.string.login_error));
                                        SharedPreferencesUtils.getInstance(FeedbackActivity.this).save("login_state", "logout");
                                        if (DebugInfo.isForeign) {
                                            startActivity(new Intent(FeedbackActivity.this, LoginForeignActivity.class));
                                        } else {
                                            startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
                                        }
                                        finish();
                                    }
                                }

                                @Override
                                public void backFail(int i, String s) {
                                    hideProgressDialog();
                                    ToastUtils.showToastView(FeedbackActivity.this, s);
                                }
                            });
                        } else {
                            // Any other code ends the submit, showing the server message.
                            hideProgressDialog();
                            ToastUtils.showToastView(FeedbackActivity.this, msg);
                        }
                    }
                });
    }

    /**
     * 显示进度对话框
     */
    public void showProgressDialog(String msg) {
        // Each call replaces loadDialog, so hideProgressDialog closes only the dialog made by the
        // latest call.
        loadDialog = LoadDialog.createLoadingDialog(FeedbackActivity.this, msg);
    }

    /**
     * 关闭进度对话框
     */
    public void hideProgressDialog() {
        // Closes the dialog saved by the last showProgressDialog call.
        LoadDialog.closeDialog(loadDialog);
    }

}
