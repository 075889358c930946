/*
 * Shows an ad's landing page full screen in a WebView, with a bottom bar of close, back, forward
 * and refresh buttons. The caller stores the ad in the static mZZAdEntity and starts the activity
 * with a "url" extra. onCreate builds the views, registers the activity in sInstance and calls
 * show. Navigation goes through shouldOverrideUrlLoadingHandle, which opens deep links in other
 * apps and reloads the start URL with the ad's request headers, and downloads are handed to
 * DownloadFileManager. close and onDestory release the WebView and clear the static state.
 */
package com.android.sdk.ad.dsp.core.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.core.common.download.DownloadFileManager;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.framework.utils.AppUtils;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.ReflectionUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.util.Map;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
public class DetailWebView extends Activity {
	// Set by the caller before launch and read by onCreate, getRequestHeaderMap and the download
	// listener. close sets it back to null, so each launch needs a fresh ad.
	public static ZZAdEntity mZZAdEntity = null;
	// The page that is shown, set in onCreate and cleared in onDestory.
	private static volatile DetailWebView sInstance = null;
	private WebView mWebView;
	private RelativeLayout mMainLayout;
	// Height of the bottom bar in pixels. onCreate computes it before initView because both the
	// bar and the content padding use it.
	private int mOperateHeight;
	// URL of the page that most recently started loading, recorded in onPageStarted.
	// shouldOverrideUrlLoadingHandle compares navigations against it.
	private String mStartUrl;

	// Time in milliseconds when show loaded the page; close resets it to -1.
	private long mShowAdDetailTime;
	private ProgressBar mProgressBar;

	// Called with a broadcast received elsewhere and does nothing while no page is showing. Only
	// ACTION_CLOSE_SYSTEM_DIALOGS with the reason "homekey" or "recentapps" closes the page, so
	// pressing home or opening recent apps ends the ad page.
	public static void onActionReceiver(BroadcastReceiver broadcastReceiver, Intent intent) {

		if (null == sInstance) {
			return;
		}

		String action = intent != null ? intent.getAction() : null;
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			String reason = intent.getStringExtra("reason");
			if ("homekey".equals(reason) || "recentapps".equals(reason)) {
				// onDestory can null sInstance between the first check and this point, so it is
				// checked again before use.
				if (sInstance != null) {
					sInstance.close();
				}
			}
		}
	}

	// Builds a RelativeLayout that holds a vertical column, with the progress bar above the
	// WebView, plus the bottom bar aligned to the parent's bottom. The bar overlaps the column, so
	// the column's bottom padding of mOperateHeight keeps page content clear of it. mOperateHeight
	// must therefore be set before this runs.
	public void initView() {

		mMainLayout = new RelativeLayout(this);

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.setPadding(0, 0, 0, mOperateHeight);

		mProgressBar = new ProgressBar(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DrawUtils.calculateHeight(this, 6));
		mProgressBar.setLayoutParams(params);
		mProgressBar.setVisibility(View.GONE);

		// A plain ProgressBar keeps this framework field true, and while it is true
		// setIndeterminate(false) has no effect. Clearing it through reflection lets the bar show
		// a horizontal determinate value.
		ReflectionUtils.setFieldValue(mProgressBar, "mOnlyIndeterminate", false);
		mProgressBar.setIndeterminate(false);
		mProgressBar.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
		mProgressBar.setIndeterminateDrawable(getResources().getDrawable(
				android.R.drawable.progress_indeterminate_horizontal));

		mainLayout.addView(mProgressBar);
		createWebView();
		mainLayout.addView(mWebView);
		mMainLayout.addView(mainLayout);
		mMainLayout.addView(createOperateLayout());
	}

	// Creates mWebView and attaches its settings, download listener, chrome client, back-key
	// handling and page client. It loads nothing; show does that.
	private void createWebView() {
		mWebView = new WebView(DetailWebView.this);
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		WebSettings webSetting = mWebView.getSettings();

		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Plugin state is only set below API 18.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webSetting.setPluginState(WebSettings.PluginState.ON);
		}
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSupportMultipleWindows(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setSupportZoom(false);
		webSetting.setBuiltInZoomControls(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSetting.setAppCacheEnabled(true);
		webSetting.setAppCacheMaxSize(8 * 1024 * 1024);
		webSetting.setDatabaseEnabled(true);
		webSetting.setGeolocationDatabasePath(getFilesDir().getPath());
		// Network images start blocked, and onPageFinished lifts the block so text appears first.
		// Before KitKat, automatic image loading also stays off until the first page finishes.
		webSetting.setBlockNetworkImage(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSetting.setLoadsImagesAutomatically(true);
		} else {
			webSetting.setLoadsImagesAutomatically(false);
		}

		// Any download the page starts goes to DownloadFileManager with the current ad, and the
		// page then closes.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				DownloadFileManager.clickApkAd(DetailWebView.this, url, mZZAdEntity);
				close();
			}
		});

		// Multiple windows are enabled above, so pages can request popups. The popup gets a
		// WebView that is never shown and only catches navigation. A URL that
		// shouldOverrideUrlLoadingHandle does not handle is loaded into mWebView, so the popup
		// content appears in this page. If any step throws, the default behaviour is used.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

				try {
					WebView showUrlView = new WebView(getApplicationContext());

					showUrlView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							if (!shouldOverrideUrlLoadingHandle(view, url)) {
								if (mWebView != null) {
									mWebView.loadUrl(url);
								}
								return super.shouldOverrideUrlLoading(view, url);
							}

							return true;
						}
					});

					WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
					transport.setWebView(showUrlView);
					resultMsg.sendToTarget();
					return true;

				} catch (Throwable e) {
					LogUtils.printStackTrace(e);
				}

				return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (mProgressBar != null) {
					if (progress == 100) {
						mProgressBar.setVisibility(View.GONE);
					} else {
						if (mProgressBar.getVisibility() != View.VISIBLE) {
							mProgressBar.setVisibility(View.VISIBLE);
						}
						mProgressBar.setProgress(progress);
					}
				}

				super.onProgressChanged(view, progress);
			}
		});

		// The hardware back key steps back through page history while there is history. Otherwise
		// it returns false, so the activity handles back and finishes.
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (mWebView.canGoBack()) {
							mWebView.goBack();
							return true;
						}
					}
				}
				return false;
			}
		});

		// From API 21, mixed http content on https pages is handled in compatibility mode.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					if (!shouldOverrideUrlLoadingHandle(view, url)) {
						return super.shouldOverrideUrlLoading(view, url);
					}
				} catch (Throwable e) {
					LogUtils.e("DSP_BANNER", "<DSP点击>点击广告跳转失败.", e);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// Remembered so that if this same URL is intercepted, it is reloaded with the ad's
				// headers.
				mStartUrl = url;

				if (mWebView != null) {
					mWebView.getSettings().setBlockNetworkImage(true);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mWebView != null) {
					mWebView.getSettings().setBlockNetworkImage(false);

					if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
						mWebView.getSettings().setLoadsImagesAutomatically(true);
					}
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// SSL errors cancel the load instead of proceeding.
				if (handler != null) {
					handler.cancel();
				}
			}
		});

	}

	// Returns true when it handled url itself; it is also used by the popup WebView's client. A
	// deep link is opened with ACTION_VIEW in a new task when some app can take it, and this page
	// then closes. A deep link that no app can take is still consumed, and nothing happens. A URL
	// equal to mStartUrl is reloaded with the ad's request headers. Anything else returns false
	// and leaves the load to the caller.
	public boolean shouldOverrideUrlLoadingHandle(WebView view, String url) {
		try {
			if (mWebView != null && StringUtils.isDeepLink(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (AppUtils.deviceCanHandleIntent(mWebView.getContext(), intent)) {
					try {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mWebView.getContext().startActivity(intent);
						close();
					} catch (Throwable e) {
						LogUtils.e("DSP_BANNER", "<DSP点击>点击广告DeepLink跳转失败.", e);
					}
				}
				return true;
			}

			if (mWebView != null && !TextUtils.isEmpty(mStartUrl) && mStartUrl.equals(url)) {
				mWebView.loadUrl(url, getRequestHeaderMap());
				return true;
			}

		} catch (Throwable e) {
			LogUtils.e("DSP_BANNER", "<DSP点击>点击广告跳转失败.", e);
		}

		return false;
	}

	// Builds the bottom bar: a horizontal row of four HighlightTextViews (close, back, forward,
	// refresh). Each has weight 1, so they split the width evenly. The row is mOperateHeight tall
	// at the bottom-left of mMainLayout, and each label turns orange while touched.
	private LinearLayout createOperateLayout() {
		LinearLayout operateLayout = new LinearLayout(this);
		operateLayout.setBackgroundColor(Color.parseColor("#FCFCFC"));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mOperateHeight);
		// -1 is RelativeLayout.TRUE, which switches the rule on.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		layoutParams.setMargins(0, 0, 0, 0);
		operateLayout.setLayoutParams(layoutParams);
		operateLayout.setOrientation(LinearLayout.HORIZONTAL);

		HighlightTextView closeTextView = new HighlightTextView(this);
		closeTextView.setGravity(Gravity.CENTER);
		closeTextView.setText("关闭");
		DrawUtils.setTextSize(closeTextView, 30);
		closeTextView.setTextColor(Color.parseColor("#000000"), Color.parseColor("#FF8000"));
		closeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}

		});

		LinearLayout.LayoutParams showParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		operateLayout.addView(closeTextView, showParams);

		HighlightTextView preTextView = new HighlightTextView(this);
		preTextView.setGravity(Gravity.CENTER);
		preTextView.setText("后退");
		DrawUtils.setTextSize(preTextView, 30);
		preTextView.setTextColor(Color.parseColor("#000000"), Color.parseColor("#FF8000"));
		preTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView != null) {
					mWebView.goBack();
				}
			}
		});

		LinearLayout.LayoutParams preParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		operateLayout.addView(preTextView, preParams);

		HighlightTextView nextTextView = new HighlightTextView(this);
		nextTextView.setGravity(Gravity.CENTER);
		nextTextView.setText("前进");
		DrawUtils.setTextSize(nextTextView, 30);
		nextTextView.setTextColor(Color.parseColor("#000000"), Color.parseColor("#FF8000"));
		nextTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView != null) {
					mWebView.goForward();
				}
			}

		});

		LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		operateLayout.addView(nextTextView, downloadParams);

		HighlightTextView refreshTextView = new HighlightTextView(this);
		refreshTextView.setGravity(Gravity.CENTER);
		refreshTextView.setText("刷新");
		DrawUtils.setTextSize(refreshTextView, 30);
		refreshTextView.setTextColor(Color.parseColor("#000000"), Color.parseColor("#FF8000"));
		refreshTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView != null) {
					mWebView.reload();
				}
			}
		});
		LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		operateLayout.addView(refreshTextView, refreshParams);

		return operateLayout;
	}

	/**
	 * 显示广告详细页
	 * 
	 * @param url url
	 * @param zzAdEntity 广告实体
	 */
	public void show(String url, ZZAdEntity zzAdEntity) {

		// Requires initView to have run, and an empty url is ignored.
		if (TextUtils.isEmpty(url) || mMainLayout == null || mWebView == null) {
			return;
		}

		try {
			// Anything that is not an http URL is treated as HTML markup and rendered with
			// about:blank as its base.
			if (StringUtils.isHttpUrl(url)) {
				mWebView.loadUrl(url, getRequestHeaderMap());
			} else {
				mWebView.loadDataWithBaseURL("about:blank", url, "text/html", "utf-8", null);
			}

			// Assigned after the load call. From onCreate the argument is already mZZAdEntity, so
			// the headers sent above come from this same ad.
			mZZAdEntity = zzAdEntity;
			mShowAdDetailTime = System.currentTimeMillis();

		} catch (Throwable e) {
			LogUtils.printStackTrace(e);
		}
	}

	// Returns the ad's WebView request headers, or null when no ad is set.
	public Map<String, String> getRequestHeaderMap() {

		Map<String, String> reqHeaderMap = null;

		if (mZZAdEntity != null) {
			reqHeaderMap = mZZAdEntity.getWebViewReqHeaderMap();
		}

		return reqHeaderMap;
	}

	// Finishes the activity and releases the WebView immediately rather than waiting for
	// onDestroy. When onDestroy later calls onDestory again, it finds the fields null and skips
	// them.
	private void close() {
		mShowAdDetailTime = -1;
		DetailWebView.this.finish();
		mZZAdEntity = null;
		onDestory();
	}

	// This is called by close and by onDestroy, so a page left with the back key is released too. It
	// loads a blank page and clears the cache and history before destroy, and every field is nulled
	// so later callbacks hit their null guards.
	public void onDestory() {
		sInstance = null;

		if (mProgressBar != null) {
			mProgressBar.clearAnimation();
			mProgressBar.clearFocus();
			mProgressBar = null;
		}

		if (mWebView != null) {
				mWebView.removeAllViews();
				mWebView.loadUrl("about:blank");
				mWebView.freeMemory();
				mWebView.clearCache(true);
				mWebView.clearHistory();
				mWebView.destroy();
				mWebView.clearAnimation();
				mWebView.clearDisappearingChildren();
				mWebView.removeAllViews();
				mWebView = null;
		}

		if (mMainLayout != null){
			mMainLayout.removeAllViews();
			mMainLayout.clearAnimation();
			mMainLayout = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onDestory();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.e("DSP", "onCreate启动 webview......");
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		if (url == null || TextUtils.isEmpty(url) || mZZAdEntity == null) {
			DetailWebView.this.finish();
			return;
		}

		mOperateHeight = DrawUtils.calculateHeight(this, 90);
		sInstance = this;
		initView();
		setContentView(mMainLayout);
		show(url, mZZAdEntity);
	}
}
