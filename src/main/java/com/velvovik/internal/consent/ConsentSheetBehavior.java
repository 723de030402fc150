package com.velvovik.internal.consent;

import android.content.Context;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;

/**
 * Bottom sheet placement of the consent content: in state 4 (collapsed) the sheet sits at the
 * bottom of the coordinator, in state 5 (hidden) below it. Callbacks hear every state change.
 */
public final class ConsentSheetBehavior extends CoordinatorLayout.Behavior<View> {

    public int state = 4;
    public boolean hideable = true;
    public final ArrayList<DialogCallback> callbacks = new ArrayList<>();
    private View sheet;

    public ConsentSheetBehavior(Context context) {
        super();
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    public void setState(int state) {
        // A sheet that may not hide stays collapsed.
        if (state == 5 && !hideable) return;
        if (this.state == state) return;
        this.state = state;
        View view = sheet;
        if (view != null) view.requestLayout();
        for (DialogCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(view, state);
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        sheet = child;
        parent.onLayoutChild(child, layoutDirection);
        int top = state == 5 ? parent.getHeight() : parent.getHeight() - child.getHeight();
        ViewCompat.offsetTopAndBottom(child, top - child.getTop());
        return true;
    }
}
