package com.elrofen.baseapp.view.activity;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.elrofen.baseapp.utils.CheckPermissionUtils;

/**
 * BaseActivity with runtime permissions: the request helpers, and the results routed by request
 * code to empty hooks that subclasses override. Codes as in CheckPermissionUtils: 126 storage,
 * 127 phone state, 129 location, 130 settings.
 */
public abstract class BasePerActivity extends BaseActivity {

    /**
     * Whether fine and coarse location are granted.
     */
    protected boolean hasLocationPermission() {
        return CheckPermissionUtils.hasLocationPermission(this);
    }

    // Same check as BasePerFragmentActivity.hasSettingPermission.
    protected boolean hasSettingPermission() {
        return CheckPermissionUtils.hasLocationPermission(this);
    }

    /**
     * Asks for location (code 129) unless already granted.
     */
    protected boolean requestLocationPermission() {
        return CheckPermissionUtils.requestLocationPermission(this);
    }

    /**
     * Asks for WRITE_SETTINGS (code 130) unless already granted.
     */
    protected boolean requestSettingPermission() {
        return CheckPermissionUtils.requestSettingPermission(this);
    }

    /**
     * Whether external storage may be read and written.
     */
    protected boolean hasWriteOrReadPermission() {
        return CheckPermissionUtils.hasWriteOrReadPermission(this);
    }

    /**
     * Asks for storage (code 126). When no rationale is to be shown (never asked, or "don't ask again"),
     * isRefusePermisson(false) is called first; a "don't ask again" refusal comes straight back
     * through code 126.
     */
    protected void requestSysWORPermission() {
        boolean isDin = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!isDin) {
            isRefusePermisson(isDin);
        }
        CheckPermissionUtils.requestSystemWOrRPermission(this);
    }

    // Whether READ_PHONE_STATE is granted.
    protected boolean hasReadPhoneStatePermission() {
        return CheckPermissionUtils.hasPhoneStatePermission(this);
    }

    // Asks for READ_PHONE_STATE (code 127) unless already granted.
    protected boolean requestReadPhoneStatePermission() {
        return CheckPermissionUtils.requestPhoneStatePermission(this);
    }

    /**
     * Only the first result is checked; an empty grantResults counts as refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case 129: // location
                if (granted) {
                    ensureLocationPermission();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    refuseLocationPermission();
                } else {
                    // "Don't ask again": only the settings page can grant it now.
                    showRequestLocationDialog();
                }
                break;
            case 126: // storage
                if (granted) {
                    ensureROWPermission();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    refuseROWPermission();
                } else {
                    showRequestROWPermissionDialog();
                }
                break;
            case 127: // phone state
                if (granted) {
                    ensureReadPhoneStatePermission();
                } else {
                    refuseReadPhoneStatePermission();
                }
                break;
            case 130: // settings
                if (granted) {
                    ensureSettingPermission();
                } else {
                    refuseSettingPermission();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Location granted.
     */
    protected void ensureLocationPermission() {
    }

    /**
     * Location refused, may be asked again.
     */
    protected void refuseLocationPermission() {
    }

    /**
     * Location refused for good: explain and lead to the settings page.
     */
    protected void showRequestLocationDialog() {
    }

    /**
     * Storage granted.
     */
    protected void ensureROWPermission() {
    }

    /**
     * Storage refused, may be asked again.
     */
    protected void refuseROWPermission() {
    }

    /**
     * Storage refused for good: explain and lead to the settings page.
     */
    protected void showRequestROWPermissionDialog() {
    }

    /**
     * READ_PHONE_STATE granted.
     */
    protected void ensureReadPhoneStatePermission() {
    }

    /**
     * READ_PHONE_STATE refused.
     */
    protected void refuseReadPhoneStatePermission() {
    }

    /**
     * WRITE_SETTINGS granted.
     */
    protected void ensureSettingPermission() {
    }

    /**
     * WRITE_SETTINGS refused.
     */
    protected void refuseSettingPermission() {
    }

    /**
     * Called by requestSysWORPermission before its request when no rationale is to be shown.
     *
     * @param permission whether a rationale should be shown (always false here)
     */
    protected void isRefusePermisson(boolean permission) {
    }
}
