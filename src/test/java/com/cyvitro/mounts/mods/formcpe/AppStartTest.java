package com.cyvitro.mounts.mods.formcpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cleversolutions.ads.android.CAS;
import com.zalrarex.dinomods.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: Android launches SplashActivity; here Robolectric is the host. Each second of the
 * clock runs what is due, and each activity an activity starts is launched the way Android would,
 * printing the screen that shows, until the list screen is up. Also run alone by the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static Activity launch(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        return activity;
    }

    @Test
    public void splashReadsRemoteConfigBuildsTheAdManagerAndOpensTheList() throws Exception {
        Activity showing = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity splash = showing;
        for (int second = 0; second < 30 && !(showing instanceof MainActivity); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
            Intent next = shadowOf(showing).getNextStartedActivity();
            if (next != null) {
                showing = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
        }
        assertTrue(Application.getInstance().isAdsEnabled);
        assertTrue(CAS.manager != null);
        assertEquals(MainActivity.class, showing.getClass());
        assertEquals(splash.getString(R.string.done), ((TextView) splash.findViewById(R.id.timer)).getText().toString());
    }
}
