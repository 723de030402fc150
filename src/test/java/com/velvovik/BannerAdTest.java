/*
 * Attaches a CASBannerView as the activity's content and loads it. It then checks the listener
 * events, the single WebView child and its HTML, and a second load after the refresh interval has
 * passed. The recording listener is static, so MediationTest reuses it.
 */
package com.velvovik;

import static com.velvovik.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.AdViewListener;
import com.cleversolutions.ads.android.CASBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A banner view loads an ad of its size, is presented, and refreshes while on screen. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    /** A banner listener that adds each event to the list. */
    static AdViewListener recording(List<String> events) {
        // Each callback appends a fixed label, adding the error code on failure and the network
        // name on presentation, so a test can check the exact order by comparing the list's
        // toString.
        return new AdViewListener() {
            @Override
            public void onAdViewLoaded(CASBannerView view) {
                events.add("loaded");
            }

            @Override
            public void onAdViewFailed(CASBannerView view, AdError error) {
                events.add("failed " + error.getCode());
            }

            @Override
            public void onAdViewClicked(CASBannerView view) {
                events.add("clicked");
            }

            @Override
            public void onAdViewPresented(CASBannerView view, AdStatusHandler info) {
                events.add("presented " + info.getNetwork());
            }
        };
    }

    @Test
    public void loadsPresentsAndRefreshes() {
        Activity activity = activity();
        initManager(activity, "banner");
        List<String> events = new ArrayList<>();
        CASBannerView banner = new CASBannerView(activity);
        // MEDIUM_RECTANGLE is the 300 by 250 size that the check on the WebView's loaded HTML
        // looks for below.
        banner.setSize(AdSize.MEDIUM_RECTANGLE);
        // With a 10-second interval, advancing the clock by 10500 ms below is enough to bring on
        // exactly one refresh.
        banner.setRefreshInterval(10);
        banner.setAdListener(recording(events));
        activity.setContentView(banner);
        advance(100);

        banner.load();
        waitUntil(() -> events.contains("loaded"));
        assertEquals("[loaded, presented YsoNetwork]", events.toString());
        // The ad is one child view, and the next line casts it to WebView, so a child of another
        // type would fail there with a ClassCastException.
        assertEquals(1, banner.getChildCount());
        // The bid asked for the banner's size
        assertTrue(shadowOf((WebView) banner.getChildAt(0)).getLastLoadDataWithBaseURL().data
                .contains("width:300px;height:250px"));

        // Ten seconds on screen load the next ad.
        advance(10500);
        // Four events are one more loaded and presented pair, and the assert shows the refresh
        // came from the same network.
        waitUntil(() -> events.size() == 4);
        assertEquals("[loaded, presented YsoNetwork, loaded, presented YsoNetwork]", events.toString());
        // The click goes to the WebView child, and the test only ends once the listener has
        // recorded it.
        banner.getChildAt(0).performClick();
        waitUntil(() -> events.contains("clicked"));
    }
}
