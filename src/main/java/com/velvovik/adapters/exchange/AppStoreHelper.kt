package com.velvovik.adapters.exchange

/**
 * Store URL of the app, sent as app.storeurl in the bid requests.
 */
object AppStoreHelper {

    @Volatile
    private var storeUrl: String? = null

    @JvmStatic
    fun setStoreUrl(url: String) {
        storeUrl = url
    }

    @JvmStatic
    fun getStoreUrl(): String? = storeUrl
}
