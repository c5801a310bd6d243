/*
 * Update-check results: full release details, a bare success when the reply has no data, or a
 * failure.
 */
package com.elrofen.app.blecontrol.police.http.back;

public interface OnApkUpdateBack {
    void backSuccess(int versionCode, String versionName, String loadUrl, String updateContent, long size, boolean isMustUpdate, String dateline);

    void backSuccess();

    void backFailed(int code, String errorMsg);
}
