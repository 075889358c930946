/*
 * Builds and shows an interstitial ad from the entity held by BaseMainView, choosing a layout by
 * the entity's kind: plain image, image with text, or HTML. For the image kinds, updateView loads
 * the bitmap on a worker thread through ThreadExecutorProxy. It then moves back to the main thread
 * to size the frame with one of the initAdLayouSize methods, record zoom and click info on the
 * entity, add a child view to mItemLayout and call show. Sizing writes the shared mWidth and
 * mHeight, which the entity's zoom and click info then read, so sizing must come first. close
 * tears down the child views after the base close.
 */
package com.android.sdk.ad.dsp.core.interstitial;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.core.BaseMainView;
import com.android.sdk.ad.dsp.core.banner.BannerManager;
import com.android.sdk.ad.dsp.core.common.dsp.huzhong.BaseHuZhongManager;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.ImageUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

public class InterstitialMainView extends BaseMainView {

    /**
     * Each field keeps the most recent child view of its kind built by updateView, and none is
     * reset, so close acts on whichever of them were ever created.
     */
    private SplashImageView mSplashImageView;
    private InterstitialImageView mInterstitialImageView;
    private InterstitialImageAndTextView mInterstitialImageAndTextView;
    private InterstitialHtmlView mInterstitialHtmlView;

    /**
     * activityInertView is not set here, so show receives whatever BaseMainView holds in it.
     */
    public InterstitialMainView() {
        super(17);
    }

    /**
     * The given layout is cleared at each updateView and handed to show.
     */
    public InterstitialMainView(RelativeLayout viewGroup) {
        super(17);
        activityInertView = viewGroup;
    }

    @Override
    protected void updateView() {
        // Both the entity and the container must be set. Otherwise the failure is logged, naming
        // the entity first if both are null, and nothing changes.
        if (null == mZZAdEntity || null == mItemLayout) {
            LogUtils.u("DSP", "<广告展示>展示插屏广告失败, " + ((mZZAdEntity == null) ? "ZZAdEntity" : "ItemLayout") + "为空!");
            return;
        }

        // Old children are removed first so that a repeat call replaces the previous ad rather
        // than stacking another view on top.
        mItemLayout.removeAllViews();
        if (activityInertView != null) {
            activityInertView.removeAllViews();
        }
        // 插屏纯图
        if (mZZAdEntity.isShowInterstitialImage()) {
            // Loading the bitmap from its URL and local path runs on a worker thread. Only the
            // view work is posted back to the main thread, where Android requires it.
            ThreadExecutorProxy.execute(new Runnable() {
                @Override
                public void run() {
                    if (null != mZZAdEntity) {
                        String filePath = ImageUtils.getAdImagePath(getContext(), mZZAdEntity.getImgUrl());
                        final Bitmap bitmap = ImageUtils.loadImage(getContext(), mZZAdEntity.getImgUrl(), filePath);
                        // If the bitmap fails to load, no view is added and show is not called.
                        if (null != bitmap) {
                            ThreadExecutorProxy.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The fields are read again here because this task runs later
                                    // than the checks made before the thread hop.
                                    if (null != mZZAdEntity && null != mItemLayout) {
                                        int bitmapWidth = bitmap.getWidth();
                                        int bitmapHeight = bitmap.getHeight();
                                        // 是否启用全屏广告
                                        if (mZZAdEntity.getViewType() == 61) {
                                            // Sizing must precede setAdZoomScale and setClickInfo,
                                            // which read the mWidth and mHeight it writes.
                                            initAdLayouSizeForFullScreen(bitmapWidth, bitmapHeight);
                                            mZZAdEntity.setAdZoomScale(bitmapWidth, bitmapHeight, mWidth, mHeight);
                                            mZZAdEntity.setClickInfo(2, bitmapWidth, bitmapHeight, mWidth, mHeight, mZZAdEntity.getImgUrl(), filePath);

                                            mSplashImageView = new SplashImageView(InterstitialMainView.this);
                                            mItemLayout.addView(mSplashImageView);
                                            mSplashImageView.updateView(filePath, mZZAdEntity);
                                        } else {
                                            initAdLayouSize(bitmapWidth, bitmapHeight);
                                            mZZAdEntity.setAdZoomScale(bitmapWidth, bitmapHeight, mWidth, mHeight);
                                            mZZAdEntity.setClickInfo(2, bitmapWidth, bitmapHeight, mWidth, mHeight, mZZAdEntity.getImgUrl(), filePath);

                                            mInterstitialImageView = new InterstitialImageView(InterstitialMainView.this);
                                            mItemLayout.addView(mInterstitialImageView);
                                            mInterstitialImageView.updateView(filePath, mZZAdEntity);
                                        }

                                        show(activityInertView);
                                    } else {
                                        LogUtils.u("DSP", "<广告展示>展示插屏纯图广告失败, " + ((mZZAdEntity == null) ? "ZZAdEntity" : "ItemLayout") + "为空!");
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } else if (mZZAdEntity.isShowInterstitialImageAndText()) {
            if (null != mItemLayout) {
                ThreadExecutorProxy.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mZZAdEntity) {
                            // Unlike the plain-image branch, this one loads the icon URL, and a
                            // failed load is logged and ends the task.
                            String filePath = ImageUtils.getAdImagePath(getContext(), mZZAdEntity.getIconUrl());
                            final Bitmap bitmap = ImageUtils.loadImage(getContext(), mZZAdEntity.getIconUrl(), filePath);
                            if (null == bitmap) {
                                LogUtils.u("DSP", "<广告展示>展示插屏图文广告失败, 加载图片[" + mZZAdEntity.getImgUrl() + "]失败!");
                                return;
                            }
                            ThreadExecutorProxy.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != mZZAdEntity && null != mItemLayout) {
                                        int bitmapWidth = bitmap != null ? bitmap.getWidth() : -1;
                                        int bitmapHeight = bitmap != null ? bitmap.getHeight() : -1;
                                        boolean showAsImage = true;
                                        // HuZhong dsp: 方图或窄图改为横幅展示
                                        if (BaseHuZhongManager.isCurrentDsp(mZZAdEntity.getDspId())) {
                                            if ((bitmapWidth == bitmapHeight) || (bitmapWidth <= 100)) {
                                                mZZAdEntity.setViewType(2);
                                                BannerManager.getInstance().showBanner(mZZAdEntity);
                                                return;
                                            }
                                        } else {
                                            // Other DSPs show the icon as a whole image only when
                                            // both sides exceed 240: 300x250 qualifies, while
                                            // 300x200 falls to the image-and-text layout.
                                            showAsImage = bitmapWidth > 240 && bitmapHeight > 240;
                                        }

                                        //图片宽高大于240，作为整图处理
                                        if (showAsImage) {
                                            // 是否启用全屏广告
                                            if (mZZAdEntity.getViewType() == 62) {
                                                initAdLayouSizeForFullScreen(bitmapWidth, bitmapHeight);
                                                mZZAdEntity.setAdZoomScale(bitmapWidth, bitmapHeight, mWidth, mHeight);
                                                mZZAdEntity.setClickInfo(2, bitmapWidth, bitmapHeight, mWidth, mHeight, mZZAdEntity.getIconUrl(), filePath);
                                                mSplashImageView = new SplashImageView(InterstitialMainView.this);
                                                mItemLayout.addView(mSplashImageView);
                                                mSplashImageView.updateView(filePath, mZZAdEntity);
                                            } else {
                                                initAdLayouSize(bitmapWidth, bitmapHeight);
                                                mZZAdEntity.setAdZoomScale(bitmapWidth, bitmapHeight, mWidth, mHeight);
                                                mZZAdEntity.setClickInfo(2, bitmapWidth, bitmapHeight, mWidth, mHeight, mZZAdEntity.getIconUrl(), filePath);
                                                mInterstitialImageView = new InterstitialImageView(InterstitialMainView.this);
                                                mItemLayout.addView(mInterstitialImageView);
                                                mInterstitialImageView.updateView(filePath, mZZAdEntity);
                                            }
                                        } else {
                                            // The entity is re-tagged as view type 42. Sizing with
                                            // 0x0 makes initAdLayouSize use its 330x220 fallback,
                                            // and the click info records a zero frame size.
                                            mZZAdEntity.setViewType(42);
                                            initAdLayouSize(0, 0);
                                            mZZAdEntity.setClickInfo(3, bitmapWidth, bitmapHeight, 0, 0, mZZAdEntity.getIconUrl(), filePath);
                                            mInterstitialImageAndTextView = new InterstitialImageAndTextView(InterstitialMainView.this);
                                            mItemLayout.addView(mInterstitialImageAndTextView);
                                            if (mInterstitialImageAndTextView != null) {
                                                mInterstitialImageAndTextView.updateView(bitmap, mZZAdEntity);
                                            }
                                        }

                                        show(activityInertView);
                                    } else {
                                        LogUtils.u("DSP", "<广告展示>展示插屏图文广告失败, " + ((mZZAdEntity == null) ? "ZZAdEntity" : "ItemLayout") + "为空!");
                                    }
                                }
                            });
                        } else {
                            LogUtils.u("DSP", "<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
                        }
                    }
                });
            }
        } else if (mZZAdEntity.isShowInterstitialHtml()) {
            // The HTML case runs synchronously on the calling thread and is sized from the
            // entity's declared width and height; nonpositive values take the 330x220 fallback.
            initAdLayouSize(mZZAdEntity.getWidth(), mZZAdEntity.getHeight());
            mZZAdEntity.setClickInfo(6, mZZAdEntity.getWidth(), mZZAdEntity.getHeight(), mWidth, mHeight, null, null);
            mInterstitialHtmlView = new InterstitialHtmlView(InterstitialMainView.this);
            mInterstitialHtmlView.updateView(mZZAdEntity);
            if (null != mItemLayout) {
                mItemLayout.addView(mInterstitialHtmlView);
                show(activityInertView);
            } else {
                LogUtils.u("DSP", "<广告展示>展示插屏Html广告失败, mItemLayout为空!");
            }
        } else {
            LogUtils.u("DSP", "<广告展示>显示插屏广告View失败, 不支持的广告样式[" + mZZAdEntity.getViewType() + "], 广告信息::->" + mZZAdEntity.toString());
        }
    }

    /**
     * 初始化广告框页面大小
     *
     * @param bitmapW  图片宽度
     * @param bitmapH 图片高度
     */
    public void initAdLayouSize(int bitmapW, int bitmapH) {
        // Any nonpositive side makes the frame use a 330x220 (3:2) shape.
        if (bitmapW <= 0 || bitmapH <= 0) {
            bitmapW = 330;
            bitmapH = 220;
        }

        // The frame is 90% of the shorter screen side wide, with its height taken from the image
        // ratio in integer math. It is then capped at 80% of the second screen dimension, with the
        // width rescaled to keep the ratio. For example, on a 1080x1920 screen an image of 600x400
        // gives 972x648. An image of 400x1200 gives 972x2916, which is capped to 1536 high and 512
        // wide.
        int[] screenSize = DeviceUtils.getScreenSize(getContext());
        mWidth = (int) (Math.min(screenSize[0], screenSize[1]) * 0.9);
        mHeight = mWidth * bitmapH / bitmapW;
        // 如果高度大于屏幕的80%，重新调整为屏幕的80%
        if (mHeight > (screenSize[1] * 0.8)) {
            mHeight = (int) (screenSize[1] * 0.8);
            mWidth = mHeight * bitmapW / bitmapH;
        }
        LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示插屏广告区域期望大小[" + bitmapW + "x" + bitmapH + "], 真实大小[" + mWidth + "x" + mHeight + "]");
    }

    /**
     * 初始化广告框页面大小(全屏)
     *
     * @param bitmapW  图片宽度
     * @param bitmapH 图片高度
     */
    public void initAdLayouSizeForFullScreen(int bitmapW, int bitmapH) {
        // Nonpositive sizes fall back to a 330x285 shape.
        if (bitmapW <= 0 || bitmapH <= 0) {
            bitmapW = 330;
            bitmapH = 285;
        }

        // This uses the same scheme as initAdLayouSize, but with the full shorter side and no 80%
        // margin. For example, on a 1080x1920 screen an image of 1080x2400 gives a height of 2400,
        // which exceeds 1920, so the frame becomes 864x1920.
        int[] screenSize = DeviceUtils.getScreenSize(getContext());
        mWidth = Math.min(screenSize[0], screenSize[1]);
        mHeight = mWidth * bitmapH / bitmapW;
        // 如果高度大于屏幕，重新调整为屏幕
        if (mHeight > screenSize[1]) {
            mHeight = screenSize[1];
            mWidth = mHeight * bitmapW / bitmapH;
        }
        LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示插屏[全屏]广告区域期望大小[" + bitmapW + "x" + bitmapH + "], 真实大小[" + mWidth + "x" + mHeight + "]");
    }

    /**
     * 根据广告实际大小，初始化广告框页面大小
     * 实际大小过大必须对其进行压缩,按实际宽高比来
     *
     * @param adWidth  广告实际宽度
     * @param adHeight 广告实际高度
     */
    public void initAdLayouSizeForReal(int adWidth, int adHeight) {
        // Only HuZhong ads with positive sizes keep their real size. Everything else, including a
        // missing entity, goes through initAdLayouSize.
        if (adWidth <= 0 || adHeight <= 0 || mZZAdEntity == null || !BaseHuZhongManager.isCurrentDsp(mZZAdEntity.getDspId())) {
            initAdLayouSize(adWidth, adHeight);
            return;
        }

        // The shorter and longer screen sides are taken whatever the orientation. A result with
        // fewer than two entries, or a zero side, also falls back to initAdLayouSize.
        int[] ratioSize = DeviceUtils.getScreenSize(getContext());
        int ratioWidth = (ratioSize.length > 1) ? Math.min(ratioSize[0], ratioSize[1]) : 0;
        int ratioHeight = (ratioSize.length > 1) ? Math.max(ratioSize[0], ratioSize[1]) : 0;
        if (ratioWidth <= 0 || ratioHeight <= 0) {
            initAdLayouSize(adWidth, adHeight);
            return;
        }

        // Starting from the real size, the width is first capped at the shorter side and then the
        // height at the longer side, each time scaling the other dimension by the same factor
        // through StringUtils.floatToInt. For example, on a 1080x1920 screen 1200x800 becomes
        // 1080x720, and 600x2400 becomes 480x1920.
        mWidth = adWidth;
        mHeight = adHeight;
        if (mWidth > ratioWidth) {
            mHeight = StringUtils.floatToInt(mHeight * ((float) ratioWidth / mWidth), mHeight);
            mWidth = ratioWidth;
        }
        if (mHeight > ratioHeight) {
            mWidth = StringUtils.floatToInt(mWidth * ((float) ratioHeight / mHeight), mWidth);
            mHeight = ratioHeight;
        }
        LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示插屏[广告真实大小]广告区域期望大小[" + adWidth + "x" + adHeight + "], 真实大小[" + mWidth + "x" + mHeight + "]");
    }

    @Override
    public void close() {
        // The base close runs first, then onDestory is called on the image, image-and-text and
        // HTML views that were created.
        super.close();
        if (null != mInterstitialImageView) {
            mInterstitialImageView.onDestory();
        }
        if (null != mInterstitialImageAndTextView) {
            mInterstitialImageAndTextView.onDestory();
        }
        if (null != mInterstitialHtmlView) {
            mInterstitialHtmlView.onDestory();
        }
    }
}
