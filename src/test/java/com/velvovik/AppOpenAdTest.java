/*
 * Drives a CASAppOpen through its content callback in two setups and records each callback as a
 * string, comparing the list's text at the end. The first test uses the bundled config as it is.
 * The second installs FakeNetwork into the adapter registry for network 5 and removes it in a
 * finally block, so the fake is not left registered after the test. In each test the manager is
 * initialized with an id, and then the ad is built for that same id.
 */
package com.velvovik;

import static com.velvovik.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cleversolutions.ads.AdError;
import com.velvovik.sdk.AdContent;
import com.velvovik.sdk.AdFormat;
import com.velvovik.sdk.screen.CASAppOpen;
import com.velvovik.sdk.screen.ScreenAdContentCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-open ad. The bundled config serves app-open ads through AppLovin only, whose SDK
 * cannot initialize here (a placeholder key, no network), so the load fails (NO_FILL) and a show
 * without an ad fails (not ready); with a network that fills, the ad loads, shows and dismisses.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    @Test
    public void reportsLoadAndShowFailures() {
        Activity activity = activity();
        initManager(activity, "app-open");
        List<String> events = new ArrayList<>();
        CASAppOpen appOpen = new CASAppOpen(activity, "app-open");
        appOpen.setContentCallback(new ScreenAdContentCallback() {
            @Override
            public void onAdLoaded(AdContent ad) {
                events.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(AdFormat format, AdError error) {
                // The expected text shows the format printing as APP_OPEN, followed by the numeric
                // error code.
                events.add(format + " load failed " + error.getCode());
            }

            @Override
            public void onAdFailedToShow(AdFormat format, AdError error) {
                events.add(format + " show failed " + error.getCode());
            }
        });

        appOpen.load();
        // Show runs only after the load has reported, so the load failure is always recorded first
        // and the show failure second.
        waitAdvancing(() -> !events.isEmpty());
        appOpen.show(activity);

        // The list holds exactly two failure entries, so the test also proves that onAdLoaded
        // never fired.
        assertEquals("[APP_OPEN load failed 3, APP_OPEN show failed 4]", events.toString());
    }

    @Test
    public void loadsShowsAndDismisses() {
        FakeNetwork network = FakeNetwork.install();
        try {
            Activity activity = activity();
            initManager(activity, "app-open-filled");
            List<String> events = new ArrayList<>();
            CASAppOpen appOpen = new CASAppOpen(activity, "app-open-filled");
            appOpen.setContentCallback(new ScreenAdContentCallback() {
                @Override
                public void onAdLoaded(AdContent ad) {
                    // The source name reads AppLovin because FakeNetwork registers itself under
                    // network 5, the network the bundled config serves app-open ads through.
                    events.add("loaded " + ad.getSourceName());
                }

                @Override
                public void onAdShowed(AdContent ad) {
                    events.add("showed");
                }

                @Override
                public void onAdDismissed(AdContent ad) {
                    events.add("dismissed");
                }
            });
            appOpen.load();
            waitAdvancing(() -> !events.isEmpty());
            appOpen.show(activity);
            // Two events mean loaded and showed. The fake's showScreen stores the dismiss hook
            // before it reports the show, so calling dismiss any earlier would find onScreen null
            // and throw.
            waitUntil(() -> events.size() == 2);
            // Runs the onAdDismissed call that showScreen stored, which is recorded as the third
            // event.
            network.dismiss();
            waitAdvancing(() -> events.size() == 3);
            assertEquals("[loaded AppLovin, showed, dismissed]", events.toString());
        } finally {
            FakeNetwork.uninstall();
        }
    }
}
