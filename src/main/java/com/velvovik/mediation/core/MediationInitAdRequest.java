package com.velvovik.mediation.core;

import com.velvovik.mediation.ContextService;
import com.velvovik.mediation.MediationPrivacy;

/**
 * An adapter's initialization: the network app id, its config entries and the user's privacy
 * choices. The adapter reports onSuccess or onFailure.
 */
public interface MediationInitAdRequest extends MediationAdRequest {
    String getAppID();

    Iterable<MediationParameters> getConfigurations();

    MediationPrivacy getPrivacy();

    ContextService getContextService();

    void onSuccess();
}
