/*
 * Reads the manifest ActivityInfo of the activity's own component.
 */
package com.velvovik.internal

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager

object AppInfoUtils {

    /**
     * The flags choose which extra data PackageManager fills in; NameNotFoundException is passed
     * on to the caller.
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun getActivityInfo(activity: Activity, flags: Int): ActivityInfo {
        return activity.packageManager.getActivityInfo(activity.componentName, flags)
    }
}
