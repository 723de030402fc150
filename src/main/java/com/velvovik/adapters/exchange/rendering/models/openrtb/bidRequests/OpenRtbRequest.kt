/*
 * Builds an OpenRTB bid request as JSON, editing it in place. combine copies an echoed request or
 * starts an empty one and sets the auction fields, then applyConfig rewrites the first impression
 * from a BidConfig. applyParameters adds device and app data, and toString gives the body. Fields
 * neither step touches survive from the echoed request.
 */
package com.velvovik.adapters.exchange.rendering.models.openrtb.bidRequests

import android.content.res.Resources
import android.os.Build
import com.velvovik.adapters.exchange.api.data.AdType
import com.velvovik.adapters.exchange.configuration.BidConfig
import com.velvovik.adapters.exchange.rendering.networking.parameters.RequestParameters
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * An OpenRTB 2.5 bid request with a single impression.
 */
class OpenRtbRequest(val json: JSONObject = JSONObject()) {

    /**
     * Writes the impression from the config: id, tag id, floor, full-screen flag, reward flag, and a
     * banner object for BANNER and INTERSTITIAL, a video object for VAST.
     */
    fun applyConfig(config: BidConfig) {
        var imps = json.optJSONArray("imp")
        if (imps == null) {
            imps = JSONArray()
            json.put("imp", imps)
        }
        // Only the first impression is written; any others in an echoed request stay as they are.
        var imp = imps.optJSONObject(0)
        if (imp == null) {
            imp = JSONObject()
            imps.put(0, imp)
        }
        if (!imp.has("id")) imp.put("id", "1")
        imp.put("tagid", config.getPlacementId())
        imp.put("bidfloor", config.getFloor().toDouble())
        imp.put("bidfloorcur", "USD")
        if (config.isFullscreen()) imp.put("instl", 1)
        // instl and ext are only ever set, so an echoed value stays when the flag is off, and a
        // rewarded ext replaces the whole echoed ext.
        if (config.isRewarded()) imp.put("ext", JSONObject().put("rewarded", 1))

        val metrics = Resources.getSystem().displayMetrics
        // Screen size in dp: 1080 px at density 2.625 gives 411.
        val screenW = (metrics.widthPixels / metrics.density).toInt()
        val screenH = (metrics.heightPixels / metrics.density).toInt()
        // Cleared first so an echoed request keeps no format the config no longer asks for.
        imp.remove("banner")
        imp.remove("video")
        if (config.hasAdType(AdType.BANNER)) {
            val banner = JSONObject()
            config.getBannerSizes()?.let { banner.put("format", it.build()) }
            imp.put("banner", banner)
        }
        if (config.hasAdType(AdType.INTERSTITIAL)) {
            // With both BANNER and INTERSTITIAL this replaces the banner above, so the screen size
            // wins over the size list.
            imp.put("banner", JSONObject().put("w", screenW).put("h", screenH))
        }
        // A VAST requirement adds the video object even when VAST is not a requested type.
        if (config.hasAdType(AdType.VAST) || config.isVastRequired()) {
            imp.put(
                "video", JSONObject()
                    .put("mimes", JSONArray().put("video/mp4"))
                    .put("protocols", JSONArray().put(2).put(3).put(5).put(6))
                    .put("w", screenW)
                    .put("h", screenH)
            )
        }
    }

    /**
     * Writes the device and app objects.
     */
    fun applyParameters(parameters: RequestParameters) {
        // Rebuilt on each call, replacing any echoed device object.
        val device = JSONObject()
            .put("os", "android")
            .put("osv", Build.VERSION.RELEASE)
            .put("make", Build.MANUFACTURER)
            .put("model", Build.MODEL)
            .put("lmt", if (parameters.limitTracking) 1 else 0)
        parameters.userAgent?.let { device.put("ua", it) }
        parameters.advertId?.let { device.put("ifa", it) }
        json.put("device", device)
        // Merged into, so echoed app fields stay and only storeurl is set.
        val app = json.optJSONObject("app") ?: JSONObject()
        parameters.storeUrl?.let { app.put("storeurl", it) }
        json.put("app", app)
    }

    override fun toString(): String = json.toString()

    companion object {
        /**
         * A copy of the given request (or a new one) with the auction fields set, then the config
         * applied.
         */
        @JvmStatic
        fun combine(request: OpenRtbRequest?, config: BidConfig): OpenRtbRequest {
            // The string round trip copies deeply, so applyConfig below leaves the echoed request
            // unchanged.
            val json = if (request == null) JSONObject() else JSONObject(request.json.toString())
            if (!json.has("id")) json.put("id", UUID.randomUUID().toString())
            json.put("at", 1)
            json.put("cur", JSONArray().put("USD"))
            val result = OpenRtbRequest(json)
            result.applyConfig(config)
            return result
        }
    }
}
