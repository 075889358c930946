/*
 * Provides the frame that every interstitial ad view builds on. It is a vertical LinearLayout, and
 * its constructor creates a top-right close button before any subclass code runs. Subclasses then
 * build mAdMainLayout, call createActionBtn and place the close button inside mAdMainLayout.
 * updateActionBtnView either hides mActionLayout or copies the entity's button text onto the
 * button. onDestory recycles the shared views and drops mInterstitialMainView, so a subclass that
 * calls it first must not use that reference afterwards.
 */
package com.android.sdk.ad.dsp.core.interstitial;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sdk.ad.R;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.view.RoundEdgeButton;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.ViewUtils;

public class BaseInterstitialView extends LinearLayout {

	protected int mActionLayoutTopPadding; // 按钮布局上部Padding
	/**
	 * Pixel width for the action button, or MATCH_PARENT (-1) in the image-and-text view; resize
	 * logic only clamps it when it is positive.
	 */
	protected int mActionBtnWidth;

	protected LinearLayout mCloseBtnLayout;
	protected RoundEdgeButton mActionBtnView;
	protected LinearLayout mActionLayout;
	protected RelativeLayout mAdMainLayout;
	protected InterstitialMainView mInterstitialMainView;
	// 应用到每个子View
	public BaseInterstitialView(InterstitialMainView interstitialMainView){
		// createCloseBtn runs here, inside the super constructor, so subclass constructor bodies
		// and their field assignments have not run yet.
		super(interstitialMainView.getContext());
		mInterstitialMainView = interstitialMainView;
		setOrientation(LinearLayout.VERTICAL);
		createCloseBtn();
	}
	/**
	 * 创建关闭按钮
	 */
	protected void createCloseBtn() {
		mCloseBtnLayout = new LinearLayout(getContext());
		mCloseBtnLayout.setPadding(0, 0, 0, 0);
		// 关闭按钮触发事件
		mInterstitialMainView.setClickCloseEvent(mCloseBtnLayout);
		TextView imageView = new TextView(getContext());
		imageView.setBackgroundResource(R.drawable.ac_col_btn);
		int imageSize = DrawUtils.calculateWidth(getContext(), 40);
		imageView.setLayoutParams(new LayoutParams(imageSize, imageSize));
		// 关闭按钮触发事件
		mInterstitialMainView.setClickCloseEvent(imageView);
		mCloseBtnLayout.addView(imageView);
		// These are RelativeLayout params, so mCloseBtnLayout only positions correctly once a
		// subclass adds it to a RelativeLayout such as mAdMainLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		int margin = 0;
        params.setMargins(margin, margin, margin, 0);
        mCloseBtnLayout.setLayoutParams(params);
	}
	
	protected void createActionBtn( boolean oval, int textColor, int defaultFillColor, int blankFillColor) {
		mActionBtnView = new RoundEdgeButton(getContext());
		//下载按钮触发事件
		mInterstitialMainView.setClickAdEvent(mActionBtnView, mAdMainLayout,true);
		mActionBtnView.setGravity(Gravity.CENTER);
		mActionBtnView.setTextColor(textColor);
		//字号按公式计算
		DrawUtils.setTextSize(mActionBtnView, 32);
		mActionBtnView.setOvalStyle(oval);
		mActionBtnView.setFillColor(defaultFillColor);
		mActionBtnView.setHintFillColor(blankFillColor);
	}

	protected void updateActionBtnView(ZZAdEntity entity) {
		if (mActionBtnView == null) {
			return;
		}
		if (entity != null && !entity.isShowOperationBtn()) {
			mActionLayout.setVisibility(GONE);
			return;
		}
		// A null entity gives an empty text, and the check below then leaves the button's previous
		// text in place.
		String actionBtnText = entity != null ? entity.getActionBtnText() : "";
		if (!TextUtils.isEmpty(actionBtnText)) {
			mActionBtnView.setText(actionBtnText);
		}
	}

	public void onDestory() {
		if (mCloseBtnLayout != null) {
			ViewUtils.recycle(mCloseBtnLayout);
			mCloseBtnLayout = null;
		}
		if (mActionBtnView != null) {
			// Sets mActionBtnView to null afterwards, so later update calls return early through
			// their null checks.
			mActionBtnView.onDestory();
			mActionBtnView = null;
		}
		if (mActionLayout != null) {
			ViewUtils.recycle(mActionLayout);
			mActionLayout = null;
		}
		mInterstitialMainView = null ;
	}
}
