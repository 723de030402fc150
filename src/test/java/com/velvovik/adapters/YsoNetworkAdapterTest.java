/*
 * Tests that the adapter, once initialised through a minimal in-test mediation, fails an
 * interstitial load that carries no bid response. The inner Mediation class is both the init
 * request (empty app id, no configurations, null privacy) and the load callback. It records init
 * success and load failure in events. Both entries are expected synchronously and in order, since
 * no looper is run before the assertion.
 */
package com.velvovik.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cleversolutions.ads.AdError;
import com.velvovik.internal.content.screen.ScreenAdRequest;
import com.velvovik.internal.services.Services;
import com.velvovik.mediation.ContextService;
import com.velvovik.mediation.MediationPrivacy;
import com.velvovik.mediation.api.MediationAdLoadCallback;
import com.velvovik.mediation.core.MediationAd;
import com.velvovik.mediation.core.MediationAdLoader;
import com.velvovik.mediation.core.MediationAdUnitRequest;
import com.velvovik.mediation.core.MediationInitAdRequest;
import com.velvovik.mediation.core.MediationParameters;
import com.velvovik.sdk.AdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The YsoNetwork adapter refuses a load without its bid. Its init, signals, loads and shows
 * through the SDK's stand-in run in the SDK's own tests (interstitial, rewarded, banner, auction).
 */
@RunWith(RobolectricTestRunner.class)
public class YsoNetworkAdapterTest {
    /**
     * A new list for each test, since JUnit builds a new instance per test.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void failsALoadWithoutBidResponse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets up the services, so getContextService below returns the context service for this
        // activity.
        Services.INSTANCE.setup(activity);
        YsoNetworkAdapter adapter = new YsoNetworkAdapter();
        Mediation mediation = new Mediation();
        // Init is expected to succeed with the empty app id and configurations, recording "init".
        adapter.initAds(mediation);
        ScreenAdRequest request = new ScreenAdRequest(AdFormat.INTERSTITIAL, "yso");
        // A unit id is set but no bid response, which the load requires.
        request.setUnitId("unit");
        // The same object is the load callback, so the failure goes into events.
        request.startLoad(adapter, mediation);
        // The failure text is the AdError's string form, appended after "load failed: ".
        assertEquals("[init, load failed: Required bid response]", events.toString());
    }

    /** What the mediation hands the adapter: the init request and the load callback. */
    private class Mediation implements MediationInitAdRequest, MediationAdLoadCallback {
        @Override public String getLogTag() { return "Test"; }
        @Override public ContextService getContextService() { return Services.INSTANCE.getContextService(); }
        @Override public String getAppID() { return ""; }
        @Override public Iterable<MediationParameters> getConfigurations() { return Collections.emptyList(); }
        @Override public MediationPrivacy getPrivacy() { return null; }
        @Override public void onSuccess() { events.add("init"); }
        @Override public void onFailure(AdError error) { events.add("failed: " + error); }
        /**
         * Load begin and success are not recorded, so a successful load would show only as a
         * missing failure entry.
         */
        @Override public void onAdLoadBegin(MediationAdUnitRequest request, MediationAdLoader loader) { }
        @Override public void onAdLoadSuccess(MediationAdUnitRequest request, MediationAd ad) { }
        @Override public void onAdLoadFailure(MediationAdUnitRequest request, AdError error) {
            events.add("load failed: " + error);
        }
    }
}
