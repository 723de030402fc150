// Stand-in for DilatingDotsProgressBar (not served by any registry): the app only declares a
// field of this type, so it is a plain view that layouts can hold.
package com.zl.reik.dilatingdotsprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DilatingDotsProgressBar extends View {
    public DilatingDotsProgressBar(Context context) {
        super(context);
    }

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
