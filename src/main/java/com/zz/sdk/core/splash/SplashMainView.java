/*
 * Picks and lays out the splash ad variant for the current ad entity: a plain image, an icon that
 * may be promoted to a full-size image or kept as image-and-text, or an HTML page. For image
 * variants the bitmap is loaded on a background thread through ThreadExecutorProxy. Sizing, click
 * info and view filling then happen back on the main thread before show is called with the
 * activity container. The two sizing methods write the inherited mWidth and mHeight, which the
 * entity's zoom scale and click info then take. close destroys whichever child views were built.
 */
package com.zz.sdk.core.splash;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.zz.sdk.core.BaseMainView;
import com.zz.sdk.core.banner.BannerManager;
import com.zz.sdk.core.common.dsp.huzhong.BaseHuZhongManager;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.ImageUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

public class SplashMainView extends BaseMainView {
	/**
	 * Holds the child view built for the current ad; close destroys and nulls each one that is
	 * set.
	 */
	private SplashImageView mInterstitialImageView;
	private SplashImageAndTextView mInterstitialImageAndTextView;
	private SplashHtmlView mInterstitialHtmlView;
	
    public SplashMainView() {
        super(17);
    }

	/**
	 * Keeps the activity container that show receives and that updateView clears before each new
	 * ad.
	 */
	public SplashMainView(RelativeLayout activityInertView) {
		super(17);
		this.activityInertView = activityInertView;
	}
	
	@Override
	protected  void updateView() {
		if (mZZAdEntity == null) {
			return;
		}
		
		// Both containers are emptied first so a new ad replaces any earlier view instead of
		// stacking on it.
		if (mItemLayout != null) {
			mItemLayout.removeAllViews();
		}
		if (activityInertView != null) {
			activityInertView.removeAllViews();
		}
		
		if (mZZAdEntity.isShowSplashImage()) {
			// The view is added before its image is loaded, so it is already in place when
			// updateView fills it on the main thread.
			mInterstitialImageView = new SplashImageView(SplashMainView.this);
    		mItemLayout.addView(mInterstitialImageView);
    		
			ThreadExecutorProxy.execute(new Runnable() {
				
				@Override
				public void run() {
					// Runs off the main thread after updateView has returned, so the entity field
					// is checked again here.
					if (mZZAdEntity != null) {
			    		final String imgPath = ImageUtils.getAdImagePath(getContext(), mZZAdEntity.getImgUrl());
						final Bitmap bitmap = ImageUtils.loadImage(getContext(), 
			                    mZZAdEntity.getImgUrl(), imgPath);
			            if (bitmap != null) {
			            	// View work is posted back to the main thread, and show is only
			            	// reached when a bitmap was loaded.
			            	ThreadExecutorProxy.runOnMainThread(new Runnable() {
			                    
			                    @Override
			                    public void run() {
			                    	int iWidth = bitmap.getWidth();
			                    	int iHeight = bitmap.getHeight();
			                    	
			                    	if (iWidth > 0 && iHeight > 0) {
			                    		int[] screenSize = DeviceUtils.getScreenSize(getContext());
			                    		int minWindow = 0;
			                    		int maxWindow = 0;
			                    		if (screenSize.length > 1) {
			                    			minWindow = Math.min(screenSize[0], screenSize[1]);
										}
			                    		if (screenSize.length > 1) {
			                    			maxWindow = Math.max(screenSize[0], screenSize[1]);
										}
			                    		
			                    		// Fits the image to the screen's shorter side, then caps
			                    		// the height at the longer side while keeping the aspect
			                    		// ratio. For a 1080x1920 screen and a 720x1600 image,
			                    		// width 1080 gives height 2400. That exceeds 1920, so the
			                    		// width shrinks to about 864 and the height becomes 1920.
			                    		if (minWindow > 0 && maxWindow > 0) {
			                    			mWidth = minWindow;
			                    			mHeight = (int)((double)mWidth/iWidth*iHeight);
			                    			
			                    			if (iWidth > mWidth) {
			                    				mHeight = StringUtils.floatToInt(
			                    						mHeight*((float)minWindow/mWidth), mHeight);
			                    				mWidth = minWindow;
			                    			}
			                    			
			                    			if (mHeight > maxWindow) {
			                    				mWidth = StringUtils.floatToInt(
			                    						mWidth*((float)maxWindow/mHeight), mWidth);
			                    				mHeight = maxWindow;
			                    			}
										} else {
											// No usable screen size, so the full-screen sizing
											// rule is used instead.
											initAdLayouSizeForFullScreen(iWidth, iHeight);
										}
			                    		LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示开屏广告区域期望大小[" 
					    						+ iWidth + "x" + iHeight + "], 真实大小[" 
					    						+ mWidth + "x" + mHeight + "]");
									} else {
										initAdLayouSizeForFullScreen(iWidth, iHeight);
									}
			                    	
			                    	//设置广告缩放比例
			                    	mZZAdEntity.setAdZoomScale(iWidth, iHeight, mWidth, mHeight);
			                    	
			                    	//设置点击信息
			            			mZZAdEntity.setClickInfo(2, 
			            					iWidth, iHeight, mWidth, mHeight, mZZAdEntity.getImgUrl(), imgPath);
			            			
			            			// close nulls this field, so a view closed while the bitmap
			            			// was loading is skipped here.
			            			if (mInterstitialImageView != null) {
			            				mInterstitialImageView.updateView(imgPath, mZZAdEntity);
									}
			            			
			            			show(activityInertView);
			                    }
			                });
			            } else {
			            	LogUtils.u("DSP", 
			            			"<广告展示>展示插屏纯图广告失败, 加载图片[" + mZZAdEntity.getImgUrl() + "]失败!");
			            }
					} else {
						LogUtils.u("DSP", 
								"<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
					}
				}
			});
			
		} else if (mZZAdEntity.isShowSplashImageAndText()) {
        	if (mItemLayout != null)  {
            	ThreadExecutorProxy.execute(new Runnable() {
        			
        			@Override
        			public void run() {
        				if (mZZAdEntity != null) {
        		    		// This branch loads the icon URL, not the image URL, and the icon
        		    		// bitmap decides which view is built.
        		    		final String iconPath = ImageUtils.getAdImagePath(getContext(), mZZAdEntity.getIconUrl());
        			    	final Bitmap bitmap = ImageUtils.loadImage(getContext(), 
        	                        mZZAdEntity.getIconUrl(), iconPath);
        	                if (bitmap != null) {
        	                	ThreadExecutorProxy.runOnMainThread(new Runnable() {
        		                    
        		                    @Override
        		                    public void run() {
        		                    	if (mZZAdEntity != null && mItemLayout != null) {
        		                			
        		                			int bitmapWidth = (bitmap != null) ? bitmap.getWidth() : -1;
        		                			int bitmapHeight = (bitmap != null) ? bitmap.getHeight() : -1;

											// Decides whether the icon is shown as a full-size
											// image. When BaseHuZhongManager reports the ad's DSP
											// id as current, the icon must be non-square and wider
											// than 100 px; otherwise the ad goes to BannerManager
											// as view type 2. For other DSPs both sides must
											// exceed 240 px, so a 300x200 icon falls back to
											// image-and-text.
											boolean isLaunchFullium = false; // 是否启动全贴
											boolean isHuzhongDsp = BaseHuZhongManager.isCurrentDsp(mZZAdEntity.getDspId());
											if (isHuzhongDsp) {
												isLaunchFullium = (bitmapWidth != bitmapHeight && bitmapWidth > 100); // 宽高相等或宽度不超过100时不使用全贴
												if (!isLaunchFullium) {
													// 未使用全贴，显示华众banner
													mZZAdEntity.setViewType(2);
													BannerManager.getInstance().showBanner(mZZAdEntity);
													// Returning skips show, so the splash container
													// stays empty for this ad.
													return;
												}
											} else {
												isLaunchFullium = (bitmapWidth > 240
														&& bitmapHeight > 240);// 分辨率超过240*240时启用全贴
											}

											if (isLaunchFullium) {
												
												// Both view-type paths size the layout full screen
												// from the icon dimensions, record zoom and click
												// info, and fill a SplashImageView with the icon
												// file.
												if (mZZAdEntity.getViewType() == 62) { //全贴
													initAdLayouSizeForFullScreen(bitmapWidth, bitmapHeight);
													mZZAdEntity.setAdZoomScale(bitmapWidth, bitmapHeight, mWidth, mHeight); //设置广告缩放比例
							                    	mZZAdEntity.setClickInfo(2, 
							                    			bitmapWidth, bitmapHeight, mWidth, mHeight, mZZAdEntity.getImgUrl(), iconPath); //设置点击信息
							                    	
							                    	mInterstitialImageView = new SplashImageView(SplashMainView.this);
							                		mItemLayout.addView(mInterstitialImageView);
							                		mInterstitialImageView.updateView(iconPath, mZZAdEntity);
												} else {
													initAdLayouSizeForFullScreen(bitmapWidth, bitmapHeight);
													mZZAdEntity.setAdZoomScale(bitmapWidth, bitmapHeight, mWidth, mHeight); //设置广告缩放比例
							                    	mZZAdEntity.setClickInfo(2, 
							                    			bitmapWidth, bitmapHeight, mWidth, mHeight, mZZAdEntity.getImgUrl(), iconPath); //设置点击信息
							                    	
							                    	mInterstitialImageView = new SplashImageView(SplashMainView.this);
							                		mItemLayout.addView(mInterstitialImageView);
							                		mInterstitialImageView.updateView(iconPath, mZZAdEntity);
												}
						        			} else {
						        				// Passing 0x0 makes the sizing use its 330x280
						        				// default, while click info records a zero display
						        				// size for the image-and-text view.
						        				initAdLayouSizeForFullScreen(0, 0);
						        				
						        				mZZAdEntity.setClickInfo(3, 
						                    			bitmapWidth, bitmapHeight, 0, 0, 
						                    			mZZAdEntity.getIconUrl(), iconPath);
						        				
							                	mInterstitialImageAndTextView = new SplashImageAndTextView(SplashMainView.this);
							            		mItemLayout.addView(mInterstitialImageAndTextView);
							            		mInterstitialImageAndTextView.updateView(bitmap, mZZAdEntity);
											}

				                			show(activityInertView);
									} else {
										LogUtils.u("DSP", 
		        		            			"<广告展示>展示插屏图文广告失败, "+ ((mZZAdEntity == null)? "ZZAdEntity" : "ItemLayout") +"为空!");
									}
		                        }
		                    });
        	            } else {
        	            	LogUtils.u("DSP", 
        	            			"<广告展示>展示插屏图文广告失败, 加载图片[" + mZZAdEntity.getImgUrl() + "]失败!");
        	            }
					} else {
        				LogUtils.u("DSP", 
        						"<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
					}
        			}
        		});
        		
            }
			
		} else if (mZZAdEntity.isShowSplashHtml()) {
			// HTML ads use the entity's declared width and height and have no bitmap to load, so
			// everything here runs synchronously.
			initAdLayouSizeForFullScreen(mZZAdEntity.getWidth(), mZZAdEntity.getHeight());
            
            mZZAdEntity.setClickInfo(6, 
                	mZZAdEntity.getWidth(), mZZAdEntity.getHeight(), mWidth, mHeight, null, null);
			
			mInterstitialHtmlView = new SplashHtmlView(SplashMainView.this);
			mInterstitialHtmlView.updateView(mZZAdEntity);
			if (mItemLayout != null) {
				mItemLayout.addView(mInterstitialHtmlView);
				
				show(activityInertView);
			} else {
				LogUtils.u("DSP", 
            			"<广告展示>展示开屏Html广告失败, mItemLayout为空!");
			}
			
		} else {
			LogUtils.u("DSP", 
					"<广告展示>显示开屏广告View失败, 不支持的广告样式[" + mZZAdEntity.getViewType() + "], 广告信息::->" + mZZAdEntity.toString());
		}
	}
	
	/**
	 * Sizes a non-full-screen ad to 90% of the shorter screen side, keeping the aspect ratio, and
	 * caps the height at 80% of the second screen-size entry. Non-positive input uses 330x220: on
	 * a 1080x1920 screen that gives a width of 972 and a height of 972*220/330 = 648, under the
	 * 1536 cap.
	 */
	public void initAdLayouSize(int iWidth, int iHeight) {
		if (iWidth <= 0 || iHeight <= 0) {
			iWidth = 330;
			iHeight = 220;
		}
		
    	int[] screenSize = DeviceUtils.getScreenSize(getContext());
    	mWidth = (int)(Math.min(screenSize[0], screenSize[1])*0.9);
		mHeight = mWidth*iHeight/iWidth;
		
		if (mHeight>screenSize[1]*0.8) {
			mHeight = (int)(screenSize[1]*0.8);
			mWidth = mHeight*iWidth/iHeight;
		}
		
		LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示开屏广告区域期望大小[" 
				+ iWidth + "x" + iHeight + "], 真实大小[" 
				+ mWidth + "x" + mHeight + "]");
	}
	
	/**
	 * Full-screen variant: the width is the shorter screen side, and the height follows the aspect
	 * ratio, capped at the second screen-size entry with the width shrunk to match. A 640x1280
	 * image on 1080x1920 first gives 1080x2160, then caps to 960x1920; non-positive input uses
	 * 330x280.
	 */
	public void initAdLayouSizeForFullScreen(final int iWidth, final int iHeight) {
		// Local copies let the log line show the sizes actually applied, defaults included.
		int tempWidth = iWidth, tempHeight = iHeight;
		if (tempWidth <= 0 || tempHeight <= 0) {
			tempWidth = 330;
			tempHeight = 280;
		}

		int[] screenSize = DeviceUtils.getScreenSize(getContext());
		mWidth = Math.min(screenSize[0], screenSize[1]);
		mHeight = mWidth*tempHeight/tempWidth;
		
		if (mHeight>screenSize[1]) {
			mHeight = screenSize[1];
			mWidth = mHeight*tempWidth/tempHeight;
		}
		
		LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示开屏[全屏]广告区域期望大小[" 
				+ tempWidth + "x" + tempHeight + "], 真实大小[" 
				+ mWidth + "x" + mHeight + "]");
	}
	
	/**
     * 关闭 关闭插屏广告
     */
	@Override
	public void close() {
		// The base close runs first, then each child view is destroyed and cleared so a later
		// close or a late main-thread callback skips it.
		super.close();
		
		if (mInterstitialImageView != null) {
			mInterstitialImageView.onDestory();
			mInterstitialImageView = null;
		}
		
		if (mInterstitialImageAndTextView != null) {
			mInterstitialImageAndTextView.onDestory();
			mInterstitialImageAndTextView = null;
		}
		
		if (mInterstitialHtmlView != null) {
			mInterstitialHtmlView.onDestory();
			mInterstitialHtmlView = null;
		}

	}

}
