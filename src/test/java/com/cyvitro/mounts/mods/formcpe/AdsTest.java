/*
 * Drives the app's ad flows under Robolectric: the splash app-open ad, the native-ad cache and the
 * interstitial gate. Each test installs FakeNetwork or builds a mediation manager through the
 * statically imported SdkTestSupport helpers, then switches app.isAdsEnabled on. It moves the
 * clock with advance and waitAdvancing until the expected state appears. The Application singleton
 * outlives each test, so adsOff puts back network, flag and cache after every one.
 */
package com.cyvitro.mounts.mods.formcpe;

import static com.velvovik.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cleversolutions.ads.MediationManager;
import com.velvovik.FakeNetwork;
import com.velvovik.sdk.nativead.CASNativeView;
import com.velvovik.sdk.nativead.NativeAdContent;
import com.zalrarex.dinomods.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's ads with ads on: splash app-open ad, native-ad cache and the interstitial gate. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * One shared instance for every test in the JVM, so whatever a test leaves in it is seen by
     * the next unless adsOff clears it.
     */
    private final Application app = Application.getInstance();

    /**
     * Runs after each test. Without it, a later test would start with ads on and with natives
     * still cached, and the interstitial gate's first assertion would no longer complete at once.
     */
    @After
    public void adsOff() {
        FakeNetwork.uninstall();
        app.isAdsEnabled = false;
        app.casNativeAds.clear();
    }

    @Test
    public void splashShowsTheAppOpenAdAndOpensTheListWhenItCloses() {
        FakeNetwork network = FakeNetwork.install();
        // setup() creates, starts and resumes the splash, so its ad request is already under way
        // before the wait.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(network::isShowing);
        // While the ad is up the timer shows the counter label followed by a space and a count.
        assertTrue(((TextView) splash.findViewById(R.id.timer)).getText().toString()
                .startsWith(splash.getString(R.string.splash_counter) + " "));
        // The countdown ends while the ad shows: the list waits for the ad.
        advance(6000);
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        // Closing the ad is what releases the wait. waitAdvancing keeps moving the clock until a
        // start is recorded.
        network.dismiss();
        waitAdvancing(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the recorded intent, unlike the peek calls above, which
        // leave it in place.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void nativeAdsFillTheCacheAndEachScreenTakesTheHead() {
        FakeNetwork.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is needed before loading. Only its side effect is used here.
        initManager(host, "YOUR_CAS_ID");
        app.isAdsEnabled = true;
        app.loadNativeAds();
        // The cache settles at two ads. The head is kept to check that a screen takes exactly that
        // one.
        waitAdvancing(() -> app.casNativeAds.size() == 2);
        NativeAdContent head = app.casNativeAds.get(0);

        FinalActivity screen = Robolectric.buildActivity(FinalActivity.class, new Intent().putExtra("item_id", 1)).setup().get();
        CASNativeView ad = (CASNativeView) ((FrameLayout) screen.findViewById(R.id.fl_adplaceholder)).getChildAt(0);
        assertEquals("Fake headline", ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Install", ((TextView) ad.findViewById(R.id.ad_call_to_action)).getText().toString());
        // The screen removed the head it bound, and the wait below shows the cache refills back to
        // two.
        assertTrue(!app.casNativeAds.contains(head));
        waitAdvancing(() -> app.casNativeAds.size() == 2);

        // With ads off, the install popup takes none.
        app.isAdsEnabled = false;
        // download_click(null) opens the install popup on a detail screen for item 1.
        DetailActivity detail = ScreensTest.detail(1);
        detail.download_click(null);
        assertEquals(0, ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(R.id.fl_adplaceholder)).getChildCount());
        // With ads off the popup's placeholder gets no child and the cache keeps both ads.
        assertEquals(2, app.casNativeAds.size());
    }

    @Test
    public void interstitialGateCompletesWhenTheAdClosesOrAtOnceWithoutOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] completed = {0};
        // Ads are off here, so the callback runs before showCASInterstitial returns and the count
        // is 1 at once.
        app.showCASInterstitial(activity, () -> completed[0]++);
        assertEquals(1, completed[0]);

        app.isAdsEnabled = true;
        MediationManager manager = initManager(activity, "YOUR_CAS_ID");
        app.initCASInterstitial();
        waitAdvancing(manager::isInterstitialReady);
        app.showCASInterstitial(activity, () -> completed[0]++);
        // With an interstitial ready, completion waits for the ad screen. Closing it lets the
        // count reach 2.
        close(adActivity(activity));
        waitAdvancing(() -> completed[0] == 2);
    }
}
