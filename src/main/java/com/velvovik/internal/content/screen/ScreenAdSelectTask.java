/*
 * Chooses which screen ad to show, using the units of the loader, which must be a
 * MainAdAdapterHolder or the cast throws. Each unit's winning bid is compared by CPM, and the best
 * bid's ad is returned only if it is a MediationScreenAd, otherwise null. onResult hands that
 * result, possibly null, to the host and then calls show.
 */
package com.velvovik.internal.content.screen;

import com.velvovik.internal.mediation.MainAdAdapterHolder;
import com.velvovik.internal.mediation.MediationBid;
import com.velvovik.internal.mediation.MediationUnit;
import com.velvovik.internal.threads.ResultTask;
import com.velvovik.mediation.core.MediationAd;
import com.velvovik.mediation.core.MediationAdLoader;
import com.velvovik.mediation.core.MediationScreenAd;

public final class ScreenAdSelectTask extends ResultTask {
    public final MediationAdLoader loader;
    public final ScreenAdBase host;

    public ScreenAdSelectTask(
            MediationAdLoader loader,
            ScreenAdBase host
    ) {
        this.loader = loader;
        this.host = host;
    }

    @Override
    public final Object runInBackground() {
        MainAdAdapterHolder mainLoader = (MainAdAdapterHolder) loader;
        MediationAd ad = null;
        MediationUnit[] units = mainLoader.units;
        if (units.length != 0) {
            // Starting at -10 lets negative-CPM back-fill bids above -10 still win.
            double bestCpm = -10.;
            MediationBid best = null;
            for (MediationUnit unit : units) {
                MediationBid bid = unit.pickWinner();
                // Strict comparison keeps the earlier unit on ties: bids of 1.2, 3.5 and 3.5
                // select the second unit.
                if (bid != null && bestCpm < bid.info.cpm) {
                    best = bid;
                    bestCpm = bid.info.cpm;
                }
            }
            if (best != null) {
                ad = best.getAd();
            }
        }
        return ad instanceof MediationScreenAd ? (MediationScreenAd) ad : null;
    }

    @Override
    public final void onResult(Object result) {
        host.setScreenAd((MediationScreenAd) result);
        host.show();
    }
}
