package com.velvovik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cleversolutions.ads.InitialConfiguration;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;
import com.velvovik.stubs.bidserver.BidServer;
import com.ysocorp.ysonetwork.webview.YNWebViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What the SDK tests share: one bid server stand-in for the JVM (the exchange keeps the first
 * endpoint it is given), a manager built with the bundled config, and waiting for the SDK's
 * threads (the main looper is paused: it runs, and its clock moves, only when a test idles it).
 */
public final class SdkTestSupport {
    static final double PRICE = 2.5;
    private static BidServer server;
    private static int port;

    private SdkTestSupport() {
    }

    static synchronized BidServer server() {
        if (server == null) start(0);
        return server;
    }

    static synchronized void stopServer() {
        server();
        port = java.net.URI.create(server.endpoint()).getPort();
        server.stop();
    }

    /** Starts the bid server again, on the port it had. */
    static synchronized void restartServer() {
        start(port);
    }

    private static void start(int onPort) {
        try {
            server = new BidServer(onPort, PRICE);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        server.start();
    }

    /** A manager for the CAS ID, initialized against the bid server stand-in. */
    public static MediationManager initManager(Activity activity, String casId) {
        return initManager(activity, casId, server().endpoint());
    }

    static MediationManager initManager(Activity activity, String casId, String bidEndpoint) {
        if (System.getProperty("sdk.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            CAS.settings.setDebugMode(true);
        }
        AtomicReference<InitialConfiguration> init = new AtomicReference<>();
        MediationManager manager = CAS.buildManager()
                .withCasId(casId)
                .withMediationExtras("bid_endpoint", bidEndpoint)
                .withMediationExtras("endpoint", server().endpoint())
                .withCompletionListener(init::set)
                .initialize(activity);
        waitUntil(() -> init.get() != null);
        if (init.get().getError() != null) fail("Init failed: " + init.get().getError());
        return manager;
    }

    /** A resumed activity whose window is visible (the window manager's part, which the host skips). */
    static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        advance(20);
        return activity;
    }

    /** Runs the main looper (without moving its clock) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper, moving the clock on in steps, until the condition holds: for loads
     * that wait on timeouts (AppLovin's SDK, offline here, ends its init only by the init timeout).
     */
    public static void waitAdvancing(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out");
            advance(100);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the SDK's clock: delayed work on every thread becomes due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The YsoNetwork stand-in's ad activity the show started, created and resumed; close() ends it. */
    public static ActivityController<YNWebViewActivity> adActivity(Activity host) {
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(YNWebViewActivity.class, intent).setup();
    }

    public static void close(ActivityController<YNWebViewActivity> ad) {
        ad.get().finish();
        ad.pause().stop().destroy();
    }
}
