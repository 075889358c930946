/*
 * Lays out an image-and-text interstitial. A blue gradient header holds a logo and a bold title, a
 * scrollable description sits below it, and a full-width action button fills the bottom, all
 * inside adParentLayout. mAdMainLayout stacks adParentLayout with the close button above it. The
 * info block, the description and the action button are registered with the main view as ad-click
 * targets. updateView fills the logo, title, description and button from the entity and sizes
 * adParentLayout to the main view. onDestory recycles this view's own children after the base
 * cleanup.
 */
package com.android.sdk.ad.dsp.core.interstitial;

import android.graphics.Bitmap;
import android.graphics.Color;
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

public class InterstitialImageAndTextView extends BaseInterstitialView {
	
	private LinearLayout adParentLayout;
	private LinearLayout mAdInfoLayout;
	private LinearLayout mHeadInfoLayout;
	private ImageView mLogoImageView;
	private TextView mTitleTextView;
	private TextView mDescTextView;
	
	public InterstitialImageAndTextView(InterstitialMainView interstitialMainView) {
		super(interstitialMainView);
		// MATCH_PARENT makes the button stretch across mActionLayout; this class has no resize
		// handler that would clamp it.
		mActionBtnWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
		initView(); // 初始化视图
	}
	 
	private void initView() {
		int adDefaultPadding = DrawUtils.calculateWidth(getContext(), 28);
		// Created first because createActionBtn and the click registrations below take it as an
		// argument.
		mAdMainLayout = new RelativeLayout(getContext());
		adParentLayout = new LinearLayout(getContext());
		adParentLayout.setOrientation(LinearLayout.VERTICAL);
		adParentLayout.setBackgroundColor(Color.parseColor("#FCFCFC"));
		mAdInfoLayout = new LinearLayout(getContext());
		DeviceUtils.getScreenSize(getContext());
		mAdInfoLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// 读文触发事件
		mInterstitialMainView.setClickAdEvent(mAdInfoLayout, mAdMainLayout,false);
		mAdInfoLayout.setOrientation(LinearLayout.VERTICAL);
		//标题布局
		mHeadInfoLayout = new LinearLayout(getContext());
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
				Color.parseColor("#2B89EC"), Color.parseColor("#26CEFF")});
		ViewUtils.setBackground(mHeadInfoLayout, gradientDrawable);
		mHeadInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		mHeadInfoLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mHeadInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The same scaled 28 value pads all four sides of the header and separates the title from
		// the logo.
		mHeadInfoLayout.setPadding(adDefaultPadding, adDefaultPadding, adDefaultPadding, adDefaultPadding);
		//Logo布局为95*95
		mLogoImageView = new ImageView(getContext());
		int imageSize = DrawUtils.calculateWidth(getContext(), 95);
		mLogoImageView.setLayoutParams(new LayoutParams(imageSize, imageSize));
		mHeadInfoLayout.addView(mLogoImageView);
		//标题布局，距离右侧image 28px
		mTitleTextView = new TextView(getContext());
		// The title is capped at two lines; the description below is capped at three and scrolls
		// to show the rest.
		mTitleTextView.setMaxLines(2);
		mTitleTextView.setPadding(adDefaultPadding, 0, 0, 0);
		mTitleTextView.setTextColor(Color.parseColor("#FFFFFF"));
		//字号  34px
		DrawUtils.setTextSize(mTitleTextView, 34);
		//粗体
		if (mTitleTextView.getPaint() != null) {
			mTitleTextView.getPaint().setFakeBoldText(true);
		}
		mHeadInfoLayout.addView(mTitleTextView);
		//将Head布局和标题布局放到主布局
		mAdInfoLayout.addView(mHeadInfoLayout);
		//描述布局
		mDescTextView = new TextView(getContext());
		mDescTextView.setMaxLines(3);
		//描述点击触发事件
		mInterstitialMainView.setClickAdEvent(mDescTextView, mAdMainLayout, false);
		mDescTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int padding = DrawUtils.calculateWidth(getContext(), 33);
		// The left and bottom padding use the 28 value, and the top and right use the 33 value.
		mDescTextView.setPadding(adDefaultPadding, padding, padding, adDefaultPadding);
		//字号是28px
		DrawUtils.setTextSize(mDescTextView, 28);
		mDescTextView.setTextColor(Color.parseColor("#666666"));
		mDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		mAdInfoLayout.addView(mDescTextView);
		//描述加入主布局
		adParentLayout.addView(mAdInfoLayout);
		//底部按钮布局层
		mActionLayout = new LinearLayout(getContext());
		mActionLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mActionLayout.setPadding(padding, padding, padding, padding);
		mActionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// After this call mActionBtnView is non-null, so the paint check below is safe.
		createActionBtn(false, Color.parseColor("#FFFFFF"), Color.parseColor("#46A3FF"), Color.parseColor("#2683E5"));
		if (mActionBtnView.getPaint() != null) {
			mActionBtnView.getPaint().setFakeBoldText(true);
		}
		// The button keeps its stretch width and gets a fixed height scaled from 70.
		mActionLayout.addView(mActionBtnView, new LinearLayout.LayoutParams(mActionBtnWidth, DrawUtils.calculateHeight(getContext(), 70)));
		adParentLayout.addView(mActionLayout);
		//将描述和按钮布局加入主布局
		mAdMainLayout.addView(adParentLayout);
		if (mCloseBtnLayout != null) {
			// Added after adParentLayout so the close button draws on top of the header.
			mAdMainLayout.addView(mCloseBtnLayout); 
		}
		addView(mAdMainLayout);
	}
	
	public void updateView(Bitmap bitmap, ZZAdEntity entity) {
		// This may hide the whole button row when the entity turns the operation button off.
		updateActionBtnView(entity);
		ViewUtils.setBackground(mLogoImageView, bitmap);
		if (entity != null) {
			if (mTitleTextView != null) {
				// Titles are parsed as HTML, so markup such as bold tags is rendered rather than
				// shown as text.
				mTitleTextView.setText(TextUtils.isEmpty(entity.getTitle()) ? "" : Html.fromHtml(entity.getTitle()));
			}
			if (mDescTextView != null) {
				// Falls back to the title when the description is empty; for example, an empty
				// desc with title "<b>Sale</b>" shows "Sale" in bold.
				String desc = TextUtils.isEmpty(entity.getDesc()) ? entity.getTitle() : entity.getDesc();
				mDescTextView.setText(TextUtils.isEmpty(desc) ? "" : Html.fromHtml(desc));
			}
			if (mActionBtnView != null) {
				// Sets the text unconditionally, so an empty or null action text here clears the
				// label that updateActionBtnView left in place.
				mActionBtnView.setText(entity.getActionBtnText());
			}
		}
		if (adParentLayout != null) {
        	// Sizes the whole ad to the main view's current dimensions on every update.
        	adParentLayout.setLayoutParams(new RelativeLayout.LayoutParams(mInterstitialMainView.getWidth(),mInterstitialMainView.getHeight()));
        }
	}
	
	@Override
	public void onDestory() {
		// mActionBtnView and mActionLayout are released by the base, so only this class's own
		// views remain to recycle.
		super.onDestory();
		ViewUtils.recycle(mLogoImageView);
		mLogoImageView = null;
		ViewUtils.recycle(mTitleTextView);
		mTitleTextView = null;
		if (mDescTextView != null) {
			// The movement method is cleared before recycling the description view.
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
