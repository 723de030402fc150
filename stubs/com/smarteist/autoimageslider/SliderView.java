// Stand-in for the smarteist image slider (not served by any registry): shows the adapter's
// current page and, while cycling, moves back and forth through the pages every scroll time. It
// draws no indicator and plays no transition.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {
    private final Runnable refresh = this::refresh;
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            advance();
            postDelayed(this, scrollTimeMillis);
        }
    };

    private SliderViewAdapter<?> adapter;
    private int position;
    private boolean forward = true;
    private long scrollTimeMillis = 2000;

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterObserver(refresh);
        }
        this.adapter = adapter;
        adapter.registerObserver(refresh);
        forward = true;
        show(0);
    }

    public void setIndicatorAnimation(IndicatorAnimationType animation) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    /** Cycling always goes back and forth, the direction the app asks for. */
    public void setAutoCycleDirection(int direction) {
    }

    public void setIndicatorSelectedColor(int color) {
    }

    public void setIndicatorUnselectedColor(int color) {
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeMillis = seconds * 1000L;
    }

    /** True starts cycling, false stops it. */
    public void setAutoCycle(boolean autoCycle) {
        if (autoCycle) {
            startAutoCycle();
        } else {
            removeCallbacks(cycle);
        }
    }

    /** Moves to the next page every scroll time; pages added later are cycled too. */
    public void startAutoCycle() {
        removeCallbacks(cycle);
        postDelayed(cycle, scrollTimeMillis);
    }

    private void advance() {
        int count = count();
        if (count < 2) {
            return;
        }
        if (forward && position >= count - 1) {
            forward = false;
        } else if (!forward && position <= 0) {
            forward = true;
        }
        show(forward ? position + 1 : position - 1);
    }

    /** The adapter's data changed: show the current page again, or the last one if it is gone. */
    private void refresh() {
        show(Math.max(0, Math.min(position, count() - 1)));
    }

    private void show(int next) {
        position = next;
        removeAllViews();
        if (count() > 0) {
            addView(adapter.createPage(this, position));
        }
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }
}
