// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served with the AdManager and
// full-screen API the app calls. It loads no ad: every load answers "no fill" on the main looper.
package com.google.android.gms.ads;

/**
 * The size of a banner, in dp; FULL_WIDTH (-1) and AUTO_HEIGHT (-2) adapt to the screen.
 */
public final class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    @Deprecated
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
