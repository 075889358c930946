/*
 * Lays out a banner with a rounded logo on the left, a bold one-line title above a grey
 * description of up to two lines, and the base class's close view and action button. initView
 * builds the whole hierarchy once. updateView only fills in the logo, the texts and the button
 * state. BannerMainView creates this view when the ad's icon is judged too small for a full image
 * banner. It passes in the already decoded bitmap and the entity, and calls onDestory on close.
 */
package com.android.sdk.ad.dsp.core.banner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.view.RoundImageView;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.ViewUtils;

// 展示图片和文字的广告
public class BannerImageAndTextView extends BaseBannerView {

    private RoundImageView mLogoImageView;

    private TextView mTitleTextView;

    private TextView mDescTextView;



    public BannerImageAndTextView(BannerMainView mainView) {
        super(mainView);
        initView();
    }

    private void initView() {
        // 关闭按钮
        this.addView(mCloseView);

        // 按钮
        createActionBtn(Color.parseColor("#1955A6"), Color.parseColor("#10000000"), Color.parseColor("#40000000"));
        // createActionBtn must run before the content padding below is computed, because that
        // padding reads the button's layout params.
        this.addView(mTextBtnView);

        // 内容view
        mContentLayout = new LinearLayout(getContext());
        mContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The left and right padding equal the close view's and button's widths, so the logo and
        // text stay clear of those two views.
        mContentLayout.setPadding(mCloseView.getLayoutParams().width, 0, mTextBtnView.getLayoutParams().width, 0);
        mContentLayout.setGravity(Gravity.CENTER_VERTICAL);

        // logo
        mLogoImageView = new RoundImageView(getContext());
        int logoWidth = DrawUtils.calculateWidth(getContext(), 80);
        // The logo is a square whose side is DrawUtils.calculateWidth of 80.
        mLogoImageView.setLayoutParams(new ViewGroup.LayoutParams(logoWidth, logoWidth));
        mContentLayout.addView(mLogoImageView);

        // title & desc 布局
        LinearLayout textLayout = new LinearLayout(getContext());
        // Registers click handling between the main view's activityInertView and this banner. This
        // call does not involve textLayout.
        mBannerMainView.setClickAdEvent(mBannerMainView.activityInertView, this, false);
        textLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The right padding is half the left, so the text sits closer to the action button than to
        // the logo.
        textLayout.setPadding(mViewHorizontalPadding, 0, mViewHorizontalPadding / 2, 0);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);

        // title
        this.mTitleTextView = new TextView(getContext());
        this.mTitleTextView.setMaxLines(1);
        DrawUtils.setTextSize(mTitleTextView, 27);
        this.mTitleTextView.setTextColor(Color.parseColor("#000000"));
        // getPaint is checked for null before bold is faked, since the title uses no bold
        // typeface.
        if (mTitleTextView.getPaint() != null) {
            mTitleTextView.getPaint().setFakeBoldText(true);
        }
        textLayout.addView(mTitleTextView);

        // desc
        this.mDescTextView = new TextView(getContext());
        mDescTextView.setPadding(0, DrawUtils.calculateWidth(getContext(), 6), 0, 0);
        DrawUtils.setTextSize(mDescTextView, 22);
        mDescTextView.setMaxLines(2);
        this.mDescTextView.setTextColor(Color.parseColor("#777777"));
        textLayout.addView(mDescTextView);
        mContentLayout.addView(textLayout);
        // The content layout is added last and fills the parent, so it draws above the close view
        // and button. Only its padding keeps its children off them.
        this.addView(mContentLayout);
    }

    public void updateView(Bitmap logoBit, ZZAdEntity adEntity) {
        // 更新按钮信息
        updateActionBtnView(adEntity);

        // The logo is applied as a background through ViewUtils. With a null entity, only the
        // button and logo are updated and the texts keep their previous values.
        ViewUtils.setBackground(mLogoImageView, logoBit);

        if (adEntity != null) {
            if (TextUtils.isEmpty(adEntity.getTitle())) {
                // With no title, the description takes the title's size 27 and black colour, so
                // the single remaining text reads as the headline.
                mTitleTextView.setVisibility(View.GONE);
                DrawUtils.setTextSize(mDescTextView, 27);
                mDescTextView.setTextColor(Color.parseColor("#000000"));
            } else {
                // Html.fromHtml renders any markup tags in the title instead of showing them
                // literally.
                mTitleTextView.setText(TextUtils.isEmpty(adEntity.getTitle()) ? "" : Html.fromHtml(adEntity.getTitle()));
            }

            if (TextUtils.isEmpty(adEntity.getDesc())) {
                // An empty description is hidden. If both texts are empty, only the logo and
                // button remain.
                mDescTextView.setVisibility(View.GONE);
            } else {
                mDescTextView.setText(TextUtils.isEmpty(adEntity.getDesc()) ? "" : Html.fromHtml(adEntity.getDesc()));
            }
        }
    }

    @Override
    public void onDestory() {
        // The base teardown runs first. Each child is then recycled through ViewUtils and its
        // reference dropped.
        super.onDestory();

        ViewUtils.recycle(mLogoImageView);
        mLogoImageView = null;
        ViewUtils.recycle(mTitleTextView);
        mTitleTextView = null;
        ViewUtils.recycle(mDescTextView);
        mDescTextView = null;
    }
}
