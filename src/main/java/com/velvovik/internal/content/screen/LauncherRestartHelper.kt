/*
 * Guards a screen ad against a restart of a single-task launcher activity. checkLauncherRestart
 * cancels any earlier check. If a screen ad from a network other than Core is on display, it
 * schedules a 3 second job that reports that same ad's impression as failed if the ad is still
 * displayed.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.util.Log
import com.velvovik.internal.AppInfoUtils
import com.velvovik.internal.services.Services
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError

internal object LauncherRestartHelper {

    @JvmStatic
    val isAdShowing: Boolean
        get() = ScreenAdBase.displayedAd != null

    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun checkLauncherRestart(activity: Activity) {
        // Runs before the early returns, so every call drops a check scheduled by an earlier one,
        // even when no new check is scheduled.
        ScreenAdBase.pendingJob?.cancelJob()
        ScreenAdBase.pendingJob = null

        val displayedAd = ScreenAdBase.displayedAd ?: return
        if (!Services.isEnabled()) return
        val adapterParams = (displayedAd.request as ScreenAdRequest).adapterParams
        if (adapterParams?.networkName == "Core") return
        val launcherCategory = activity.intent?.categories
            ?.contains(Intent.CATEGORY_LAUNCHER) ?: return
        if (!launcherCategory) return
        if (AppInfoUtils.getActivityInfo(activity, 0).launchMode !=
            ActivityInfo.LAUNCH_SINGLE_TASK
        ) return
        ScreenAdBase.pendingJob = CASHandler.post(3_000) {
            onLauncherRestarted(displayedAd, activity)
        }
    }

    private fun onLauncherRestarted(ad: ScreenAdBase, activity: Activity) {
        // The ad may have been dismissed or replaced within the 3 seconds; only the ad captured at
        // scheduling time is failed.
        if (ad == ScreenAdBase.displayedAd) {
            ad.ad?.let { mediationAd ->
                Log.println(
                    Log.WARN, "CAS.AI",
                    "${ad.logTag}: Launch single task ${activity.javaClass.name}"
                )
                ad.onAdFailedToShow(
                    mediationAd,
                    AdError(13, "Restart launcher activity so impression failed")
                )
            }
        }
    }
}
