package com.velvovik.adapters.exchange

import org.json.JSONArray
import org.json.JSONObject

/**
 * Banner sizes of a request, built into the OpenRTB banner.format list.
 */
class BannerSizesBuilder {

    private var sizes: List<ExchangeSize> = emptyList()

    fun setSizes(sizes: ArrayList<ExchangeSize>) {
        this.sizes = sizes
    }

    fun build(): JSONArray {
        val result = JSONArray()
        for (size in sizes) {
            result.put(JSONObject().put("w", size.width).put("h", size.height))
        }
        return result
    }
}
