/*
 * Shows an interstitial ad for the entity held by the base view, choosing among pure image,
 * image-and-text and HTML layouts. The image styles load the bitmap on a background thread through
 * ThreadExecutorProxy. They then switch to the main thread to size the ad area, record zoom and
 * click data on the entity, add a child view to mItemLayout and call show. The HTML style runs the
 * same steps synchronously. The sizing methods write the shared mWidth and mHeight, so they must
 * run before setAdZoomScale and setClickInfo read those fields.
 */
package com.zz.sdk.core.interstitial;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.zz.sdk.core.BaseMainView;
import com.zz.sdk.core.banner.BannerManager;
import com.zz.sdk.core.common.dsp.huzhong.BaseHuZhongManager;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.ImageUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

/**
 * 插屏广告, 展示主界面
 */
public class InterstitialMainView extends BaseMainView {

	/**
	 * Child views are kept so close can call onDestory on whichever ones were created; those never
	 * built stay null.
	 */
	private InterstitialImageView mInterstitialImageView;
	private InterstitialImageAndTextView mInterstitialImageAndTextView;
	private InterstitialHtmlView mInterstitialHtmlView;
	private SplashImageView mSplashImageView;

	/**
	 * Window广告
	 */
	public InterstitialMainView() {
		super(Gravity.CENTER);
	}

	/**
	 * 内部广告, 指定某个窗口
	 */
	public InterstitialMainView(RelativeLayout activityInertView) {
		super(Gravity.CENTER);
		// Stored so updateView clears it before each display and passes it to show.
		this.activityInertView = activityInertView;
	}

	@Override
	protected void updateView() {
		// Both the entity and the container are required, and the log names whichever was found
		// missing, checking the entity first.
		if (mZZAdEntity == null || mItemLayout == null) {
			LogUtils.u("DSP", "<广告展示>展示插屏广告失败, " + (mZZAdEntity == null ? "ZZAdEntity" : "ItemLayout") + "为空!");
			return;
		}
		// 删除所有子View
		mItemLayout.removeAllViews();
		// The embedded host layout is emptied too, so an earlier ad does not stay beside the new
		// one.
		if (activityInertView != null) {
			activityInertView.removeAllViews();
		}
		if (mZZAdEntity.isShowInterstitialImage()) {
			// 插屏纯图
			ThreadExecutorProxy.execute(new Runnable() {

				@Override
				public void run() {
					// The field is read again on the worker thread because it can change after
					// updateView has returned.
					if (mZZAdEntity == null) {
						return;
					}
					// 获取广告图图片路径
					String filePath = ImageUtils.getAdImagePath(getContext(), mZZAdEntity.getImgUrl());
					// 通过filePath加载图片
					final Bitmap bitmap = ImageUtils.loadImage(getContext(), mZZAdEntity.getImgUrl(), filePath);
					// When the image fails to load, this branch ends quietly with nothing shown
					// and nothing logged.
					if (bitmap != null) {
						// 通知主线程更新UI
						ThreadExecutorProxy.runOnMainThread(new Runnable() {

							@Override
							public void run() {
								// Checked again on the main thread, since the state may have
								// changed while the image was loading.
								if (mZZAdEntity == null || mItemLayout == null) {
									LogUtils.u("DSP",
											"<广告展示>展示插屏纯图广告失败, " + (mZZAdEntity == null ? "ZZAdEntity" : "ItemLayout") + "为空!");
									return;
								}
								int bitmapWidth = bitmap.getWidth();
								int bitmapHeight = bitmap.getHeight();
								// View type 61 selects full-screen sizing; any other type in this
								// branch uses the regular 0.9-screen sizing.
								if(mZZAdEntity.getViewType() == 61){
									//全屏插屏
									initAdLayouSizeForFullScreen(bitmapWidth, bitmapHeight);
									// Runs after the sizing call because it reads the mWidth and
									// mHeight that call has just written.
									mZZAdEntity.setAdZoomScale(bitmapWidth, bitmapHeight, mWidth, mHeight);
									mZZAdEntity.setClickInfo(2, bitmapWidth, bitmapHeight, mWidth, mHeight, mZZAdEntity.getImgUrl(), filePath);
									mSplashImageView = new SplashImageView(InterstitialMainView.this);
									mItemLayout.addView(mSplashImageView);
									mSplashImageView.updateView(filePath, mZZAdEntity);
									show(activityInertView);
								}else{
									//普通插屏
									initAdLayouSize(bitmapWidth, bitmapHeight);
									mZZAdEntity.setAdZoomScale(bitmapWidth, bitmapHeight, mWidth, mHeight);
									mZZAdEntity.setClickInfo(2, bitmapWidth, bitmapHeight, mWidth, mHeight, mZZAdEntity.getImgUrl(), filePath);
									// 更新视图
									mInterstitialImageView = new InterstitialImageView(InterstitialMainView.this);
									mItemLayout.addView(mInterstitialImageView);
									mInterstitialImageView.updateView(filePath, mZZAdEntity);
									show(activityInertView);
								}
							}

						});
					}
				}

			});
		} else if (mZZAdEntity.isShowInterstitialImageAndText()) {
			// 插屏图文样式
			// 展示插屏图文样式广告
			if (mItemLayout != null) {
				// Image-and-text loads the icon URL rather than the main image URL.
				ThreadExecutorProxy.execute(new Runnable() {

					@Override
					public void run() {
						if (mZZAdEntity == null) {
							LogUtils.u("DSP", "<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
							return;
						}
						// 获取广告图图片路径
						String filePath = ImageUtils.getAdImagePath(getContext(), mZZAdEntity.getIconUrl());
						// 通过filePath加载图片
						final Bitmap bitmap = ImageUtils.loadImage(getContext(), mZZAdEntity.getIconUrl(), filePath);
						// Unlike the pure image branch, a load failure here is logged before
						// returning.
						if (bitmap == null) {
							LogUtils.u("DSP", "<广告展示>展示插屏图文广告失败, " + "加载图片["+ mZZAdEntity.getIconUrl() + "]失败!");
							return;
						}
						// 通知主线程更新UI
						ThreadExecutorProxy.runOnMainThread(new Runnable() {

							@Override
							public void run() {
								if (mZZAdEntity == null || mItemLayout == null) {
									LogUtils.u("DSP", "<广告展示>展示插屏图文广告失败, " + (mZZAdEntity == null ? "ZZAdEntity" : "ItemLayout") + "为空!");
									return;
								}
								int bitmapWidth = bitmap != null ? bitmap.getWidth() : -1;
								int bitmapHeight = bitmap != null ? bitmap.getHeight() : -1;
								boolean currentDspFlag = BaseHuZhongManager.isCurrentDsp(mZZAdEntity.getDspId());
								// The flag is reused: after the branches below it means "show as
								// an image interstitial" rather than "is square".
								boolean isSquare = bitmapWidth == bitmapHeight; // 下面重新赋值为: 是否按图片样式展示
								// For the HuZhong DSP, a square icon or one at most 100 wide goes
								// to a banner. For example, 200x200 and 90x50 become banners,
								// while 300x150 stays an image interstitial.
								if (currentDspFlag) {
									// 呼众Dsp: 方形图或宽度不超过100时, 转为Banner展示
									if (isSquare || bitmapWidth <= 100) {
										isSquare = false;
									} else {
										isSquare = true;
									}
									if (!isSquare) {
										// The entity is retyped to 2 and given to BannerManager,
										// and the return skips the show call at the end.
										mZZAdEntity.setViewType(2);
										BannerManager.getInstance().showBanner(mZZAdEntity);
										return;
									}
								} else {
									// For other DSPs, both sides must exceed 240. For example,
									// 300x250 shows as an image, while 300x200 falls through to
									// image-and-text.
									if(bitmapWidth > 240 && bitmapHeight > 240){
										isSquare = true;
									}else{
										isSquare = false;
									}
								}
								if (isSquare) {
									// View type 62 selects full-screen sizing for the image form
									// of this style.
									if(mZZAdEntity.getViewType() == 62){
										//全屏插屏
										initAdLayouSizeForFullScreen(bitmapWidth, bitmapHeight);
										mZZAdEntity.setAdZoomScale(bitmapWidth, bitmapHeight, mWidth, mHeight);
										mZZAdEntity.setClickInfo(2, bitmapWidth, bitmapHeight, mWidth, mHeight, mZZAdEntity.getIconUrl(), filePath);
										mSplashImageView = new SplashImageView(InterstitialMainView.this);
										mItemLayout.addView(mSplashImageView);
										mSplashImageView.updateView(filePath, mZZAdEntity);
									}else{
										//普通插屏
										initAdLayouSize(bitmapWidth, bitmapHeight);
										mZZAdEntity.setAdZoomScale(bitmapWidth, bitmapHeight, mWidth, mHeight);
										mZZAdEntity.setClickInfo(2, bitmapWidth, bitmapHeight, mWidth, mHeight, mZZAdEntity.getIconUrl(), filePath);
										mInterstitialImageView = new InterstitialImageView(InterstitialMainView.this);
										mItemLayout.addView(mInterstitialImageView);
										mInterstitialImageView.updateView(filePath, mZZAdEntity);
									}
								} else {
									// Image-and-text uses type 42 and initAdLayouSize(0, 0), which
									// falls back to the 330x220 default ratio. Click mode 3 passes
									// 0x0 as the display size.
									mZZAdEntity.setViewType(42);
									initAdLayouSize(0, 0);
									mZZAdEntity.setClickInfo(3, bitmapWidth, bitmapHeight, 0, 0, mZZAdEntity.getIconUrl(), filePath);
									mInterstitialImageAndTextView = new InterstitialImageAndTextView(InterstitialMainView.this);
									mItemLayout.addView(mInterstitialImageAndTextView);
									// 初始化View
									if (mInterstitialImageAndTextView != null) {
										mInterstitialImageAndTextView.updateView(bitmap, mZZAdEntity);
									}
								}
								// Reached for both the image and the image-and-text outcomes, but
								// not for the banner diversion.
								show(activityInertView);
							}

						});
					}

				});
			}
		} else if (mZZAdEntity.isShowInterstitialHtml()) {
			// 插屏Html样式
			initAdLayouSize(mZZAdEntity.getWidth(), mZZAdEntity.getHeight());
			// HTML sizing uses the width and height declared on the entity, and click mode 6
			// passes no URL or file path.
			mZZAdEntity.setClickInfo(6, mZZAdEntity.getWidth(), mZZAdEntity.getHeight(), mWidth, mHeight, null, null);
			mInterstitialHtmlView = new InterstitialHtmlView(this);
			mInterstitialHtmlView.updateView(mZZAdEntity);
			if (mItemLayout != null) {
				mItemLayout.addView(mInterstitialHtmlView);
				show(activityInertView);
			} else {
				LogUtils.u("DSP", "<广告展示>展示插屏Html广告失败, mItemLayout为空!");
			}
		} else {
			// Entities whose type matches none of the three styles are only logged, and nothing is
			// shown.
			LogUtils.u("DSP", "<广告展示>显示插屏广告View失败, 不支持的广告样式[" + mZZAdEntity.getViewType() + "], 广告信息::->" + mZZAdEntity.toString());
		}
	}
	
	/**
	 * 计算广告的展示宽高, 广告区域大小为:0.9倍屏幕短边, 0.8倍屏幕长边, 然后适配广告的缩放比例
	 */
	public void initAdLayouSize(int adBitmapWidth, int adBitmapHeight) {
		// A non-positive width or height switches to a default 330x220 ratio.
		if (adBitmapWidth > 0 && adBitmapHeight > 0) {
		} else {
			adBitmapWidth = 330;
			adBitmapHeight = 220;
		}
		// 计算广告的实际宽高
		int[] screen = DeviceUtils.getScreenSize(getContext());
		// 广告展示区域, 最大只能是满屏幕使用!
		mWidth = (int) (Math.min(screen[0], screen[1]) * 0.9);
		// Width is 0.9 of the short screen side and height keeps the ratio. On a 1080x1920 screen,
		// a 600x400 image gives 972x648, which is within the limit.
		mHeight = adBitmapHeight * mWidth / adBitmapWidth;
		// 广告的展示区域想超过展示允许的最大大小
		if (mHeight > screen[1] * 0.8) {
			// The height is capped at 0.8 of screen[1] and the width rescaled. A 300x900 image
			// first gives 972x2916, then 1536 high and 300*1536/900 = 512 wide.
			mHeight = (int) (screen[1] * 0.8);
			mWidth = adBitmapWidth * mHeight / adBitmapHeight;
		}
		LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示插屏广告区域期望大小[" + adBitmapWidth + "x" + adBitmapHeight + "], 真实大小[" + mWidth + "x" + mHeight + "]");
	}

	/**
	 * 计算广告的展示宽高, 广告区域满屏幕展示
	 */
	public void initAdLayouSizeForFullScreen(int adBitmapWidth, int adBitmapHeight) {
		// The full-screen form uses a different default ratio, 330x285.
		if(adBitmapWidth > 0 && adBitmapHeight > 0){
		}else{
			adBitmapWidth = 330;
			adBitmapHeight = 285;
		}
		// 计算广告的实际宽高
		int[] screen = DeviceUtils.getScreenSize(getContext());
		// The width takes the whole short side, so a 1080x1920 screen with 330x285 gives 1080x932
		// after integer division, and the height is capped at screen[1].
		mWidth = Math.min(screen[0], screen[1]);
		mHeight = adBitmapHeight * mWidth / adBitmapWidth;
		if(mHeight > screen[1]){
			mHeight = screen[1];
			mWidth = adBitmapWidth * mHeight / adBitmapHeight;
		}
		LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示插屏[全屏]广告区域期望大小[" + adBitmapWidth + "x" + adBitmapHeight + "], 真实大小[" + mWidth + "x" + mHeight + "]");
	}

	/**
	 * 广告的真实尺寸展示
	 *
	 * 只有满足条件的前提下才使用这一套逻辑
	 */
	public void initAdLayouSizeForReal(int adBitmapWidth, int adBitmapHeight) {
		// Falls back to initAdLayouSize when a size is non-positive, the entity is missing or not
		// from the HuZhong DSP, or the screen size is unusable.
		if(adBitmapWidth > 0 && adBitmapHeight > 0){
		}else{
			initAdLayouSize(adBitmapWidth, adBitmapHeight);
			return;
		}
		if(mZZAdEntity == null || !BaseHuZhongManager.isCurrentDsp(mZZAdEntity.getDspId())){
			initAdLayouSize(adBitmapWidth, adBitmapHeight);
			return;
		}
		// 计算广告的实际宽高
		int[] screen = DeviceUtils.getScreenSize(getContext());
		int screenMinSize = 0; // 屏幕短边尺寸
		int screenMaxSize = 0; // 屏幕长边尺寸
		if(screen.length > 1){
			screenMinSize = Math.min(screen[0], screen[1]);
		}
		if(screen.length > 1){
			screenMaxSize = Math.max(screen[0], screen[1]);
		}
		if(screenMinSize <=0 || screenMaxSize <= 0){
			initAdLayouSize(adBitmapWidth, adBitmapHeight);
			return;
		}
		// Starts from the native size and only shrinks. A 1200x600 image on a 1080x1920 screen
		// becomes 1080x540.
		mWidth = adBitmapWidth;
		mHeight = adBitmapHeight;
		if(mWidth > screenMinSize){
			mHeight = StringUtils.floatToInt(mHeight * ((float)screenMinSize / mWidth), mHeight);
			mWidth = screenMinSize;
		}
		// A second cap against the long side keeps the aspect ratio if the height still overflows.
		if(mHeight > screenMaxSize){
			mWidth = StringUtils.floatToInt(mWidth * ((float)screenMaxSize / mHeight), mWidth);
			mHeight = screenMaxSize;
		}
		LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示插屏[广告真实大小]广告区域期望大小[" + adBitmapWidth + "x" + adBitmapHeight + "], 真实大小[" + mWidth + "x" + mHeight + "]");
	}

	@Override
	public void close() {
		// The base class closes first, then every child view that was built is destroyed.
		super.close();
		if (mInterstitialImageView != null) {
			mInterstitialImageView.onDestory();
		}
		if (mInterstitialImageAndTextView != null) {
			mInterstitialImageAndTextView.onDestory();
		}
		if(mInterstitialHtmlView != null){
			mInterstitialHtmlView.onDestory();
		}
	}

}
