package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.image.ImageLoader;
import com.velraria.base.utils.DisplayUtils;

/**
 * The ad's details along the page's bottom: its logo, title, description and button (two thirds
 * of the width, centred, in landscape).
 */
final class InfoView extends LinearLayout {

    InfoView(Activity activity, int orientation, String logo, String title, String desc, String buttonText) {
        super(activity);
        float density = DisplayUtils.getDisplayDensity();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xE6FFFFFF);
        int padding = (int) (10 * density);
        setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(activity);
        ImageLoader.display(logo, icon);
        addView(icon, new LayoutParams((int) (48 * density), (int) (48 * density)));

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(0xFF222222);
        titleView.setTextSize(15);
        titleView.setMaxLines(1);
        texts.addView(titleView);
        TextView descView = new TextView(activity);
        descView.setText(desc);
        descView.setTextColor(0xFF666666);
        descView.setTextSize(12);
        descView.setMaxLines(2);
        texts.addView(descView);
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textParams.leftMargin = padding;
        addView(texts, textParams);

        Button button = new Button(activity);
        button.setText(buttonText.isEmpty() ? "查看" : buttonText);
        button.setClickable(false);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        boolean landscape = orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                landscape ? DisplayUtils.getDisplayWidth() / 3 * 2 : RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(params);
    }
}
