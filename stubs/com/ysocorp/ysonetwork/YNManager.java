// Stand-in for the YsoNetwork SDK's callback interfaces (com.ysocorp.ysonetwork, not served by any
// registry).
package com.ysocorp.ysonetwork;

import android.view.View;

import com.ysocorp.ysonetwork.enums.YNEnumActionError;

public final class YNManager {
    private YNManager() {
    }

    /** Told the result of a load once, on the main thread; YNEnumActionError.None means filled. */
    public interface ActionLoad {
        void onLoad(YNEnumActionError error);
    }

    /** Told of a shown ad on the main thread: its view, its clicks and its close. */
    public interface ActionDisplay {
        void onClick();

        /** completed is false when the ad could not be shown. */
        void onClose(boolean completed, boolean rewarded);

        void onDisplay(View view);
    }
}
