package com.lansator.diagnostix.util

import android.app.Activity
import android.content.pm.PackageManager

/**
 * True for an empty array. Only PERMISSION_DENIED fails the check.
 */
fun areAllPermissionsGranted(grantResults: IntArray) : Boolean {
    grantResults.forEach { result ->
        if(result == PackageManager.PERMISSION_DENIED) return false
    }
    return true
}

/**
 * Requests the whole array, not just the missing ones, once when any permission is ungranted.
 */
fun requestRemainingPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
    if(permissions.any { permission -> activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED })
        activity.requestPermissions(permissions, requestCode)
}
