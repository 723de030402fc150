// Stand-in for the smarteist image slider (not served by any registry): shows the adapter's
// current page with dot indicators and moves to the next page every scroll time while cycling.
package com.smarteist.autoimageslider;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {
    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;
    public static final int AUTO_CYCLE_DIRECTION_LEFT = 1;
    public static final int AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2;

    private static final long ANIMATION_MILLIS = 300;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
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
    private int autoCycleDirection = AUTO_CYCLE_DIRECTION_RIGHT;
    private long scrollTimeMillis = 2000;
    private SliderAnimations transformAnimation;
    private IndicatorAnimationType indicatorAnimation;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;
    private int indicatorFrom;
    private int indicatorTo;
    private float indicatorFraction = 1;
    private ValueAnimator indicatorAnimator;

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
        show(0, true, false);
    }

    public void setIndicatorAnimation(IndicatorAnimationType animation) {
        indicatorAnimation = animation;
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        transformAnimation = animation;
    }

    /** One of the AUTO_CYCLE_DIRECTION_ constants. */
    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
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
        if (autoCycleDirection == AUTO_CYCLE_DIRECTION_LEFT) {
            show((position - 1 + count) % count, false, true);
        } else if (autoCycleDirection == AUTO_CYCLE_DIRECTION_BACK_AND_FORTH) {
            if (forward && position >= count - 1) {
                forward = false;
            } else if (!forward && position <= 0) {
                forward = true;
            }
            show(forward ? position + 1 : position - 1, forward, true);
        } else {
            show((position + 1) % count, true, true);
        }
    }

    /** The adapter's data changed: show the current page again, or the last one if it is gone. */
    private void refresh() {
        show(Math.max(0, Math.min(position, count() - 1)), true, false);
    }

    private void show(int next, boolean fromRight, boolean animate) {
        int previous = position;
        position = next;
        removeAllViews();
        if (count() > 0) {
            View page = adapter.createPage(this, position);
            addView(page);
            if (animate && transformAnimation == SliderAnimations.SIMPLETRANSFORMATION && getWidth() > 0) {
                page.setTranslationX(fromRight ? getWidth() : -getWidth());
                page.animate().translationX(0).setDuration(ANIMATION_MILLIS).start();
            }
        }
        moveIndicator(animate ? previous : next, next);
    }

    private void moveIndicator(int from, int to) {
        if (indicatorAnimator != null) {
            indicatorAnimator.cancel();
        }
        indicatorFrom = from;
        indicatorTo = to;
        indicatorFraction = 1;
        if (indicatorAnimation == IndicatorAnimationType.WORM && from != to) {
            indicatorAnimator = ValueAnimator.ofFloat(0, 1);
            indicatorAnimator.setDuration(ANIMATION_MILLIS);
            indicatorAnimator.addUpdateListener(animator -> {
                indicatorFraction = (float) animator.getAnimatedValue();
                invalidate();
            });
            indicatorAnimator.start();
        }
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = count();
        if (count < 2) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float spacing = 12 * density;
        float y = getHeight() - 12 * density;
        float firstX = getWidth() / 2f - spacing * (count - 1) / 2f;
        indicatorPaint.setColor(unselectedColor);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(firstX + i * spacing, y, radius, indicatorPaint);
        }
        // The head reaches the new dot in the first half of the animation, the tail in the second.
        float head = indicatorFrom + (indicatorTo - indicatorFrom) * Math.min(1f, 2 * indicatorFraction);
        float tail = indicatorFrom + (indicatorTo - indicatorFrom) * Math.max(0f, 2 * indicatorFraction - 1);
        indicatorPaint.setColor(selectedColor);
        canvas.drawRoundRect(firstX + Math.min(head, tail) * spacing - radius, y - radius,
                firstX + Math.max(head, tail) * spacing + radius, y + radius, radius, radius, indicatorPaint);
    }
}
