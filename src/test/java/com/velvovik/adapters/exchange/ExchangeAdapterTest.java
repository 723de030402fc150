/*
 * Runs one end-to-end Robolectric scenario for the exchange adapter inside the mediation manager.
 * Local bid servers are started, one for the exchange at 2.5 and one per manager for the other
 * network, and both endpoints reach the manager through mediation extras. The test then shows an
 * interstitial and a rewarded ad, loads a banner, and checks the win and impression notices the
 * exchange server recorded. Callbacks append strings to the shared events list in the order they
 * fire, and the assertions compare that list. waitUntil pumps the main looper while it polls, so
 * callbacks posted there can run.
 */
package com.velvovik.adapters.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.cleversolutions.ads.AdCallback;
import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdSize;
import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.AdViewListener;
import com.cleversolutions.ads.InitialConfiguration;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.CASBannerView;
import com.velvovik.adapters.ExchangeAdapter;
import com.velvovik.adapters.exchange.api.rendering.BannerView;
import com.velvovik.internal.content.screen.ScreenAdRequest;
import com.velvovik.mediation.api.MediationAdLoadCallback;
import com.velvovik.mediation.core.MediationAd;
import com.velvovik.mediation.core.MediationAdLoader;
import com.velvovik.mediation.core.MediationAdUnitRequest;
import com.velvovik.sdk.AdFormat;
import com.velvovik.stubs.bidserver.BidServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The exchange (network 8) bidding in the manager's auction against the bid-server stand-in,
 * next to YsoNetwork, which bids at its own stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeAdapterTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own started
     * exchange server, which stopServers stops afterwards.
     */
    private final BidServer exchange = started(2.5);
    /**
     * Servers created by initManager are kept here so they are stopped even when a test fails
     * after creating them.
     */
    private final List<BidServer> others = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @After
    public void stopServers() {
        exchange.stop();
        for (BidServer server : others) server.stop();
    }

    @Test
    public void winsShowsAndNotices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediationManager manager = initManager(activity, "exchange-win", 1.0);

        manager.loadInterstitial();
        waitUntil(manager::isInterstitialReady);
        manager.showInterstitial(activity, callback());
        closeScreen();
        manager.loadRewardedAd();
        waitUntil(manager::isRewardedAdReady);
        manager.showRewardedAd(activity, callback());
        closeScreen();
        // Only the rewarded ad reports complete, and it does so before closed; closeScreen relies
        // on closed being the last event after each dismissal.
        assertEquals("[shown Exchange, closed, shown Exchange, complete, closed]", events.toString());

        CASBannerView banner = new CASBannerView(activity);
        banner.setSize(AdSize.BANNER);
        banner.setAdListener(bannerListener());
        activity.setContentView(banner);
        banner.load();
        waitUntil(() -> events.contains("banner presented Exchange"));
        // The first child of the CASBannerView must be the exchange's BannerView, so the ad
        // rendered in the banner slot came from the exchange.
        assertTrue(banner.getChildAt(0) instanceof BannerView);

        // Three won, each notice with its macros filled: price is the exchange's bid, min the runner-up's.
        waitUntil(() -> notices("/win").size() == 3 && notices("/imp").size() == 3);
        // Every recorded notice is checked, both win and impression, and none may keep an
        // unreplaced ${...} macro.
        for (String notice : exchange.notices()) {
            assertFalse(notice, notice.contains("${"));
            assertTrue(notice, notice.contains("seat=stand-in-seat") && notice.contains("price=2.5")
                    && notice.contains("cur=USD") && notice.matches(".*auction=[-0-9a-f]{36}&bid=response-\\d.*"));
        }
        // Runner-up example: initManager was given 1.0 as the other server's price, so the
        // exchange wins at 2.5 and its win notice carries min=1.0.
        assertTrue(notices("/win").get(0).endsWith("min=1.0"));

        // A floor above its price (the exchange's server, set by the loads above): 204, reported as no fill.
        AtomicReference<AdError> failure = new AtomicReference<>();
        // This load goes straight through the adapter, not through the manager, so the floor
        // applies only to this request.
        ScreenAdRequest request = new ScreenAdRequest(AdFormat.INTERSTITIAL, "exchange-nofill");
        request.setUnitId("exchange-interstitial");
        // 10.0 is above the 2.5 the exchange bids, so no bid should clear the floor.
        request.setFloor(10.0);
        // LoadCallback fails the test on any successful load and stores the error otherwise.
        request.startLoad(new ExchangeAdapter(), new LoadCallback(failure));
        waitUntil(() -> failure.get() != null);
        // Codes are compared rather than AdError objects.
        assertEquals(AdError.NO_FILL.getCode(), failure.get().getCode());
    }

    /**
     * IOException is rethrown unchecked because this runs from a field initializer, and the
     * implicit constructor cannot declare checked exceptions.
     */
    private BidServer started(double price) {
        try {
            BidServer server = new BidServer(0, price);
            server.start();
            return server;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A manager with the bundled config; the exchange bids at its server, YsoNetwork at one of the price given. */
    private MediationManager initManager(Activity activity, String casId, double otherPrice) {
        // The server is registered before initialization so stopServers stops it even if init
        // fails or times out.
        BidServer other = started(otherPrice);
        others.add(other);
        AtomicReference<InitialConfiguration> init = new AtomicReference<>();
        MediationManager manager = CAS.buildManager()
                .withCasId(casId)
                .withMediationExtras("bid_endpoint", other.endpoint())
                .withMediationExtras("endpoint", exchange.endpoint())
                .withCompletionListener(init::set)
                .initialize(activity);
        // Initialization completes through the listener, so the test blocks until the
        // configuration arrives and then fails on any reported error.
        waitUntil(() -> init.get() != null);
        if (init.get().getError() != null) fail("Init failed: " + init.get().getError());
        return manager;
    }

    private List<String> notices(String kind) {
        // Only the path prefix followed by "?" counts, so "/win" picks win notices and never an
        // impression notice.
        return exchange.notices().stream().filter(n -> n.startsWith(kind + "?")).collect(Collectors.toList());
    }

    /** The full-screen ad is a dialog; its close button dismisses it. */
    private void closeScreen() {
        // A show is done only when the shown event has fired and a dialog is actually showing;
        // getLatestDialog is null before any dialog exists.
        waitUntil(() -> events.contains("shown Exchange") && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The size before dismissal ensures that only a closed event added by this dismissal ends
        // the wait, not the one from an earlier ad.
        int before = events.size();
        dialog.dismiss();
        // Advances the paused main looper's clock by 300 ms so tasks posted with a delay run;
        // plain idle() would leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> events.size() > before && events.get(events.size() - 1).equals("closed"));
    }

    private void waitUntil(BooleanSupplier condition) {
        // Ten-second deadline; the failure message lists the events so far to show where the flow
        // stopped.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out; events: " + events);
            // Runs tasks queued on the main looper, where the SDK posts its callbacks, since
            // nothing else drains it in this test.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the bid servers and background loading threads time to
                // progress between polls.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private AdCallback callback() {
        // Each callback becomes one string in events; show failures and clicks are recorded too,
        // so the exact-list assertion catches them.
        return new AdCallback() {
            @Override public void onShown(AdStatusHandler ad) { events.add("shown " + ad.getNetwork()); }
            @Override public void onShowFailed(String message) { events.add("show failed " + message); }
            @Override public void onClicked() { events.add("clicked"); }
            @Override public void onComplete() { events.add("complete"); }
            @Override public void onClosed() { events.add("closed"); }
        };
    }

    private AdViewListener bannerListener() {
        // Only failures and presentations are recorded; loaded and clicked events are ignored so
        // they cannot disturb the order checks.
        return new AdViewListener() {
            @Override public void onAdViewLoaded(CASBannerView view) { }
            @Override public void onAdViewFailed(CASBannerView view, AdError error) { events.add("banner failed " + error); }
            @Override public void onAdViewClicked(CASBannerView view) { }
            @Override public void onAdViewPresented(CASBannerView view, AdStatusHandler info) {
                events.add("banner presented " + info.getNetwork());
            }
        };
    }

    /**
     * Used for the direct no-fill load: a success fails the test, and a failure stores its error
     * for the waiting test thread.
     */
    private static final class LoadCallback implements MediationAdLoadCallback {
        private final AtomicReference<AdError> failure;

        LoadCallback(AtomicReference<AdError> failure) {
            this.failure = failure;
        }

        @Override public String getLogTag() { return "Test"; }
        @Override public void onAdLoadBegin(MediationAdUnitRequest request, MediationAdLoader loader) { }
        @Override public void onAdLoadSuccess(MediationAdUnitRequest request, MediationAd ad) { fail("Loaded " + ad); }
        @Override public void onAdLoadFailure(MediationAdUnitRequest request, AdError error) { failure.set(error); }
    }
}
