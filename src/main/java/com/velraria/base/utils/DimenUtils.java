package com.velraria.base.utils;

/**
 * Density-independent sizes in screen pixels.
 */
public final class DimenUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * DisplayUtils.getDisplayDensity());
    }
}
