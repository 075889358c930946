/*
 * Builds a text-only banner inside the base class's grey RelativeLayout: a title and up to two
 * lines of description on the left, with the action button and close button on the right. The
 * constructor calls initView once to build the view tree. updateView then fills it from an ad
 * entity and hides any empty parts. onDestory releases the text views after the base cleanup.
 */
package com.android.sdk.ad.dsp.core.banner;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.ViewUtils;

/**
 * 文字样式 banner.
 */
public class BannerTextView extends BaseBannerView {

    private TextView mTitleTextView;
    private TextView mDescTextView;

    public BannerTextView(BannerMainView mainView) {
        super(mainView);
        initView();
    }

    private void initView() {
        // Must run first, because it creates mTextBtnView, whose layout width is read below as the
        // right padding. The arguments are the text colour, the background and the hint
        // background.
        createActionBtn(Color.parseColor("#FFFFFF"), Color.parseColor("#14A7F3"), Color.parseColor("#8014A7F3"));
        addView(mTextBtnView);
        mContentLayout = new LinearLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentLayout.setLayoutParams(layoutParams);
        mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        //将广告右侧button按钮的宽度，做为右侧padding填充
        mContentLayout.setPadding(10, 0, mTextBtnView.getLayoutParams().width, 0);
        mContentLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout contentLayout = new LinearLayout(getContext());
        // Clicks on the text column go to the main view's ad click handling with the last flag
        // false, whereas the action button in the base class passes true.
        mBannerMainView.setClickAdEvent(contentLayout, this, false);
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(layoutParams1);
        contentLayout.setPadding(mViewHorizontalPadding, 0, mViewHorizontalPadding / 2, 0);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        //内容区域垂直居中
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        //标题
        mTitleTextView = new TextView(getContext());
        mTitleTextView.setMaxLines(1);
        DrawUtils.setTextSize(mTitleTextView, 27);
        mTitleTextView.setTextColor(Color.parseColor("#000000"));
        if (null != mTitleTextView.getPaint()) {
            mTitleTextView.getPaint().setFakeBoldText(true);
        }
        contentLayout.addView(mTitleTextView);
        //描述内容
        mDescTextView = new TextView(getContext());
        // A top padding of 6 scaled units separates the description from the title.
        mDescTextView.setPadding(0, DrawUtils.calculateWidth(getContext(), 6), 0, 0);
        DrawUtils.setTextSize(mDescTextView, 22);
        mDescTextView.setMaxLines(2);
        mDescTextView.setTextColor(Color.parseColor("#8E8E8E"));
        contentLayout.addView(mDescTextView);

        mContentLayout.addView(contentLayout);
        // Added after the button and before mCloseView, so in this RelativeLayout the close icon
        // is drawn above both the content and the button.
        addView(mContentLayout);
        addView(mCloseView);
    }

    public void updateView(ZZAdEntity entity) {
        updateActionBtnView(entity);
        if(null != entity) {
            // With no title, the description takes the title's size of 27 and its black colour, so
            // it reads as the headline.
            if (TextUtils.isEmpty(entity.getTitle())) {
                mTitleTextView.setVisibility(View.GONE);
                DrawUtils.setTextSize(mDescTextView, 27);
                mDescTextView.setTextColor(Color.parseColor("#000000"));
            } else {
                // Title and description are parsed as HTML, so markup in the ad text is rendered
                // and not shown as raw tags.
                mTitleTextView.setText(Html.fromHtml(entity.getTitle()));
            }
            if (TextUtils.isEmpty(entity.getDesc())) {
                mDescTextView.setVisibility(View.GONE);
            } else {
                mDescTextView.setText(Html.fromHtml(entity.getDesc()));
            }
        }
    }

    @Override
    public void onDestory() {
        // Base cleanup runs first, then the text views are recycled and nulled. updateView
        // dereferences them, so it must not be called after this.
        super.onDestory();
        ViewUtils.recycle(mTitleTextView);
        mTitleTextView = null;
        ViewUtils.recycle(mDescTextView);
        mDescTextView = null;
    }

}
