package com.velvovik.internal.mediation

import com.velvovik.sdk.AdFormat

/**
 * The mediation config of one CAS ID. params lists every network entry; weights[format] gives one
 * weight per entry (same index), above zero when the entry serves that format, higher first.
 * formatConfigs[format] is set for each format the config names.
 */
internal class AdConfig(
    @JvmField val params: List<AdapterParams>,
    @JvmField val weights: Array<Array<Float>?>,
    @JvmField val formatConfigs: Array<Any?>,
    @JvmField val adUnitId: String?
) {

    /**
     * The entries serving the format, in weight order.
     */
    fun paramsFor(format: AdFormat): List<AdapterParams> {
        val formatWeights = weights.getOrNull(format.value) ?: return emptyList()
        return params.indices.filter { formatWeights.getOrElse(it) { 0f } > 0f }
            .sortedByDescending { formatWeights[it] }
            .map { params[it] }
    }

    companion object {
        @JvmField
        val EMPTY = AdConfig(emptyList(), arrayOfNulls(AdFormat.values().size), arrayOfNulls(AdFormat.values().size), null)
    }
}
