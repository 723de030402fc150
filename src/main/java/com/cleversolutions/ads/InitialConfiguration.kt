package com.cleversolutions.ads

/**
 * What a manager's initialization ended with. error is null on success.
 */
class InitialConfiguration(
    val error: String?,
    val manager: MediationManager,
    val countryCode: String?,
    val isConsentRequired: Boolean,
    val consentFlowStatus: Int
)
