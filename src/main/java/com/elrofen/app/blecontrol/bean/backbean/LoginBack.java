package com.elrofen.app.blecontrol.bean.backbean;

/**
 * Reply to a password login: the user id and the session token.
 */
public class LoginBack {

    private String id;
    private String token;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
