package com.velraria.base.utils;

import android.util.DisplayMetrics;

import com.ak.base.app.AppContext;

/**
 * The screen's size, density and orientation.
 */
public final class DisplayUtils {

    private static DisplayMetrics metrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }

    public static int getDisplayWidth() {
        return metrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return metrics().heightPixels;
    }

    public static float getDisplayDensity() {
        return metrics().density;
    }

    public static int getDisplayDpi() {
        return metrics().densityDpi;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getOrientation() {
        return AppContext.getContext().getResources().getConfiguration().orientation;
    }
}
