/*
 * Turns activity-result launches and runtime permission requests into suspend functions that
 * callers can simply await. The public extensions on FragmentActivity and Fragment only pick a
 * fragment manager and delegate to private helpers. Those helpers find or add a ResultFragment
 * tagged "ACTIVITY_RESULT" and resume the suspended coroutine from its callback.
 * requestBlePermission chains the steps in order: runtime permissions, then Bluetooth enabled,
 * then a location provider enabled. It shows a toast and returns false at the first step that
 * fails.
 */
package com.elrofen.app.blecontrol.util.activityresult

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Context.BLUETOOTH_SERVICE
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.elrofen.app.blecontrol.R
import com.elrofen.app.blecontrol.util.ToastUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Activity variants use supportFragmentManager and Fragment variants use childFragmentManager, so
 * the result fragment is hosted by the caller itself.
 */
suspend fun FragmentActivity.startForResult(intent: Intent): ActivityResult {
    val fm = supportFragmentManager
    return startForResult(fm, intent)
}

suspend fun Fragment.startForResult(intent: Intent): ActivityResult {
    val fm = childFragmentManager
    return startForResult(fm, intent)
}

suspend fun FragmentActivity.requestForPermission(permissions: List<String>): Map<String, Boolean> {
    val fm = supportFragmentManager
    return requestForPermission(fm, permissions)
}

suspend fun Fragment.requestForPermission(permissions: List<String>): Map<String, Boolean> {
    val fm = childFragmentManager
    return requestForPermission(fm, permissions)
}

/**
 * Resolves to true only when every requested permission is granted, the Bluetooth adapter is on
 * and a location provider is on.
 */
suspend fun FragmentActivity.requestBlePermission(): Boolean {
    val fm = supportFragmentManager
    return requestBlePermission(this , fm)
}

suspend fun Fragment.requestBlePermission(): Boolean {
    val fm = childFragmentManager
    // A Fragment's context is null while it is detached, and the helper then returns false without
    // requesting anything.
    return requestBlePermission(this.context, fm)
}

suspend fun FragmentActivity.openLocation(intent: Intent): Boolean {
    val fm = supportFragmentManager
    return openLocation(this , fm)
}

suspend fun Fragment.openLocation(intent: Intent): Boolean {
    val fm = childFragmentManager
    return openLocation(this.context, fm)
}

suspend fun FragmentActivity.openBluetooth(intent: Intent): Boolean {
    val fm = supportFragmentManager
    return openBluetooth(this , fm)
}

suspend fun Fragment.openBluetooth(intent: Intent): Boolean {
    val fm = childFragmentManager
    return openBluetooth(this.context, fm)
}

private suspend fun requestBlePermission(ctx: Context?, fm: FragmentManager): Boolean {
    ctx ?: return false

     // The permission set depends on the API level. From S upward it is the Bluetooth scan and
     // connect permissions plus both location permissions, on R only the two location permissions,
     // and below R the location permissions plus external storage write.
     val ps:List<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (ctx is Activity) {
            ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.BLUETOOTH_SCAN)
            ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.BLUETOOTH_CONNECT)
            ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
            ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
        }
        listOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
     } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         if (ctx is Activity) {
             ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
             ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
         }
         listOf(
             Manifest.permission.ACCESS_COARSE_LOCATION,
             Manifest.permission.ACCESS_FINE_LOCATION
             )
     } else {
         if (ctx is Activity) {
             ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
             ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
             ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
         }
         listOf(
             Manifest.permission.ACCESS_COARSE_LOCATION,
             Manifest.permission.ACCESS_FINE_LOCATION,
             Manifest.permission.WRITE_EXTERNAL_STORAGE
         )
     }

    // The map is keyed by permission name with true for granted, as delivered by ResultFragment's
    // callback.
    val permissions = requestForPermission(fm , ps)
    // A single denial fails the whole request, e.g. {BLUETOOTH_SCAN=true, BLUETOOTH_CONNECT=false}
    // shows the toast and returns false. An empty map passes this check.
    if (permissions.values.any { b -> !b}) {
        ToastUtils.showToastView(ctx , R.string.permission)
        return false
    }

    // Runs only after permissions are granted, so the enable-Bluetooth and location-settings
    // screens are never shown for a denied request.
    if (!openBluetooth(ctx, fm)) {
        ToastUtils.showToastView(ctx , R.string.permission)
        return false
    }

    if (!openLocation(ctx, fm)) {
        ToastUtils.showToastView(ctx , R.string.permission)
        return false
    }

    return true
}

private suspend fun startForResult(fm: FragmentManager, intent: Intent): ActivityResult = suspendCoroutine {
    // Reusing the tagged fragment keeps repeated calls from stacking extra ResultFragments on the
    // same manager.
    var fragment = fm.findFragmentByTag("ACTIVITY_RESULT")
    if (null == fragment) {
        fragment = ResultFragment()
        // commitNow attaches the fragment synchronously, so it is already added when
        // startForResult is called on it just below.
        fm.beginTransaction().add(fragment, "ACTIVITY_RESULT").commitNow()
    }

    (fragment as ResultFragment).startForResult(intent) { r ->
        try {
            // Resuming a continuation a second time throws, so any further callback for the same
            // request is dropped by the empty catch.
            it.resume(r)
        } catch (e: Exception) {

        }
    }
}

/**
 * Same find-or-add pattern as startForResult, with the shared tag, so result launches and
 * permission requests on one manager go through the same fragment.
 */
private suspend fun requestForPermission(fm: FragmentManager, permissions: List<String>): Map<String, Boolean> = suspendCoroutine {
    var fragment = fm.findFragmentByTag("ACTIVITY_RESULT")
    if (null == fragment) {
        fragment = ResultFragment()
        fm.beginTransaction().add(fragment, "ACTIVITY_RESULT").commitNow()
    }

    (fragment as ResultFragment).requestForPermission(permissions.toTypedArray()) { r ->
        try {
            it.resume(r)
        } catch (e: Exception) {

        }
    }
}

private suspend fun openLocation(ctx: Context?, fm: FragmentManager): Boolean {
    ctx ?: return false

    val locMan = ContextCompat.getSystemService(ctx, LocationManager::class.java) ?: return false
    // The infix or evaluates both provider checks, and either provider being enabled counts as
    // location on.
    if (locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER) or locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)){
        return true
    }

    val loc = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    // The settings screen's result code is not used; the provider state is read again once the
    // screen returns.
    startForResult(fm, loc)

    return locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER) or locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)
}

private suspend fun openBluetooth(ctx: Context?, fm: FragmentManager): Boolean {
    ctx ?: return false


    // Checked before any prompt, so an already enabled adapter returns true without launching the
    // system dialog.
    val bleMan = ctx.getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
    if (bleMan.adapter.isEnabled) {
        return true
    }

    val intent = Intent(ACTION_REQUEST_ENABLE)
    val r = startForResult(fm, intent)

    // RESULT_OK means the user accepted the enable-Bluetooth request, and any other code,
    // including cancellation, yields false.
    return r.resultCode == Activity.RESULT_OK
}
