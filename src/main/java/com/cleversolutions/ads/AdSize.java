package com.cleversolutions.ads;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * A banner size in dp. Besides the standard sizes there are adaptive sizes that fill the screen
 * width.
 */
public final class AdSize {
    private static final int STANDARD = 0;
    private static final int ADAPTIVE = 1;
    private static final int INLINE = 2;

    public static final AdSize BANNER = new AdSize(320, 50, STANDARD);
    public static final AdSize LEADERBOARD = new AdSize(728, 90, STANDARD);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, STANDARD);

    private final int width;
    private final int height;
    private final int mode;

    private AdSize(int width, int height, int mode) {
        this.width = width;
        this.height = height;
        this.mode = mode;
    }

    /**
     * LEADERBOARD on screens at least 728 dp wide, otherwise BANNER.
     */
    public static AdSize getSmartBanner(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return widthDp >= LEADERBOARD.width ? LEADERBOARD : BANNER;
    }

    /**
     * The full screen width with a height in proportion to a 320x50 banner, kept between 50 and
     * 90 dp and, when the screen allows, within 15% of its height.
     */
    public static AdSize getAdaptiveBannerInScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        int heightDp = (int) (metrics.heightPixels / metrics.density);
        int height = Math.max(50, Math.min(90, widthDp * 50 / 320));
        height = Math.max(50, Math.min(height, heightDp * 15 / 100));
        return new AdSize(widthDp, height, ADAPTIVE);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAdaptive() {
        return mode == ADAPTIVE;
    }

    public boolean isInline() {
        return mode == INLINE;
    }

    /**
     * The largest standard size that fits in this one, or null when even BANNER does not fit.
     */
    public AdSize findClosestSize() {
        if (width >= MEDIUM_RECTANGLE.width && height >= MEDIUM_RECTANGLE.height) {
            return MEDIUM_RECTANGLE;
        }
        if (width >= LEADERBOARD.width && height >= LEADERBOARD.height) {
            return LEADERBOARD;
        }
        if (width >= BANNER.width && height >= BANNER.height) {
            return BANNER;
        }
        return null;
    }

    /**
     * The size in pixels on the context's screen, rounded to the nearest pixel.
     */
    public Point toPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return new Point((int) (width * density + 0.5f), (int) (height * density + 0.5f));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AdSize)) return false;
        AdSize size = (AdSize) other;
        return width == size.width && height == size.height && mode == size.mode;
    }

    @Override
    public int hashCode() {
        return (width * 31 + height) * 31 + mode;
    }

    @Override
    public String toString() {
        return "(" + width + "x" + height + (mode == ADAPTIVE ? " adaptive" : "") + ")";
    }
}
