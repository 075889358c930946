/*
 * Builds a text-only banner: a bold one-line title above a grey description of up to two lines,
 * with the action and close buttons inherited from BaseBannerView. The constructor lays the views
 * out once, updateView fills them from an ad entity and hides empty fields, and onDestory releases
 * the two text views after the base class releases its own.
 */
package com.zz.sdk.core.banner;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

public class BannerTextView extends BaseBannerView {

	private TextView mTitleTextView;
	private TextView mDescTextView;

	public BannerTextView(BannerMainView bannerMainView) {
		super(bannerMainView);
		initView();
	}

	private void initView() {

		// The action button must exist before the padding below, because its layout width becomes
		// the right padding that keeps the text out from under the button.
		createActionBtn(Color.parseColor("#FFFFFF"), Color.parseColor("#14A7F3"), Color.parseColor("#8014A7F3"));
		addView(mTextBtnView);

		mContentLayout = new LinearLayout(getContext());
		mContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
		mContentLayout.setPadding(10, 0, mTextBtnView.getLayoutParams().width, 0);
		mContentLayout.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout contentTextLayout = new LinearLayout(getContext());
		// Taps on the text area are routed to the owning BannerMainView as ad clicks; the flag
		// passed here is false, where the action button passes true.
		mBannerMainView.setClickAdEvent(contentTextLayout, BannerTextView.this, false);
		contentTextLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentTextLayout.setPadding(mViewHorizontalPadding, 0, mViewHorizontalPadding / 2, 0);
		contentTextLayout.setOrientation(LinearLayout.VERTICAL);
		contentTextLayout.setGravity(Gravity.CENTER_VERTICAL);

		mTitleTextView = new TextView(getContext());
		mTitleTextView.setMaxLines(1);
		DrawUtils.setTextSize(mTitleTextView, 27);
		mTitleTextView.setTextColor(Color.parseColor("#000000"));
		if (mTitleTextView.getPaint() != null) {
			mTitleTextView.getPaint().setFakeBoldText(true);
		}
		contentTextLayout.addView(mTitleTextView);

		mDescTextView = new TextView(getContext());
		mDescTextView.setPadding(0, DrawUtils.calculateWidth(getContext(), 6), 0, 0);
		DrawUtils.setTextSize(mDescTextView, 22);
		mDescTextView.setMaxLines(2);
		mDescTextView.setTextColor(Color.parseColor("#8E8E8E"));
		contentTextLayout.addView(mDescTextView);

		mContentLayout.addView(contentTextLayout);
		addView(mContentLayout);

		// The close view is added last, so the RelativeLayout draws it above the content.
		addView(mCloseView);
	}

	public void updateView(ZZAdEntity adEntity) {
		updateActionBtnView(adEntity);
		// A null entity leaves both texts unchanged, although the action button update above still
		// runs.
		if (adEntity != null) {
			if (!TextUtils.isEmpty(adEntity.getTitle())) {
				mTitleTextView.setText(Html.fromHtml(adEntity.getTitle()));
			} else {
				mTitleTextView.setVisibility(GONE);
				DrawUtils.setTextSize(mDescTextView, 27);
				mDescTextView.setTextColor(Color.parseColor("#000000"));
			}
			if (!TextUtils.isEmpty(adEntity.getDesc())) {
				mDescTextView.setText(Html.fromHtml(adEntity.getDesc()));
			} else {
				mDescTextView.setVisibility(GONE);
			}
		}
	}

	@Override
	public void onDestory() {
		super.onDestory();
		ViewUtils.recycle(mTitleTextView);
		mTitleTextView = null;
		ViewUtils.recycle(mDescTextView);
		mDescTextView = null;
	}
}
