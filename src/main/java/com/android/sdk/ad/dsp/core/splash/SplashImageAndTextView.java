/*
 * Builds a splash ad card with no large image: a gradient header with a logo and a bold title, a
 * scrollable description below it, and a full-width action button pinned to the bottom, all on a
 * light background. The constructor assembles the layout once. updateView then sets the logo
 * bitmap, the title, the description and the button text from the ad entity. Taps on the info
 * area, the description and the button go to SplashMainView through setClickAdEvent, and onDestory
 * releases each view after the base cleanup.
 */
package com.android.sdk.ad.dsp.core.splash;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.ViewUtils;

public class SplashImageAndTextView extends BaseSplashView {
    private LinearLayout mAdInfoLayout;
    private LinearLayout mHeadInfoLayout;
    private ImageView mLogoImageView;
    private TextView mTitleTextView;
    private TextView mDescTextView;

    public SplashImageAndTextView(SplashMainView mainView) {
        super(mainView);
        // MATCH_PARENT is a negative constant, so the button stretches to the action bar width,
        // less its padding, instead of using a fixed pixel width.
        mActionBtnWidth = LayoutParams.MATCH_PARENT;
        initView();
    }

    private void initView() {
        int heInfolMargin = DrawUtils.calculateWidth(getContext(), 28);

        // Assigned before createActionBtn, which registers the button click against this layout.
        mAdMainLayout = new RelativeLayout(getContext());
        mAdMainLayout.setBackgroundColor(0xFFFCFCFC);

        mAdInfoLayout = new LinearLayout(getContext());
        DeviceUtils.getScreenSize(getContext());
        mAdInfoLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Registering the full-size info layout makes a tap anywhere on the card count as an ad
        // click.
        mSplashMainView.setClickAdEvent(mAdInfoLayout, mAdMainLayout, false);

        mAdInfoLayout.setOrientation(LinearLayout.VERTICAL);

        mHeadInfoLayout = new LinearLayout(getContext());
        // A horizontal two-color gradient sits behind the logo and the title.
        GradientDrawable linearGradient = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF2B89EC, 0xFF26CEFF});
        ViewUtils.setBackground(mHeadInfoLayout, linearGradient);
        mHeadInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        mHeadInfoLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mHeadInfoLayout.setGravity(Gravity.CENTER_VERTICAL);

        mHeadInfoLayout.setPadding(heInfolMargin, heInfolMargin, heInfolMargin, heInfolMargin);

        mLogoImageView = new ImageView(getContext());

        int logoSize = DrawUtils.calculateWidth(getContext(), 95);
        mLogoImageView.setLayoutParams(new RelativeLayout.LayoutParams(logoSize, logoSize));
        mHeadInfoLayout.addView(mLogoImageView);

        mTitleTextView = new TextView(getContext());
        // Long titles are cut to two lines, so the header height stays bounded.
        mTitleTextView.setMaxLines(2);
        mTitleTextView.setPadding(heInfolMargin, 0, 0, 0);
        mTitleTextView.setTextColor(0xFFFFFFFF);
        DrawUtils.setTextSize(mTitleTextView, 34);
        if (mTitleTextView.getPaint() != null) {
            mTitleTextView.getPaint().setFakeBoldText(true);
        }
        mHeadInfoLayout.addView(mTitleTextView);

        mAdInfoLayout.addView(mHeadInfoLayout);

        mDescTextView = new TextView(getContext());
        mDescTextView.setMaxLines(3);
        // The description is registered on its own as well as through the info layout, so taps on
        // the text also count as ad clicks.
        mSplashMainView.setClickAdEvent(mDescTextView, mAdMainLayout, false);
        mDescTextView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        int infoMargin = DrawUtils.calculateWidth(getContext(), 33);
        mDescTextView.setPadding(heInfolMargin, infoMargin, infoMargin, heInfolMargin);
        DrawUtils.setTextSize(mDescTextView, 28);
        mDescTextView.setTextColor(0xFF666666);
        // At most three lines are shown, and the scrolling movement method lets longer text scroll
        // inside the view.
        mDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mAdInfoLayout.addView(mDescTextView);

        mAdMainLayout.addView(mAdInfoLayout);

        mActionLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bar is pinned to the bottom of the main layout, so it overlaps the lower part of the
        // info layout, which fills the whole parent.
        actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mActionLayout.setLayoutParams(actionLayoutParams);

        mActionLayout.setPadding(infoMargin, infoMargin, infoMargin, infoMargin);
        mActionLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // This call sets mActionBtnView, so the paint access on the next line depends on it
        // running first.
        createActionBtn(false, 0xFFFFFFFF, 0xFF46A3FF, 0xFF2683E5);
        if (mActionBtnView.getPaint() != null) {
            mActionBtnView.getPaint().setFakeBoldText(true);
        }
        // The height is 70 scaled units; the width is the MATCH_PARENT value set in the
        // constructor.
        mActionLayout.addView(mActionBtnView, new RelativeLayout.LayoutParams(
                mActionBtnWidth, DrawUtils.calculateHeight(getContext(), 70)));

        mAdMainLayout.addView(mActionLayout);
        // Index 0 keeps the base close layout drawn on top of the card.
        addView(mAdMainLayout, 0);
    }

    public void updateView(Bitmap logoBitmap, ZZAdEntity adContentEntity) {
        // This runs first, so an action bar the entity hides stays hidden. The button text set
        // further down still replaces the label, even when that text is empty.
        updateActionBtnView(adContentEntity);
        ViewUtils.setBackground(mLogoImageView, logoBitmap);
        if (adContentEntity != null) {
            if (mTitleTextView != null) {
                // Titles are parsed as HTML, so tags in the ad text render as formatting.
                CharSequence adInfoTitle = TextUtils.isEmpty(adContentEntity.getTitle())
                        ? "" : Html.fromHtml(adContentEntity.getTitle());
                mTitleTextView.setText(adInfoTitle);
            }

            if (mDescTextView != null) {
                // fall back to the title when there is no description
                String adDescription = TextUtils.isEmpty(adContentEntity.getDesc())
                        ? adContentEntity.getTitle() : adContentEntity.getDesc();
                mDescTextView.setText(TextUtils.isEmpty(adDescription)
                        ? "" : Html.fromHtml(adDescription));
            }

            if (mActionBtnView != null) {
                mActionBtnView.setText(adContentEntity.getActionBtnText());
            }
        }
    }

    @Override
    public void onDestory() {
        super.onDestory();

        ViewUtils.recycle(mLogoImageView);
        mLogoImageView = null;

        ViewUtils.recycle(mTitleTextView);
        mTitleTextView = null;

        if (mDescTextView != null) {
            // The movement method is cleared before the view is recycled.
            mDescTextView.setMovementMethod(null);
            ViewUtils.recycle(mDescTextView);
            mDescTextView = null;
        }

        ViewUtils.recycle(mHeadInfoLayout);
        mHeadInfoLayout = null;
        ViewUtils.recycle(mAdInfoLayout);
        mAdInfoLayout = null;
    }
}
