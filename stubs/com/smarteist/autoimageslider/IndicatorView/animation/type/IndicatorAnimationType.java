// Stand-in for the smarteist slider's indicator animations (not served by any registry): accepted,
// not drawn.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    WORM
}
