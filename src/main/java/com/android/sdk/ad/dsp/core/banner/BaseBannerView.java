/*
 * Abstract base for banner styles: a grey RelativeLayout with a close button pinned to the top
 * right and an optional action button, which subclasses create with createActionBtn. It keeps a
 * reference back to the BannerMainView. It uses that reference to register click and close
 * handlers and to size the button to the banner's height. onDestory drops the close view, the
 * button and this reference.
 */
package com.android.sdk.ad.dsp.core.banner;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sdk.ad.R;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.view.TextBtnView;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.ViewUtils;

/**
 * desc   : 横幅广告基类view
 */
public abstract class BaseBannerView extends RelativeLayout {

    protected BannerMainView mBannerMainView;
    /**
     * Starts at 11, and the constructor replaces it with DrawUtils.calculateWidth of 11, so
     * subclasses read the scaled pixel value.
     */
    protected int mViewHorizontalPadding = 11;
    protected TextView mCloseView;
    protected LinearLayout mContentLayout;
    protected TextBtnView mTextBtnView;


    public BaseBannerView(BannerMainView mainView) {
        super(mainView.getContext());
        mBannerMainView = mainView;
        mViewHorizontalPadding = DrawUtils.calculateWidth(getContext(), mViewHorizontalPadding);
        //整体banner背景色灰色#F0F0F0
        this.setBackgroundColor(Color.parseColor("#F0F0F0"));
        // Runs after mBannerMainView is assigned, because createCloseBtn registers the close
        // handler on it.
        createCloseBtn();
    }

    /**
     * 更新右侧操作按钮显示
     *
     * @param entity
     */
    protected void updateActionBtnView(ZZAdEntity entity) {
        if (null == mTextBtnView) {
            return;
        }
        // A null entity keeps the button. Only an entity that turns it off hides it. Hiding it
        // shrinks the content's right padding from the button width to the normal horizontal
        // padding, so the text can use the freed space.
        if (null != entity && !entity.isShowOperationBtn()) {
            mTextBtnView.setVisibility(View.GONE);
            if (null != mContentLayout) {
                mContentLayout.setPadding(mContentLayout.getPaddingLeft(), mContentLayout.getPaddingTop(),
                        mViewHorizontalPadding, mContentLayout.getPaddingBottom());
            }
        } else {
            // An empty or missing label leaves the current text in place, which starts as an empty
            // string.
            String btnText = null == entity ? "" : entity.getActionBtnText();
            if (!TextUtils.isEmpty(btnText)) {
                mTextBtnView.setText(btnText);
            }
            //设置根据banner高度，自适应按钮高度
            if (null != mBannerMainView) {
                // The button height follows the main view's current height, so a banner that has
                // not been laid out yet passes its height before layout.
                mTextBtnView.updateHeight(mBannerMainView.getHeight());
            }
        }
    }


    /**
     * Builds the close view only once; later calls return the same instance.
     */
    protected View createCloseBtn() {
        if (null == mCloseView) {
            mCloseView = new TextView(getContext());
            mCloseView.setBackgroundResource(R.drawable.ac_col_btn);
            mBannerMainView.setClickCloseEvent(mCloseView);
            int width = DrawUtils.calculateWidth(getContext(), 40);
            LayoutParams layoutParams = new LayoutParams(width, width);
            layoutParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            //关闭按钮位于右上角，不留margin
            layoutParams.setMargins(0, 0, 0, 0);
            mCloseView.setLayoutParams(layoutParams);
        }
        return mCloseView;
    }


    protected void createActionBtn(int color, int bg, int bgHint) {
        mTextBtnView = new TextBtnView(getContext());
        mBannerMainView.setClickAdEvent(mTextBtnView, this, true);
        mTextBtnView.setTextColor(color);
        DrawUtils.setTextSize(mTextBtnView, 32);
        mTextBtnView.setText("");
        mTextBtnView.setBackgroundColor(bg);
        mTextBtnView.setHintBackgroundColor(bgHint);
    }


    public void onDestory() {
        if (null != mCloseView) {
            mCloseView.destroyDrawingCache();
            ViewUtils.recycle(mCloseView);
            mCloseView = null;
        }
        ViewUtils.recycle(mTextBtnView);
        mTextBtnView = null;
        // Once this reference is cleared, a later updateActionBtnView skips the height adjustment.
        mBannerMainView = null;
    }
}
