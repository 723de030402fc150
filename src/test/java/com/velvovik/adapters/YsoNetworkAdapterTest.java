package com.velvovik.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cleversolutions.ads.AdError;
import com.velvovik.internal.content.CoreAdRequest;
import com.velvovik.internal.content.banner.BannerRequest;
import com.velvovik.internal.content.screen.ScreenAdRequest;
import com.velvovik.internal.services.Services;
import com.velvovik.mediation.ContextService;
import com.velvovik.mediation.MediationPrivacy;
import com.velvovik.mediation.api.MediationAdListener;
import com.velvovik.mediation.api.MediationAdLoadCallback;
import com.velvovik.mediation.core.MediationAd;
import com.velvovik.mediation.core.MediationAdLoader;
import com.velvovik.mediation.core.MediationAdSignalRequest;
import com.velvovik.mediation.core.MediationAdUnitRequest;
import com.velvovik.mediation.core.MediationBannerAd;
import com.velvovik.mediation.core.MediationInitAdRequest;
import com.velvovik.mediation.core.MediationParameters;
import com.velvovik.mediation.core.MediationScreenAd;
import com.velvovik.sdk.AdFormat;
import com.ysocorp.ysonetwork.webview.YNWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * N2: the YsoNetwork adapter initialised, asked for a signal, and its interstitial, rewarded and
 * banner loaded and shown the way the mediation calls them, through the SDK's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class YsoNetworkAdapterTest {
    private static final String MARKUP = "<html><body>ad</body></html>";

    private final List<String> events = new ArrayList<>();
    private final YsoNetworkAdapter adapter = new YsoNetworkAdapter();
    private final Mediation mediation = new Mediation();
    private ActivityController<Activity> host;
    private Activity activity;
    private MediationAd loaded;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        Services.INSTANCE.setup(activity);
    }

    @Test
    public void initialisesSignalsLoadsAndShows() {
        adapter.initAds(mediation);
        assertTrue(adapter.isInitialized());
        adapter.collectSignals(mediation);
        assertEquals("init", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("signal ") && events.get(1).length() > 20);
        events.clear();

        MediationScreenAd interstitial = (MediationScreenAd) load(new ScreenAdRequest(AdFormat.INTERSTITIAL, "yso"));
        assertEquals(25, loaded.getSourceId());
        interstitial.showScreen(mediation);
        showAndClose();
        assertEquals("[impression, clicked, dismissed]", events.toString());
        events.clear();

        MediationScreenAd rewarded = (MediationScreenAd) load(new ScreenAdRequest(AdFormat.REWARDED, "yso"));
        rewarded.showScreen(mediation);
        showAndClose();
        assertEquals("[impression, clicked, reward, dismissed]", events.toString());
        events.clear();

        BannerRequest bannerRequest = new BannerRequest(AdFormat.BANNER, "yso");
        MediationBannerAd banner = (MediationBannerAd) load(bannerRequest);
        View view = banner.createView(bannerRequest, mediation);
        assertNotNull(view.getLayoutParams());
        view.performClick();
        assertEquals("[impression, clicked]", events.toString());
    }

    @Test
    public void failsALoadWithoutBidResponse() {
        adapter.initAds(mediation);
        ScreenAdRequest request = new ScreenAdRequest(AdFormat.INTERSTITIAL, "yso");
        request.setUnitId("unit");
        request.startLoad(adapter, mediation);
        assertEquals("[init, load failed: Required bid response]", events.toString());
    }

    private MediationAd load(CoreAdRequest request) {
        loaded = null;
        request.setUnitId("unit");
        request.setBidResponse(MARKUP);
        request.startLoad(adapter, mediation);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(events.toString(), loaded);
        loaded.setListener(mediation);
        return loaded;
    }

    /** The stand-in's ad activity the show started: displayed, its ad view clicked, then closed. */
    private void showAndClose() {
        shadowOf(Looper.getMainLooper()).idle();
        host.pause();
        ActivityController<YNWebViewActivity> ad = Robolectric.buildActivity(
                YNWebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(events.contains("dismissed"));
        ad.get().finish();
        ad.pause().stop().destroy();
        host.resume();
    }

    /** What the mediation hands the adapter: init and signal requests, load callback, ad listener. */
    private class Mediation implements MediationInitAdRequest, MediationAdSignalRequest,
            MediationAdLoadCallback, MediationAdListener {
        @Override public String getLogTag() { return "Test"; }
        @Override public ContextService getContextService() { return Services.INSTANCE.getContextService(); }
        @Override public String getAppID() { return ""; }
        @Override public Iterable<MediationParameters> getConfigurations() { return Collections.emptyList(); }
        @Override public MediationPrivacy getPrivacy() { return null; }
        @Override public void onSuccess() { events.add("init"); }
        @Override public void onSuccess(String signalsData) { events.add("signal " + signalsData); }
        @Override public void onFailure(AdError error) { events.add("failed: " + error); }
        @Override public void onAdLoadBegin(MediationAdUnitRequest request, MediationAdLoader loader) { }
        @Override public void onAdLoadSuccess(MediationAdUnitRequest request, MediationAd ad) { loaded = ad; }
        @Override public void onAdLoadFailure(MediationAdUnitRequest request, AdError error) {
            events.add("load failed: " + error);
        }
        @Override public void onAdShowed(MediationAd ad) { events.add("showed"); }
        @Override public void onAdImpression(MediationAd ad) { events.add("impression"); }
        @Override public void onAdClicked(MediationAd ad) { events.add("clicked"); }
        @Override public void onUserEarnedReward(MediationAd ad) { events.add("reward"); }
        @Override public void onAdDismissed(MediationAd ad) { events.add("dismissed"); }
        @Override public void onAdFailedToShow(MediationAd ad, AdError error) { events.add("show failed: " + error); }
        @Override public Activity requireUIContext(MediationAd ad) { return activity; }
    }
}
