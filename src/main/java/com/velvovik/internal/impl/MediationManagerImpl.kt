/*
 * Acts as the working MediationManager for one managerID. It owns an interstitial controller and a
 * rewarded controller, routes load, readiness and show calls to them, and feeds both controllers'
 * load events into the single onAdLoadEvent. The enabled types are a bit mask that starts from the
 * constructor value and changes through setEnabled. setEnabled also switches auto reload and
 * destroys a controller when its type is disabled. Data lookups and handlers go through the
 * adapter Services holds for this managerID, while last-page content and app-return skipping live
 * in shared stores rather than in this instance.
 */
package com.velvovik.internal.impl

import android.app.Activity
import android.util.Log

import com.velvovik.internal.bidding.BiddingUnit
import com.velvovik.internal.content.screen.InterstitialAd
import com.velvovik.internal.content.screen.LauncherRestartHelper
import com.velvovik.internal.content.screen.RewardedAd
import com.velvovik.internal.mediation.LastPageAdStore
import com.velvovik.internal.mediation.WaterfallUnit
import com.velvovik.internal.services.Services
import com.velvovik.mediation.MediationInternalEvents
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASEvent
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS

import java.lang.ref.WeakReference
import java.util.ArrayList

internal class MediationManagerImpl(
    initialAdTypes: Int,
    override val managerID: String
) : MediationManager, MediationInternalEvents {

    /**
     * Bit mask of AdType.toFlag() values; it starts from the builder's value, which may be 0.
     */
    private var enabledAdTypes: Int = initialAdTypes
    private val interstitialController = InterstitialAd(null, managerID)
    private val rewardedController = RewardedAd(null, managerID)
    /**
     * Declared above init, so it is already set when init passes it to both controllers; Kotlin
     * runs initializers and init blocks in source order.
     */
    override val onAdLoadEvent = CASEvent<Any>()

    /**
     * With bidding true, ads come from bidding units; with false, from waterfall units. Returns
     * null when no adapter or holder exists for the format.
     */
    override fun getData(format: AdFormat, bidding: Boolean): List<Any>? {
        return Services.getAdapter(managerId = managerID)
            ?.holders?.get(format.value)
            ?.let { holder ->
                ArrayList<Any>().apply {
                    // Units that are neither BiddingUnit nor WaterfallUnit are skipped, and a
                    // holder with no matching units gives an empty list, not null.
                    for (unit in holder.units) {
                        if (bidding && unit is BiddingUnit) {
                            addAll(unit.ads)
                        } else if (!bidding && unit is WaterfallUnit) {
                            addAll(unit.ads)
                        }
                    }
                }
            }
    }

    override var lastPageAdContent: LastPageAdContent?
        get() = LastPageAdStore.content
        set(value) {
            // Only an empty destinationURL is rejected. Null content or a null URL is stored as
            // given, and a rejected value also clears any content stored earlier.
            LastPageAdStore.content = if (value?.destinationURL?.isEmpty() == true) {
                Log.println(Log.ERROR, "CAS.AI", "${Services.logTag}: Last Page Ad should always have a non-empty destination URL. Please fill ad fields and try again to apply the content.")
                null
            } else value
        }

    init {
        interstitialController.setLoadListeners(onAdLoadEvent)
        rewardedController.setLoadListeners(onAdLoadEvent)
    }

    override fun isFullscreenAdVisible(): Boolean {
        return LauncherRestartHelper.isAdShowing
    }

    override fun isDemoAdMode(): Boolean {
        return Services.isTestMode()
    }

    override fun isEnabled(type: AdType): Boolean {
        val flag = type.toFlag()
        // Every bit of the flag must be set. Example: mask 6 with flag 2 gives 6 and 2 = 2, so
        // true, while mask 4 gives 0, so false.
        return (enabledAdTypes and flag) == flag
    }

    override fun setEnabled(type: AdType, enabled: Boolean) {
        val flag = type.toFlag()
        enabledAdTypes = if (enabled) {
            enabledAdTypes or flag
        } else {
            // Clears only this type's bits; for example, mask 6 and not 2 leaves 4.
            enabledAdTypes and flag.inv()
        }
        if (enabled) {
            // Flag 2 controls the interstitial, flag 4 the rewarded ad
            if ((flag and 2) == 2) {
                // Enabling turns auto reload on unless CAS.settings.loadingMode is 5; it does not
                // start a load itself.
                interstitialController.setAutoReload(CAS.settings.loadingMode != 5)
            }
            if ((flag and 4) == 4) {
                rewardedController.setAutoReload(CAS.settings.loadingMode != 5)
            }
        } else {
            if ((flag and 2) == 2) {
                with(interstitialController) {
                    // Auto reload is turned off before destroy.
                    setAutoReload(false)
                    destroy()
                }
            }
            if ((flag and 4) == 4) {
                with(rewardedController) {
                    setAutoReload(false)
                    destroy()
                }
            }
        }
    }

    override fun isInterstitialReady(): Boolean {
        return interstitialController.isAdAvailable
    }

    override fun loadInterstitial() {
        interstitialController.startLoad(null)
    }

    override fun showInterstitial(
        activity: Activity,
        callback: AdCallback?
    ) {
        // The callback is set before loadWithActivity. enableAppReturnAds also calls setAdCallback
        // on this same interstitial controller.
        interstitialController.setAdCallback(callback)
        interstitialController.loadWithActivity(activity)
    }

    override fun isRewardedAdReady(): Boolean {
        return rewardedController.isAdAvailable
    }

    override fun loadRewardedAd() {
        rewardedController.startLoad(null)
    }

    override fun showRewardedAd(
        activity: Activity,
        callback: AdCallback?
    ) {
        rewardedController.setAdCallback(callback)
        rewardedController.loadWithActivity(activity)
    }

    override fun enableAppReturnAds(callback: AdCallback) {
        interstitialController.setAdCallback(callback)
        // App-return ads reuse the interstitial controller. disableAppReturnAds turns auto show
        // off again but leaves the callback set here in place.
        interstitialController.setAutoShowEnabled(true)
    }

    override fun skipNextAppReturnAds() {
        // Sets a shared flag in Services rather than state on this manager, so it is not tied to
        // this managerID.
        Services.appReturnAds.skipNext = true
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "Return to app Ad: The next ad will be skip")
        }
    }

    override fun disableAppReturnAds() {
        interstitialController.setAutoShowEnabled(false)
    }

    override fun setHandler(handler: MediationInternalEvents.Handler?, format: AdFormat) {
        // Does nothing when no adapter or holder exists for the format. The handler is held
        // through a WeakReference, so the caller must keep its own reference, and passing null
        // clears it.
        Services.getAdapter(managerId = this.managerID)
            ?.holders?.get(format.value)
            ?.also { holder ->
                holder.internalEvents.handlerRef = handler?.let { WeakReference(it) }
            }
    }
}
