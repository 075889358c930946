/*
 * Builds and maintains the full-image splash ad view: a RelativeLayout holding a CustomImageView
 * sits at child index 0, with a transparent action-button strip added on top of it. The owning
 * SplashMainView creates it, calls updateView with the local image path once the bitmap is loaded
 * and the ad size is computed, and calls onDestory on close. The action strip's top padding and
 * the close button's bottom padding are halved in landscape, both at build time and again on each
 * configuration change.
 */
package com.zz.sdk.core.splash;

import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.CustomImageView;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

public class SplashImageView extends  BaseSplashView{
    /**
     * Shows the ad image; it is set in initView and nulled in onDestory, so later calls check it
     * for null.
     */
    private CustomImageView mInterstitialImageView;

	public SplashImageView(SplashMainView splashMainView) {
		super(splashMainView);
		// Top padding and button width are scaled by DrawUtils from design units, and initView and
		// onConfigurationChanged read them, so they must be set before initView runs.
		mActionLayoutTopPadding = DrawUtils.calculateHeight(getContext(), 32);	
		mActionBtnWidth = DrawUtils.calculateWidth(getContext(), 270);
		initView();
	}

    private void initView() {
    	mAdMainLayout = new RelativeLayout(getContext());
    	mInterstitialImageView = new CustomImageView(getContext());
    	mInterstitialMainView.setClickAdEvent(mInterstitialImageView, mAdMainLayout, false);
    	
    	mAdMainLayout.addView(mInterstitialImageView);
    	// Index 0 keeps the image layer beneath the action strip, which is added afterwards.
    	addView(mAdMainLayout, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	
    	mActionLayout = new LinearLayout(getContext());
    	mActionLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
    	mActionLayout.setPadding(0, 
    			((DeviceUtils.isOrientationLandscape(getContext())) ? mActionLayoutTopPadding/2 : mActionLayoutTopPadding), 
    			0, 0);
    	mActionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    	
    	// createActionBtn must run first because the next line uses mActionBtnView without a null
    	// check.
    	createActionBtn(true, Color.parseColor("#FEF3B5"), Color.parseColor("#F15D35"), Color.parseColor("#E5542D"));
    	mActionBtnView.setLayoutParams(new RelativeLayout.LayoutParams(mActionBtnWidth, DrawUtils.calculateHeight(getContext(), 75)));
    	mActionLayout.addView(mActionBtnView);
    	addView(mActionLayout);
    	
    	if (mCloseBtnView != null) {
    		mCloseBtnView.setPadding(0, 0, 0, 
    				((DeviceUtils.isOrientationLandscape(getContext()))? mCloseBtnBottomPadding/2 : mCloseBtnBottomPadding));
    	}
    }
    
    /**
     * Called on the main thread once the image is available. It sets the button text (empty for a
     * null entity), sizes the image to the main view's current width and height, and then loads
     * the file at path.
     */
    public void updateView(String path, ZZAdEntity ZZAdEntity) {
    	updateActionBtnView(ZZAdEntity);
    	if (mActionBtnView != null) {
    		mActionBtnView.setText((ZZAdEntity!=null)? ZZAdEntity.getActionBtnText() : "" );
    	}
    	
    	if (mInterstitialImageView != null) {
    		if (mInterstitialMainView != null) {
    			mInterstitialImageView.setLayoutParams(new RelativeLayout.LayoutParams(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));    	
			}
    		
    		mInterstitialImageView.setImagePathForSD(path);
    	}
    }
    
    /**
     * 状态改变时
     * @param newConfig
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (mInterstitialImageView != null && mInterstitialMainView != null) {
			// Recomputes the main view's ad size for the new orientation before the image is told
			// to fill its parent.
			mInterstitialMainView.initAdLayouSize(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight());
    		mInterstitialImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    		
    		if (mActionLayout != null) {
    			mActionLayout.setPadding(0, 
        				((DeviceUtils.isOrientationLandscape(getContext())) ? mActionLayoutTopPadding/2 : mActionLayoutTopPadding), 
        				0, 0);
    		}
    		// Clamps the button to the main view width only when that width is known and smaller.
    		// For example, a scaled width of 810 px against a 700 px wide view gives 700;
    		// otherwise the scaled width stays.
    		if (mActionBtnWidth > 0 && mActionBtnView != null) {
    			if (mActionBtnView.getLayoutParams() != null) {
    				mActionBtnView.getLayoutParams().width = 
	    				      (mInterstitialMainView.getWidth() > 0 && mActionBtnWidth > mInterstitialMainView.getWidth() )?
	     				            mInterstitialMainView.getWidth() : mActionBtnWidth;
				}
    		}
    		if (mCloseBtnView != null) {
    			mCloseBtnView.setPadding(0, 0, 0, 
        				((DeviceUtils.isOrientationLandscape(getContext()))? mCloseBtnBottomPadding/2 : mCloseBtnBottomPadding));
			}
		}
    }
    
    /**
     * 销毁
     */
    @Override
    public void onDestory() {
    	super.onDestory();
    	
    	if (mInterstitialImageView != null) {
    		mInterstitialImageView.onDestroy();
    		// Releases the image, then clears the field so repeated destroy calls skip this block.
    		ViewUtils.recycle(mInterstitialImageView);
    		mInterstitialImageView = null;
    	}
    	
    }
}
