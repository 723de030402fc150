package com.velvovik.mediation

/**
 * One network entry of the mediation config, as handed to legacy adapters.
 */
interface MediationInfo
