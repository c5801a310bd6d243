package com.elrofen.app.blecontrol.policy.http.back;

/**
 * Answer of HttpManager.requestUpdateInfo for the app: the newer version, or backSuccess() when
 * there is none.
 */
public interface OnApkUpdateBack {
    void backSuccess(String updateVersion, String loadUrl, String updateContent, long apkSize, boolean isForceUpdate);

    void backSuccess();

    void backFailed(int code, String msg);
}
