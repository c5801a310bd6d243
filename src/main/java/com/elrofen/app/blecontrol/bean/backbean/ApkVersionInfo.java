/*
 * Holds the server's newest app release. The fields have no setters, so they are filled only by
 * parsing a reply.
 */
package com.elrofen.app.blecontrol.bean.backbean;

/**
 * The newest app release: mustUpdate "Y" when it must be installed; size in bytes.
 */
public class ApkVersionInfo {

    private int versionCode;
    private String versionName;
    private String loadUrl;
    /**
     * A long, so a package size above 2,147,483,647 bytes does not overflow.
     */
    private long size;
    private String updateContent;
    private String dateline;
    /**
     * A string flag: test it with "Y".equals(...) so that a null value counts as not forced.
     */
    private String mustUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public long getSize() {
        return size;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getDateline() {
        return dateline;
    }

    public String getMustUpdate() {
        return mustUpdate;
    }
}
