// Stand-in for the smarteist slider's page transitions (not served by any registry):
// SIMPLETRANSFORMATION slides the new page in from the side it comes from.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
