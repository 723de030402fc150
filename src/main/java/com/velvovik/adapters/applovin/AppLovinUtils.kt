/*
 * Glue between the mediation layer and AppLovin's SDK and MAX mediation. Extension functions
 * convert error codes in both directions and check that the CAS bridge adapter sits in a MAX
 * waterfall. Others read semicolon-separated extra-key lists from request parameters and turn a
 * loaded MaxAd's adapter class into a numeric network id. Private helpers reach an internal static
 * map of property keys by reflection and write chosen values into the SDK's settings object, which
 * the public apply and disable functions use. AppLovinUtils exposes the same functions as plain
 * object methods.
 */
package com.velvovik.adapters.applovin

import android.util.Log
import com.applovin.impl.d3
import com.applovin.impl.j3
import com.applovin.impl.o4
import com.applovin.impl.p4
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapters.CASBridgeMediationAdapter
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.core.AppLovinAdManager
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError

/**
 * A "Core" unit reaches CAS ads only through the CAS bridge network in its MAX waterfall; a
 * waterfall without it is logged under the request's tag.
 */
internal fun MaxAdWaterfallInfo.checkWaterfall(request: MediationAdUnitRequest) {
    val bridgeClass = CASBridgeMediationAdapter::class.java.name
    // A null networkResponses counts the same as a missing bridge and produces the warning.
    val bridge = networkResponses?.firstOrNull { it.mediatedNetwork?.adapterClassName == bridgeClass }
    if (bridge == null) {
        Log.w("CAS.AI_C", "${request.logTag}: CAS Bridge is not in the MAX waterfall '$name'")
    } else if (MediationAdFactory.isDevLogsEnabled()) {
        Log.d("CAS.AI_C", "${request.logTag}: (DEBUG) CAS Bridge ${bridge.adLoadState} in '$name' ${bridge.error?.message ?: ""}")
    }
}

/**
 * Reads the static field d of o4 by reflection. A missing field throws NoSuchFieldException, and a
 * value that is not a Map throws the mismatch exception.
 */
private fun getPropertiesMap(): Map<*, *> {
    // Make sure j3 is loaded and initialized before reading the static map
    Class.forName(j3::class.java.name)
    val mapField = o4::class.java.getDeclaredField("d")
    mapField.isAccessible = true
    val fieldValue = mapField.get(null)
    mapField.isAccessible = false
    return fieldValue as? Map<*, *> ?: throw Exception("Internal AppLovin properties field name mismatch")
}

/**
 * An absent key or a null entry throws with the key in the message.
 */
private fun getProperty(key: String, propertiesMap: Map<*, *>): o4 {
    return propertiesMap[key] as o4?
        ?: throw Exception("Internal AppLovin property with key [$key] not found.")
}

private fun getSdkSettings(sdk: AppLovinSdk): p4 {
    val core = sdk.a()
    return core.g0()
}

/**
 * Writes the value for that property into the settings object reached through sdk.a().g0().
 */
private fun setProperty(sdk: AppLovinSdk, property: o4, value: Any?) {
    getSdkSettings(sdk).a(property, value)
}

/**
 * If AppLovinAdManager has no SDK, this returns without changing anything. Both lookups run before
 * either write, so a missing key throws before any property is set.
 */
fun applySafSauiDefaults() {
    val sdk = AppLovinAdManager.appLovinSdk ?: return
    val propertiesMap = getPropertiesMap()
    val saf = getProperty("saf", propertiesMap)
    val saui = getProperty("saui", propertiesMap)
    setProperty(sdk, saf, "")
    setProperty(sdk, saui, "")
}

/**
 * Same early return and lookup-before-write order as above; mra_af receives an empty string and
 * mra receives -1.
 */
fun applyMraDefaults() {
    val sdk = AppLovinAdManager.appLovinSdk ?: return
    val propertiesMap = getPropertiesMap()
    val mraAf = getProperty("mra_af", propertiesMap)
    val mra = getProperty("mra", propertiesMap)
    setProperty(sdk, mraAf, "")
    setProperty(sdk, mra, -1)
}

fun disableCoreFlag() {
    val sdk = AppLovinAdManager.appLovinSdk ?: return
    setProperty(sdk, getProperty("teouauiidb", getPropertiesMap()), false)
}

/**
 * Unlike the functions above, this writes to the SDK it is called on rather than the one held by
 * AppLovinAdManager.
 */
fun AppLovinSdk.disableMediationDebuggerAutoInit() {
    setProperty(this, getProperty("auto_init_mediation_debugger", getPropertiesMap()), false)
}

fun MediationAdUnitRequest.getExtraKeysTrue(): List<String>? {
    // The parameter name is the format's field plus a suffix. A value "a;b" yields [a, b], and a
    // missing parameter yields null.
    return getStrParameter(format.field + "_extra_keys_true")
        ?.split(";")
}

fun MediationAdUnitRequest.getExtraKeysFalse(): List<String>? {
    return getStrParameter(format.field + "_extra_keys_false")
        ?.split(";")
}

internal fun AdError.toMaxAdapterError(): MaxAdapterError {
    // Known codes map to fixed MAX errors. Any other code wraps MAX's internal error while keeping
    // the original code and message alongside.
    return when (code) {
        1 -> MaxAdapterError.AD_EXPIRED
        3 -> MaxAdapterError.NO_FILL
        8 -> MaxAdapterError.TIMEOUT
        9 -> MaxAdapterError.NO_CONNECTION
        10 -> MaxAdapterError.INVALID_CONFIGURATION
        else -> {
            val internalError = MaxAdapterError.INTERNAL_ERROR
            MaxAdapterError(internalError.code, internalError.message, code, message)
        }
    }
}

internal fun MaxError.toAdError(): AdError {
    // -1 becomes a configuration error (10) only when the message starts with "Disabled ad
    // format", and -5001 becomes NO_FILL only when it starts with "MAX". Unmatched codes become
    // INTERNAL_ERROR with MAX's message.
    return when (code) {
        -1009, -1000 -> AdError.NO_CONNECTION
        -23 -> AdError(12)
        -24 -> AdError(1)
        -5213 -> AdError.NOT_READY
        -1001 -> AdError.TIMEOUT
        -1 -> AdError(if (message.startsWith("Disabled ad format")) 10 else AdError.INTERNAL_ERROR, message)
        -5001 -> if (message.startsWith("MAX")) AdError.NO_FILL else AdError(AdError.INTERNAL_ERROR, message)
        -5603 -> AdError(10, "Ad Unit ID is invalid or disabled")
        -5602 -> AdError(1, message)
        204 -> AdError.NO_FILL
        else -> AdError(AdError.INTERNAL_ERROR, message)
    }
}

fun MaxAd.getMediationNetworkId(): Int {
    // First tries the adapter class from the internal ad object, keeping it only if it ends in
    // MediationAdapter; any throw here falls back to null.
    val adapterClass = try {
        (this as? d3)?.b()?.takeIf { implementationClass ->
            implementationClass.endsWith("MediationAdapter")
        }
    } catch (e: Throwable) {
        null
    }

    // Otherwise the waterfall entry whose network name matches this ad's networkName supplies the
    // class name.
    val networkClassName = adapterClass ?: waterfall?.networkResponses?.firstOrNull {
        it.mediatedNetwork.name == networkName
    }?.mediatedNetwork?.adapterClassName

    // With no class name at all, the ad is counted as AppLovin (5).
    if (networkClassName == null) {
        return 5
    }
    // Strip the package and the "MediationAdapter" suffix to get the network name
    val className = networkClassName.substring(networkClassName.lastIndexOf('.') + 1, networkClassName.length - 16)
    return when (className) {
        "Google" -> 0
        "GoogleAdManager" -> 30
        "IronSource" -> 14
        "Facebook" -> 9
        "UnityAds" -> 4
        "Chartboost" -> 3

        "InMobi" -> 10
        "BigoAds" -> 19
        "MDBigoAds" -> 19
        "MyTarget" -> 12
        "StartApp" -> 7
        "AppLovin" -> 5
        "Smaato" -> 18
        "Inneractive" -> 11
        "Yandex" -> 15
        "Ogury" -> 20
        "Loopme" -> 22
        "Madex" -> 21
        "OguryPresage" -> 20

        "HyprMX" -> 16
        "Mintegral" -> 23
        "ALYsoNetwork" -> 25
        "YsoNetwork" -> 25
        "Pangle" -> 24
        "ByteDance" -> 24
        "Vungle" -> 1
        else -> {
            // Unlisted names are logged and all share id 32.
            Log.w("CAS.AI_C", "Loaded custom network: $className")
            32
        }
    }
}

/**
 * The helpers above in the call form the adapter files use.
 */
object AppLovinUtils {
    internal fun checkWaterfall(waterfall: MaxAdWaterfallInfo, request: MediationAdUnitRequest) =
        waterfall.checkWaterfall(request)
    internal fun toAdError(error: MaxError) = error.toAdError()
    internal fun toMaxAdapterError(error: AdError) = error.toMaxAdapterError()
    fun getExtraKeysTrue(request: MediationAdUnitRequest) = request.getExtraKeysTrue()
    fun getExtraKeysFalse(request: MediationAdUnitRequest) = request.getExtraKeysFalse()
    fun getMediationNetworkId(ad: MaxAd) = ad.getMediationNetworkId()
    fun disableMediationDebuggerAutoInit(sdk: AppLovinSdk) = sdk.disableMediationDebuggerAutoInit()
    fun applySafSauiDefaults() = com.velvovik.adapters.applovin.applySafSauiDefaults()
    fun applyMraDefaults() = com.velvovik.adapters.applovin.applyMraDefaults()
    fun disableCoreFlag() = com.velvovik.adapters.applovin.disableCoreFlag()
}
