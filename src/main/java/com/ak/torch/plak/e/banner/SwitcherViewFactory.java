package com.ak.torch.plak.e.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * Makes the switcher's two image views, each filling it.
 */
final class SwitcherViewFactory implements ViewSwitcher.ViewFactory {

    private final Context context;

    SwitcherViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public final View makeView() {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }
}
