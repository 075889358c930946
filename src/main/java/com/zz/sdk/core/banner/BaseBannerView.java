/*
 * Supplies the shared frame for banner variants: a light grey RelativeLayout with a close button
 * pinned top-right and an optional text action button, both wired to the owning BannerMainView for
 * clicks. Subclasses call createActionBtn while they are being built, lay out mContentLayout, and
 * call updateActionBtnView for each ad to set the button text or hide it. onDestory releases the
 * shared views and drops the owner reference.
 */
package com.zz.sdk.core.banner;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zz.R;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.TextBtnView;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

public abstract class BaseBannerView extends RelativeLayout {
	protected BannerMainView mBannerMainView;
	protected TextBtnView mTextBtnView;
	protected TextView mCloseView;
	protected LinearLayout mContentLayout;
	/**
	 * Starts as a design value of 11; the constructor converts it to pixels, so subclasses read
	 * the converted value.
	 */
	protected int mViewHorizontalPadding = 11;

	public BaseBannerView(BannerMainView bannerMainView) {
		super(bannerMainView.getContext());
		mBannerMainView = bannerMainView;
		mViewHorizontalPadding = DrawUtils.calculateWidth(getContext(), mViewHorizontalPadding);
		setBackgroundColor(Color.parseColor("#F0F0F0"));
		// Created here so that subclasses can add mCloseView during their own construction.
		createCloseBtn();
	}

	protected void updateActionBtnView(ZZAdEntity adEntity) {
		if (mTextBtnView == null) {
			return;
		}
		// A null entity keeps the button visible; otherwise the entity's isShowOperationBtn flag
		// decides. An empty button text leaves the current text in place.
		if (adEntity == null || adEntity.isShowOperationBtn()) {
			String btnText = adEntity != null ? adEntity.getActionBtnText() : "";
			if (!TextUtils.isEmpty(btnText)) {
				mTextBtnView.setText(btnText);
			}
			if (mBannerMainView != null) {
				// Sizes the button to the banner's current height.
				mTextBtnView.updateHeight(mBannerMainView.getHeight());
			}
		} else {
			mTextBtnView.setVisibility(GONE);
			// Once the button is hidden, the right padding that reserved its width drops to
			// mViewHorizontalPadding, so the content can use that space.
			if (mContentLayout != null) {
				mContentLayout.setPadding(mContentLayout.getPaddingLeft(), mContentLayout.getPaddingTop(), mViewHorizontalPadding,
						mContentLayout.getPaddingBottom());
			}

		}

	}

	protected View createCloseBtn() {
		// The null check makes repeated calls return the same view.
		if (mCloseView == null) {
			mCloseView = new TextView(getContext());
			mCloseView.setBackgroundResource(R.drawable.ac_col_btn);
			mBannerMainView.setClickCloseEvent(mCloseView);
			int width = DrawUtils.calculateWidth(getContext(), 40);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			layoutParams.setMargins(0, 0, 0, 0);
			mCloseView.setLayoutParams(layoutParams);
		}
		return mCloseView;
	}

	protected void createActionBtn(int textColor, int bgColor, int pressColor) {
		mTextBtnView = new TextBtnView(getContext());
		mBannerMainView.setClickAdEvent(mTextBtnView, BaseBannerView.this, true);
		mTextBtnView.setTextColor(textColor);
		DrawUtils.setTextSize(mTextBtnView, 32);
		mTextBtnView.setText("");
		mTextBtnView.setBackgroundColor(bgColor);
		mTextBtnView.setHintBackgroundColor(pressColor);
	}

	public void onDestory() {
		if (mCloseView != null) {
			mCloseView.destroyDrawingCache();
			ViewUtils.recycle(mCloseView);
			mCloseView = null;
		}
		ViewUtils.recycle(mTextBtnView);
		mTextBtnView = null;
		// Clearing the owner lets the later null checks in updateActionBtnView skip the height
		// update.
		mBannerMainView = null;
	}
}
