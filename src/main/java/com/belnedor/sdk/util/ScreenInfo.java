package com.belnedor.sdk.util;

import android.content.Context;

/**
 * Screen size, and the scale from design units to screen pixels. The popups are up to 748 x 660
 * design units, so the short side of the screen counts as 800 units.
 */
public class ScreenInfo {

    private static final ScreenInfo INSTANCE = new ScreenInfo();

    public static ScreenInfo getInstance() {
        return INSTANCE;
    }

    public static float getScale(Context context) {
        return Math.min(getScreenWidth(context), getScreenHeight(context)) / 800f;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
