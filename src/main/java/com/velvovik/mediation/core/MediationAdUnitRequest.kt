package com.velvovik.mediation.core

import com.velvovik.mediation.ContextService
import com.velvovik.mediation.DebugUnit
import com.velvovik.sdk.AdFormat

/**
 * A request to load one ad from one network. The adapter reports the result through the request
 * for its format (forBannerAd, forNativeAd, forScreenAd) or onFailure.
 */
interface MediationAdUnitRequest : MediationAdRequest, DebugUnit {
    val format: AdFormat
    var unitId: String

    /**
     * The least price in USD per thousand impressions.
     */
    var floor: Double
    var bidResponse: String?
    val unitLabel: String
    val contextService: ContextService
    val targeting: Targeting

    fun forBannerAd(): MediationBannerAdRequest

    fun forNativeAd(): MediationNativeAdRequest

    fun forScreenAd(): MediationScreenAdRequest

    /**
     * The unit id under "<format field>_<key>"; with reportMissing a missing id fails the
     * request.
     */
    fun getUnitId(key: String, reportMissing: Boolean, portrait: Boolean): String?

    fun getStrParameter(key: String): String?

    /**
     * What the networks may know about the app and the device.
     */
    interface Targeting {
        val appStoreUrl: String?
        val deviceUserAgent: String?

        fun getAdvertId(): String?

        /**
         * 1 when the user limits ad tracking.
         */
        fun getAdvertLimitTracking(): Int
    }
}
