package com.elrofen.app.blecontrol.bean.backbean;

/**
 * Reply to the SMS-code sign-in: the user id, the session token, and status "login" for an
 * existing account or "register" for one just created.
 */
public class RegisterBack {

    private String id;
    private String token;
    private String status;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getStatus() {
        return status;
    }
}
