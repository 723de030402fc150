package com.velvovik.internal.services

import android.util.Log
import com.velvovik.internal.mediation.AdapterParams
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork

/**
 * A mediation service event of a CAS ID: 4 config error, 8 bid failure, 16 render error, 32
 * revenue drop, 64 zero precision, 128 show failure. Config, bid and render errors of a "Core"
 * entry take the entry out of the format's list, so the next load selects another one.
 */
internal class AdServiceEvent(
    @JvmField val code: Int,
    @JvmField val casId: String,
    @JvmField val error: AdError?,
    @JvmField val network: Int,
    @JvmField val format: AdFormat,
    @JvmField val params: AdapterParams?
) : Runnable {

    override fun run() {
        Log.println(
            Log.WARN, "CAS.AI",
            "Service: ${format.label} > ${AdNetwork.getDisplayName(network)}: Event $code" +
                    (error?.let { ": $it" } ?: "")
        )
        if (params != null && (code == 4 || code == 8 || code == 16)) {
            Services.getAdapter(casId)?.addLoader(format, params)
        }
    }
}
