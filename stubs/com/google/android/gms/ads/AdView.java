// Stand-in for play-services-ads' AdView (an ad SDK, not rebuilt): the app only declares an unused
// field of this type, so it is a plain view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
