package com.velvovik;

import static com.velvovik.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cleversolutions.ads.MediationManager;
import com.velvovik.internal.services.Services;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** S5: the interstitial shown when the user comes back to the app; skip and disable. */
@RunWith(RobolectricTestRunner.class)
public class ReturnAdsTest {

    /** Ads closed by earlier tests in this process hold return ads back for 10 s (wall clock). */
    @Before
    public void forgetEarlierCloses() {
        Services.adServiceState.setAutoShowResumeTime(0L);
    }

    @Test
    public void showsAnAdOnReturnUnlessSkippedOrDisabled() {
        MediationManager manager = initManager(activity(), "return-ads");
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        InterstitialAdTest.Events callback = new InterstitialAdTest.Events();
        manager.enableAppReturnAds(callback);
        manager.loadInterstitial();
        waitUntil(manager::isInterstitialReady);

        manager.skipNextAppReturnAds();
        app.pause().stop().restart().resume();
        waitUntil(() -> true);
        assertNull(shadowOf(app.get()).peekNextStartedActivity());

        app.pause().stop().restart().resume();
        close(adActivity(app.get()));
        advance(300);
        waitUntil(() -> callback.events.contains("closed"));
        assertEquals("[shown, paid, closed]", callback.events.toString());

        manager.disableAppReturnAds();
        manager.loadInterstitial();
        waitUntil(manager::isInterstitialReady);
        forgetEarlierCloses();
        app.pause().stop().restart().resume();
        waitUntil(() -> true);
        assertNull(shadowOf(app.get()).peekNextStartedActivity());
    }
}
