package com.elrofen.baseapp.bean;

/**
 * An app update offered by the server, as shown in the update dialogs.
 */
public class ApkUpdateInfo {
    public int versionCode;
    public String versionName;
    // download address of the apk
    public String url;
    public String updateContent;
    // apk size in bytes
    public long apkSize;
    public String updateTime;
}
