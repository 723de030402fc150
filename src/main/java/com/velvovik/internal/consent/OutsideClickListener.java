package com.velvovik.internal.consent;

import android.view.View;

/**
 * A tap outside the sheet cancels the dialog when it is cancelable and canceled on touch outside.
 */
public final class OutsideClickListener implements View.OnClickListener {
    public final ConsentBottomSheetDialog dialog;

    public OutsideClickListener(ConsentBottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.cancelable && dialog.isShowing() && dialog.canceledOnTouchOutside) {
            dialog.cancel();
        }
    }
}
