/*
 * Applies a finished ad load to a loader held only weakly, so nothing happens once the loader is
 * gone. The new ad replaces a different current one, and loading is cleared. An ad with negative
 * CPM counts as back fill and, with auto-reload on, schedules a reload with a growing delay. Then
 * the error is cleared and onAdReady is called, with any exception logged rather than thrown.
 */
package com.velvovik.internal.content;

import android.util.Log;

import com.velvovik.internal.ExceptionFormatter;
import com.velvovik.internal.services.Services;
import com.velvovik.internal.threads.RunnableTask;
import com.velvovik.mediation.core.MediationAd;
import com.velvovik.mediation.core.MediationAdapterBase;
import com.cleversolutions.ads.AdNetwork;
import com.cleversolutions.ads.android.CAS;

import java.lang.ref.WeakReference;

public final class AdLoadedTask extends RunnableTask {
    public final WeakReference<BaseAdLoader> ownerRef;
    public final MediationAd ad;

    public AdLoadedTask(WeakReference<BaseAdLoader> ownerRef, MediationAd ad) {
        this.ownerRef = ownerRef;
        this.ad = ad;
    }

    @Override
    public final void run() {
        pendingHandle = null;
        BaseAdLoader loader = ownerRef.get();
        if (loader != null) {
            loader.loading = false;
            // The previous ad is released only when it is a different instance, so applying the
            // same ad twice keeps it.
            if (loader.getAd() != ad) {
                loader.releaseAd(false);
                loader.setAd(ad);
            }

            if (ad.getCostPerMille() < 0.) {
                if (CAS.settings.getDebugMode()) {
                    // For source id 32, the ad's own source name is logged instead of the network
                    // display name.
                    String adapterName = ad.getSourceId() == 32 ? ad.getSourceName()
                            : AdNetwork.getDisplayName(ad.getSourceId());
                    Log.println(Log.DEBUG, "CAS.AI",
                            loader.getLogTag() + " > " + adapterName + ": Apply back fill ad");
                }
                // The count is checked before increment, so it can reach 51 before back-fill
                // reloads stop.
                if (loader.autoReload && loader.reloadCount <= 50) {
                    loader.reloadCount = loader.reloadCount + 1;
                    MediationAdapterBase adapter = Services.getAdapter(ad.getSourceId());

                    // The delay comes from the adapter's reload_delay_sec setting and is 6 when no
                    // adapter is found.
                    int delaySec = adapter != null ? adapter.getConfig$com_velvovik_sdk_android()
                            .getIntParameter("reload_delay_sec", 6) : 6;
                    // Delay grows linearly: with 6 seconds, the first back fill waits 6000 ms, the
                    // second 12000 ms.
                    loader.scheduleReload(delaySec * 1000 * loader.reloadCount);
                }
            } else {
                // A positive or zero CPM resets the back-fill count, so later delays start from
                // the base again.
                loader.reloadCount = 0;
            }

            loader.reportError(null);
            try {
                loader.onAdReady(ad);
            } catch (Throwable e) {
                Log.println(Log.ERROR, "CAS.AI", loader.getLogTag() + ": On Ad Loaded"
                        + ExceptionFormatter.format(e, new StringBuilder(": ")));
            }
        }
    }
}
