/*
 * Tracks one mediated ad through being shown and having its impression recorded, and exposes it to
 * SDK callers as AdContent. The constructor copies unit, creative, precision, price and source
 * data from a MediationAd, then logs event 2 and passes the ad to the tracker. markShown and
 * recordImpression each act at most once, guarded by bits in flags. recordImpression updates the
 * shared Services depth and revenue counters immediately. It then posts work that persists those
 * counters, reports revenue to analytics services chosen by adapter.impressionConfig.flags, logs
 * event 3 and writes a summary line to the log.
 */
package com.velvovik.internal.content.wrapper

import android.os.Build
import android.util.Log
import androidx.core.content.edit
import com.velvovik.internal.ExceptionFormatter
import com.velvovik.internal.LogWriter
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.services.AdServiceEvent
import com.velvovik.internal.services.Services
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdContent
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import kotlin.math.roundToLong
import org.json.JSONObject

/**
 * The ad parameter is not stored, so every refresh of the copied fields needs the ad to be passed
 * in again.
 */
internal class AdImpression(
    ad: MediationAd,
    override val format: AdFormat,
    val casId: String
) : AdStatusHandler, AdContent, DebugUnit {

    /**
     * The impressionConfig of this adapter decides whether cpm is scaled and which revenue reports
     * recordImpression sends.
     */
    val adapter: MainAdAdapter = Services.getAdapter(null, casId)

    var unitId: String = ad.unitId
        private set

    override var creativeId: String? = ad.creativeId
        private set

    override var revenuePrecision: Int = ad.revenuePrecision
        private set

    /**
     * The starting value never reaches callers, because updateSource in init replaces it.
     */
    override var sourceId: Int = 33
        private set

    override var network: String = ""
        private set

    override var cpm: Double = 0.0
        private set

    /**
     * Bit 0x1 is set by markShown and bit 0x2 by recordImpression, so each method does its work
     * only once. The field is public, so other code can also set or clear bits.
     */
    var flags = 0

    init {
        // Property initializers run before init, so adapter and revenuePrecision already hold
        // values when updateCpm reads them.
        updateCpm(ad)
        updateSource(ad)

        adapter.eventLog.logEvent(2, format, ad)
        Services.adTracker.track(ad)
    }

    override val identifier: String
        get() = unitId

    override val creativeIdentifier: String?
        get() = creativeId

    /**
     * When sourceId is 32, the stored network string is used, which may be the ad's own sourceName
     * or "Custom". Any other id is looked up by display name.
     */
    override val sourceName: String
        get() = if (sourceId == 32) network else AdNetwork.getDisplayName(sourceId)

    /**
     * Three format values map to Banner: for example, 5 and 6 give Banner like 0, while an unknown
     * value such as 7 gives AdType.None.
     */
    override val adType: AdType
        get() = when (format.value) {
            0, 5, 6 -> AdType.Banner
            1 -> AdType.Interstitial
            2 -> AdType.Rewarded
            3 -> AdType.AppOpen
            4 -> AdType.Native
            else -> AdType.None
        }

    override val sourceUnitId: String
        get() = unitId

    override val logTag: String
        get() = format.label

    /**
     * Services.impressionRevenue holds the sum of cpm * 1000 per impression, so dividing by 1e6
     * gives the revenue total: cpm 2.5 is stored as 2500 and read back as 0.0025.
     */
    override val revenueTotal: Double
        get() = Services.impressionRevenue.toDouble() / 1000_000.0

    override val lifetimeRevenue: Double
        get() = revenueTotal

    override val impressionDepth: Int
        get() = Services.impressionDepth

    /**
     * This reverses the revenuePrecision scale: precision 0 gives 2, precision 1 gives 1, and any
     * other value, for example 3, gives 0.
     */
    override val priceAccuracy: Int
        get() = when (revenuePrecision) {
            0 -> 2
            1 -> 1
            else -> 0
        }

    /**
     * cpm is a price per thousand impressions, so cpm 1.5 gives a revenue of 0.0015 for this one
     * impression.
     */
    override val revenue: Double
        get() = cpm / 1000.0

    override val versionInfo: String
        get() {
            // Both a missing adapter for sourceId and any Throwable from the lookup or the version
            // call give an empty string.
            return try {
                Services.adapterRegistry.getAdapter(sourceId, null)?.getSDKVersion() ?: ""
            } catch (_: Throwable) {
                ""
            }
        }

    /**
     * This reads unitId rather than ad.unitId, so callers that change the unit must assign unitId
     * first, as markShown and recordImpression do.
     */
    fun updateSource(ad: MediationAd) {
        // Unit ids starting with '/' without a known source come from the DSP exchange
        if (ad.sourceId == 0 && unitId.startsWith('/')) {
            sourceId = 30
            network = "DSPExchange"
        } else {
            sourceId = ad.sourceId
            network = if (sourceId == 32) {
                ad.sourceName ?: "Custom"
            } else {
                AdNetwork.getDisplayName(sourceId)
            }
        }
    }

    fun updateCpm(ad: MediationAd) {
        // With precision 0 the price is treated as unknown and stored as 0.0. Otherwise it is
        // scaled only when config flag 0x200 is set, then rounded to three decimals: costPerMille
        // 1.23456 with multiplier 1 gives 1234.56, rounded to 1235, stored as 1.235.
        cpm = if (revenuePrecision == 0) {
            0.0
        } else {
            val multiplier =
                if (adapter.impressionConfig.flags and 0x200 == 0x200) {
                    adapter.impressionConfig.scale
                } else 1f
            Math.rint(ad.costPerMille * multiplier * 1000.0) / 1000.0
        }
    }

    /**
     * Returns true when the flag was already set, otherwise sets it and returns false.
     */
    fun testAndSetFlag(flag: Int): Boolean {
        // For a flag with more than one bit, it counts as set only when all of its bits are set.
        // With flags 0x1, testAndSetFlag(0x3) returns false and leaves flags at 0x3.
        val wasSet = flags and flag == flag
        if (!wasSet) flags = flags or flag
        return wasSet
    }

    /**
     * Returns true only on the first call. After that it returns false without refreshing any
     * fields or logging.
     */
    fun markShown(ad: MediationAd): Boolean {
        if (testAndSetFlag(0x1)) return false

        if (flags and 0x2 != 0x2) {
            // Values are taken from the shown ad only while the impression is not recorded yet
            unitId = ad.unitId
            creativeId = ad.creativeId
            revenuePrecision = ad.revenuePrecision
            updateCpm(ad)
            updateSource(ad)
        }

        // The debug line names the network of the shown ad, which can differ from sourceName when
        // the impression was already recorded.
        if (CAS.settings.debugMode) {
            val display =
                if (ad.sourceId == 32) ad.sourceName
                else AdNetwork.getDisplayName(ad.sourceId)
            Log.println(
                Log.DEBUG, "CAS.AI",
                "$logTag > $display: Shown creative ${ad.creativeId} "
            )
        }
        return true
    }

    /**
     * Returns true only on the first call. Later calls return false before touching the billing
     * notice, counters or reports.
     */
    fun recordImpression(ad: MediationAd): Boolean {
        if (testAndSetFlag(0x2)) return false

        ad.extras?.let { extras ->
            val billingNotice = extras.getParameter("cas_bid_bill")
            if (billingNotice != null) {
                // The parameter is cleared before the notice is posted, so a later reader of the
                // same extras will not post it again.
                extras.setParameter("cas_bid_bill", null)
                if (CAS.settings.debugMode) {
                    val display =
                        if (ad.sourceId == 32) ad.sourceName
                        else AdNetwork.getDisplayName(ad.sourceId)
                    Log.println(
                        Log.VERBOSE, "CAS.AI",
                        "$logTag > $display: Post billing notice"
                    )
                }
                CASHandler.postIO(billingNotice as Runnable)
            }
        }

        // This runs before the fields are refreshed, so cpm still holds the earlier price. With an
        // earlier cpm of 2.0 and a new costPerMille of 1.5, the drop of 0.5 is above 0.4, so the
        // code is 32. A priceless ad with precision 0 gives 64.
        val possibleOutlier =
            if (ad.costPerMille > 0.0) {
                if (cpm - ad.costPerMille > cpm * 0.2) {
                    if (CAS.settings.debugMode) {
                        val display =
                            if (ad.sourceId == 32) ad.sourceName
                            else AdNetwork.getDisplayName(ad.sourceId)
                        Log.println(
                            Log.DEBUG, "CAS.AI",
                            "$logTag > $display: Revenue fell more than 20%"
                        )
                    }
                    32
                } else 0
            } else if (ad.revenuePrecision == 0)
                64
            else 0

        // The recorded ad's values replace any values taken at construction or in markShown, and
        // they are the ones reported below.
        unitId = ad.unitId
        creativeId = ad.creativeId
        revenuePrecision = ad.revenuePrecision
        updateCpm(ad)
        updateSource(ad)

        // Revenue is added in thousandths of cpm units, so cpm 1.235 adds 1235. A zero price still
        // raises the depth.
        Services.impressionDepth++
        if (cpm > 0.0) {
            val cent = (cpm * 1000.0).roundToLong()
            Services.impressionRevenue = cent + Services.impressionRevenue
        }

        // Counters above are updated synchronously. This block reads Services.impressionDepth and
        // impressionRevenue when it runs, so the persisted values may already include later
        // impressions.
        CASHandler.post {
            // An event is sent only when a price drop or an unknown price was detected above.
            if (possibleOutlier != 0) {
                AdServiceEvent(possibleOutlier, casId, null, sourceId, format, null).run()
            }
            val context = Services.appHolder.context
            if (context != null) {
                try {
                    // A failed write is logged, and the reporting that follows still runs.
                    val pref = context.getSharedPreferences("com.cleversolutions.ads.file", 0)
                    pref.edit {
                        putInt("prefs_impression_depth", Services.impressionDepth)
                        putLong(
                            "prefs_impression_revenue",
                            Services.impressionRevenue
                        )
                    }
                } catch (t: Throwable) {
                    Log.println(
                        Log.ERROR, "CAS.AI",
                        "Service: Edit CAS Prefs failed" + ExceptionFormatter.format(t, StringBuilder(": "))
                    )
                }
            }

            val config = adapter.impressionConfig
            // Impressions with precision 0, or with sourceId 31, are not sent to Services.tenjin
            // or to the other analytics services.
            if (revenuePrecision != 0 && sourceId != 31) {
                if (config.flags and 0x1000 == 0x1000) {
                    val tenjin = Services.tenjin
                    if (tenjin != null) {
                        // An existing instance is reused; otherwise one is created. If either the
                        // instance or trackMethod is missing, the report is skipped without
                        // logging.
                        val instance = tenjin.instance ?: tenjin.createInstance()
                        val tjAdRevenueEvent = tenjin.trackMethod
                        if (instance != null && tjAdRevenueEvent != null) {
                            // Precision 1 is labelled "bid", and values such as 2 or 3 are
                            // labelled "floor".
                            val precision = when (revenuePrecision) {
                                1 -> "bid"
                                0 -> "undisclosed"
                                else -> "floor"
                            }
                            try {
                                tjAdRevenueEvent(
                                    instance,
                                    JSONObject().put("ad_unit_id", unitId)
                                        .put("creative_id", creativeId ?: JSONObject.NULL)
                                        .put("network_name", sourceName)
                                        .put("revenue", cpm)
                                        .put("revenue_precision", precision)
                                        .put("format", format.label.lowercase())
                                        .put("ad_revenue_currency", "USD")
                                )
                                if (CAS.settings.debugMode) {
                                    Log.println(
                                        Log.VERBOSE, "CAS.AI",
                                        "Tenjin Service: Impression event"
                                    )
                                }
                            } catch (t: Throwable) {
                                LogWriter.write(
                                    "Tenjin Service: Impression event failed",
                                    ExceptionFormatter.format(t, StringBuilder(": ")),
                                    Log.ERROR, "CAS.AI"
                                )
                            }
                        }
                    }
                }

                val adjustEnable = config.flags and 0x80 == 0x80
                val singularEnable = config.flags and 0x100 == 0x100
                if (adjustEnable || singularEnable) {
                    // Revenue is accumulated into a bundle instead of being reported per impression
                    if (config.flags and 0x400 == 0x400 ||
                        config.flags and 0x800 == 0x800 && format.isAdView
                    ) {
                        if (revenue > 0.0) {
                            // The bundle uses the same thousandths units as
                            // Services.impressionRevenue, so cpm 0.8 adds 800 before the total is
                            // persisted.
                            config.bundleRevenue =
                                (cpm * 1000.0).roundToLong() + config.bundleRevenue

                            if (context != null) {
                                try {
                                    val pref =
                                        context.getSharedPreferences("com.cleversolutions.ads.file", 0)
                                    pref.edit {
                                        putLong(
                                            "impression_revenue_bundle",
                                            config.bundleRevenue
                                        )
                                    }
                                } catch (t: Throwable) {
                                    LogWriter.write(
                                        "Service: Edit CAS Prefs failed",
                                        ExceptionFormatter.format(t, StringBuilder(": ")),
                                        Log.ERROR, "CAS.AI"
                                    )
                                }
                            }
                            if (CAS.settings.debugMode) {
                                Log.println(
                                    Log.DEBUG, "CAS.AI",
                                    "Analytics service: Impression added to bundle"
                                )
                            }
                        }
                    } else {
                        // Without the flags above, revenue is reported per impression. Nothing is
                        // sent when Services.analytics is null.
                        Services.analytics?.logImpression(
                            sourceName,
                            format.label,
                            unitId,
                            revenue,
                            singularEnable,
                            adjustEnable
                        )
                    }
                }
            }
            // Event 3 is logged for every recorded impression, whether or not any revenue report
            // was sent.
            adapter.eventLog.logEvent(3, format, ad)

            val msg = StringBuilder(format.label).append(" Ad Impression ")
                .append(sourceName)
            // The symbol follows precision: 1 shows "=", 2 ">", 3 "~" and anything else "?". For
            // example, precision 2 with revenue 0.0015 prints "Value > $" followed by the
            // formatted price.
            if (revenue > 0.0) {
                msg.append(" | Value ").append(
                    when (revenuePrecision) {
                        1 -> "="
                        2 -> ">"
                        3 -> "~"
                        else -> "?"
                    }
                ).append(" ").append('$')
                    .append(Services.formatForPrice.format(revenue))
            }
            val creative = creativeId
            if (!creative.isNullOrEmpty()) {
                msg.append(" | CreativeId: ").append(creative)
            }
            msg.append(" | UnitId: ").append(unitId)
            val country = Services.geo.countryCode
            if (country != null) {
                msg.append(" | Country: ").append(country)
            }
            msg.append(" | CAS: ").append("4.0.1-rc2")
                .append(" | API: ").append(Build.VERSION.SDK_INT)
                .append(" | Device: ").append(Build.MANUFACTURER)
                .append(' ').append(Build.MODEL)

            Log.println(Log.INFO, "CAS.AI", msg.toString())
            // The ad is passed to the tracker a second time here, after the one call made at
            // construction.
            Services.adTracker.track(ad)
        }
        return true
    }

}
