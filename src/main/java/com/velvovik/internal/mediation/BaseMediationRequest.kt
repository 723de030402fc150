package com.velvovik.internal.mediation

import android.os.Handler
import android.util.Log
import com.velvovik.internal.content.ParameterStore
import com.velvovik.internal.services.Services
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.MediationPrivacy
import com.velvovik.sdk.base.CASJob
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS

/**
 * State of one adapter initialization. state is 0 before the first run, 10 while it runs, 2 after
 * success and 1 after a failure. As a CASJob it is the init timeout.
 */
internal abstract class BaseMediationRequest : ParameterStore(null), CASJob {

    var state = 0
    var lastError: AdError? = null

    /**
     * The config entry of the adapter's network.
     */
    var meta: AdapterParams? = null
    var casId = ""
    var appId = ""

    /**
     * The adapter's network id; 33 while not set.
     */
    var network = 33
    var startedAt = 0L

    val loadingMs: Long
        get() = System.currentTimeMillis() - startedAt

    @Volatile
    override var jobHandler: Handler? = null

    fun getLogTag(): String = meta?.name ?: AdNetwork.getDisplayName(network)

    fun getPrivacy(): MediationPrivacy = Services.consentManager

    fun getContextService(): ContextService = Services.contextService

    override fun getUnitLabel(): String = meta?.getUnitLabel() ?: ""

    /**
     * Takes the network's config entry (the given one, else the first of the network in the
     * environment): its parameters fill those not set yet, and its "appId" becomes the app id.
     */
    fun applyEnvironment(environment: AdConfig?, params: AdapterParams?) {
        val entry = params ?: environment?.params?.firstOrNull { it.network == network } ?: return
        meta = entry
        for (key in entry.getParameterKeys()) {
            if (getParameter(key) == null) setParameter(key, entry.getParameter(key))
        }
        entry.getStrParameter("appId")?.let { appId = it }
    }

    open fun onFailure(error: AdError) {
        cancelJob()
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "${getLogTag()}: Init failed [$loadingMs ms]: $error")
        }
    }

    /**
     * The init timeout: a run still in progress fails with TIMEOUT.
     */
    override fun run() {
        if (state == 10) onFailure(AdError.TIMEOUT)
    }

    override fun isJobActive(): Boolean = jobHandler != null

    override fun cancelJob() {
        jobHandler?.removeCallbacks(this)
        jobHandler = null
    }
}
