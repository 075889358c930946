/*
 * Strips click listeners, animations, focus and backgrounds from views being discarded. It sets
 * backgrounds through whichever View API the running SDK level provides. The ViewGroup overload
 * also removes all children, and the View overload also hands an ImageView's image drawable to
 * recycleDrawable. Errors during teardown are logged, not thrown.
 */
package com.android.sdk.ad.dsp.framework.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewUtils {
    /**
     * Children are only detached, not passed through recycle, so their own listeners, images and
     * backgrounds stay set.
     */
    public static void recycle(ViewGroup rootView) {
        if (rootView != null) {
            try {
                rootView.setOnClickListener(null);
                rootView.removeAllViews();
                rootView.clearAnimation();
                rootView.clearFocus();
                LogUtils.e("", "");
                Drawable drawable = rootView.getBackground();
                recycleDrawable(drawable);
                // setBackground exists only from API 16 (JELLY_BEAN), so older devices go through
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.setBackgroundDrawable(null);
                } else {
                    rootView.setBackground(null);
                }
            } catch (Throwable e) {
                LogUtils.printStackTrace(e);
            }
        }
    }
    /**
     * The overload is chosen at compile time, so a ViewGroup held in a View-typed variable comes
     * here and its children are not removed.
     */
    public static void recycle(View rootView) {
        if (rootView != null) {
            try {
                rootView.setOnClickListener(null);
                rootView.destroyDrawingCache();
                rootView.clearAnimation();
                rootView.clearFocus();
                if (rootView instanceof ImageView) {
                    Drawable imgdrawable = ((ImageView) rootView).getDrawable();
                    recycleDrawable(imgdrawable);
                }
                Drawable drawable = rootView.getBackground();
                recycleDrawable(drawable);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.setBackgroundDrawable(null);
                } else {
                    rootView.setBackground(null);
                }
            } catch (Throwable e) {
                LogUtils.printStackTrace(e);
            }
        }
    }

    public static void setBackground(View rootView, Bitmap image) {
        // BitmapDrawable built without Resources uses the default density, so scaling can differ
        // from a resource-based drawable. A null bitmap clears the background.
        setBackground(rootView, image != null ? new BitmapDrawable(image) : null);
    }

    public static void setBackground(View rootView, Drawable image) {
        if (rootView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            rootView.setBackgroundDrawable(image);
        } else {
            rootView.setBackground(image);
        }
    }

    private static void recycleDrawable(Drawable drawable) {
    }
}
