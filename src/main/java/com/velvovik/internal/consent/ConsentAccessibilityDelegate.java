/*
 * Bound to one dialog, the delegate rereads dialog.cancelable each time a node is built or an
 * action arrives. A change to that flag therefore takes effect on the next accessibility query,
 * without rebinding the delegate.
 */
package com.velvovik.internal.consent;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Offers the dismiss action on the sheet while the dialog is cancelable, and cancels on it.
 */
public final class ConsentAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final ConsentBottomSheetDialog dialog;

    public ConsentAccessibilityDelegate(ConsentBottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Only a cancelable dialog offers ACTION_DISMISS; otherwise the node is explicitly marked
        // as not dismissable.
        if (dialog.cancelable) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
            info.setDismissable(true);
        } else {
            info.setDismissable(false);
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // A dismiss cancels only while the dialog is cancelable. Any other action, and a dismiss
        // on a non-cancelable dialog, falls through to the default handling.
        if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && dialog.cancelable) {
            dialog.cancel();
            return true;
        }
        return super.performAccessibilityAction(host, action, args);
    }
}
