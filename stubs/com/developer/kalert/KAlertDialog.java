// Stand-in for KAlertDialog (not served by any registry): an alert dialog built in code with a
// warning mark, title, content text and cancel/confirm buttons.
package com.developer.kalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class KAlertDialog extends Dialog {
    public static final int WARNING_TYPE = 3;

    private static final int WARNING_COLOR = 0xFFF8A13C;

    public interface KAlertClickListener {
        void onClick(KAlertDialog dialog);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final Button cancelButton;
    private final Button confirmButton;
    private KAlertClickListener cancelListener;
    private KAlertClickListener confirmListener;

    public KAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(dp(24), dp(24), dp(24), dp(16));
        root.setBackground(rounded(Color.WHITE));

        // Only WARNING_TYPE gets an icon here, so other types such as error or success show just
        // the text and buttons, unlike the library, which draws a mark for each of its dialog
        // types.
        if (alertType == WARNING_TYPE) {
            TextView mark = new TextView(context);
            mark.setText("!");
            mark.setTextColor(WARNING_COLOR);
            mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            mark.setTypeface(Typeface.DEFAULT_BOLD);
            mark.setGravity(Gravity.CENTER);
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            ring.setStroke(dp(3), WARNING_COLOR);
            mark.setBackground(ring);
            LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(dp(64), dp(64));
            markParams.bottomMargin = dp(16);
            root.addView(mark, markParams);
        }

        titleView = new TextView(context);
        titleView.setTextColor(0xFF575757);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextColor(0xFF797979);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setGravity(Gravity.CENTER);
        contentView.setVisibility(View.GONE);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = dp(8);
        root.addView(contentView, contentParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(20);
        root.addView(buttons, buttonsParams);

        cancelButton = button(context, buttons, android.R.string.cancel, 0xFFD0D0D0);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(v -> click(cancelListener));
        confirmButton = button(context, buttons, android.R.string.ok, WARNING_COLOR);
        confirmButton.setOnClickListener(v -> click(confirmListener));

        setContentView(root);
    }

    public KAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public KAlertDialog setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public KAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public KAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    /** Sets the button's background from a drawable (or colour) resource. */
    public KAlertDialog confirmButtonColor(int resId, Context context) {
        confirmButton.setBackground(ContextCompat.getDrawable(context, resId));
        return this;
    }

    public KAlertDialog cancelButtonColor(int resId, Context context) {
        cancelButton.setBackground(ContextCompat.getDrawable(context, resId));
        return this;
    }

    /** Size in sp. */
    public KAlertDialog setTitleTextSize(int size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public KAlertDialog setContentTextSize(int size) {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    /** The cancel button is hidden until this is called with true. */
    public KAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Without a listener, the button just closes the dialog. */
    public KAlertDialog setCancelClickListener(KAlertClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public KAlertDialog setConfirmClickListener(KAlertClickListener listener) {
        confirmListener = listener;
        return this;
    }

    private void click(KAlertClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            // With no listener the dialog closes at once, whereas the library dismisses it with
            // its closing animation.
            dismiss();
        }
    }

    private Button button(Context context, LinearLayout row, int textId, int color) {
        Button button = new Button(context);
        button.setText(textId);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        button.setBackground(rounded(color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.leftMargin = dp(6);
        params.rightMargin = dp(6);
        row.addView(button, params);
        return button;
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(8));
        return background;
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
