package com.velvovik;

import static com.velvovik.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;
import com.cyvitro.mounts.mods.formcpe.DetailActivity;
import com.cyvitro.mounts.mods.formcpe.MainActivity;
import com.cyvitro.mounts.mods.formcpe.SplashActivity;
import com.velvovik.internal.services.Services;
import com.zalrarex.dinomods.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The interstitial shown when the user comes back to the app; skip and disable. */
@RunWith(RobolectricTestRunner.class)
public class ReturnAdsTest {

    /** Ads closed by earlier tests in this process hold return ads back for 10 s (wall clock). */
    @Before
    public void forgetEarlierCloses() {
        Services.adServiceState.setAutoShowResumeTime(0L);
    }

    @Test
    public void showsAnAdOnReturnUnlessSkippedOrDisabled() {
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        MediationManager manager = initManager(app.get(), "return-ads");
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

    /** The manager is built once the splash is up: moving between the app's screens is no return. */
    @Test
    public void goingThroughTheAppsScreensIsNoReturnButComingBackIs() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        TextView timer = splash.get().findViewById(R.id.timer);
        // The countdown starts once the manager reports it is initialised
        waitUntil(() -> timer.getText().toString().startsWith(splash.get().getString(R.string.splash_counter)));
        CAS.manager.skipNextAppReturnAds();

        splash.pause();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        splash.stop();
        main.pause();
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("item_id", 1)).setup();
        main.stop();
        // A return to the app would have used up the skip
        assertTrue(Services.appReturnAds.getSkipNext());

        detail.pause().stop().restart().resume();
        assertFalse(Services.appReturnAds.getSkipNext());
    }
}
