/*
 * App-open request adding nothing to MediationScreenAdRequest's success call and mute flag.
 */
package com.velvovik.mediation.core

interface MediationAppOpenAdRequest : MediationScreenAdRequest
