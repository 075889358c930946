/*
 * Shows an HTML ad in a CustomWebView that fills mAdMainLayout. The close button sits at the top
 * right, and a full-width TextBtnView bar along the bottom takes the place of the round action
 * button. createActionBtn is overridden to build that bar, so mActionBtnView is never assigned
 * here, and updateActionBtnView is overridden to handle either button. updateView sizes the web
 * view to the main view and loads the entity's html either as a URL or as inline data. Link taps
 * are routed through the CustomWebView.Callback methods, and the empty callbacks ignore progress,
 * title, error and page events.
 */
package com.android.sdk.ad.dsp.core.interstitial;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.view.CustomWebView;
import com.android.sdk.ad.dsp.core.common.view.TextBtnView;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.Map;

public class InterstitialHtmlView extends BaseInterstitialView implements CustomWebView.Callback {

	private TextBtnView mActionTextBtn;
	private CustomWebView mInterstitialHtmlView;
	public InterstitialHtmlView(InterstitialMainView interstitialMainView) {
		super(interstitialMainView);
		// Both values are used only by onConfigurationChanged, which needs mActionLayout or
		// mActionBtnView to be set before they take effect.
		mActionLayoutTopPadding = DrawUtils.calculateHeight(getContext(), 32);
        mActionBtnWidth = DrawUtils.calculateWidth(getContext(), 270);
        initView(); // 初始化视图
	}

	private void initView() {
		// Created before createActionBtn because the overridden method registers the click handler
		// against mAdMainLayout.
		mAdMainLayout = new RelativeLayout(getContext());
		mInterstitialHtmlView = new CustomWebView(getContext());
		// The main view receives the web view's touch events, and this class receives its page
		// callbacks; onDestory clears both.
		mInterstitialHtmlView.setOnTouchListener(mInterstitialMainView);
		mInterstitialHtmlView.setCallback(this);
		mAdMainLayout.addView(mInterstitialHtmlView);
		if (mCloseBtnLayout != null) {
			// Added after the web view so the close button is drawn above it.
			mAdMainLayout.addView(mCloseBtnLayout);
		}
		// Colors are ARGB, so the bar's default fill #805B5B5B and its hint fill are about half
		// transparent over the page.
		createActionBtn(true, Color.parseColor("#D0D0D0"), Color.parseColor("#805B5B5B"), Color.parseColor("#80FFAF60"));
        // mActionTextBtn was assigned by the overridden createActionBtn just above, and it is
        // added last so it overlays the bottom of the web view.
        mAdMainLayout.addView(mActionTextBtn);
		addView(mAdMainLayout);
	}
	
	@Override
	protected void createActionBtn(boolean oval, int textColor, int defaultFillColor, int blankFillColor) {
		mActionTextBtn = new TextBtnView(getContext());	
		//自定义副标题 
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		// With MATCH_PARENT width and bottom alignment, the bar spans the whole main layout along
		// its lower edge.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		int margin = 0;
        params.setMargins(margin, margin, margin, margin);
        mActionTextBtn.setLayoutParams(params);
        //副标题触发事件
 		mInterstitialMainView.setClickAdEvent(mActionTextBtn, mAdMainLayout,true);
		mActionTextBtn.setGravity(Gravity.CENTER);
		int padding = DrawUtils.calculateHeight(getContext(), 30);
		// Only vertical padding is set; the height comes from the text plus the padding on both
		// sides.
		mActionTextBtn.setPadding(0, padding, 0, padding);
		mActionTextBtn.setTextColor(textColor);
		//字号按公式计算
		DrawUtils.setTextSize(mActionTextBtn, 45);
		mActionTextBtn.setBackgroundColor(defaultFillColor);
		mActionTextBtn.setHintBackgroundColor(blankFillColor);
	}
	
	public void updateView(ZZAdEntity entity) {
		if (mInterstitialHtmlView == null) {
			return;
		}
		// The action text is updated first, so a hidden bar stays hidden even if loading the page
		// fails.
		updateActionBtnView(entity);
		if (mInterstitialMainView != null) {
			// Uses the main view's current size; before the main view is laid out, getWidth and
			// getHeight are 0.
			mInterstitialHtmlView.setLayoutParams(new RelativeLayout.LayoutParams(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
		}
		String html = entity != null ? entity.getHtml() : "";
		// An HTTP(S) address is loaded as a page, and anything else, including the empty string
		// from a null entity, is treated as markup and loaded as data.
		if (StringUtils.isHttpUrl(html)) {
			mInterstitialHtmlView.loadUrl(html);
		} else {
			mInterstitialHtmlView.loadData(html);
		}
	}

	// 获取WEBVIEW请求头部信息
	@Override
	public Map<String, String> getRequestHeaders() {
		ZZAdEntity zzAdEntity = null;
		if (mInterstitialMainView != null) {
			zzAdEntity = mInterstitialMainView.getZZAdEntity();
		}
		// Returns null when the main view has been released or holds no entity.
		return zzAdEntity != null ? zzAdEntity.getWebViewReqHeaderMap() : null;
	}
	
	@Override
	protected void updateActionBtnView(ZZAdEntity entity) {
		// Returns only when neither button exists; in this class mActionTextBtn is the one that is
		// normally present.
		if (mActionBtnView == null && mActionTextBtn == null) {
			return;
		}
		// Hiding covers both the layout and the bar because either may be present.
		if (entity != null && !entity.isShowOperationBtn()) {
			if (mActionLayout != null) {
				mActionLayout.setVisibility(GONE);
			}
			if (mActionTextBtn != null) {
				mActionTextBtn.setVisibility(GONE);
			}
			return;
		}
		String actionBtnText = entity != null ? entity.getActionBtnText() : "";
		// Empty or null text leaves the existing label unchanged instead of clearing it.
		if (!TextUtils.isEmpty(actionBtnText)) {
			if (mActionBtnView != null) {
				mActionBtnView.setText(actionBtnText);
			}
			if (mActionTextBtn != null) {
				mActionTextBtn.setText(actionBtnText);
			}
		}
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		
	}

	@Override
	public void onReceivedTitle(WebView webview, String title) {
		
	}

	@Override
	public void onReceivedError(WebView webview, int errorCode, String discription, String failingUrl) {
		
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		if (mInterstitialMainView != null) {
			// While the main view exists, every link tap is passed to it as an ad action instead
			// of navigating inside the web view.
			mInterstitialMainView.actionBtnClickForHtml(url);
		} else {
			// Once the main view is gone, the URL is loaded in place with the entity's headers,
			// which getRequestHeaders can then only return as null.
			webview.loadUrl(url, getRequestHeaders());
		}
		// Returns true in both branches, reporting every URL as handled by this callback.
		return true;
	}

	@Override
	public void onPageStarted(WebView webview, String url, Bitmap favicon) {
		
	}

	@Override
	public void onPageFinished(WebView webview, String url) {
		
	}

	@Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mInterstitialHtmlView == null || mInterstitialMainView == null){
            return ;
        }
        // Resizes the main ad layout first, then gives the web view the main view's current width
        // and height.
        mInterstitialMainView.initAdLayouSize(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight());
        mInterstitialHtmlView.setLayoutParams(new RelativeLayout.LayoutParams(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
        if (mActionLayout != null){
            mActionLayout.setPadding(0, DeviceUtils.isOrientationLandscape(getContext())?mActionLayoutTopPadding/2:mActionLayoutTopPadding, 0, 0);
        }
       
        if (mActionBtnWidth > 0 && mActionBtnView != null && mActionBtnView.getLayoutParams() != null){
            // Clamps the button to the main view's width, for example 800 against a width of 600
            // gives 600, and a width of 0 keeps 800.
            mActionBtnView.getLayoutParams().width = (mInterstitialMainView.getWidth()) > 0 && mActionBtnWidth > mInterstitialMainView.getWidth()?mInterstitialMainView.getWidth():mActionBtnWidth;
        }
    }
	
	@Override
	public void onDestory() {
		// Base cleanup runs first, and after it mInterstitialMainView is null.
		super.onDestory();
		if (mInterstitialHtmlView != null) {
			// The callback and touch listener are cleared before onDestroy so no page event
			// reaches this view while it is being torn down.
			mInterstitialHtmlView.setCallback(null);
			mInterstitialHtmlView.setOnTouchListener(null);
			mInterstitialHtmlView.destroyDrawingCache();
			mInterstitialHtmlView.onDestroy();
			mInterstitialHtmlView = null;
		}
	}
}
