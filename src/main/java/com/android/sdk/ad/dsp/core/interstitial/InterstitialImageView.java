/*
 * Shows a single-image interstitial. A CustomImageView fills mAdMainLayout with the close button
 * over it, and a separate row below holds a round action button. updateView sizes the image to the
 * main view and loads it from a file path. updateActionBtnView hides that row when the action type
 * is ACTION_TYPE_OTHER or the image is clickable, and otherwise shows it and sets its text.
 * onConfigurationChanged repeats the sizing, halves the row's top padding in landscape and keeps
 * the button no wider than the main view.
 */
package com.android.sdk.ad.dsp.core.interstitial;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.view.CustomImageView;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.ViewUtils;

public class InterstitialImageView extends BaseInterstitialView {

	private CustomImageView mInterstitialImageView;

	public InterstitialImageView(InterstitialMainView interstitialMainView) {
		super(interstitialMainView);
		mActionLayoutTopPadding = DrawUtils.calculateHeight(getContext(), 32);
		mActionBtnWidth = DrawUtils.calculateWidth(getContext(), 270);
		initView(); // 初始化视图
	}
	
	private void initView() {
		//主布局
		mAdMainLayout = new RelativeLayout(getContext());
        mAdMainLayout.setBackgroundColor(Color.RED);
        mAdMainLayout.setId(1002547);
		//视图
        mInterstitialImageView = new CustomImageView(getContext());
        //视图点击触发事件
 		mInterstitialMainView.setClickAdEvent(mInterstitialImageView, mAdMainLayout,false);
        // The image is added before the close button so the button draws above it.
        mAdMainLayout.addView(mInterstitialImageView);
        //右上角关闭按钮
        if (mCloseBtnLayout != null) {
            mAdMainLayout.addView(mCloseBtnLayout);
        }
        //主布局加入adView
        addView(mAdMainLayout,  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ));
		//操作按钮view
		mActionLayout = new LinearLayout(getContext());
		mActionLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		// Landscape uses half the top padding; a padding of 64 px, for example, becomes 32.
		mActionLayout.setPadding(0, DeviceUtils.isOrientationLandscape(getContext())?mActionLayoutTopPadding/2 : mActionLayoutTopPadding, 0, 0);
		mActionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Creates mActionBtnView with oval style, which is why the button's layout params are set
		// right after this call.
		createActionBtn(true, Color.parseColor("#FEF3B5"), Color.parseColor("#F15D35"), Color.parseColor("#E5542D"));
		//底部按钮布局
		mActionBtnView.setLayoutParams(new LinearLayout.LayoutParams(mActionBtnWidth, DrawUtils.calculateHeight(getContext(), 75)));
		mActionLayout.addView(mActionBtnView);
		// Added after mAdMainLayout, so in this vertical layout the button row sits below the
		// image.
		addView(mActionLayout);
	}


	public void updateView(String imagePath, ZZAdEntity entity) {
		// Visibility is decided first; the text is then set again, so a null entity leaves the
		// button label empty.
		updateActionBtnView(entity);
		if (mActionBtnView != null) {
			String acitonBtnText = entity != null ? entity.getActionBtnText() : "";
			mActionBtnView.setText(acitonBtnText);
		}
		if (mInterstitialImageView != null) {
			if (mInterstitialMainView != null) {
				mInterstitialImageView.setLayoutParams(
						new RelativeLayout.LayoutParams(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
			}
			// Called even when the main view is gone, in which case the image keeps its previous
			// layout params.
			mInterstitialImageView.setImagePathForSD(imagePath);
		}
	}

	@Override
	protected void updateActionBtnView(ZZAdEntity entity) {
		if (mActionBtnView == null) {
			return;
		}
		// 动作类型为0或图片可点击时隐藏操作按钮
		if (entity != null && (entity.getActionType() == ZZAdEntity.ACTION_TYPE_OTHER || entity.isImgEnableClick())) {
			if (mActionLayout != null) {
				mActionLayout.setVisibility(GONE);
			}
			return;
		}
		if (mActionLayout != null) {
			// Resets visibility so that a row hidden by an earlier entity reappears when a later
			// entity needs the button.
			mActionLayout.setVisibility(VISIBLE);
		}
		String actionBtnText = entity != null ? entity.getActionBtnText() : "";
		// Empty text keeps the current label, but updateView then overwrites it anyway.
		if (!TextUtils.isEmpty(actionBtnText) && mActionBtnView != null) {
			mActionBtnView.setText(actionBtnText);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mInterstitialImageView == null || mInterstitialMainView == null){
			return ;
		}
		// The main layout is resized first, and the image then takes the main view's current width
		// and height.
		mInterstitialMainView.initAdLayouSize(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight());
		mInterstitialImageView.setLayoutParams(new RelativeLayout.LayoutParams(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
		if (mActionLayout != null){
			mActionLayout.setPadding(0, DeviceUtils.isOrientationLandscape(getContext())?mActionLayoutTopPadding/2 : mActionLayoutTopPadding, 0, 0);
		}
		if (mActionBtnWidth > 0 && mActionBtnView != null && mActionBtnView.getLayoutParams() != null){
			// For example, with mActionBtnWidth 800 and a main width of 600 the button becomes
			// 600; a main width of 0 leaves it at 800.
			mActionBtnView.getLayoutParams().width = (mInterstitialMainView.getWidth()) > 0 && mActionBtnWidth > mInterstitialMainView.getWidth()?mInterstitialMainView.getWidth():mActionBtnWidth;
		}
	}
	
	@Override
	public void onDestory() {
		super.onDestory();
		if (mInterstitialImageView != null) {
			// The image view's own cleanup runs before ViewUtils.recycle, and the field is then
			// set to null so updateView skips the image.
			mInterstitialImageView.onDestroy();
			ViewUtils.recycle(mInterstitialImageView);
			mInterstitialImageView = null;
		}
	}
}
