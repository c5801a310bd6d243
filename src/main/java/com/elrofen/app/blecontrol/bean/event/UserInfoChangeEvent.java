package com.elrofen.app.blecontrol.bean.event;

import com.elrofen.app.blecontrol.bean.backbean.UserInfoBack;

/**
 * The signed-in user's profile changed; info is the new profile.
 */
public class UserInfoChangeEvent {

    public UserInfoBack info;

    public UserInfoChangeEvent(UserInfoBack info) {
        this.info = info;
    }

    public UserInfoBack getInfo() {
        return info;
    }
}
