package com.velvovik.internal.mediation

import android.content.Context
import android.content.res.Resources
import android.util.Log
import com.velvovik.internal.content.AdRequestQueue
import com.velvovik.internal.services.Services
import com.velvovik.mediation.api.MediationInitAdCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import org.json.JSONObject

/**
 * The mediation engine of one CAS ID. Its initialization reads the app's bundled mediation config
 * (res/raw/cas_settings24s.json, one config for any CAS ID) and sets up one holder per format;
 * loads served by the main adapter itself go through that holder.
 *
 * Config shape: {"settings": {main parameters}, "impression": {"flags", "scale"},
 * "formats": {"<format name in lower case>": [{"network", "name", "source", "unit", "params"}]}}.
 * The entries of a format are in priority order; source "Bidding" entries take part in the
 * auction, "Core" entries load directly through their adapter, the others form the waterfall. The
 * main "bid_endpoint" is the OpenRTB bid server of the networks that bid through their signals.
 * Mediation extras of the manager builder override the parameters of the same key (the main ones
 * and those the entries have).
 */
internal class MainAdAdapter(@JvmField val casId: String) : MediationAdapterBase(), MediationInitAdCallback {

    @Volatile
    private var initialized = false

    @Volatile
    var adConfig = AdConfig.EMPTY

    /**
     * The main parameters ("settings"); interval is the remote interstitial interval.
     */
    val adapterParams = AdapterParams(33, "CAS", "Main")

    val listLock = Any()

    /**
     * Per format, the "Core" entries still to try, built on first use by BaseAdLoader.
     */
    val lists = arrayOfNulls<ArrayList<AdapterParams>>(FORMATS)

    val queues = arrayOfNulls<AdRequestQueue>(FORMATS)

    val failureTrackers = Array(FORMATS) { FailureTracker(AdFormat.values()[it]) }

    @Volatile
    var holders: Array<MainAdAdapterHolder>? = null

    @Volatile
    var manager: MediationManager? = null

    var completionListeners: ArrayList<InitializationListener>? = null

    val impressionConfig = ImpressionConfig()

    /**
     * The ad event sink.
     */
    val eventLog = AdEventSink()

    init {
        config.adapterParams = adapterParams
    }

    override val logTag: String
        get() = "Service"

    override fun isInitialized(): Boolean = initialized

    override fun initAds(request: MediationInitAdRequest) {
        try {
            applyConfig(readConfig(request.contextService.context))
        } catch (e: Throwable) {
            request.onFailure(AdError(AdError.INTERNAL_ERROR, "Mediation config not loaded: $e"))
            return
        }
        initialized = true
        request.onSuccess()
    }

    private fun readConfig(context: Context): JSONObject {
        val resources = context.resources
        val id = resources.getIdentifier("cas_settings24s", "raw", context.packageName)
        if (id == 0) throw Resources.NotFoundException("raw/cas_settings24s")
        val text = resources.openRawResource(id).bufferedReader().use { it.readText() }
        return JSONObject(text)
    }

    private fun applyConfig(json: JSONObject) {
        val settings = json.optJSONObject("settings")
        if (settings != null) {
            for (key in settings.keys()) setSetting(key, settings.get(key))
        }

        json.optJSONObject("impression")?.let {
            impressionConfig.flags = it.optInt("flags", 0)
            impressionConfig.scale = it.optDouble("scale", 1.0).toFloat()
        }

        val params = ArrayList<AdapterParams>()
        val formatEntries = arrayOfNulls<List<AdapterParams>>(FORMATS)
        val formatConfigs = arrayOfNulls<Any>(FORMATS)
        val formats = json.optJSONObject("formats")
        for (format in AdFormat.values()) {
            val list = formats?.optJSONArray(format.name.lowercase()) ?: continue
            formatConfigs[format.value] = list
            val entries = ArrayList<AdapterParams>()
            for (i in 0 until list.length()) {
                entries.add(parseEntry(list.getJSONObject(i), format))
            }
            formatEntries[format.value] = entries
            params.addAll(entries)
        }
        for ((key, value) in Services.mediationExtras) {
            setSetting(key, value)
            for (entry in params) {
                if (entry.getParameter(key) != null) entry.setParameter(key, value)
            }
        }
        adapterParams.interval = adapterParams.getIntParameter("interval", -1)
        // One weight per entry and format: the first entry of a format weighs most.
        val weights = arrayOfNulls<Array<Float>>(FORMATS)
        for (format in AdFormat.values()) {
            val entries = formatEntries[format.value] ?: continue
            weights[format.value] = Array(params.size) { index ->
                val position = entries.indexOf(params[index])
                if (position < 0) 0f else (entries.size - position).toFloat()
            }
        }
        val config = AdConfig(params, weights, formatConfigs, json.optString("adUnitId").ifEmpty { null })
        synchronized(listLock) {
            lists.fill(null)
            adConfig = config
        }
        holders = Array(FORMATS) { index ->
            val format = AdFormat.values()[index]
            MainAdAdapterHolder(this, format, config.paramsFor(format).filter { it.source != "Core" })
        }
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Mediation config of $casId applied: ${params.size} entries")
        }
    }

    private fun setSetting(key: String, value: Any) {
        adapterParams.setParameter(key, value)
        config.initRequest.setParameter(key, value)
    }

    private fun parseEntry(entry: JSONObject, format: AdFormat): AdapterParams {
        val params = AdapterParams(
            entry.getInt("network"),
            entry.optString("name").ifEmpty { AdNetwork.getDisplayName(entry.getInt("network")) },
            entry.optString("source", "Waterfall")
        )
        params.sourceId = entry.optInt("sourceId", params.network)
        params.sourceName = entry.optString("sourceName", params.name)
        params.defaultUnitId = entry.optString("unit")
        if (params.defaultUnitId.isNotEmpty()) {
            params.setParameter(format.field + "_id", params.defaultUnitId)
        }
        entry.optJSONObject("params")?.let { values ->
            for (key in values.keys()) params.setParameter(key, values.get(key))
        }
        return params
    }

    /**
     * A "Core" entry that cannot load leaves the format's list, so the next one is selected.
     */
    fun addLoader(format: AdFormat, params: AdapterParams) {
        synchronized(listLock) {
            lists[format.value]?.remove(params)
        }
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: ${format.label} skips ${params.name}")
        }
    }

    /**
     * The init result goes to the completion listeners added so far, on the main thread.
     */
    override fun onInitAdSuccess() {
        notifyCompletion(null)
    }

    override fun onInitAdFailure(error: AdError) {
        notifyCompletion(error.message)
    }

    private fun notifyCompletion(error: String?) {
        val manager = manager ?: return
        val listeners = synchronized(this) {
            completionListeners?.also { completionListeners = null }
        }
        val consent = Services.consentManager
        val consentRequired = error == null && consent.isConsentRequired()
        val configuration = InitialConfiguration(
            error, manager, Services.geo.countryCode, consentRequired, consent.status
        )
        CASHandler.main {
            if (listeners != null) {
                for (listener in listeners) {
                    try {
                        listener.onCASInitialized(configuration)
                    } catch (e: Throwable) {
                        Log.println(Log.ERROR, "CAS.AI", "$logTag: On CAS Initialized: $e")
                    }
                }
            }
            if (consentRequired) {
                consent.activeFlow?.let { consent.showConsentFlow(it, false, Services.isTestMode()) }
            }
        }
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? = holderOf(request)

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? = holderOf(request)

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? = holderOf(request)

    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader? = holderOf(request)

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? = holderOf(request)

    private fun holderOf(request: MediationAdUnitRequest): MediationAdLoader? {
        val holder = holders?.getOrNull(request.format.value)
        if (holder == null) request.onFailure(AdError(AdError.INTERNAL_ERROR, "Mediation not initialized"))
        return holder
    }

    /**
     * Failures of the "Core" entries reported by BaseAdLoader (codes 2 and 6): the failing
     * network's entry leaves the format's list.
     */
    inner class FailureTracker(private val format: AdFormat) {
        fun onLoadFailed(network: Int, error: AdError) {
            val params = synchronized(listLock) {
                lists[format.value]?.firstOrNull { it.network == network }
            } ?: return
            Log.println(Log.WARN, "CAS.AI", "$logTag: ${format.label} > ${params.name}: $error")
            addLoader(format, params)
        }
    }

    /**
     * How impression revenue is reported; flags 0x200 applies scale to the cpm, 0x400 and 0x800
     * bundle the revenue (bundleRevenue, in cpm * 1000 units).
     */
    class ImpressionConfig {
        @Volatile
        var flags = 0

        @Volatile
        var scale = 1f

        @Volatile
        var bundleRevenue = 0L
    }

    /**
     * Receives the ad events of this CAS ID (2 loaded, 3 impression, 4 click, 5 reward) and logs
     * them in debug mode.
     */
    class AdEventSink {
        fun logEvent(code: Int, format: AdFormat, ad: MediationAd) {
            if (CAS.settings.debugMode) {
                val name = if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(ad.sourceId)
                Log.println(Log.VERBOSE, "CAS.AI", "${format.label} > $name: Event $code")
            }
        }
    }

    companion object {
        @JvmField
        val FORMATS = AdFormat.values().size
    }
}
