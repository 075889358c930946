/*
 * Scales sizes laid out for a 720x1280 portrait design to the real display, and decides whether a
 * view shows enough of itself to count as visible. Both scale factors are computed once from
 * DeviceUtils.getScreenSize and cached in static fields.
 */
package com.android.sdk.ad.dsp.framework.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class DrawUtils {
    private final static int DESIGN_WIDTH = 720;
    private final static int DESIGN_HEIGHT = 1280;
    private static float WIDTH_SCALE;
    private static float HEIGHT_SCALE;

    /**
     * The shorter screen side is scaled against 720 and the longer against 1280, so rotation does
     * not change the factors. For example, 1080x2340 gives 1.5 and about 1.83. While either factor
     * is still 0, the next call retries.
     */
    private static void init(Context context) {
        if ((WIDTH_SCALE > 0) && (HEIGHT_SCALE > 0)) {
            return;
        }
        int[] screenSize = DeviceUtils.getScreenSize(context);
        int width = screenSize[0] > screenSize[1] ? screenSize[1] : screenSize[0];
        int height = screenSize[0] > screenSize[1] ? screenSize[0] : screenSize[1];
        if ((width > 0) && (height > 0)) {
            WIDTH_SCALE = width / (float) DESIGN_WIDTH;
            HEIGHT_SCALE = height / (float) DESIGN_HEIGHT;
        }
    }

    public static int calculateWidth(Context context, int width) {
        init(context);
        if (WIDTH_SCALE > 0) {
            return (int) (WIDTH_SCALE * width);
        }
        return width;
    }

    public static int calculateHeight(Context context, int height) {
        init(context);
        if (HEIGHT_SCALE > 0) {
            return (int) (HEIGHT_SCALE * height);
        }
        return height;
    }

    /**
     * Text size is applied in raw pixels, scaled by the width factor.
     */
    public static void setTextSize(TextView textView, int size) {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, calculateWidth(textView.getContext(), size));
        }
    }

    /**
     * view是否可见
     * @param view
     * @param isSuperExposure 是否是超级曝光，是需要全屏，否 >= view.getHeight()/10
     */
    public static boolean isViewVisible(View view, boolean isSuperExposure) {
        // With isSuperExposure the visible rectangle must be the view's full height; otherwise a
        // tenth of it, using integer division. For example, a 500px view needs 50 visible pixels.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Rect r = new Rect();
            if (view.getGlobalVisibleRect(r) && r.height() >= (isSuperExposure ? view.getHeight() : view.getHeight() / 10)) {
                return true;
            }
        }

        return false;
    }
}
