/*
 * Shows an ad whose content is either an http URL or inline HTML markup inside a CustomWebView,
 * with the base class's close view and action button placed over it. BannerMainView builds it,
 * calls updateView with the ad entity, and calls onDestory when the banner closes. The web view
 * reports back through the Callback methods here. Request headers come from the entity held by the
 * main view. Every link the page tries to open is handed to the main view's click handling instead
 * of loading in place.
 */
package com.android.sdk.ad.dsp.core.banner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.view.CustomWebView;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.Map;

/**
 * HTML 形式的view
 */
public class BannerHtmlView extends BaseBannerView implements CustomWebView.Callback {

    private CustomWebView mBannerHtmlView;

    public BannerHtmlView(BannerMainView mainView) {
        super(mainView);
        initView();
    }

    private void initView() {
        LinearLayout htmlLayout = new LinearLayout(getContext());
        htmlLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        htmlLayout.setOrientation(LinearLayout.HORIZONTAL);

        mBannerHtmlView = new CustomWebView(getContext());
        // The main view receives touches on the page, so taps reach its own handling rather than
        // only the web view.
        mBannerHtmlView.setOnTouchListener(mBannerMainView);
        mBannerHtmlView.setCallback(this);

        // add view
        htmlLayout.addView(mBannerHtmlView);
        // Children are added in this order (page, close view, button) because later children draw
        // over earlier ones, which keeps the close view and button visible above the web content.
        this.addView(htmlLayout);
        this.addView(mCloseView);

        // add button
        createActionBtn(Color.parseColor("#FFEC1A"), Color.parseColor("#40000000"), Color.parseColor("#80000000"));
        this.addView(mTextBtnView);
    }

    public void updateView(ZZAdEntity adEntity) {
        // The field is null after onDestory, so a late update does nothing.
        if (mBannerHtmlView == null) {
            return;
        }

        // 更新按钮信息
        updateActionBtnView(adEntity);

        String html = adEntity != null ? adEntity.getHtml() : "";
        // A value that StringUtils.isHttpUrl accepts is fetched as a page; anything else is passed
        // to loadData as markup.
        if (StringUtils.isHttpUrl(html)) {
            // 加载网络数据
            mBannerHtmlView.loadUrl(html);
        } else {
            // 加载代码段
            mBannerHtmlView.loadData(html);
        }

        // 当为原生信息流广告时，不需要显示关闭按钮
        if (adEntity != null && adEntity.isNativeAd() && mCloseView != null) {
            mCloseView.setVisibility(View.GONE);
        }
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        BannerMainView bannerMainView = mBannerMainView;
        ZZAdEntity adEntity = bannerMainView != null ? bannerMainView.getZZAdEntity() : null;
        // Returns null when there is no main view or no entity, so the web view then loads without
        // extra headers.
        return adEntity != null ? adEntity.getWebViewReqHeaderMap() : null;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // 处理跳转逻辑
        if (mBannerMainView != null) {
            // Returning true below stops the WebView from navigating by itself. With a main view
            // present, the URL becomes an ad click. Without one, getRequestHeaders has no main
            // view to read, so the URL loads here with null headers.
            mBannerMainView.actionBtnClickForHtml(url);
        } else {
            webView.loadUrl(url, getRequestHeaders());
        }
        return true;
    }

    @Override
    public void onDestory() {
        super.onDestory();
        if (mBannerHtmlView != null) {
            // The callback and touch listener are detached before the web view is destroyed, so no
            // late events reach this view. Nulling the field makes a later updateView return
            // early.
            mBannerHtmlView.setCallback(null);
            mBannerHtmlView.setOnTouchListener(null);
            mBannerHtmlView.destroyDrawingCache();
            mBannerHtmlView.onDestroy();
            mBannerHtmlView = null;
        }
    }
}
