package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velraria.base.utils.DisplayUtils;

/**
 * The ad source's mark, on the right above the ad's details.
 */
final class LogoView extends TextView {

    LogoView(Activity activity) {
        super(activity);
        float density = DisplayUtils.getDisplayDensity();
        setText("AK");
        setTextSize(10);
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0x66000000);
        setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                (int) (16 * density));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, (int) (8 * density), (int) (4 * density));
        setLayoutParams(params);
    }
}
