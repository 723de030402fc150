package com.velvovik.mediation.core;

/**
 * A request for a full-screen ad.
 */
public interface MediationScreenAdRequest extends MediationAdUnitRequest {
    boolean isStartVideoMuted();

    void onSuccess(MediationScreenAd ad);
}
