package com.velvovik.internal.services

import android.app.Activity
import android.util.Log
import android.view.View
import com.velvovik.internal.consent.ConsentBottomSheetDialog
import com.velvovik.internal.consent.ConsentFlowTask
import com.velvovik.mediation.MediationPrivacy
import com.velvovik.sdk.android.R
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.android.CAS

/**
 * The user's consent and the consent form. status is 0 until the user answers, then 3 (accepted)
 * or 4 (declined); it is kept in the preferences. The form is a bottom sheet with accept and
 * decline buttons; closing it tells the flow's dismiss listener the status.
 */
internal class ConsentManager : MediationPrivacy {

    /**
     * The flow shown when consent is required; a disabled builder flow clears it.
     */
    @Volatile
    var activeFlow: ConsentFlow? = ConsentFlow()

    private var deviceIdChecked = false

    val status: Int
        get() = Services.appContext?.let { Services.preferences().getInt(STATUS_KEY, 0) } ?: 0

    /**
     * Required while the user has not answered in the EEA (debugGeography 1, or the real country
     * when it is 0), or always with forceTesting.
     */
    fun isConsentRequired(): Boolean {
        val flow = activeFlow ?: return false
        if (!flow.isEnabled) return false
        if (flow.forceTesting) return true
        if (status != 0) return false
        val geography = if (flow.debugGeography != 0) flow.debugGeography
        else if (Services.geo.countryCode in EEA) 1 else 2
        return geography == 1
    }

    /**
     * Shows the form in the flow's activity (else the current one). The device id is read first,
     * off the main thread. An answered consent is not asked again unless forced.
     */
    fun showConsentFlow(flow: ConsentFlow, force: Boolean, test: Boolean) {
        val activity = flow.uiContext ?: Services.contextService.activityOrNull
        if (activity == null) {
            Log.println(Log.WARN, "CAS.AI", "Consent Flow: No activity to show the form")
            notifyDismissed(flow, status)
            return
        }
        if (!deviceIdChecked) {
            deviceIdChecked = true
            ConsentFlowTask(activity, flow, force, test).execute()
            return
        }
        if (!force && !flow.forceTesting && status != 0) {
            notifyDismissed(flow, status)
            return
        }
        CASHandler.main { showForm(activity, flow) }
    }

    private fun showForm(activity: Activity, flow: ConsentFlow) {
        if (CAS.settings.debugMode) Log.println(Log.DEBUG, "CAS.AI", "Consent Flow: Show form")
        val dialog = ConsentBottomSheetDialog(activity)
        dialog.setContentView(R.layout.cas_consent_layout)
        var answer = 0
        dialog.findViewById<View>(R.id.cas_consent_accept)?.setOnClickListener {
            answer = ACCEPTED
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.cas_consent_decline)?.setOnClickListener {
            answer = DECLINED
            dialog.dismiss()
        }
        dialog.setOnDismissListener {
            if (answer != 0) Services.preferences().edit().putInt(STATUS_KEY, answer).apply()
            notifyDismissed(flow, status)
        }
        dialog.show()
    }

    private fun notifyDismissed(flow: ConsentFlow, status: Int) {
        val listener = flow.dismissListener ?: return
        CASHandler.main { listener.onConsentFlowDismissed(status) }
    }

    override fun isAppliesCOPPA(network: String): Boolean? = null

    override fun hasConsentGDPR(network: String): Boolean? = when (status) {
        ACCEPTED -> true
        DECLINED -> false
        else -> null
    }

    override fun isOutSaleCCPA(network: String): Boolean? = if (status == DECLINED) true else null

    companion object {
        const val ACCEPTED = 3
        const val DECLINED = 4
        private const val STATUS_KEY = "cas_consent_status"

        private val EEA = setOf(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS",
            "LI", "NO", "GB", "CH"
        )
    }
}
