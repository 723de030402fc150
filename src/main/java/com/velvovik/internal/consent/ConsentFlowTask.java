/*
 * Obtains the device id for the activity in runInBackground, then in onResult asks the consent
 * manager to show the given consent flow with the stored force-show and test-mode flags.
 */
package com.velvovik.internal.consent;

import android.app.Activity;

import com.velvovik.internal.services.Services;
import com.velvovik.internal.threads.ResultTask;
import com.cleversolutions.ads.ConsentFlow;

import kotlin.Unit;

public final class ConsentFlowTask extends ResultTask {
    public final Activity activity;
    public final ConsentFlow consentFlow;
    public final boolean forceShow;
    public final boolean testMode;

    public ConsentFlowTask(
            Activity activity,
            ConsentFlow consentFlow,
            boolean forceShow,
            boolean testMode
    ) {
        this.activity = activity;
        this.consentFlow = consentFlow;
        this.forceShow = forceShow;
        this.testMode = testMode;
    }

    @Override
    public final Object runInBackground() {
        // The id is discarded here, and onResult ignores the returned result.
        Services.INSTANCE.getDeviceId(activity);
        return Unit.INSTANCE;
    }

    @Override
    public final void onResult(Object result) {
        Services.consentManager.showConsentFlow(consentFlow, forceShow, testMode);
    }
}
