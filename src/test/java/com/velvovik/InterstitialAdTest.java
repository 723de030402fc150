/*
 * Runs the manager's interstitial from end to end: a load through the auction, a show in the
 * YsoNetwork web view activity, a click and a close. It then checks the ordered callbacks, the
 * impression and revenue data, and an impression counter kept in shared preferences. A second test
 * covers three show refusals: an ad that is not ready, the minimum interval between ads, and a
 * disabled type. CAS.settings is global, so the @After hook sets the interval back to 0; a
 * leftover 60-second interval would refuse shows in later tests.
 */
package com.velvovik;

import static com.velvovik.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.cleversolutions.ads.AdLoadCallback;
import com.cleversolutions.ads.AdPaidCallback;
import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;
import com.ysocorp.ysonetwork.webview.YNWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager's interstitial, loaded through the auction and shown by the YsoNetwork stand-in,
 * and the impression data it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    /**
     * Serves as both the show callback and the load listener, so one list records load and show
     * events in the order they arrive. It keeps the handlers from onShown and onAdRevenuePaid for
     * the checks after the show. ManagerTest and MediationTest reuse it.
     */
    static final class Events implements AdPaidCallback, AdLoadCallback {
        final List<String> events = new ArrayList<>();
        AdStatusHandler shown;
        AdStatusHandler paid;

        @Override
        public void onShown(AdStatusHandler ad) {
            shown = ad;
            events.add("shown");
        }

        @Override
        public void onShowFailed(String message) {
            events.add("failed: " + message);
        }

        @Override
        public void onClicked() {
            events.add("clicked");
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }

        @Override
        public void onClosed() {
            events.add("closed");
        }

        @Override
        public void onAdRevenuePaid(AdStatusHandler ad) {
            paid = ad;
            events.add("paid");
        }

        @Override
        public void onAdLoaded(AdType type) {
            events.add("loaded " + type);
        }

        @Override
        public void onAdFailedToLoad(AdType type, String error) {
            events.add("load failed " + type);
        }
    }

    @After
    public void resetInterval() {
        CAS.settings.setInterstitialInterval(0);
    }

    @Test
    public void loadsShowsAndCloses() {
        Activity activity = activity();
        MediationManager manager = initManager(activity, "inter-show");
        Events callback = new Events();
        manager.getOnAdLoadEvent().add(callback);
        SharedPreferences prefs = activity.getSharedPreferences("com.cleversolutions.ads.file", 0);
        // The depth is read before the show so the wait below looks for exactly one increment over
        // the starting value instead of assuming it starts at zero.
        int depth = prefs.getInt("prefs_impression_depth", 0);

        manager.loadInterstitial();
        waitUntil(manager::isInterstitialReady);
        // The callback is also registered for load events, so the load notice becomes the list's
        // first entry.
        assertTrue(callback.events.contains("loaded Interstitial"));

        manager.showInterstitial(activity, callback);
        ActivityController<YNWebViewActivity> ad = adActivity(activity);
        waitUntil(() -> callback.events.contains("shown"));
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        close(ad);
        advance(300);
        waitUntil(() -> callback.events.contains("closed"));
        waitUntil(() -> prefs.getInt("prefs_impression_depth", 0) == depth + 1);

        // subList(1, 5) skips the leading load entry at index 0 and checks the next four in order,
        // with paid arriving between shown and clicked.
        assertEquals("[shown, paid, clicked, closed]", callback.events.subList(1, 5).toString());
        assertEquals("YsoNetwork", callback.shown.getNetwork());
        assertEquals(AdType.Interstitial, callback.shown.getAdType());
        // The CPM must match PRICE within 0.001. Lifetime revenue must be at least PRICE / 1000,
        // one impression's share of a per-thousand price; with a CPM of 2.0 that is 0.002.
        assertEquals(PRICE, callback.paid.getCpm(), 0.001);
        assertEquals(1, callback.paid.getPriceAccuracy());
        assertTrue(callback.paid.getLifetimeRevenue() >= PRICE / 1000);
        // The shown ad is used up, so the manager reports not ready right after the close.
        assertFalse(manager.isInterstitialReady());
    }

    @Test
    public void failsToShowWhenNotReadyOrWithinTheInterval() {
        Activity activity = activity();
        MediationManager manager = initManager(activity, "inter-fail");
        Events notReady = new Events();
        manager.showInterstitial(activity, notReady);
        // No load has run yet, and the assert follows with no wait, so the not-ready failure is
        // reported at once.
        assertEquals("[failed: Ad not ready]", notReady.events.toString());

        // After a show, the interval keeps the next ad back.
        manager.loadInterstitial();
        waitUntil(manager::isInterstitialReady);
        Events first = new Events();
        manager.showInterstitial(activity, first);
        close(adActivity(activity));
        advance(300);
        waitUntil(() -> first.events.contains("closed"));

        CAS.settings.setInterstitialInterval(60);
        manager.loadInterstitial();
        Events early = new Events();
        manager.showInterstitial(activity, early);
        // The show comes right after a closed ad and inside the 60-second interval, so it is
        // refused with the interval message even though a load was just requested.
        assertEquals("[failed: Interval between ads has not yet passed]", early.events.toString());
        // The load started above has not finished yet at this point.
        assertFalse(manager.isInterstitialReady());

        // A disabled type drops the ad it holds.
        CAS.settings.setInterstitialInterval(0);
        // Waits for that pending load, so disabling is tested on an ad the manager actually holds.
        waitUntil(manager::isInterstitialReady);
        manager.setEnabled(AdType.Interstitial, false);
        // Disabling drops the held ad at once, with no wait needed before the check.
        assertFalse(manager.isInterstitialReady());
    }
}
