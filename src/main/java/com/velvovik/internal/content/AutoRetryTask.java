/*
 * Retries an ad request for a weakly held loader. The retry is skipped if the loader is gone, if
 * Services.shouldDefer returns true for this task, or if auto-reload has been switched off.
 * Otherwise the loader loads again with the format of its current request. The retry count is only
 * logged here, not changed.
 */
package com.velvovik.internal.content;

import android.util.Log;

import com.velvovik.internal.services.Services;
import com.cleversolutions.ads.android.CAS;

import java.lang.ref.WeakReference;

import com.velvovik.internal.threads.RunnableTask;

public final class AutoRetryTask extends RunnableTask {
    public final WeakReference<BaseAdLoader> ownerRef;

    public AutoRetryTask(WeakReference<BaseAdLoader> ownerRef) {
        this.ownerRef = ownerRef;
    }

    @Override
    public final void run() {
        pendingHandle = null;
        BaseAdLoader loader = ownerRef.get();
        if (loader != null && !Services.shouldDefer(this)) {
            if (loader.autoReload) {
                if (CAS.settings.getDebugMode()) {
                    Log.println(Log.DEBUG, "CAS.AI", loader.getLogTag() + ": Automatic request retry #"
                            + loader.reloadCount);
                }
                loader.loadAd(loader.getRequest().getFormat());
            }
        }
    }
}
