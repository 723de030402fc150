// Stand-in for the YsoNetwork SDK's ad activity (com.ysocorp.ysonetwork, not served by any registry):
// shows a full-screen ad's markup in a web view, reports its display and clicks, and reports the
// close when it finishes (back or finish()).
package com.ysocorp.ysonetwork.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ysocorp.ysonetwork.YNManager;
import com.ysocorp.ysonetwork.YsoNetwork;

public class YNWebViewActivity extends Activity {
    public static final String EXTRA_DISPLAY_ID = "com.ysocorp.ysonetwork.display_id";

    private int displayId;
    private YsoNetwork.Display display;
    private View adView;
    private boolean displayed;

    /** A web view of the markup that reports each tap to the action as a click. */
    @SuppressLint("ClickableViewAccessibility")
    public static View createAdView(Context context, String markup, YNManager.ActionDisplay action) {
        WebView view = new WebView(context);
        view.loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);
        view.setOnClickListener(v -> action.onClick());
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) v.performClick();
            return false;
        });
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayId = getIntent().getIntExtra(EXTRA_DISPLAY_ID, 0);
        displayed = savedInstanceState != null;
        display = YsoNetwork.getDisplay(displayId);
        if (display == null) {
            finish();
            return;
        }
        adView = createAdView(this, display.markup, display.action);
        setContentView(adView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (display != null && !displayed) {
            displayed = true;
            display.action.onDisplay(adView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (display != null && isFinishing()) {
            YsoNetwork.removeDisplay(displayId);
            display.action.onClose(true, display.rewarded);
        }
    }
}
