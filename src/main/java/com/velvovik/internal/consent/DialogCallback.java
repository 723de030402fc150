package com.velvovik.internal.consent;

import android.view.View;

/**
 * Cancels the dialog once its sheet is hidden (state 5).
 */
public final class DialogCallback {
    public final ConsentBottomSheetDialog dialog;

    public DialogCallback(ConsentBottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    public void onStateChanged(View sheet, int state) {
        if (state == 5) {
            dialog.cancel();
        }
    }
}
