/*
 * Shows a splash ad whose content is a web page, either loaded from an http URL or rendered from
 * markup held by the ad entity. A full-width text action button sits at the bottom, with the base
 * close button above it all. The web view forwards touches to SplashMainView and uses this class
 * as its callback, so links clicked inside the page are handed to the main view instead of
 * navigating. updateView sizes the web view to the main view and loads the content.
 * onConfigurationChanged re-fits the layout after rotation, and onDestory detaches the listeners
 * before destroying the web view.
 */
package com.android.sdk.ad.dsp.core.splash;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.view.CustomWebView;
import com.android.sdk.ad.dsp.core.common.view.TextBtnView;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.Map;

public class SplashHtmlView extends BaseSplashView implements CustomWebView.Callback {
    private CustomWebView mWebView;
    private RelativeLayout mSplashImageMainView;
    private TextBtnView mActionTextBtn;

    public SplashHtmlView(SplashMainView splashMainView) {
        super(splashMainView);
        setGravity(Gravity.CENTER);
        mActionLayoutTopPadding = DrawUtils.calculateHeight(getContext(), 32);
        mActionBtnWidth = DrawUtils.calculateWidth(getContext(), 270);
        initView();
    }

    private void initView() {
        mSplashImageMainView = new RelativeLayout(getContext());

        mWebView = new CustomWebView(getContext());
        // SplashMainView is the touch listener, so touches on the page reach it.
        mWebView.setOnTouchListener(mSplashMainView);
        // Registering this class makes the web view ask it for request headers and URL overrides
        // through the methods below.
        mWebView.setCallback(SplashHtmlView.this);
        mSplashImageMainView.addView(mWebView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // This must run before the next line, because the override is what assigns mActionTextBtn.
        createActionBtn(true, 0xFFD0D0D0, 0x805B5B5B, 0x80FFAF60);
        mSplashImageMainView.addView(mActionTextBtn);

        // Index 0 puts the content under the close layout the base constructor added, so the close
        // button stays on top.
        addView(mSplashImageMainView, 0);
    }

    @Override
    protected void createActionBtn(boolean ovalStyle, int textColor, int fillColor, int hintFillColor) {
        mActionTextBtn = new TextBtnView(getContext());

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adParams.setMargins(0, 0, 0, 0);

        mActionTextBtn.setLayoutParams(adParams);

        // The container is passed as the ad area, and the flag true marks this as the button
        // registration.
        mSplashMainView.setClickAdEvent(mActionTextBtn, mSplashImageMainView, true);

        mActionTextBtn.setGravity(Gravity.CENTER);

        int tbPadding = DrawUtils.calculateHeight(getContext(), 30);
        mActionTextBtn.setPadding(0, tbPadding, 0, tbPadding);

        mActionTextBtn.setTextColor(textColor);

        DrawUtils.setTextSize(mActionTextBtn, 45);
        mActionTextBtn.setBackgroundColor(fillColor);

        mActionTextBtn.setHintBackgroundColor(hintFillColor);
    }

    public void updateView(ZZAdEntity adContentEntity) {
        // Returns early after onDestory, once the web view reference is gone.
        if (mWebView == null) {
            return;
        }

        updateActionBtnView(adContentEntity);
        if (mSplashMainView != null) {
            // The web view takes the main view's pixel size at this moment; it is 0 by 0 if the
            // main view is not yet laid out.
            mWebView.setLayoutParams(new RelativeLayout.LayoutParams(mSplashMainView.getWidth(), mSplashMainView.getHeight()));
        }

        String adPageUrl = (adContentEntity != null) ? adContentEntity.getHtml() : "";
        // Example: a value that is an http URL is fetched with loadUrl. Any other value, including
        // markup or the empty string used for a null entity, goes to loadData.
        if (StringUtils.isHttpUrl(adPageUrl)) {
            mWebView.loadUrl(adPageUrl);
        } else {
            mWebView.loadData(adPageUrl);
        }
    }

    @Override
    protected void updateActionBtnView(ZZAdEntity adContentEntity) {
        if (mActionBtnView == null && mActionTextBtn == null) {
            return;
        }
        // Unlike the base version, the action bar and the text button are each null-checked and
        // hidden when the entity turns the button off.
        if (adContentEntity != null
                && !adContentEntity.isShowOperationBtn()) {
            if (mActionLayout != null) {
                mActionLayout.setVisibility(View.GONE);
            }
            if (mActionTextBtn != null) {
                mActionTextBtn.setVisibility(View.GONE);
            }
            return;
        }

        String adActionBtnText = (adContentEntity != null) ? adContentEntity.getActionBtnText() : "";
        // Empty text keeps the current label.
        if (TextUtils.isEmpty(adActionBtnText)) {
            return;
        }
        if (mActionBtnView != null) {
            mActionBtnView.setText(adActionBtnText);
        }
        if (mActionTextBtn != null) {
            mActionTextBtn.setText(adActionBtnText);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // Headers come from the entity the main view holds, not from a field here. The result is
        // null once the view is destroyed or when no entity is set.
        ZZAdEntity adContentEntity = ((mSplashMainView != null) ? mSplashMainView.getZZAdEntity() : null);
        return (adContentEntity != null) ? adContentEntity.getWebViewReqHeaderMap() : null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        System.out.println("InterstitialHtml.shouldOverrideUrlLoading(" + url + ")");
        // Returning true stops the web view's own navigation. The URL is passed to the main view,
        // or loaded directly when this view is detached from it.
        if (mSplashMainView != null) {
            mSplashMainView.actionBtnClickForHtml(url);
        } else {
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mWebView == null || mSplashMainView == null) {
            return;
        }

        // The main ad layout is re-sized first, and its new width and height are then copied to
        // the web view.
        mSplashMainView.initAdLayouSize(mSplashMainView.getWidth(), mSplashMainView.getHeight());
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                mSplashMainView.getWidth(), mSplashMainView.getHeight()));

        if (mActionLayout != null) {
            mActionLayout.setPadding(0,
                    DeviceUtils.isOrientationLandscape(getContext()) ? (mActionLayoutTopPadding / 2) : mActionLayoutTopPadding, 0, 0);
        }
        if (mActionBtnWidth > 0 && mActionBtnView != null && mActionBtnView.getLayoutParams() != null) {
            // Example: a scaled width of 405 px is cut to 360 when the main view is 360 px wide,
            // and kept when the main view reports width 0.
            mActionBtnView.getLayoutParams().width = ((mSplashMainView.getWidth() > 0
                    && mActionBtnWidth > mSplashMainView.getWidth())
                    ? mSplashMainView.getWidth()
                    : mActionBtnWidth);
        }
    }

    @Override
    public void onDestory() {
        super.onDestory();

        if (mWebView != null) {
            // The callback and the touch listener are cleared first, so no page event or touch
            // reaches this view or the released main view during teardown.
            mWebView.setCallback(null);
            mWebView.setOnTouchListener(null);
            mWebView.destroyDrawingCache();
            mWebView.onDestroy();
            mWebView = null;
        }
    }
}
