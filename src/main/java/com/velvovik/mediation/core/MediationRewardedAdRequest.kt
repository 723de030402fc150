/*
 * Rewarded request; success is reported as a MediationScreenAd, like the other screen formats.
 */
package com.velvovik.mediation.core

interface MediationRewardedAdRequest : MediationScreenAdRequest
