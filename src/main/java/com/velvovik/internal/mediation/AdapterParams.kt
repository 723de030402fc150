package com.velvovik.internal.mediation

import com.velvovik.internal.content.CoreAdRequest
import com.velvovik.internal.content.ParameterStore
import com.velvovik.mediation.MediationInfo

/**
 * One network entry of the mediation config: the adapter's network id and name, its source label
 * ("Core" for the AppLovin MAX core, "Direct", "Bidding", "Waterfall"), and its parameters, which
 * hold the unit ids under "<format field>_<key>" keys.
 */
internal class AdapterParams(
    @JvmField val network: Int,
    @JvmField val name: String,
    @JvmField val source: String
) : ParameterStore(HashMap()), MediationInfo {

    /**
     * Network of the ads this entry delivers; 32 is a custom network named by sourceName.
     */
    @JvmField
    var sourceId = network

    @JvmField
    var sourceName = name

    @JvmField
    var defaultUnitId = ""

    /**
     * Minimal interval between interstitial impressions in seconds; -1 when not configured.
     */
    @JvmField
    var interval = -1

    /**
     * The "Core" entries are known by their source label, the others by the network name.
     */
    val networkName: String
        get() = if (source == "Core") source else name

    override fun getUnitLabel(): String = source

    /**
     * Resolves the unit id of the request's format under the key, e.g. "inter_id" for key "id",
     * and sets it on the request. Null when the entry has no such unit id.
     */
    fun findParameter(request: CoreAdRequest, key: String): String? {
        val value = getStrParameter(request.format.field + '_' + key)
        if (value.isNullOrEmpty()) return null
        request.unitId = value
        return value
    }

    /**
     * A copy that credits its ads to another source; it shares this entry's parameters.
     */
    fun withSourceId(sourceId: Int): AdapterParams {
        val copy = AdapterParams(network, name, source)
        copy.parameters = parameters
        copy.sourceId = sourceId
        copy.sourceName = sourceName
        copy.defaultUnitId = defaultUnitId
        copy.interval = interval
        return copy
    }

    override fun toString(): String = "$name($network; $source)"
}
