package com.elrofen.app.blecontrol.bean;

/**
 * One line of the app update notes: a state label and its text.
 */
public class UpdateContentBean {

    private String updateState;
    private String updateContent;

    public String getUpdateState() {
        return updateState;
    }

    public String getUpdateContent() {
        return updateContent;
    }
}
