package com.belrenor.fitness.findarun.activity.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * A helper to check and request Android permissions. It wraps the boilerplate calls to
 * [ContextCompat.checkSelfPermission] and [ActivityCompat.requestPermissions].
 */
object PermissionHelper {

  /**
   * Returns if a permission has been granted by calling
   * [ContextCompat.checkSelfPermission].
   */
  fun isGranted(activity: Activity, permission: String): Boolean {
    // Only PERMISSION_GRANTED counts as granted; any other result returns false.
    return ContextCompat.checkSelfPermission(activity, permission) ==
        PackageManager.PERMISSION_GRANTED
  }

  /**
   * Returns if the requested permission has been granted. |requestCode| and |grantResults| are
   * passed from the [Activity.onRequestPermissionsResult] callback, |expectedRequestCode| is the
   * code the permission was requested with.
   */
  fun isRequestGranted(
    requestCode: Int,
    expectedRequestCode: Int,
    grantResults: IntArray
  ): Boolean {
    // Only the first result is read, which matches requestPermission asking for one permission. An
    // empty array, which Android can deliver when the request is interrupted, returns false
    // instead of throwing.
    return expectedRequestCode == requestCode &&
        grantResults.isNotEmpty() &&
        grantResults[0] == PackageManager.PERMISSION_GRANTED
  }

  /**
   * Requests a specific permission. This method will directly call
   * [ActivityCompat.requestPermissions] so [Activity.onRequestPermissionsResult] will be called
   * with |requestCode|.
   */
  fun requestPermission(activity: Activity, requestCode: Int, permission: String) {
    // Wraps the single permission in an array, so grantResults has at most one entry.
    ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
  }
}
