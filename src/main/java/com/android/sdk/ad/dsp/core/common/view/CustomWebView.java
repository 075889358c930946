package com.android.sdk.ad.dsp.core.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * 展示HTML广告的WebView, 加载状态和跳转交给Callback处理.
 */
public class CustomWebView extends WebView {

	private Callback mCallback;

	public CustomWebView(Context context) {
		super(context);
		WebSettings webSetting = getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDefaultTextEncodingName("UTF-8");
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mCallback != null) {
					mCallback.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (mCallback != null) {
					mCallback.onReceivedTitle(view, title);
				}
			}
		});
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (mCallback != null) {
					mCallback.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mCallback != null) {
					mCallback.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (mCallback != null) {
					mCallback.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return mCallback != null && mCallback.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * 加载网页链接, 带上Callback提供的请求头
	 */
	@Override
	public void loadUrl(String url) {
		Map<String, String> headers = mCallback != null ? mCallback.getRequestHeaders() : null;
		if (headers != null && !headers.isEmpty()) {
			super.loadUrl(url, headers);
		} else {
			super.loadUrl(url);
		}
	}

	/**
	 * 加载HTML代码段
	 */
	public void loadData(String html) {
		loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	public void onDestroy() {
		stopLoading();
		removeAllViews();
		destroy();
	}

	public interface Callback {
		Map<String, String> getRequestHeaders();

		void onProgressChanged(WebView webView, int newProgress);

		void onReceivedTitle(WebView webView, String title);

		void onPageStarted(WebView webView, String url, Bitmap bitmap);

		void onPageFinished(WebView webView, String url);

		void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

		boolean shouldOverrideUrlLoading(WebView webView, String url);
	}
}
