// Stand-in for Google Mobile Ads' AdSize: the two banner sizes the app asks for.
package com.google.android.gms.ads;

public final class AdSize {

    // 0 here means the side is fitted to the screen.
    public static final AdSize SMART_BANNER = new AdSize(0, 0);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
