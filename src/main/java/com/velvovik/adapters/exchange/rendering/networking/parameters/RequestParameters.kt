package com.velvovik.adapters.exchange.rendering.networking.parameters

import com.velvovik.adapters.exchange.AppStoreHelper
import com.velvovik.adapters.exchange.rendering.utils.helpers.AdvertisingIdHelper
import com.velvovik.adapters.exchange.rendering.utils.helpers.UserAgentHelper

/**
 * Device and app values of one bid request, taken from the helpers when it is created.
 */
class RequestParameters {
    val userAgent: String? = UserAgentHelper.getUserAgent()
    val advertId: String? = AdvertisingIdHelper.getAdvertId()
    val limitTracking: Boolean = AdvertisingIdHelper.isLimitTracking()
    val storeUrl: String? = AppStoreHelper.getStoreUrl()
}
