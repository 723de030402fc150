// Stand-in for the smarteist slider's indicator animations (not served by any registry): WORM
// stretches the selected dot towards the next page, then pulls its tail after it.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    WORM
}
