/*
 * Lets the user set a phone number. The pre-fill, request, cache update, event, result and error
 * handling follow the same steps as the email screen, with "phone" as the only request property.
 * The differences are that a text watcher added in initData caps the field at 11 characters as the
 * user types, and "complete" accepts only a non-empty value exactly 11 characters long. findView
 * must run before initData and initView, because both use etUserInfo.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.event.UserInfoChangeEvent;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.ResultErrorCode;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.network.scheduler.SchedulerProvider;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class AddPhoneActivity extends BaseActivity {

    private final static String TAG = "ModifyNicknameActivity";

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvComplete;
    private EditText etUserInfo;
    private ImageView ivQuestion;

    @Override
    protected void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvComplete = findViewById(R.id.tv_complete);
        etUserInfo = findViewById(R.id.et_phone);
        ivQuestion = findViewById(R.id.iv_question);
    }

    @Override
    protected void initData() {
        // Registered in initData, so it needs etUserInfo already found by findView.
        etUserInfo.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // For example, pasting the 13 characters "1234567890123" shows the toast and
                    // cuts the text to its first 11, "12345678901". The setText call runs this
                    // watcher again, but the length is then 11, so it stops.
                    if (editable.length() > 11){
                        ToastUtils.showToastView(AddPhoneActivity.this,getString(R.string.et_ture_phone));
                        String text = editable.toString().substring(0,11);
                        etUserInfo.setText(text);
                        // setText moves the cursor, so it is put back at the end of the trimmed
                        // text.
                        etUserInfo.setSelection(text.length());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.add_phone_common);
        tvComplete.setText(R.string.success);

        // Pre-fills only when both the account info and its extra part exist.
        if (AccountData.info != null && AccountData.info.getUserExtra() != null){
            etUserInfo.setText(AccountData.info.getUserExtra().getPhone());
            // Places the cursor after the pre-filled number.
            etUserInfo.setSelection(AccountData.info.getUserExtra().getPhone().length());
        }

        ivBack.setOnClickListener(view -> finish());

        tvComplete.setOnClickListener(view -> {
            String phone = etUserInfo.getText().toString();
            // An empty field gets its own message before the length rule is checked.
            if (StringUtils.isEmpty(phone)){
                ToastUtils.showToastView(AddPhoneActivity.this,getString(R.string.phone_empty));
                return;
            }
            // Only the length is checked here. Any 11-character text passes on to the request, and
            // 10 or 12 characters are rejected.
            if (phone.length() != 11){
                ToastUtils.showToastView(AddPhoneActivity.this,getString(R.string.et_ture_phone));
                return;
            }
            requestUserInfo(phone);
        });
    }

    @Override
    protected int getResId() {
        return R.layout.activity_add_phone;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setTranslucentStatus(this);
    }

    /**
     * Sends the phone number as the only property of the request body. The shape of the request
     * matches the email screen.
     */
    private void requestUserInfo(String phone){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);

        addRx(RetrofitManager.getRequest().modifyUserInfo(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(
                        baseResult -> {
                            LogUtils.i(TAG,"修改个人信息-请求网络成功："+baseResult.toString());

                            // The cached phone changes only after the server accepts the update.
                            if (AccountData.info != null && AccountData.info.getUserExtra() != null){
                                AccountData.info.getUserExtra().setPhone(phone);
                            }
                            ToastUtils.showToastView(AddPhoneActivity.this,getString(R.string.modify_success));
                            // Listeners receive the updated AccountData.info.
                            EventBus.getDefault().post(new UserInfoChangeEvent(AccountData.info));
                            // Signals the caller that the phone number was saved before the screen
                            // closes.
                            setResult(RESULT_OK);
                            finish();
                        },
                        throwable -> {
                            ApiException exception = (ApiException) throwable;
                            LogUtils.i(TAG,"修改个人信息-请求网络失败："+exception.getCode());
                            // A false result from responseErrorCode means the error was dealt with
                            // there. Only true leads to the display-message toast.
                            if(!ResultErrorCode.responseErrorCode(AddPhoneActivity.this, throwable)){
                                return;
                            }

                            ToastUtils.showToastView(AddPhoneActivity.this,exception.getDisplayMessage());

                        }));
    }

}
