package com.cyvitro.mounts.mods.formcpe;

import android.app.Activity;

import com.velvovik.sdk.AdContent;
import com.velvovik.sdk.nativead.CASNativeLoader;
import com.velvovik.sdk.nativead.CASNativeView;
import com.velvovik.sdk.nativead.NativeAdContent;
import com.velvovik.sdk.nativead.NativeAdContentCallback;
import com.velvovik.sdk.screen.CASAppOpen;
import com.cleversolutions.ads.AdCallback;
import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;
import com.zalrarex.dinomods.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app: holds the ads switch from remote config, the shared cache of native ads and the
 * interstitial and app-open ads, and reads the bundled catalogue.
 */
public class Application extends android.app.Application {
    private static final String CAS_ID = "YOUR_CAS_ID";
    private static final int NATIVE_ADS_CACHED = 2;

    private static Application instance;

    /** Written by SplashActivity from remote config. */
    public boolean isAdsEnabled;
    public List<NativeAdContent> casNativeAds = new ArrayList<>();
    private CASAppOpen appOpen;

    public interface OnComplete {
        void onComplete();
    }

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The whole text of the bundled catalogue, or null when it can't be read. */
    public String loadJSONFromAsset() {
        try (InputStream is = getAssets().open("items.json")) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Fills the native-ad cache; each screen takes its head and loads a replacement. */
    public void loadNativeAds() {
        for (int i = 0; i < NATIVE_ADS_CACHED; i++) {
            CASNativeLoader loader = new CASNativeLoader(this, CAS_ID, new NativeAdContentCallback() {
                @Override
                public void onNativeAdLoaded(NativeAdContent content, AdContent adContent) {
                    casNativeAds.add(content);
                }
            });
            loader.setAdChoicesPlacement(1);
            loader.load();
        }
    }

    /** Binds the ad's assets into the views of ad_unified_bold. */
    public void populateNativeAdView(NativeAdContent ad, CASNativeView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setAdLabelView(adView.findViewById(R.id.ad_mark));
        adView.setNativeAd(ad);
    }

    /** Loads the interstitial of the manager SplashActivity built. */
    public void initCASInterstitial() {
        MediationManager manager = CAS.manager;
        if (manager != null) manager.loadInterstitial();
    }

    /** Creates and loads the app-level open ad. */
    public void initCASappOpen() {
        appOpen = new CASAppOpen(this, CAS_ID);
        appOpen.load();
    }

    /**
     * Shows the interstitial when one is ready and calls onComplete when it closes or fails to
     * show; with none ready, or ads off, onComplete runs at once.
     */
    public void showCASInterstitial(Activity activity, OnComplete onComplete) {
        MediationManager manager = CAS.manager;
        if (!isAdsEnabled || manager == null || !manager.isInterstitialReady()) {
            onComplete.onComplete();
            return;
        }
        manager.showInterstitial(activity, new AdCallback() {
            @Override
            public void onShown(AdStatusHandler ad) {
            }

            @Override
            public void onShowFailed(String message) {
                onComplete.onComplete();
            }

            @Override
            public void onClicked() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onClosed() {
                onComplete.onComplete();
            }
        });
    }
}
