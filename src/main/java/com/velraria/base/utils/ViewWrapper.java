/*
 * Moves every child of one ViewGroup into another and then adds that second group to the first, so
 * the original children end up nested one level deeper.
 */
package com.velraria.base.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers for view hierarchies.
 */
public final class ViewWrapper {
    /**
     * 将一个ViewGroup里面的所有子View移到给定的ViewGroup中，然后再添加给它。
     * 实现当前ViewGroup里的所有子View嵌套在给定的ViewGroup中。
     *
     * @param origin 原始ViewGroup，其中的子View会被移除，然后添加到新的ViewGroup。
     * @param ng     会被添加为原始ViewGroup的子View。
     */
    public static void wrapChildren(ViewGroup origin, ViewGroup ng) {
        if (origin == null || ng == null) {
            return;
        }
        // An origin with no children returns early and ng is not added to it.
        if (origin.getChildCount() == 0) {
            return;
        }
        // The count is captured once and index 0 is always taken, because each removal shifts the
        // remaining children down. Children A, B, C end up in ng in that same order, and origin is
        // left holding only ng.
        for (int i = 0, count = origin.getChildCount(); i < count; ++i) {
            View childView = origin.getChildAt(0);
            if (childView != null) {
                origin.removeView(childView);
                ng.addView(childView);
            }
        }
        origin.addView(ng);
    }
}
