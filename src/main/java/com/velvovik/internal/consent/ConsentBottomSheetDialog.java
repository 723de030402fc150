/*
 * Hosts the consent content in a bottom sheet inside a full-window dialog. The container,
 * coordinator, content frame and ConsentSheetBehavior are built lazily by ensureLayout, which
 * cancel and inflateContent call first. Each setContentView overload wraps the caller's view in
 * the content frame and passes the container to Dialog. The cancelable flag is kept in step with
 * the behavior's hideable setting. cancel and onStart read the behavior's state: cancel may move
 * it to state 5 instead of closing, and onStart moves state 5 back to 4.
 */
package com.velvovik.internal.consent;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.velvovik.sdk.android.R;

public final class ConsentBottomSheetDialog extends Dialog {

    public static int getThemeResId() {
        return R.style.com_velvovik_Dialog;
    }

    /**
     * Null until ensureLayout runs; it is attached to the content frame's CoordinatorLayout
     * params.
     */
    public ConsentSheetBehavior behavior;
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    /**
     * Defaults to false; only when true does cancel move the sheet to state 5 instead of closing
     * the dialog.
     */
    public boolean cancelOnBack;
    /**
     * Records that setCanceledOnTouchOutside has been called explicitly at least once.
     */
    public boolean touchOutsideSet;

    public FrameLayout container;
    public CoordinatorLayout coordinator;
    public FrameLayout contentFrame;
    /**
     * Bound to this dialog when it is constructed; ensureLayout adds it to the behavior's
     * callbacks once.
     */
    public final DialogCallback callback = new DialogCallback(this);

    public ConsentBottomSheetDialog(final Activity context) {
        super(context, getThemeResId());
    }

    @Override
    public final void cancel() {
        // Building the layout here guarantees a non-null behavior before its state is read.
        if (behavior == null) {
            ensureLayout();
        }
        ConsentSheetBehavior behavior = this.behavior;
        // A second cancel while the state is already 5 falls through to super.cancel() and closes
        // the dialog.
        if (cancelOnBack && behavior.state != 5) {
            behavior.setState(5);
        } else {
            super.cancel();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            FrameLayout containerLayout = container;
            if (containerLayout != null) {
                containerLayout.setFitsSystemWindows(true);
            }
            CoordinatorLayout coord = coordinator;
            if (coord != null) {
                coord.setFitsSystemWindows(true);
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            // The status bar colour is set only below API level 35.
            if (sdkInt < 35) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (sdkInt < 23) {
                // Before M, use a translucent status bar instead
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // The window fills the screen so the coordinator can place the sheet anywhere in it.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        ConsentSheetBehavior behavior = this.behavior;
        // A dialog shown again after its sheet was left in state 5 starts in state 4 instead.
        if (behavior != null && behavior.state == 5) {
            behavior.setState(4);
        }
    }

    @Override
    public final void setCancelable(final boolean cancelable) {
        super.setCancelable(cancelable);
        // Hideable is updated only on a real change; before the behavior exists, ensureLayout
        // applies the current value when it creates it.
        if (this.cancelable != cancelable) {
            this.cancelable = cancelable;
            ConsentSheetBehavior behavior = this.behavior;
            if (behavior != null) {
                behavior.setHideable(cancelable);
            }
        }
    }

    @Override
    public final void setCanceledOnTouchOutside(final boolean canceledOnTouchOutside) {
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Enabling touch-outside cancelling also sets the cancelable field to true.
        if (canceledOnTouchOutside && !cancelable) {
            cancelable = true;
        }
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        touchOutsideSet = true;
    }

    @Override
    public final void setContentView(final int layoutResId) {
        // Each overload replaces the frame's content and passes the shared container to Dialog.
        super.setContentView(inflateContent(null, layoutResId, null));
    }

    @Override
    public final void setContentView(final View view) {
        super.setContentView(inflateContent(view, 0, null));
    }

    @Override
    public final void setContentView(
            final View view,
            final ViewGroup.LayoutParams params
    ) {
        super.setContentView(inflateContent(view, 0, params));
    }

    public final void ensureLayout() {
        // The null check makes this idempotent, so repeated calls keep the same views and
        // behavior.
        if (container == null) {
            container = (FrameLayout) View.inflate(getContext(),
                    R.layout.cas_design_bottom_sheet_dialog,
                    null
            );
            CoordinatorLayout coord = container.findViewById(R.id.coordinator);
            coordinator = coord;
            contentFrame = new FrameLayout(container.getContext());

            ConsentSheetBehavior behavior = new ConsentSheetBehavior(container.getContext());
            this.behavior = behavior;
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full width, wrapped height, anchored at top centre.
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            params.setBehavior(behavior);

            coord.addView(contentFrame, params);
            // The contains check keeps the callback from being registered twice.
            if (!behavior.callbacks.contains(callback)) {
                behavior.callbacks.add(callback);
            }
            this.behavior.setHideable(cancelable);
        }
    }

    public final FrameLayout inflateContent(
            final View contentView,
            final int layoutResId,
            final ViewGroup.LayoutParams layoutParams
    ) {
        ensureLayout();
        CoordinatorLayout coord = container.findViewById(R.id.coordinator);
        // A non-null view wins over a resource id; inflation happens only for a null view with a
        // non-zero id, using the coordinator for layout parameters without attaching to it.
        View child =
                (layoutResId == 0 || contentView != null) ? contentView :
                        getLayoutInflater().inflate(layoutResId, coord, false);
        // Clearing first means each call replaces earlier content rather than stacking it.
        contentFrame.removeAllViews();
        if (layoutParams == null) {
            contentFrame.addView(child);
        } else {
            contentFrame.addView(child, layoutParams);
        }
        // We treat the CoordinatorLayout as outside the dialog though it is technically inside
        coord.findViewById(R.id.touch_outside).setOnClickListener(
                new OutsideClickListener(this)
        );
        // Handle accessibility events
        ViewCompat.setAccessibilityDelegate(
                contentFrame,
                new ConsentAccessibilityDelegate(this)
        );
        contentFrame.setOnTouchListener(new TouchBlocker());
        return container;
    }
}
