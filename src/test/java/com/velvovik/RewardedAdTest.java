/*
 * Tests rewarded ads through a manager built by SdkTestSupport. A show before any load fails at
 * once, and a loaded ad reports complete before closed. With the bid server stopped, a rewarded
 * load fails unless the interstitial fallback setting is on. One InterstitialAdTest.Events serves
 * as both load listener and show callback, so load and show events share one ordered list. The
 * fallback test changes process-wide state and restores it in a finally block.
 */
package com.velvovik;

import static com.velvovik.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rewarded ad rewards (onComplete) before it closes; the interstitial fallback. */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {

    @Test
    public void rewardsAndCloses() {
        Activity activity = activity();
        MediationManager manager = initManager(activity, "rewarded");
        InterstitialAdTest.Events callback = new InterstitialAdTest.Events();
        // Registering for load events adds the "loaded Rewarded" entries to the same list.
        manager.getOnAdLoadEvent().add(callback);

        manager.showRewardedAd(activity, callback);
        // Asserted without waiting, so the failed show is reported synchronously.
        assertEquals("[failed: Ad not ready]", callback.events.toString());

        manager.loadRewardedAd();
        waitUntil(manager::isRewardedAdReady);
        manager.showRewardedAd(activity, callback);
        // The clock is moved 300 ms after the ad activity ends, before waiting for "closed".
        close(adActivity(activity));
        advance(300);
        waitUntil(() -> callback.events.contains("closed"));

        assertEquals("[failed: Ad not ready, loaded Rewarded, shown, paid, complete, closed]",
                callback.events.toString());
        assertEquals(AdType.Rewarded, callback.shown.getAdType());
        // Showing uses up the loaded ad.
        assertFalse(manager.isRewardedAdReady());
    }

    @Test
    public void fallsBackToAnInterstitialWhenAllowed() {
        FakeNetwork network = FakeNetwork.install();
        Activity activity = activity();
        MediationManager manager = initManager(activity, "rewarded-fallback");
        InterstitialAdTest.Events callback = new InterstitialAdTest.Events();
        manager.getOnAdLoadEvent().add(callback);
        // Without the bid server only the fake AppLovin fills: interstitials, never rewarded ads.
        stopServer();
        try {
            manager.loadRewardedAd();
            // The load fails only after timeouts, so the clock must advance.
            waitAdvancing(() -> !callback.events.isEmpty());
            assertEquals("[load failed Rewarded]", callback.events.toString());

            // With this set, the rewarded load may be filled by an interstitial.
            CAS.settings.setAllowInterstitialAdsWhenVideoCostAreLower(true);
            manager.loadRewardedAd();
            waitAdvancing(manager::isRewardedAdReady);
            manager.showRewardedAd(activity, callback);
            // The fake network shows no activity; its dismiss ends the ad.
            waitUntil(network::isShowing);
            network.dismiss();
            waitAdvancing(() -> callback.events.contains("closed"));
        } finally {
            // Restores the setting, the server on its old port and the default network even when
            // an assertion fails, for later tests in the same JVM.
            CAS.settings.setAllowInterstitialAdsWhenVideoCostAreLower(false);
            restartServer();
            FakeNetwork.uninstall();
        }
        // The interstitial shown in its place still rewards, when it closes.
        assertEquals("[load failed Rewarded, loaded Rewarded, shown, paid, complete, closed]",
                callback.events.toString());
        // The ad is still reported as Rewarded although an interstitial filled it.
        assertEquals(AdType.Rewarded, callback.shown.getAdType());
    }
}
