/*
 * Lets the user edit a personal signature of at most 60 characters and save it to the server. The
 * field starts from the signature cached in AccountData.info. A text watcher keeps the counter in
 * step and trims longer input, and the complete button sends any non-empty text through
 * requestUserInfo. A successful save writes the new text back into AccountData.info, posts a
 * UserInfoChangeEvent carrying that object and closes with RESULT_OK; a failure leaves the screen
 * open.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.text.Editable;
import android.text.TextWatcher;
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

public class UserSignatureActivity extends BaseActivity {
    private static final String TAG = "UserSignatureActivity";
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvComplete;
    private EditText etSignature;
    private TextView tvNum;


    @Override
    protected int getResId() {
        return R.layout.activity_user_signature;
    }

    @Override
    protected void findView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvComplete = findViewById(R.id.tv_complete);
        etSignature = findViewById(R.id.et_signature);
        tvNum = findViewById(R.id.tv_num);
    }

    @Override
    protected void initData() {
        etSignature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogUtils.i(TAG, "长度：" + editable.toString().length());

                // The limit is checked after every edit. Up to 60 characters only the counter
                // changes, so twelve characters give "12/60".
                if (editable.toString().length() <= 60) {
                    tvNum.setText(editable.toString().length() + "/60");
                } else {
                    ToastUtils.showToastView(UserSignatureActivity.this, getString(R.string.signature_length));
                    // Setting the trimmed text runs this watcher again with exactly 60 characters,
                    // which takes the first branch. Pasting 75 characters therefore shows the
                    // toast once and keeps the first 60.
                    etSignature.setText(editable.toString().substring(0, 60));
                    tvNum.setText("60/60");
                }
            }
        });
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.signature);
        tvComplete.setText(R.string.success);

        // Both links of the chain are checked because either may be absent; in that case the field
        // starts empty.
        if (AccountData.info != null && AccountData.info.getUserExtra() != null) {
            etSignature.setText(AccountData.info.getUserExtra().getPersonalSign());
        }

        ivBack.setOnClickListener(view -> finish());
        tvComplete.setOnClickListener(view -> {
            String signature = etSignature.getText().toString();

            // Empty text is never sent; the user gets a toast and stays on this screen.
            if (StringUtils.isEmpty(signature)) {
                //签名不能为空哦~
                ToastUtils.showToastView(UserSignatureActivity.this, getString(R.string.signature_empty));
            } else {
                requestUserInfo(signature);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtil.setTranslucentStatus(UserSignatureActivity.this);
    }


    /**
     * 用户信息请求
     */
    private void requestUserInfo(String sign) {
        // The request body carries only the personalSign field, so only that piece of user info is
        // sent for change.
        JsonObject object = new JsonObject();
        object.addProperty("personalSign", sign);

        // The response passes through ResponseTransformer.handleResult and then
        // SchedulerProvider's schedulers, and the resulting subscription is handed to the base
        // activity's addRx.
        addRx(RetrofitManager.getRequest().modifyUserInfo(object)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(result -> {
                    LogUtils.i(TAG, "修改个人信息-请求网络成功：" + result.toString());
                    // The cached signature changes only here, after the server accepted the
                    // request, so a failed save leaves the local copy as it was.
                    if (AccountData.info != null && AccountData.info.getUserExtra() != null) {
                        AccountData.info.getUserExtra().setPersonalSign(sign);
                    }
                    ToastUtils.showToastView(this, getString(R.string.modify_success));
                    //更新当前修改的信息
                    EventBus.getDefault().post(new UserInfoChangeEvent(AccountData.info));
                    // RESULT_OK lets the caller tell a saved signature from the back button, which
                    // finishes without setting a result.
                    setResult(RESULT_OK);
                    finish();
                }, throwable -> {
                    // The error is read as an ApiException to get its code and its display
                    // message.
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i(TAG, "修改个人信息-请求网络失败：" + apiException.getCode());
                    // When ResultErrorCode.responseErrorCode returns false the handler stops here
                    // without a toast of its own; only on true is the exception's display message
                    // shown.
                    if (!ResultErrorCode.responseErrorCode(this, throwable))
                        return;
                    ToastUtils.showToastView(this, apiException.getDisplayMessage());
                }));
    }
}
