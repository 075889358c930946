/*
 * Builds a RelativeLayout in code that holds a background image, a skip label, an ad text and an
 * ad image, and exposes each child through a getter for callers to fill. Sizes, margins, padding
 * and text sizes are percentages of the display width, computed by getLenght, so the layout scales
 * with screen width. The constructor runs init once, and the getters return the same child views
 * for the life of the view.
 */
package com.lorsatix;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ScreenOnView extends RelativeLayout {

    private ImageView bgImg;
    private TextView skipTxt;
    private TextView adText;
    private ImageView adTImg;


    public ScreenOnView(Context context) {
        super(context);
        init();
    }

    /*****************
     * 按屏幕宽度的百分比换算像素
     */
    private int getLenght(float w) {
        // Display metrics are read again on each call. On a 1080-pixel-wide screen,
        // getLenght(3.5f) gives 1080*3.5/100 = 37.8, which the int cast truncates to 37.
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return (int) (outMetrics.widthPixels * w / 100);
    }

    private void init() {
        //充满的布局
        LayoutParams fillParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        //背景图 广告内容填充不完全背景图保证可以充满
        bgImg = new ImageView(getContext());
        bgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first, so it draws beneath every later child.
        addView(bgImg, fillParam);
        //跳过字段
        skipTxt = new TextView(getContext());
        skipTxt.setTextColor(Color.WHITE);
        skipTxt.setLines(2);
        skipTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLenght(3.5f));
        skipTxt.setGravity(Gravity.CENTER);
        int padding = getLenght(1);
        skipTxt.setPadding(padding, padding, padding, padding);
        // Starts hidden, so a caller must make it visible through getSkipTxt.
        skipTxt.setVisibility(GONE);
        // This is a square 12% of the width per side, inset 5% from the left and 4% of the width
        // from the top; on a 1080-pixel screen that is 129 pixels per side.
        LayoutParams skipParam = new LayoutParams(getLenght(12), getLenght(12));
        skipParam.setMargins(getLenght(5), getLenght(4), 0, 0);
        addView(skipTxt, skipParam);
        //广告图片或者文字
        adText = new TextView(getContext());
        adText.setTextColor(Color.GRAY);
        adText.setLines(1);
        adText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLenght(3.5f));
        adText.setGravity(Gravity.CENTER);
        padding = getLenght(1);
        adText.setPadding(padding, padding, padding, padding);
        LayoutParams adTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // adText and adTImg are both pinned to the bottom-right corner, so they overlap, and
        // adTImg, added last, draws over the text.
        adTextParams.addRule(ALIGN_PARENT_RIGHT);
        adTextParams.addRule(ALIGN_PARENT_BOTTOM);
        adText.setLayoutParams(adTextParams);
        addView(adText);
        adTImg = new ImageView(getContext());
        adTImg.setPadding(padding, padding, padding, padding);
        LayoutParams adTImgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adTImgParams.addRule(ALIGN_PARENT_RIGHT);
        adTImgParams.addRule(ALIGN_PARENT_BOTTOM);
        adTImg.setLayoutParams(adTImgParams);
        addView(adTImg);
    }

    public ImageView getBgImg() {
        return bgImg;
    }

    public TextView getAdText() {
        return adText;
    }

    public ImageView getAdTImg() {
        return adTImg;
    }

    public TextView getSkipTxt() {
        return skipTxt;
    }

}
