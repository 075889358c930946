package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velraria.base.utils.DisplayUtils;

/**
 * "跳过" in the page's top left corner: it skips the video.
 */
final class CloseView extends TextView {

    CloseView(Activity activity) {
        super(activity);
        float density = DisplayUtils.getDisplayDensity();
        setText("跳过");
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(0x99000000);
        setGravity(Gravity.CENTER);
        setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins((int) (16 * density), (int) (16 * density), 0, 0);
        setLayoutParams(params);
    }
}
