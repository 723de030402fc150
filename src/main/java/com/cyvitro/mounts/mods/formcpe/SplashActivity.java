/*
 * Decides at launch whether ads run, then hands off to MainActivity. onCreate fetches remote
 * config, and when its isAdsEnabled flag is true it builds the CAS mediation manager. The
 * manager's completion listener loads native and interstitial ads through Application, then loads
 * an app-open ad and starts a countdown. Ad dismissal, ad show failure, or the countdown ending
 * with no ad shown each call startMainActivity, which finishes this screen. The adShown flag is
 * the state shared between the ad callback and the timer.
 */
package com.cyvitro.mounts.mods.formcpe;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvovik.sdk.AdContent;
import com.velvovik.sdk.AdFormat;
import com.velvovik.sdk.screen.CASAppOpen;
import com.velvovik.sdk.screen.ScreenAdContentCallback;
import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zalrarex.dinomods.R;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

public class SplashActivity extends AppCompatActivity {


    CASAppOpen appOpen;
    DilatingDotsProgressBar mDilatingDotsProgressBar;

    int SPLASH_TIME = 2000;
    private static final long COUNTER_TIME = 3;

    private long secondsRemaining;
    private boolean adShown;
    private static final String LOG_TAG = "SplashActivity";
    /**
     * Each failure or dismissal asks Application to prepare a fresh app-open ad via
     * initCASappOpen. A load failure alone does not open MainActivity; the countdown does that.
     */
    ScreenAdContentCallback appOpenConetentCallback = new ScreenAdContentCallback() {
        @Override
        public void onAdFailedToLoad(AdFormat adFormat, AdError error) {
            Application.getInstance().initCASappOpen();
        }

        @Override
        public void onAdFailedToShow(AdFormat adFormat, AdError error) {
            Application.getInstance().initCASappOpen();
            startMainActivity();
        }

        @Override
        public void onAdLoaded(AdContent adContent) {

            // The ad is shown as soon as it loads, with this activity as its host; from then on its
            // dismissal or show failure opens MainActivity, not the countdown.
            adShown = true;
            appOpen.show(SplashActivity.this);

        }

        @Override
        public void onAdDismissed(AdContent adContent) {
            Application.getInstance().initCASappOpen();
            startMainActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        fetchData();

    }

    private void fetchData() {
        // The 1-second minimum fetch interval lets almost every launch fetch fresh values instead
        // of reusing cached ones. The listener is bound to this activity, so it is dropped if the
        // activity stops first.
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(SplashActivity.this, task -> {
                    if (task.isSuccessful()) {
                        // The fetched flag is stored on the Application singleton rather than in
                        // this activity.
                        Application.getInstance().isAdsEnabled = mFirebaseRemoteConfig.getBoolean("isAdsEnabled");
                        if (Application.getInstance().isAdsEnabled) {
                            getAdManager();
                        } else {
                            startMainActivity();
                        }
                    } else {
                        // Without the fetch, ads stay off and the list opens.
                        startMainActivity();
                    }
                });

    }

    private void createTimer(long seconds) {
        final TextView counterTextView = findViewById(R.id.timer);

        CountDownTimer countDownTimer =
                new CountDownTimer(seconds * 1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // The remaining time is floored to whole seconds and then raised by one,
                        // so the label never shows 0 while ticking; for example, 4200 ms gives 4 +
                        // 1 = 5.
                        secondsRemaining = ((millisUntilFinished / 1000) + 1);
                        counterTextView.setText(getString(R.string.splash_counter) + " " + secondsRemaining);
                    }

                    public void onFinish() {
                        secondsRemaining = 0;
                        counterTextView.setText(getString(R.string.done));

                        // adShown is set only in onAdLoaded, so a failed or slow load still leads
                        // to MainActivity here.
                        if (!adShown) startMainActivity();
                    }
                };
        countDownTimer.start();
    }

    /**
     * The completion listener runs only after initialization finishes, and only then starts the
     * app-open load, so the countdown cannot begin before mediation is ready.
     */
    public MediationManager getAdManager() {
        CAS.settings.setDebugMode(true);
        return CAS.buildManager()
                .withCasId("YOUR_CAS_ID")
                .withCompletionListener(configuration -> {
                    Application.getInstance().loadNativeAds();
                    Application.getInstance().initCASInterstitial();

                    loadAppOpen();


                })
                .withTestAdMode(false)
                .initialize(this);
    }

    private void loadAppOpen() {

        // A new CASAppOpen is made on each call, and the callback is attached before load() so the
        // load result reaches it.
        appOpen = new CASAppOpen(this, "YOUR_CAS_ID");
        appOpen.setContentCallback(appOpenConetentCallback);
        appOpen.load();
        // The 5-second countdown (5000 ms, ticking each 1000 ms) runs while the ad loads; onFinish
        // opens MainActivity unless the ad has been shown.
        createTimer(5);
    }

    public void startMainActivity() {
        // Only once: an ad callback after the countdown has opened MainActivity starts nothing.
        if (isFinishing()) return;
        Intent splashIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(splashIntent);
        // finish() removes the splash from the back stack and makes isFinishing() true for any
        // later call.
        finish();
    }


}
