// Stand-in for the YsoNetwork SDK (com.ysocorp.ysonetwork, not served by any registry): a load keeps
// the bid response as the ad's markup; a full-screen show opens YNWebViewActivity with it, a banner
// show hands a web view of it to onDisplay. Every callback runs on the main thread.
package com.ysocorp.ysonetwork;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.ysocorp.ysonetwork.enums.YNEnumActionError;
import com.ysocorp.ysonetwork.webview.YNWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class YsoNetwork {
    private static final String SDK_VERSION = "0.4.0";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Loaded markup by format and unit id, each shown once. */
    private static final Map<String, String> loadedAds = new HashMap<>();
    /** Shows handed to YNWebViewActivity, by the id in its intent. */
    private static final Map<Integer, Display> displays = new HashMap<>();
    private static final AtomicInteger lastDisplayId = new AtomicInteger();
    private static Application application;
    private static String sessionId;

    private YsoNetwork() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static boolean isInitialize() {
        return application != null;
    }

    public static void initialize(Application app) {
        application = app;
        sessionId = UUID.randomUUID().toString();
    }

    /** The token a bid request carries for this SDK; null before initialize. */
    public static String getSignal() {
        if (application == null) return null;
        try {
            JSONObject signal = new JSONObject()
                    .put("sdk", SDK_VERSION)
                    .put("bundle", application.getPackageName())
                    .put("session", sessionId)
                    .put("ts", System.currentTimeMillis());
            return Base64.encodeToString(signal.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void interstitialLoad(String unitId, String bidResponse, YNManager.ActionLoad action) {
        load("interstitial", unitId, bidResponse, action);
    }

    public static void rewardedLoad(String unitId, String bidResponse, YNManager.ActionLoad action) {
        load("rewarded", unitId, bidResponse, action);
    }

    public static void bannerLoad(String unitId, String bidResponse, YNManager.ActionLoad action) {
        load("banner", unitId, bidResponse, action);
    }

    public static void interstitialShow(String unitId, YNManager.ActionDisplay action, Activity activity) {
        showScreen("interstitial", unitId, false, action, activity);
    }

    public static void rewardedShow(String unitId, YNManager.ActionDisplay action, Activity activity) {
        showScreen("rewarded", unitId, true, action, activity);
    }

    /** Hands a web view of the loaded banner to onDisplay; nothing loaded closes it uncompleted. */
    public static void bannerShow(String unitId, YNManager.ActionDisplay action, Activity activity) {
        mainHandler.post(() -> {
            String markup = takeAd("banner", unitId);
            if (markup == null) {
                action.onClose(false, false);
                return;
            }
            action.onDisplay(YNWebViewActivity.createAdView(activity, markup, action));
        });
    }

    private static void load(String format, String unitId, String bidResponse, YNManager.ActionLoad action) {
        YNEnumActionError result;
        if (application == null) {
            result = YNEnumActionError.SdkNotInitialized;
        } else {
            synchronized (loadedAds) {
                loadedAds.put(format + "/" + unitId, bidResponse);
            }
            result = YNEnumActionError.None;
        }
        mainHandler.post(() -> action.onLoad(result));
    }

    private static String takeAd(String format, String unitId) {
        synchronized (loadedAds) {
            return loadedAds.remove(format + "/" + unitId);
        }
    }

    private static void showScreen(String format, String unitId, boolean rewarded,
                                   YNManager.ActionDisplay action, Activity activity) {
        mainHandler.post(() -> {
            String markup = takeAd(format, unitId);
            if (markup == null) {
                action.onClose(false, false);
                return;
            }
            int id = lastDisplayId.incrementAndGet();
            synchronized (displays) {
                displays.put(id, new Display(markup, rewarded, action));
            }
            activity.startActivity(new Intent(activity, YNWebViewActivity.class)
                    .putExtra(YNWebViewActivity.EXTRA_DISPLAY_ID, id));
        });
    }

    /** For YNWebViewActivity: the show its intent names, or null. */
    public static Display getDisplay(int id) {
        synchronized (displays) {
            return displays.get(id);
        }
    }

    /** For YNWebViewActivity: forgets the show once its activity closes. */
    public static void removeDisplay(int id) {
        synchronized (displays) {
            displays.remove(id);
        }
    }

    /** One full-screen show: the ad's markup, whether it rewards, and whom to tell. */
    public static final class Display {
        public final String markup;
        public final boolean rewarded;
        public final YNManager.ActionDisplay action;

        Display(String markup, boolean rewarded, YNManager.ActionDisplay action) {
            this.markup = markup;
            this.rewarded = rewarded;
            this.action = action;
        }
    }
}
