package com.velvovik.internal.services

import com.velvovik.internal.mediation.MainAdAdapter

/**
 * Second name of [Services], under the names the impression code uses; the state is in Services.
 */
internal object Session {

    fun getAdapter(casId: String): MainAdAdapter = Services.getAdapter(null, casId)

    fun getMainAdapter(id: String): MainAdAdapter? = Services.getAdapter(id)

    val adapterRegistry: AdapterRegistry
        get() = Services.adapterRegistry

    var impressionRevenue: Long
        get() = Services.impressionRevenue
        set(value) {
            Services.impressionRevenue = value
        }

    var impressionDepth: Int
        get() = Services.impressionDepth
        set(value) {
            Services.impressionDepth = value
        }

    val tracker: Services.AdTracker
        get() = Services.adTracker

    val impressionSink: Services.AdTracker
        get() = Services.adTracker

    val appHolder: Services.AppHolder
        get() = Services.instance

    val formatForPrice: Services.PriceFormat
        get() = Services.formatForPrice

    val geoInfo: Services.Geo
        get() = Services.geo

    val tenjin: Services.Tenjin?
        get() = Services.tenjin

    val analytics: Services.ImpressionAnalytics?
        get() = Services.analytics
}
