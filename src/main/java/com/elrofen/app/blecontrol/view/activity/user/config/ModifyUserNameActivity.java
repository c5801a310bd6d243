/*
 * Lets the user edit the user name kept in the account's extra data and send it to the server.
 * findView has to run before initData and initView, because both use its widgets. The TextWatcher
 * added in initData keeps the text to at most 14 chars with no spaces, and trims it until
 * RegularFormatUtils.isNickname accepts it. isSettingInitialText lets initView load the stored
 * user name without that filtering. The complete label sends the non-empty text as "userName"
 * through modifyUserInfo; on success it updates AccountData.info.getUserExtra(), posts a
 * UserInfoChangeEvent and closes with RESULT_OK.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.app.Activity;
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
import com.elrofen.app.blecontrol.util.RegularFormatUtils;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.util.statusbar.StatusBarUtil;
import com.elrofen.baseapp.utils.LogUtils;
import com.elrofen.baseapp.utils.StringUtils;
import com.elrofen.baseapp.view.activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class ModifyUserNameActivity extends BaseActivity {
    /**
     * Log lines from this screen appear under the tag "ModifyNicknameActivity".
     */
    private static final String TAG = "ModifyNicknameActivity";
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvComplete;
    private EditText etUserInfo;
    private ImageView ivQuestion;
    // True only while initView puts the stored user name into the field.
    private boolean isSettingInitialText = false;

    @Override
    protected void findView() {
        // Each cast assumes activity_modify_user_name holds that widget type under the id.
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvComplete = (TextView) findViewById(R.id.tv_complete);
        etUserInfo = (EditText) findViewById(R.id.et_user_info);
        ivQuestion = (ImageView) findViewById(R.id.iv_question);
    }

    @Override
    protected int getResId() {
        return R.layout.activity_modify_user_name;
    }

    @Override
    protected void initData() {

        etUserInfo.addTextChangedListener(new TextWatcher() {
            // Snapshot of isSettingInitialText for the current edit, read later by
            // afterTextChanged.
            boolean isInit = false;
            // Offset and length of the text inserted by the latest change.
            int changeStart = 0;
            int changeCount = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recorded here because afterTextChanged only receives the final text, not where
                // the edit happened or how long it was.
                isInit = isSettingInitialText;
                changeStart = start;
                changeCount = count;


            }

            @Override
            public void afterTextChanged(Editable s) {
                // The user name placed by initView skips every rule below, so a stored value over
                // 14 chars or containing spaces is shown unchanged.
                if (isInit) {
                    return;
                }
                try {
                    // Only the first matching rule runs per change: over 14 chars is cut to 14,
                    // then spaces go, then text failing isNickname loses its last inserted char.
                    // Each setText fires this watcher again with before > 0, so the rules repeat
                    // on the shorter text. For example, 15 chars become 14, then get re-checked.
                    if (s.length() > 14) {
                        ToastUtils.showToastView(ModifyUserNameActivity.this, getString(R.string.nickname_length_max));
                        // Truncation keeps the first 14 chars even if the extra chars were typed
                        // at the front; pasting 20 chars leaves the first 14.
                        String text = s.toString().substring(0, 14);
                        etUserInfo.setText(text);

                        //新字符串的长度
                        int newLength = text.length();
                        // setText moves the cursor, so it is placed at the end again.
                        etUserInfo.setSelection(newLength);

                    } else if (s.toString().contains(" ")) {

                        ToastUtils.showToastView(ModifyUserNameActivity.this, getString(R.string.real_name_not_space));

                        // Every space goes: "x y" becomes "xy" with the cursor at 2.
                        String text = s.toString().replace(" ", "");
                        etUserInfo.setText(text);

                        //新字符串的长度
                        int newLength = text.length();
                        etUserInfo.setSelection(newLength);

                    } else if (!RegularFormatUtils.isNickname(s.toString())) {

                        ToastUtils.showToastView(ModifyUserNameActivity.this, getString(R.string.nick_name_info));

                        // Drops only the last inserted character. The re-fired watcher sees the
                        // whole text as inserted and keeps trimming from the end until isNickname
                        // accepts it. An emoji is two chars, so the whole code point goes.
                        int end = changeStart + changeCount;
                        // Worked case: pasting three chars at position 0 into an empty field, when
                        // isNickname rejects the result, gives end 3 and removeAt 2. The last
                        // pasted char is removed, and the re-fired watcher checks the remaining
                        // two again.
                        int removeAt = end - Character.charCount(s.toString().codePointBefore(end));
                        String text = s.toString().substring(0, removeAt) + s.toString().substring(end);
                        etUserInfo.setText(text);

                        // Cursor goes where the removed character was.
                        etUserInfo.setSelection(removeAt);

                    }
                } catch (Exception e) {
                    // Exceptions such as codePointBefore(0) on empty text are only printed, and the
                    // field keeps its current text.
                    e.printStackTrace();
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    @Override
    protected void initView() {
        // The title uses set_real_name and the confirm label uses the success string.
        tvTitle.setText(R.string.set_real_name);
        tvComplete.setText(R.string.success);

        // Both AccountData.info and its user extra must exist, otherwise the field starts empty.
        if (AccountData.info != null && AccountData.info.getUserExtra() != null) {
            // Only this setText runs with the flag raised, and the flag is lowered again before
            // the cursor move below.
            isSettingInitialText = true;
            etUserInfo.setText(AccountData.info.getUserExtra().getUserName());
            isSettingInitialText = false;
            etUserInfo.setSelection(AccountData.info.getUserExtra().getUserName().length());
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without a result, so the caller gets
                // Activity.RESULT_CANCELED.
                finish();
            }
        });

        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //完成
                String userName = etUserInfo.getText().toString();

                //判空
                if (StringUtils.isEmpty(userName)) {
                    // An empty field shows a toast and sends nothing.
                    ToastUtils.showToastView(ModifyUserNameActivity.this, getString(R.string.real_name_empty));
                    return;
                }

                // The text goes out as it stands, relying on the watcher for the length, space and
                // pattern rules.
                requestUserInfo(userName);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, so the status bar is translucent again after returning from
        // another screen.
        StatusBarUtil.setTranslucentStatus(ModifyUserNameActivity.this);
    }

    /**
     * 修改用户信息
     */
    private void requestUserInfo(final String userName) {

        JsonObject jsonObject = new JsonObject();
        // The body holds only the user name, e.g. {"userName":"xy"}.
        jsonObject.addProperty("userName", userName);

        // The request runs through ResponseTransformer.handleResult and the scheduler setup before
        // subscribing, and addRx from BaseActivity takes the subscription.
        addRx(RetrofitManager.getRequest().modifyUserInfo(jsonObject)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(info -> {
                    LogUtils.i(TAG, "修改个人信息-请求网络成功：" + info.toString());


                    //添加数据
                    if (AccountData.info != null && AccountData.info.getUserExtra() != null) {
                        // The cached name changes only after the server accepts it, and only when
                        // the user extra exists; the event below is posted either way.
                        AccountData.info.getUserExtra().setUserName(userName);
                    }

                    ToastUtils.showToastView(ModifyUserNameActivity.this, getString(R.string.modify_success));

                    EventBus.getDefault().post(new UserInfoChangeEvent(AccountData.info));

                    // The result is set before finish so the caller receives RESULT_OK.
                    setResult(Activity.RESULT_OK);

                    finish();
                }, throwable -> {
                    ApiException apiException = (ApiException) throwable;
                    LogUtils.i(TAG, "修改个人信息-请求网络失败：" + apiException.getCode());

                    // A false return from responseErrorCode ends the handler without a toast; on
                    // true the exception's display message is shown.
                    if (!ResultErrorCode.responseErrorCode(ModifyUserNameActivity.this, throwable)) {
                        return;
                    }
                    ToastUtils.showToastView(ModifyUserNameActivity.this, apiException.getDisplayMessage());
                }));
    }
}
