package com.velvovik;

import static com.velvovik.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CASBannerView;
import com.sun.net.httpserver.HttpServer;
import com.velvovik.internal.services.Services;
import com.velvovik.mediation.MediationInternalEvents;
import com.velvovik.mediation.core.MediationAd;
import com.velvovik.sdk.AdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The bundled config's auction (YsoNetwork through its signals, the exchange through its own
 * bid) with win, loss and billing notices; a bid of no price; a failing network handing on;
 * retries with back-off; expiry of a loaded ad.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    private static List<String> noticesAfter(int count) {
        List<String> all = server().notices();
        return all.subList(count, all.size());
    }

    private static String paths(List<String> notices) {
        return notices.stream().map(n -> n.substring(0, n.indexOf('?'))).sorted()
                .collect(Collectors.toList()).toString();
    }

    @Test
    public void auctionSendsWinLossAndBillingNotices() {
        Activity activity = activity();
        MediationManager manager = initManager(activity, "mediation-auction");
        int before = server().notices().size();

        manager.loadInterstitial();
        waitUntil(manager::isInterstitialReady);
        waitUntil(() -> noticesAfter(before).size() == 2);
        // Equal bids: the first entry (YsoNetwork) wins at the exchange's price, the exchange loses.
        assertEquals("[/loss, /win]", paths(noticesAfter(before)));
        assertTrue(noticesAfter(before).stream().anyMatch(n -> n.startsWith("/loss") && n.contains("reason=102")));

        InterstitialAdTest.Events callback = new InterstitialAdTest.Events();
        manager.showInterstitial(activity, callback);
        close(adActivity(activity));
        advance(300);
        waitUntil(() -> noticesAfter(before).size() == 3);
        assertEquals("[/imp, /loss, /win]", paths(noticesAfter(before)));
        assertEquals("YsoNetwork", callback.shown.getNetwork());
    }

    @Test
    public void failingNetworkHandsOn() {
        Activity activity = activity();
        // YsoNetwork bids at a path the bid server does not serve (404), so the exchange wins.
        String badEndpoint = server().endpoint().replace("/openrtb2/auction", "/none");
        MediationManager manager = initManager(activity, "mediation-hand-on", badEndpoint);

        manager.loadInterstitial();
        waitUntil(manager::isInterstitialReady);
        List<Object> ads = ((MediationInternalEvents) manager).getData(AdFormat.INTERSTITIAL, true);
        assertEquals(1, ads.size());
        assertEquals(8, ((MediationAd) ads.get(0)).getSourceId());
    }

    @Test
    public void zeroPriceBidCountsAtOne() throws Exception {
        // YsoNetwork's bid server bids with no price, which the settings allow.
        HttpServer zero = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        zero.createContext("/", exchange -> {
            byte[] body = "{\"seatbid\":[{\"bid\":[{\"price\":0,\"adm\":\"<p>ad</p>\"}]}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        zero.start();
        Services.settings.setZeroPriceAllowed(true);
        try {
            String endpoint = "http://127.0.0.1:" + zero.getAddress().getPort() + "/auction";
            MediationManager manager = initManager(activity(), "mediation-zero-price", endpoint);
            int before = server().notices().size();
            manager.loadInterstitial();
            waitUntil(manager::isInterstitialReady);
            // The exchange wins over the bid taken at 1.0, its second price.
            waitUntil(() -> noticesAfter(before).stream().anyMatch(n -> n.startsWith("/win")));
            assertTrue(noticesAfter(before).stream().anyMatch(n -> n.startsWith("/win") && n.contains("min=1.0")));
        } finally {
            Services.settings.setZeroPriceAllowed(false);
            zero.stop(0);
        }
    }

    @Test
    public void retriesWithBackOff() {
        Activity activity = activity();
        initManager(activity, "mediation-retry");
        List<String> events = new ArrayList<>();
        CASBannerView banner = new CASBannerView(activity);
        banner.setAdListener(BannerAdTest.recording(events));
        activity.setContentView(banner);

        // Without the bid server every network fails: no fill, and a retry after 6 s.
        stopServer();
        try {
            banner.load();
            waitAdvancing(() -> events.contains("failed 3"));
        } finally {
            restartServer();
        }
        advance(5000);
        assertEquals("[failed 3]", events.toString());
        advance(1500);
        waitUntil(() -> events.contains("loaded"));
    }

    @Test
    public void expiredAdIsDroppedAndReloaded() {
        FakeNetwork network = FakeNetwork.install();
        Activity activity = activity();
        MediationManager manager = initManager(activity, "mediation-expiry");
        InterstitialAdTest.Events events = new InterstitialAdTest.Events();
        manager.getOnAdLoadEvent().add(events);
        // Without the bid server the fake AppLovin fills the interstitial.
        stopServer();
        try {
            manager.loadInterstitial();
            waitAdvancing(manager::isInterstitialReady);
            network.expire();
            assertFalse(manager.isInterstitialReady());
            // Without auto reload the expiry is told as a load failure.
            waitUntil(() -> events.events.contains("load failed Interstitial"));

            // With auto reload (an enabled type) an expired ad is replaced.
            manager.setEnabled(AdType.Interstitial, true);
            waitAdvancing(manager::isInterstitialReady);
            network.expire();
            assertFalse(manager.isInterstitialReady());
            waitAdvancing(manager::isInterstitialReady);
        } finally {
            restartServer();
            FakeNetwork.uninstall();
        }
        assertEquals("[loaded Interstitial, load failed Interstitial, loaded Interstitial, loaded Interstitial]",
                events.events.toString());
    }
}
