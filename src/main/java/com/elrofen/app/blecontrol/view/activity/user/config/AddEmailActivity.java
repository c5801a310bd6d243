/*
 * Lets the user set an email address. The input is pre-filled from the cached account info, and on
 * "complete" it is checked for being non-empty and a valid email. The email is then sent as a
 * one-property JSON body to the modify-user-info request. On success, the cached account is
 * updated, a UserInfoChangeEvent is posted, RESULT_OK is returned, and the screen closes. On
 * failure, ResultErrorCode gets the first chance to handle the error before a toast is shown.
 * initView and initData use the view fields, so findView must have run first.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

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
import com.elrofen.app.blecontrol.util.RegularFormatUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class AddEmailActivity extends BaseActivity {

    private final static String TAG = "ModifyNicknameActivity";

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvComplete;
    private EditText etUserInfo;
    private ImageView ivQuestion;

    /**
     * Looks up every view the rest of the class touches. Each field stays null until this runs.
     */
    @Override
    protected void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvComplete = findViewById(R.id.tv_complete);
        etUserInfo = findViewById(R.id.et_user_info);
        ivQuestion = findViewById(R.id.iv_question);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.add_email);
        tvComplete.setText(R.string.success);

        // Pre-fills only when both the account info and its extra part exist. Otherwise the field
        // starts empty.
        if (AccountData.info != null && AccountData.info.getUserExtra() != null){
            etUserInfo.setText(AccountData.info.getUserExtra().getEmail());
            // Puts the cursor after the pre-filled text, so typing continues at the end.
            etUserInfo.setSelection(AccountData.info.getUserExtra().getEmail().length());
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String name = etUserInfo.getText().toString();

                // The empty check comes before the format check, so a blank field gets its own
                // message and not the format error.
                if (StringUtils.isEmpty(name)){
                    ToastUtils.showToastView(AddEmailActivity.this,getString(R.string.email_empty));
                    return;
                }

                if(!RegularFormatUtils.isEmail(etUserInfo.getText().toString())){
                    ToastUtils.showToastView(AddEmailActivity.this,getString(R.string.email_error));
                    return;
                }

                // Reached only when the text is non-empty and passes RegularFormatUtils.isEmail.
                requestUserInfo(name);
            }
        });
    }

    @Override
    protected int getResId() {
        return R.layout.activity_add_email;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setTranslucentStatus(this);
    }

    /**
     * Here name holds the email typed by the user. It is the only property in the request body.
     */
    private void requestUserInfo(String name){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", name);

        addRx(RetrofitManager.getRequest().modifyUserInfo(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(
                        baseResult -> {
                            LogUtils.i(TAG,"修改个人信息-请求网络成功："+baseResult.toString());

                            // The local cache changes only after the server accepts the request,
                            // so a failed request leaves the cached email untouched.
                            if (AccountData.info != null && AccountData.info.getUserExtra() != null){
                                AccountData.info.getUserExtra().setEmail(name);
                            }
                            ToastUtils.showToastView(AddEmailActivity.this,getString(R.string.modify_success));
                            // Listeners receive the same AccountData.info object that was just
                            // updated.
                            EventBus.getDefault().post(new UserInfoChangeEvent(AccountData.info));
                            // Tells the calling screen that the change was saved before this
                            // activity closes.
                            setResult(RESULT_OK);
                            finish();
                        },
                        throwable -> {
                            // The error is treated as an ApiException for its code and display
                            // message.
                            ApiException exception = (ApiException) throwable;
                            LogUtils.i(TAG,"修改个人信息-请求网络失败："+exception.getCode());
                            // When responseErrorCode returns false, the handler stops here with no
                            // toast. Only a true result falls through to show the exception's
                            // display message.
                            if(!ResultErrorCode.responseErrorCode(AddEmailActivity.this, throwable)){
                                return;
                            }

                            ToastUtils.showToastView(AddEmailActivity.this,exception.getDisplayMessage());

                        }));
    }

}
