package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velraria.base.utils.DisplayUtils;

/**
 * The "广告" label, on the left as high as the logo.
 */
final class AdLabel extends TextView {

    AdLabel(Activity activity, LogoView logoView) {
        super(activity);
        float density = DisplayUtils.getDisplayDensity();
        setTextSize(10);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0x66000000);
        setGravity(Gravity.CENTER);
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                logoView.getLayoutParams().height);
        params.setMargins((int) (8 * density), 0, 0, (int) (4 * density));
        setLayoutParams(params);
    }
}
