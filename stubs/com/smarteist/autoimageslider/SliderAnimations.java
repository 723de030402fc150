// Stand-in for the smarteist slider's page transitions (not served by any registry): accepted,
// not played.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
