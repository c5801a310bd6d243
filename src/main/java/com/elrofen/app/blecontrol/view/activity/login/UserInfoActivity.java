/*
 * On start it fetches the profile and stores the first entry in the shared AccountData.info. Each
 * field row opens UserInfoInputActivity with a "modify" extra naming the field, and "next" opens
 * MainActivity and closes this screen. Failure code 100006 makes it call
 * MyApplication.requestGetRsa and, when that succeeds, repeat the fetch; other failures show the
 * server's message as a toast.
 */
package com.elrofen.app.blecontrol.view.activity.login;

import android.content.Intent;

import com.elrofen.app.blecontrol.MyApplication;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.bean.PersonalInfo;
import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack;
import com.elrofen.app.blecontrol.data.AccountData;
import com.elrofen.app.blecontrol.policy.http.UserHttpManager;
import com.elrofen.app.blecontrol.policy.http.back.OnGetRsaBack;
import com.elrofen.app.blecontrol.policy.http.back.user.OnUserInfoBack;
import com.elrofen.app.blecontrol.util.ToastUtils;
import com.elrofen.app.blecontrol.view.activity.main.MainActivity;
import com.elrofen.app.blecontrol.view.activity.user.config.UserInfoInputActivity;
import com.elrofen.baseapp.view.activity.BaseActivity;

import java.util.List;

/**
 * After the e-mail sign-up: loads the new user's profile, lets the user set nickname, gender and
 * birthday (each in UserInfoInputActivity), then opens the home screen.
 */
public class UserInfoActivity extends BaseActivity {

    @Override
    protected int getResId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void findView() {
        findViewById(R.id.tv_nickname).setOnClickListener(v -> input("nickName"));
        findViewById(R.id.tv_gender).setOnClickListener(v -> input("gender"));
        findViewById(R.id.tv_date).setOnClickListener(v -> input("birthday"));
        // Leaves for the home screen whether or not any field was set or the profile loaded.
        findViewById(R.id.tv_next).setOnClickListener(v -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
    }

    @Override
    protected void initData() {
        requestUserInfo();
    }

    @Override
    protected void initView() {
    }

    private void input(String modify) {
        // Taps do nothing until the profile is in AccountData.info, so if loading failed the rows
        // stay without effect.
        if (AccountData.info != null) {
            startActivity(new Intent(this, UserInfoInputActivity.class).putExtra("modify", modify));
        }
    }

    private void requestUserInfo() {
        UserHttpManager.requestGetUserInfo(new OnUserInfoBack() {
            @Override
            public void backSuccess(List<PersonalInfo> info) {
                // An empty list leaves AccountData.info as it was; the cast expects the first item
                // to be a UserInfoBack.
                if (!info.isEmpty()) {
                    AccountData.info = (UserInfoBack) info.get(0);
                }
            }

            @Override
            public void backFail(int code, String msg) {
                if (code == 100006) {
                    MyApplication.requestGetRsa(new OnGetRsaBack() {
                        @Override
                        public void backSuccess(int e, int data, String key) {
                            // Each 100006 answer followed by a successful key request starts the
                            // same fetch again.
                            requestUserInfo();
                        }

                        @Override
                        public void backFail(int e, String m) {
                            ToastUtils.showToastView(UserInfoActivity.this, m);
                        }
                    });
                } else {
                    ToastUtils.showToastView(UserInfoActivity.this, msg);
                }
            }
        });
    }
}
