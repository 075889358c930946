/*
 * Base layout for splash ad views: it builds a top-right close button wrapped in its own layout
 * and holds the shared fields for the action button, its bar and their sizes. The constructor adds
 * the close layout as its first child, so subclasses insert their ad content at index 0 to keep
 * the close button drawn above it. Subclasses call createActionBtn after assigning mAdMainLayout,
 * fill the button through updateActionBtnView, and call onDestory to drop the views and the
 * SplashMainView reference.
 */
package com.android.sdk.ad.dsp.core.splash;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sdk.ad.R;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.view.HighlightTextView;
import com.android.sdk.ad.dsp.core.common.view.RoundEdgeButton;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.ViewUtils;

public class BaseSplashView extends RelativeLayout {
    protected SplashMainView mSplashMainView;
    protected RelativeLayout mAdMainLayout;
    protected RelativeLayout mCloseBtnLayout;
    protected HighlightTextView mCloseBtnView;
    protected RoundEdgeButton mActionBtnView;
    protected LinearLayout mActionLayout;
    protected int mActionLayoutTopPadding;
    protected int mActionBtnWidth;

    protected int mCloseBtnBottomPadding;

    public BaseSplashView(SplashMainView splashMainView) {
        super(splashMainView.getContext());
        mSplashMainView = splashMainView;
        mCloseBtnBottomPadding = DrawUtils.calculateHeight(getContext(), 15);
        // This runs before any subclass field is set, so createCloseBtn relies only on
        // mSplashMainView.
        createCloseBtn();
        addView(mCloseBtnLayout);
    }

    protected void createCloseBtn() {
        mCloseBtnLayout = new RelativeLayout(getContext());
        mCloseBtnLayout.setPadding(0, 0, 0, 0);
        mSplashMainView.setClickCloseEvent(mCloseBtnLayout);

        TextView closeBtnView = new TextView(getContext());
        closeBtnView.setBackgroundResource(R.drawable.ac_col_btn);

        int closeBtnSize = DrawUtils.calculateWidth(getContext(), 40);
        closeBtnView.setLayoutParams(new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize));

        // Both the wrapper and the inner 40-unit square report close clicks, so a tap on either
        // one closes the splash.
        mSplashMainView.setClickCloseEvent(closeBtnView);
        mCloseBtnLayout.addView(closeBtnView);

        LayoutParams closeBtnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pins the wrapper to the top-right corner of this view.
        closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeBtnLayoutParams.setMargins(0, 0, 0, 0);

        mCloseBtnLayout.setLayoutParams(closeBtnLayoutParams);
    }

    protected void createActionBtn(boolean ovalStyle, int textColor, int fillColor, int hintFillColor) {
        mActionBtnView = new RoundEdgeButton(getContext());

        // mAdMainLayout is read at this call, so a subclass must create it first;
        // SplashImageAndTextView does so.
        mSplashMainView.setClickAdEvent(mActionBtnView, mAdMainLayout, true);

        mActionBtnView.setGravity(Gravity.CENTER);
        mActionBtnView.setTextColor(textColor);
        DrawUtils.setTextSize(mActionBtnView, 32);
        mActionBtnView.setOvalStyle(ovalStyle);
        mActionBtnView.setFillColor(fillColor);

        mActionBtnView.setHintFillColor(hintFillColor);
    }

    protected void updateActionBtnView(ZZAdEntity adContentEntity) {
        if (mActionBtnView == null) {
            return;
        }
        // An entity that turns off the operation button collapses the whole action bar, not just
        // the button.
        if (adContentEntity != null
            && !adContentEntity.isShowOperationBtn()) {
            mActionLayout.setVisibility(View.GONE);
            return;
        }

        String adActionBtnText = (adContentEntity != null) ? adContentEntity.getActionBtnText() : "";
        // A null entity or an empty label leaves the button text unchanged.
        if (TextUtils.isEmpty(adActionBtnText)) {
            return;
        }

        mActionBtnView.setText(adActionBtnText);
    }

    public void onDestory() {
        ViewUtils.recycle(mCloseBtnView);
        mCloseBtnView = null;

        if (mActionBtnView != null) {
            mActionBtnView.onDestory();
            mActionBtnView = null;
        }

        if (mActionLayout != null) {
            ViewUtils.recycle(mActionLayout);
            mActionLayout = null;
        }

        // With this reference null, subclass code that checks mSplashMainView takes its fallback
        // path, as shouldOverrideUrlLoading does in SplashHtmlView.
        mSplashMainView = null;
    }
}
