package com.cleversolutions.ads

import android.app.Activity

/**
 * Settings of the consent form. A disabled flow keeps the form from being shown on its own.
 */
class ConsentFlow @JvmOverloads constructor(val isEnabled: Boolean = true) {

    /**
     * Told when the form closes.
     */
    var dismissListener: OnDismissListener? = null

    /**
     * The activity to show the form in; without one the current activity is used.
     */
    var uiContext: Activity? = null

    var privacyPolicyUrl: String? = null

    /**
     * A geography to test the form with; 0 uses the real one.
     */
    var debugGeography: Int = 0

    /**
     * Shows the form for testing even where it is not required.
     */
    var forceTesting: Boolean = false

    fun interface OnDismissListener {
        fun onConsentFlowDismissed(status: Int)
    }
}
