/*
 * A Fragment that wraps two Activity Result launchers, one that starts an activity and one that
 * requests several permissions. Each result goes to a callback stored just before its launch. Both
 * launchers are registered as properties during construction, which the Activity Result API
 * requires before the fragment is created.
 */
package com.elrofen.app.blecontrol.util.activityresult

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

class ResultFragment : Fragment() {

    private var permissionCallback: ((Map<String, Boolean>) -> Unit)? = null
    private var resultCallback: ((ActivityResult) -> Unit)? = null

    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        resultCallback?.invoke(it)
    }

    private val permissionLauncher : ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        permissionCallback?.invoke(it)
    }

    fun startForResult(intent: Intent, callback: (ActivityResult) -> Unit) {
        // Only the latest callback is kept, so a second launch before the first result arrives
        // replaces the earlier callback.
        resultCallback = callback
        resultLauncher.launch(intent)
    }

    fun requestForPermission(permissions : Array<String>, callback: (Map<String, Boolean>) -> Unit) {
        permissionCallback = callback
        permissionLauncher.launch(permissions)
    }

}
