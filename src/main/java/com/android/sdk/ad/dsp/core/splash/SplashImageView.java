/*
 * Builds the full-image splash ad page: a RelativeLayout that holds a CustomImageView, with a
 * transparent LinearLayout on top that centers an action button. The constructor scales the
 * padding and button sizes before initView runs, because initView reads them. SplashMainView
 * creates this view and later calls updateView with the downloaded image path and the ad entity.
 * Orientation changes re-apply the sizes and halve the paddings in landscape, and onDestory
 * releases the image view.
 */
package com.android.sdk.ad.dsp.core.splash;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.view.CustomImageView;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.ViewUtils;

public class SplashImageView extends BaseSplashView {
    /**
     * Holds the ad image. onDestory sets it to null, so the later methods check it before use.
     */
    private CustomImageView mImageView;
    public SplashImageView(SplashMainView splashMainView) {
        super(splashMainView);
        // DrawUtils scales the design values 32 and 270 to the device. They must be set before
        // initView, which reads both.
        mActionLayoutTopPadding = DrawUtils.calculateHeight(getContext(), 32);
        mActionBtnWidth = DrawUtils.calculateWidth(getContext(), 270);
        initView();
    }

    private void initView() {
        mAdMainLayout = new RelativeLayout(getContext());
        mImageView = new CustomImageView(getContext());
        // Hands the image and its container to the main view's setClickAdEvent before either is
        // added to the hierarchy.
        mSplashMainView.setClickAdEvent(mImageView,mAdMainLayout,false);
        mAdMainLayout.addView(mImageView);
        RelativeLayout.LayoutParams paramsMain = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 places the ad layout beneath any views already added, and the action layout
        // added later draws over it.
        addView(mAdMainLayout, 0, paramsMain);
        mActionLayout = new LinearLayout(getContext());
        // Alpha 00 makes the button strip fully transparent, so the image shows through around the
        // button.
        mActionLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        // In landscape the top padding is halved. For example, a scaled 32 that becomes 64px gives
        // 32px.
        mActionLayout.setPadding(0, DeviceUtils.isOrientationLandscape(getContext())? mActionLayoutTopPadding/2 : mActionLayoutTopPadding, 0, 0);
        mActionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        createActionBtn(true,Color.parseColor("#FEF3B5"),Color.parseColor("#F15D35"),Color.parseColor("#E5542D"));
        // Height is the scaled design value 75. Width is the scaled 270, which
        // onConfigurationChanged may narrow to fit the main view.
        mActionBtnView.setLayoutParams(new RelativeLayout.LayoutParams(mActionBtnWidth,DrawUtils.calculateHeight(getContext(),75)));
        mActionLayout.addView(mActionBtnView);

        addView(mActionLayout);
        if (mCloseBtnView != null) {
            mCloseBtnView.setPadding(0, 0, 0, DeviceUtils.isOrientationLandscape(getContext())? mCloseBtnBottomPadding/2 : mCloseBtnBottomPadding);
        }
    }

    /**
     * Sets the button text from the entity, or an empty string when the entity is null. It then
     * sizes the image to the main view's current getWidth and getHeight and loads the file at
     * imagePath.
     */
    public void updateView(String imagePath, ZZAdEntity zzAdEntity) {
        updateActionBtnView(zzAdEntity);
        if (mActionBtnView != null) {
            mActionBtnView.setText(zzAdEntity != null ? zzAdEntity.getActionBtnText() : "");
        }
        if (mImageView != null) {
            if (mSplashMainView != null) {
                mImageView.setLayoutParams(new RelativeLayout.LayoutParams(mSplashMainView.getWidth(), mSplashMainView.getHeight()));
            }
            mImageView.setImagePathForSD(imagePath);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mImageView != null && mSplashMainView != null) {
            mSplashMainView.initAdLayouSize(mSplashMainView.getWidth(), mSplashMainView.getHeight());
            // Resets the image to fill its parent instead of the fixed size that updateView set.
            mImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            if (mActionLayout != null) {
                mActionLayout.setPadding(0, DeviceUtils.isOrientationLandscape(getContext())? mActionLayoutTopPadding/2 : mActionLayoutTopPadding, 0, 0);
            }
            if (mActionBtnWidth > 0) {
                if (mActionBtnView != null && mActionBtnView.getLayoutParams() != null) {
                    // Clamps the button to the main view's width when that width is known and
                    // smaller. For example, a 600px button in a 500px view gets 500, and a view
                    // width of 0 leaves it at 600.
                    mActionBtnView.getLayoutParams().width = mSplashMainView.getWidth() > 0 && mActionBtnWidth > mSplashMainView.getWidth() ? mSplashMainView.getWidth() : mActionBtnWidth;
                }
            }
            if (mCloseBtnView != null) {
                mCloseBtnView.setPadding(0, 0, 0, DeviceUtils.isOrientationLandscape(getContext())? mCloseBtnBottomPadding/2 : mCloseBtnBottomPadding);
            }
        }
    }


    @Override
    public void onDestory() {
        super.onDestory();
        // Nulling after recycle makes repeated calls skip the image.
        if (mImageView != null) {
            mImageView.onDestroy();
            ViewUtils.recycle(mImageView);
            mImageView = null;
        }
    }
}
