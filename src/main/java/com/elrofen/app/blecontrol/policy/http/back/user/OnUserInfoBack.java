/*
 * Hands the profile over as a list of PersonalInfo entries, or reports an error code and message.
 */
package com.elrofen.app.blecontrol.policy.http.back.user;

import com.elrofen.app.blecontrol.bean.PersonalInfo;

import java.util.List;

/**
 * Answer of UserHttpManager.requestGetUserInfo: the user's profile.
 */
public interface OnUserInfoBack {
    void backSuccess(List<PersonalInfo> info);

    void backFail(int code, String msg);
}
