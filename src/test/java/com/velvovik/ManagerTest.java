/*
 * Checks the manager builder in several cases. A normal build uses the bundled config, and
 * building again with the same id reuses that manager. An empty id either throws or yields a demo
 * manager, and a secondary process name also yields one. The demo manager ignores every call, and
 * the manager rules on last-page content. Most checks read the InitialConfiguration passed to the
 * completion listener and held in an AtomicReference. Where the id is empty, the tests read it
 * without waiting, because it has already been set when initialize returns.
 */
package com.velvovik;

import static com.velvovik.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.InitialConfiguration;
import com.cleversolutions.ads.LastPageAdContent;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Manager build and init (a second process gets a demo manager), last page content, the demo
 * manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    @Test
    public void buildsAndInitializesWithTheBundledConfig() {
        Activity activity = activity();
        AtomicReference<InitialConfiguration> init = new AtomicReference<>();
        // Only the listed types are enabled, which the isEnabled checks below confirm:
        // Interstitial is on and Banner is off.
        MediationManager manager = CAS.buildManager()
                .withCasId("manager-build")
                .withAdTypes(AdType.Interstitial, AdType.Rewarded)
                .withCompletionListener(init::set)
                .withUserID("user-1")
                .withFramework("Native", "1.0")
                .initialize(activity);
        waitUntil(() -> init.get() != null);

        assertNull(init.get().getError());
        assertSame(manager, init.get().getManager());
        // Initialize also publishes the built manager as the static CAS.manager.
        assertSame(manager, CAS.manager);
        assertEquals("manager-build", manager.getManagerID());
        assertFalse(manager.isDemoAdMode());
        assertTrue(manager.isEnabled(AdType.Interstitial));
        assertFalse(manager.isEnabled(AdType.Banner));
        // The user id given to the builder ends up in the global targeting options.
        assertEquals("user-1", CAS.targetingOptions.getUserID());

        // A second build with the same id gives the same manager, and its listener is told too.
        AtomicReference<InitialConfiguration> again = new AtomicReference<>();
        // A build with an id that is already initialized returns the existing instance, and still
        // calls the new completion listener with no error.
        MediationManager second = CAS.buildManager().withCasId("manager-build")
                .withCompletionListener(again::set).initialize(activity);
        waitUntil(() -> again.get() != null);
        assertSame(manager, second);
        assertNull(again.get().getError());
    }

    @Test
    public void emptyIdFails() {
        Activity activity = activity();
        try {
            // With no id and no completion listener, initialize throws. Catching RuntimeException
            // accepts any unchecked exception type.
            CAS.buildManager().initialize(activity);
            fail("An empty id without a listener must throw");
        } catch (RuntimeException expected) {
        }

        AtomicReference<InitialConfiguration> init = new AtomicReference<>();
        // Given a listener, the same empty id yields a demo-mode manager instead and hands the
        // error to the listener. The reads that follow need no wait because that call has already
        // happened.
        MediationManager demo = CAS.buildManager().withCompletionListener(init::set).initialize(activity);
        assertNotNull(init.get().getError());
        assertSame(demo, init.get().getManager());
        assertTrue(demo.isDemoAdMode());

        // Test mode with no id runs as "demo".
        MediationManager test = CAS.buildManager().withTestAdMode(true).initialize(activity);
        assertEquals("demo", test.getManagerID());
    }

    @Test
    public void secondProcessGetsADemoManager() {
        Activity activity = activity();
        // A process name made of the package plus a suffix counts as a secondary process, where
        // the builder returns a demo-mode manager even for a real id.
        ShadowApplication.setProcessName(activity.getPackageName() + ":metrica");
        MediationManager manager = CAS.buildManager().withCasId("manager-second-process").initialize(activity);
        assertTrue(manager.isDemoAdMode());
    }

    @Test
    public void demoManagerDoesNothing() {
        Activity activity = activity();
        AtomicReference<InitialConfiguration> init = new AtomicReference<>();
        MediationManager demo = CAS.buildManager().withCompletionListener(init::set).initialize(activity);

        demo.loadInterstitial();
        demo.loadRewardedAd();
        demo.setEnabled(AdType.Interstitial, true);
        InterstitialAdTest.Events callback = new InterstitialAdTest.Events();
        demo.showInterstitial(activity, callback);
        // Even after a second of advanced time, the loads, the enable call and the show leave no
        // callback, no started activity, no ready state and no visible fullscreen ad.
        advance(1000);
        assertTrue(callback.events.isEmpty());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertTrue(demo.isDemoAdMode());
        assertFalse(demo.isInterstitialReady());
        assertFalse(demo.isRewardedAdReady());
        // The earlier setEnabled(true) left no trace on the demo manager.
        assertFalse(demo.isEnabled(AdType.Interstitial));
        assertFalse(demo.isFullscreenAdVisible());
    }

    @Test
    public void lastPageContentWithAnEmptyUrlIsRefused() {
        MediationManager manager = initManager(activity(), "manager-last-page");
        manager.setLastPageAdContent(new LastPageAdContent("https://example.com/app"));
        manager.setLastPageAdContent(new LastPageAdContent(""));
        // After the empty-URL call no content is held, even though a valid URL was set just before
        // it.
        assertNull(manager.getLastPageAdContent());
    }
}
