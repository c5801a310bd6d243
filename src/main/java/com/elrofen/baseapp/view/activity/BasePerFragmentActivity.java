/*
 * Base activity that wraps CheckPermissionUtils checks and requests for location, storage,
 * Bluetooth, phone state and settings, and reports results through empty hooks that subclasses
 * override. onRequestPermissionsResult maps request codes 129, 126, 125, 130 and 127 to an ensure
 * hook when the first grant result is granted. Otherwise it asks
 * shouldShowRequestPermissionRationale whether to call a dialog hook or a refuse hook. Code 126 is
 * the storage result that requestSysWORPermission depends on.
 */
package com.elrofen.baseapp.view.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.elrofen.baseapp.utils.CheckPermissionUtils;

public abstract class BasePerFragmentActivity extends BaseFragmentActivity {

    /**
     * 判断是否拥有地理位置权限
     */
    protected boolean hasLocationPermission() {
        return CheckPermissionUtils.hasLocationPermission(this);
    }

    protected boolean hasSettingPermission() {
        return CheckPermissionUtils.hasLocationPermission(this);
    }


    /**
     * 请求定位权限（地理位置）
     * 可在确认对话框中调用
     */
    protected boolean requestLocationPermission() {
        return CheckPermissionUtils.requestLocationPermission(this);
    }

    /**
     * 请求改变设置权限
     * 可在确认对话框中调用
     */
    protected boolean requestSettingPermission() {
        return CheckPermissionUtils.requestSettingPermission(this);
    }

    /**
     * 判断是否拥有打开蓝牙权限
     */
    protected boolean hasBleOpenPermission() {
        return CheckPermissionUtils.hasBleOpenPermission(this);
    }

    /**
     * 请求蓝牙权限，可在确定对话框中调用
     */
    protected boolean requestBleOpenPermission() {
        return CheckPermissionUtils.requestBluetoothOpenPermission(this);
    }

    /**
     * 判断设备是否拥有读写权限
     */
    protected boolean hasWriteOrReadPermission() {
        return CheckPermissionUtils.hasWriteOrReadPermission(this);
    }

    /**
     * 请求系统读写权限，可在对话框中调用
     */
    protected void requestSysWORPermission() {
        // 不需要显示权限说明时交由isRefusePermisson处理，否则发起请求
        boolean isDin = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // shouldShowRequestPermissionRationale returns false both before the first request and
        // after "don't ask again". isRefusePermisson(false) is called, and the request is still
        // made: a "don't ask again" refusal comes straight back through code 126.
        if (!isDin) {
            isRefusePermisson(isDin);
        }
        CheckPermissionUtils.requestSystemWOrRPermission(this);
    }

    /**
     * 权限结果回调
     *
     * @param permissions  定位：ACCESS_FINE_LOCATION， ACCESS_COARSE_LOCATION
     *                     读写存储权限：WRITE_EXTERNAL_STORAGE， READ_EXTERNAL_STORAGE
     *                     蓝牙权限：BLUETOOTH ，BLUETOOTH_ADMIN
     * @param grantResults 0 权限开启  -1 权限被禁止
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked in each case, so in a multi-permission request the first
        // permission alone decides. After a denial, a false rationale means the user chose not to
        // be asked again, so the dialog hook is used to guide them. A true rationale means a plain
        // denial.
        switch (requestCode) {
            case 129: // 地理位置权限
                // Only the first result is checked. An empty grantResults takes the refuse branch.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 判断被拒绝的是否勾选提示权限
                    boolean isDin = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (!isDin) {
                        showRequestLocationDialog();
                        // Returns without calling super. Cases 125, 130 and 127 do the same in
                        // their false-rationale branch.
                        return;
                    } else {
                        refuseLocationPermission();
                    }
                } else { // 使用权限
                    ensureLocationPermission();
                }
                break;
            case 126: // 读写权限
                // An empty grantResults counts as denied here, as in case 129's explicit length
                // check.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ensureROWPermission();
                } else {
                    // Unlike the other cases, this branch has no return, so super still receives
                    // the result after the dialog hook.
                    boolean isDin = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!isDin) {
                        showRequestROWPermissionDialog();
                    } else {
                        refuseROWPermission();
                    }
                }
                break;
            case 125: // 蓝牙权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ensureBleOpenPermission();
                } else {
                    // The rationale is checked for BLUETOOTH_ADMIN only.
                    boolean isDin = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_ADMIN);
                    if (!isDin) {
                        showRequestBleOpenPermissionDialog();
                        return;
                    } else {
                        refuseBleOpenPermission();
                    }
                }
                break;
            case 130: // 改变设置权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ensureSettingPermission();
                } else {
                    boolean isDin = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_SETTINGS);
                    // Either rationale result calls refuseSettingPermission; only the false branch
                    // skips super.
                    if (!isDin) {
                        refuseSettingPermission();
                        return;
                    } else {
                        refuseSettingPermission();
                    }
                }
                break;
            case 127: // 读取设备信息权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ensureReadPhoneStatePermission();
                } else {
                    boolean isDin = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                    if (!isDin) {
                        showRequestReadPhoneStatePermissionDialog();
                        return;
                    } else {
                        refuseReadPhoneStatePermission();
                    }
                }
                break;
            // Unknown codes go straight to the parent handler.
            default:
                break;
        }
        // Reached for grants, for refusals with a rationale, for all of case 126 and for unknown
        // codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 确定读取设备信息权限（READ_PHONE_STATE）
     */
    protected void ensureReadPhoneStatePermission() {
    }

    /**
     * 拒绝读取设备信息权限（READ_PHONE_STATE）
     */
    protected void refuseReadPhoneStatePermission() {
    }


    //判断是否拥有读取设备信息权限
    protected boolean hasReadPhoneStatePermission() {
        // Wraps CheckPermissionUtils; results arrive under request code 127.
        return CheckPermissionUtils.hasPhoneStatePermission(this);
    }

    //请求读取设备信息权限，可在对话框中调用
    protected boolean requestReadPhoneStatePermission() {
        return CheckPermissionUtils.requestPhoneStatePermission(this);
    }

    /**
     * 确定地理位置权限
     */
    protected void ensureLocationPermission() {

    }

    /**
     * 地理位置权限被拒绝
     */
    protected void refuseLocationPermission() {

    }

    /**
     * 显示请求地址位置对话框
     */
    protected void showRequestLocationDialog() {

    }

    /**
     * 确定读写权限
     */
    protected void ensureROWPermission() {

    }

    /**
     * 拒绝读写权限
     */
    protected void refuseROWPermission() {

    }

    /**
     * 显示请求读写权限对话框
     */
    protected void showRequestROWPermissionDialog() {

    }

    /**
     * 确认蓝牙权限
     */
    protected void ensureBleOpenPermission() {
    }

    /**
     * 拒绝蓝牙权限
     */
    protected void refuseBleOpenPermission() {
    }

    /**
     * 显示请求蓝牙权限对话框
     */
    protected void showRequestBleOpenPermissionDialog() {
    }

    /**
     * 确认改变配置权限
     */
    protected void ensureSettingPermission() {
    }

    /**
     * 拒绝配置权限
     */
    protected void refuseSettingPermission() {
    }

    /**
     * 拒绝权限显示提示并引导开启开启权限
     * 无需显示读写权限说明时会执行这个方法
     *
     * @param permission 是否需要显示权限说明
     */
    protected void isRefusePermisson(boolean permission) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示请求电话状态权限对话框
     */
    protected void showRequestReadPhoneStatePermissionDialog() {

    }

}
