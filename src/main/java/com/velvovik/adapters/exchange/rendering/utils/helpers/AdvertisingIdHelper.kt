/*
 * Keeps the values in volatile fields, so a RequestParameters created on another thread reads the
 * latest ones. Until they are set, the id is null and tracking is not limited.
 */
package com.velvovik.adapters.exchange.rendering.utils.helpers

/**
 * Advertising id and limit-ad-tracking flag sent as device.ifa and device.lmt.
 */
object AdvertisingIdHelper {

    @Volatile
    private var advertId: String? = null

    @Volatile
    private var limitTracking = false

    @JvmStatic
    fun setAdvertId(id: String?) {
        advertId = id
    }

    @JvmStatic
    fun getAdvertId(): String? = advertId

    @JvmStatic
    fun setLimitTracking(limit: Boolean) {
        limitTracking = limit
    }

    @JvmStatic
    fun isLimitTracking(): Boolean = limitTracking
}
