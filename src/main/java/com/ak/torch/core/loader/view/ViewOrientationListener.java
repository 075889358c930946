/*
 * Passes device orientation changes to the owning ad view's handleOrientationChange, but only
 * while DisplayUtils.getOrientation() is not 1.
 */
package com.ak.torch.core.loader.view;

import android.content.Context;
import android.view.OrientationEventListener;

import com.velraria.base.utils.DisplayUtils;

/**
 * 方向变化监听器
 */

final class ViewOrientationListener extends OrientationEventListener {

    private BaseNativeAdView owner;

    ViewOrientationListener(BaseNativeAdView adView, Context context) {
        super(context);

        owner = adView;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // This callback fires for each sensor orientation update, so handleOrientationChange can
        // be called many times while the listener is enabled.
        if (DisplayUtils.getOrientation() != 1) {
            owner.handleOrientationChange();
        }
    }
}
