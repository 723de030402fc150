/*
 * Connects mediation requests to the AppLovin SDK. initAds collects placement IDs from "Core"
 * configurations, applies privacy and logging settings, stores the SDK in
 * AppLovinAdManager.appLovinSdk and starts initialization with this object as the listener;
 * onSdkInitialized then completes the init request. Whether any IDs were collected decides the
 * mode: activity context, "max" provider and the ID list, or application context and "cas"
 * provider. Each loadAd sends "Core" requests through validateUnitId to the core adapters and
 * other requests to the plain AppLovin ad classes or the base class, so initAds must run before
 * Core loads.
 */
package com.velvovik.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.velvovik.adapters.applovin.AppLovinBannerAd
import com.velvovik.adapters.applovin.AppLovinRewardedAd
import com.velvovik.adapters.applovin.AppLovinScreenAd
import com.velvovik.adapters.applovin.AppLovinUtils
import com.velvovik.adapters.applovin.core.AppLovinAdManager
import com.velvovik.adapters.applovin.core.AppLovinFullscreenAd
import com.velvovik.adapters.applovin.core.BannerAdAdapter
import com.velvovik.adapters.applovin.core.NativeAdAdapter
import com.velvovik.adapters.applovin.core.RewardedAdAdapter
import com.velvovik.mediation.MediationPrivacy
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import kotlin.reflect.KClass

open class AppLovinAdapter : MediationAdapterBase(), AppLovinSdk.SdkInitializationListener {

    /**
     * Filled only by initAds and never cleared here; the set merges duplicates, and whether it is
     * empty chooses the integration mode.
     */
    private val configuredUnitIds = HashSet<String>()
    /**
     * First native adapter made for a Core request; later requests reuse it when their unit ID
     * matches.
     */
    private var nativeLoader: NativeAdAdapter? = null

    /**
     * Returns the ID, or reports an AdError with code 10 and returns null. The length is checked
     * first, so "abc" fails on length and a configured-looking 16-char ID fails only if initAds
     * never added it.
     */
    private fun validateUnitId(request: MediationAdUnitRequest): String? {
        val unitId = request.unitId
        if (unitId.length != 16) {
            request.onFailure(AdError(
                10,
                "Placement ID '$unitId' must be 16 chars long"
            ))
            return null
        }
        if (!configuredUnitIds.contains(unitId)) {
            request.onFailure(AdError(
                10,
                "Placement ID '$unitId' is not configured"
            ))
            return null
        }

        return unitId
    }

    /**
     * Returns an error text when the manifest declares applovin.sdk.key, else null; any throwable,
     * such as from a null metaData bundle, is only logged in debug mode.
     */
    override fun getIntegrationError(context: Context): String? {
        try {
            val androidContext = context.applicationContext
            val meta = androidContext.packageManager.getApplicationInfo(
                androidContext.packageName, PackageManager.GET_META_DATA
            ).metaData
            if (meta.containsKey("applovin.sdk.key")) {
                return "The AppLovin SDK was integrated incorrectly." +
                        "\nPlease remove <meta-data> with 'applovin.sdk.key'" +
                        " name from the AndroidManifest.xml."
            }
        } catch (e: Throwable) {
            if (CAS.settings.debugMode)
                Log.d(
                    "CAS.AI",
                    "$logTag: $e"
                )
        }

        return null
    }

    override fun getNetworkClass(): KClass<out Any> = AppLovinFullscreenActivity::class
    override fun getSDKVersion(): String = AppLovinSdk.VERSION

    override fun getAdapterVersion(): String = "0.4.0.2"

    override fun getMinSDKVersion(): String = "13.1.0"

    /**
     * False until initAds has stored an instance and that instance reports it is initialized.
     */
    override fun isInitialized(): Boolean {
        return AppLovinAdManager.appLovinSdk?.isInitialized == true
    }

    override fun initAds(request: MediationInitAdRequest) {
        // The App ID must be exactly 86 characters; anything else, including empty, fails before
        // any state changes.
        if (request.appID.length != 86) {
            request.onFailure(AdError(10, "App Id is empty or invalid"))
            return
        }

        // Only "Core" configurations add IDs: a key like "banner_id" or "x_idmrec" adds its string
        // value, "banner_name" is ignored, and null values are skipped.
        for (config in request.configurations) {
            if (config.unitLabel == "Core") {
                for (key in config.parameterKeys) {
                    if (key.endsWith("_id") || key.endsWith("_idmrec")) {
                        val unitId = config.getStrParameter(key)
                        if (unitId != null) configuredUnitIds.add(unitId)
                    }
                }
            }
        }
        val fullIntegration = configuredUnitIds.isNotEmpty()

        // Checked after IDs are collected, so the error code is 10 when IDs exist and 2 otherwise;
        // a null answer does not block.
        if (request.privacy.isAppliesCOPPA("AppLovin") == true) {
            request.onFailure(
                AdError(
                    if (fullIntegration) 10 else 2,
                    "Blocked under COPPA restrictions"
                )
            )
            return
        }

        val appContext = if (fullIntegration) contextService.activity
        else contextService.context
        // Applied before the SDK instance is fetched and configured.
        onUserPrivacyChanged(request.privacy)
        // Retrieve the SDK instance through the AppLovinSdk getInstance method.
        val sdk = AppLovinSdk.getInstance(appContext)
        AppLovinAdManager.appLovinSdk = sdk

        // A different non-empty key already on the SDK fails the init; an empty key or the same
        // App ID continues.
        val preSetKey = sdk.sdkKey
        if (!preSetKey.isNullOrEmpty() && preSetKey != request.appID) {
            request.onFailure(
                AdError(
                    10,
                    "Invalid <meta-data> with applovin.sdk.key in the " +
                            "AndroidManifest.xml, please remove it."
                )
            )
            return
        }

        val settings = sdk.settings
        // Verbose logging needs both dev logs and debug mode; without dev logs all SDK logs are
        // switched off.
        if (MediationAdFactory.isDevLogsEnabled()) {
            if (CAS.settings.debugMode) settings.setVerboseLogging(true)
        } else {
            settings.setExtraParameter("disable_all_logs", "true")
            settings.setExtraParameter("run_in_release_mode", "true")
        }
        // The user ID is set only when targeting options hold one.
        CAS.targetingOptions.userID?.let {
            settings.userIdentifier = it
        }
        // Turns off the SDK's own consent flow and creative debugger, and takes mute from CAS
        // settings.
        settings.termsAndPrivacyPolicyFlowSettings.isEnabled = false
        settings.isMuted = CAS.settings.mutedAdSounds
        settings.isCreativeDebuggerEnabled = false

        // Auto-start of the mediation debugger is turned off only in full mode; a failure is
        // logged and init continues.
        if (fullIntegration) {
            try {
                AppLovinUtils.disableMediationDebuggerAutoInit(sdk)
            } catch (e: Throwable) {
                if (CAS.settings.debugMode)
                    Log.d(
                        "CAS.AI",
                        "$logTag: $e"
                    )
            }
        }

        val initConfig = AppLovinSdkInitializationConfiguration
            .builder(request.appID, appContext)
        // Full mode passes the collected IDs as a list; the other mode passes a plugin version
        // equal to getAdapterVersion.
        if (fullIntegration) {
            initConfig
                .setMediationProvider("max")
                .setAdUnitIds(configuredUnitIds.toMutableList())
        } else {
            initConfig
                .setMediationProvider("cas")
                .setPluginVersion("0.4.0.2")
        }

        // By calling 'initialize': initialize the SDK if you haven't already done so.
        sdk.initialize(initConfig.build(), this)
    }

    /**
     * Only flags the privacy object returns as non-null are forwarded, so a null leaves AppLovin's
     * earlier setting unchanged.
     */
    override fun onUserPrivacyChanged(privacy: MediationPrivacy) {
        val context = contextService.context
        privacy.hasConsentGDPR("AppLovin")?.let {
            AppLovinPrivacySettings.setHasUserConsent(it, context)
        }
        privacy.isOutSaleCCPA("AppLovin")?.let {
            AppLovinPrivacySettings.setDoNotSell(it, context)
        }
    }

    /**
     * Does nothing before initAds has created the SDK instance.
     */
    override fun onMuteAdSoundsChanged(muted: Boolean) {
        AppLovinAdManager.appLovinSdk?.settings?.isMuted = muted
    }

    // AppLovin Initialize callback
    override fun onSdkInitialized(config: AppLovinSdkConfiguration) {
        // Opens the mediation debugger when the "OpenTestSuit" meta value is "max", then reports
        // success in every case; a failure in disableCoreFlag is only logged.
        if (getMetaData("OpenTestSuit") == "max") {
            AppLovinAdManager.appLovinSdk?.showMediationDebugger()
        }
        try {
            AppLovinUtils.disableCoreFlag()
        } catch (e: Throwable) {
            if (CAS.settings.debugMode)
                Log.d(
                    "CAS.AI",
                    "$logTag: $e"
                )
        }

        initRequest.onSuccess()
    }

    /**
     * Core size id 3 goes to the base class, other Core sizes to BannerAdAdapter after validation;
     * non-Core size 0 or 1 gets AppLovinBannerAd, and any other size, e.g. 2, goes to the base
     * class.
     */
    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        if (request.unitLabel == "Core") {
            // Size id 3 is not served by Core
            if (request.adSizeId == 3) return super.loadAd(request)

            val unitId = validateUnitId(request) ?: return null
            return BannerAdAdapter(unitId)
        }
        if (request.adSizeId == 0 || request.adSizeId == 1) {
            return AppLovinBannerAd(request.unitId)
        }
        return super.loadAd(request)
    }

    /**
     * Core interstitials use the shared fullscreen adapter with the INTERSTITIAL format; others
     * use AppLovinScreenAd without ID validation.
     */
    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        return if (request.unitLabel == "Core") {
            val unitId = validateUnitId(request) ?: return null
            AppLovinFullscreenAd(unitId, MaxAdFormat.INTERSTITIAL)
        } else AppLovinScreenAd(request.unitId)
    }

    /**
     * Non-Core rewarded requests skip validateUnitId and go straight to AppLovinRewardedAd.
     */
    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        if (request.unitLabel == "Core") {
            val unitId = validateUnitId(request) ?: return null
            return RewardedAdAdapter(unitId)
        }
        return AppLovinRewardedAd(request.unitId)
    }

    /**
     * Same routing as interstitials, with the APP_OPEN format.
     */
    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader? {
        return if (request.unitLabel == "Core") {
            val unitId = validateUnitId(request) ?: return null
            AppLovinFullscreenAd(unitId, MaxAdFormat.APP_OPEN)
        } else AppLovinScreenAd(request.unitId)
    }

    /**
     * Needs a validated ID and an initialized SDK from AppLovinAdManager, else returns null. The
     * first adapter is kept in the field; for a different unit ID a new adapter is returned but
     * the field still holds the first one.
     */
    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? {
        if (request.unitLabel == "Core") {
            val unitId = validateUnitId(request) ?: return null
            val sdk = AppLovinAdManager.getInitializedSdk(request) ?: return null
            var nativeLoader = nativeLoader
            if (nativeLoader == null) {
                nativeLoader = NativeAdAdapter(request, sdk)
                this.nativeLoader = nativeLoader
            } else {
                if (nativeLoader.unitId != unitId)
                    nativeLoader = NativeAdAdapter(request, sdk)
            }
            return nativeLoader
        }
        return super.loadAd(request)
    }
}
