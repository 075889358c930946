/*
 * Shows a full-screen interstitial made of one image, with a close button layout and a wide text
 * action button pinned to the bottom, all stacked in one RelativeLayout. The constructor builds
 * the views once. updateView then sizes the container to the InterstitialMainView and fills the
 * image and the button text from the ad entity. Clicks on the image and on the button both go to
 * the main view through setClickAdEvent, the image with the last flag false and the button with
 * true. onConfigurationChanged re-fits sizes after rotation, and onDestory releases the image and
 * the button and leaves their fields null.
 */
package com.android.sdk.ad.dsp.core.interstitial;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.view.CustomImageView;
import com.android.sdk.ad.dsp.core.common.view.TextBtnView;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.ViewUtils;

public class SplashImageView extends BaseInterstitialView {
    private CustomImageView mSplashImageView;
    private RelativeLayout mSplashImageMainView;
    private TextBtnView mActionTextBtn;

    public SplashImageView(InterstitialMainView mainView) {
        super(mainView);
        // Both sizes are scaled from design units by DrawUtils. onConfigurationChanged halves the
        // padding in landscape and caps the width to the main view width.
        mActionLayoutTopPadding = DrawUtils.calculateHeight(getContext(), 32);
        mActionBtnWidth = DrawUtils.calculateWidth(getContext(), 270);
        // initView runs after the superclass constructor and after these sizes are set, so any
        // close button layout the superclass made is ready to be stacked here.
        initView();
    }

    private void initView() {
        mSplashImageMainView = new RelativeLayout(getContext());

        mSplashImageView = new CustomImageView(getContext());
        mInterstitialMainView.setClickAdEvent(mSplashImageView, mSplashImageMainView, false);
        mSplashImageMainView.addView(mSplashImageView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Added after the image so it draws on top of it; it is skipped when the superclass
        // supplied no close layout.
        if (mCloseBtnLayout != null) {
            mSplashImageMainView.addView(mCloseBtnLayout);
        }

        // The overridden createActionBtn is what assigns mActionTextBtn, so this call must come
        // before the addView that follows it.
        createActionBtn(true, 0xFFD0D0D0, 0x805B5B5B, 0x80FFAF60);
        mSplashImageMainView.addView(mActionTextBtn);

        addView(mSplashImageMainView, new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void updateView(String imagePath, ZZAdEntity adContentEntity) {
        updateActionBtnView(adContentEntity);

        if (mSplashImageView != null) {
            // The container takes the main view's current pixel size; before the main view is laid
            // out, both values can be 0.
            if (mInterstitialMainView != null && mSplashImageMainView != null) {
                mSplashImageMainView.setLayoutParams(new LinearLayout.LayoutParams(
                        mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
            }

            mSplashImageView.setImagePathForSD(imagePath);
        }
    }

    @Override
    protected void createActionBtn(boolean ovalStyle, int textColor, int fillColor, int hintFillColor) {
        mActionTextBtn = new TextBtnView(getContext());

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Full width along the bottom edge, so the button spans the image like a banner.
        adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adParams.setMargins(0, 0, 0, 0);

        mActionTextBtn.setLayoutParams(adParams);

        // Button clicks are registered with the flag true, unlike the image registration in
        // initView, which passes false.
        mInterstitialMainView.setClickAdEvent(mActionTextBtn, mSplashImageMainView, true);

        mActionTextBtn.setGravity(Gravity.CENTER);

        int tbPadding = DrawUtils.calculateHeight(getContext(), 30);
        mActionTextBtn.setPadding(0, tbPadding, 0, tbPadding);

        mActionTextBtn.setTextColor(textColor);

        DrawUtils.setTextSize(mActionTextBtn, 45);
        mActionTextBtn.setBackgroundColor(fillColor);

        mActionTextBtn.setHintBackgroundColor(hintFillColor);
    }

    @Override
    protected void updateActionBtnView(ZZAdEntity adContentEntity) {
        // Returns only when neither button exists; otherwise each one is null-checked below.
        if (mActionBtnView == null && mActionTextBtn == null) {
            return;
        }
        // Example: an entity with ACTION_TYPE_OTHER, or one whose image is clickable, hides both
        // the bar and the button whatever text it carries. A null entity skips this branch and
        // ends at the empty-text return, leaving the button as it was created.
        if (adContentEntity != null
                && (adContentEntity.getActionType() == ZZAdEntity.ACTION_TYPE_OTHER
                || adContentEntity.isImgEnableClick())) {
            if (mActionLayout != null) {
                mActionLayout.setVisibility(View.GONE);
            }
            if (mActionTextBtn != null) {
                mActionTextBtn.setVisibility(View.GONE);
            }
            return;
        }

        String adActionBtnText = (adContentEntity != null) ? adContentEntity.getActionBtnText() : "";
        // Empty text keeps the previous label and visibility unchanged.
        if (TextUtils.isEmpty(adActionBtnText)) {
            return;
        }
        if (mActionBtnView != null) {
            mActionBtnView.setText(adActionBtnText);
        }
        if (mActionTextBtn != null) {
            mActionTextBtn.setText(adActionBtnText);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mSplashImageView == null || mInterstitialMainView == null) {
            return;
        }

        // The main ad layout is re-sized first, and its width and height are then copied, so the
        // container matches the rotated main view.
        mInterstitialMainView.initAdLayouSizeForFullScreen(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight());
        if (mSplashImageMainView != null) {
            mSplashImageMainView.setLayoutParams(new LinearLayout.LayoutParams(
                    mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
        }

        if (mActionLayout != null) {
            // Example: if the scaled padding is 48 px, landscape uses 24 and portrait uses 48.
            mActionLayout.setPadding(0,
                    DeviceUtils.isOrientationLandscape(getContext()) ? (mActionLayoutTopPadding / 2) : mActionLayoutTopPadding, 0, 0);
        }
        // Example: a scaled width of 405 px on a 360 px wide main view becomes 360. When the main
        // view reports width 0, the scaled 405 is kept.
        if (mActionBtnWidth > 0 && mActionBtnView != null && mActionBtnView.getLayoutParams() != null) {
            mActionBtnView.getLayoutParams().width = ((mInterstitialMainView.getWidth() > 0
                    && mActionBtnWidth > mInterstitialMainView.getWidth())
                    ? mInterstitialMainView.getWidth()
                    : mActionBtnWidth);
        }
    }

    @Override
    public void onDestory() {
        // The superclass cleanup runs first, then the views owned here are released.
        super.onDestory();

        if (mActionTextBtn != null) {
            mActionTextBtn.destroyDrawingCache();
            mActionTextBtn = null;
        }

        if (mSplashImageView != null) {
            mSplashImageView.onDestroy();
            ViewUtils.recycle(mSplashImageView);
            mSplashImageView = null;
        }

        mSplashImageMainView = null;
    }
}
