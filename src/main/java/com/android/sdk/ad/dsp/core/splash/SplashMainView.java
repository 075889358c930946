/*
 * Picks and builds the splash ad body for a ZZAdEntity and sizes the ad area in mWidth and
 * mHeight. updateView clears old content and then takes one of three styles. Plain image and
 * image-and-text ads download a picture on a worker thread and lay out on the main thread, while
 * HTML ads are built at once. Each path computes the area size, records zoom and click info on the
 * entity, adds a child view to mItemLayout and calls show with the optional host layout. The child
 * views stay in fields so close can destroy them.
 */
package com.android.sdk.ad.dsp.core.splash;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.core.BaseMainView;
import com.android.sdk.ad.dsp.core.banner.BannerManager;
import com.android.sdk.ad.dsp.core.common.dsp.huzhong.BaseHuZhongManager;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.ImageUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

public class SplashMainView extends BaseMainView {

    /**
     * Holds the child views created by updateView, kept so close can call onDestory on each and
     * null it.
     */
    private SplashImageView mSplashImageView;
    private SplashImageAndTextView mSplashImageAndTextView;
    private SplashHtmlView mSplashHtmlView;

    public SplashMainView(){
        super(Gravity.CENTER);
    }

    /**
     * Stores the host layout that updateView empties and passes to show.
     */
    public SplashMainView(RelativeLayout activityInertView) {
        super(Gravity.CENTER);
        this.activityInertView = activityInertView;
    }

    @Override
    protected void updateView() {
        // Without an entity, nothing is cleared or shown.
        if (mZZAdEntity == null) {
            return;
        }
        // Both the item layout and the host layout are emptied before any new content is added.
        if (mItemLayout != null) {
            mItemLayout.removeAllViews();
        }
        if (activityInertView != null) {
            activityInertView.removeAllViews();
        }
        if (mZZAdEntity.isShowSplashImage()) {
            // The view is added empty at once. Its image path arrives later through updateView on
            // the main thread.
            mSplashImageView = new SplashImageView(SplashMainView.this);
            mItemLayout.addView(mSplashImageView);
            // The download runs off the main thread. The bitmap is used only to read its size, and
            // the view itself loads the image from path.
            ThreadExecutorProxy.execute(new Runnable() {
                @Override
                public void run() {
                    if (mZZAdEntity != null) {
                        final String path = ImageUtils.getAdImagePath(getContext(), mZZAdEntity.getImgUrl());
                        final Bitmap bitmap = ImageUtils.loadImage(getContext(), mZZAdEntity.getImgUrl(), path);
                        if (bitmap != null) {
                            ThreadExecutorProxy.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    int with = bitmap.getWidth();
                                    int height = bitmap.getHeight();
                                    if (with > 0 && height > 0) {
                                        // Sorting the screen sides makes screenW the shorter side
                                        // and screenH the longer one, whatever the orientation.
                                        int[] screen = DeviceUtils.getScreenSize(getContext());
                                        int screenW = screen.length > 1 ? Math.min(screen[0], screen[1]) : 0;
                                        int screenH = screen.length > 1 ? Math.max(screen[0], screen[1]) : 0;
                                        if (screenW > 0 && screenH > 0) {
                                            mWidth = screenW;
                                            // Fits the image to the screen width and keeps its
                                            // aspect ratio. For example, on a 1080x1920 screen a
                                            // 720x1280 image gives 1080 by (1080/720)*1280 = 1920.
                                            mHeight = (int)(((double)mWidth / with) * height);
                                            if (with > screenW) {//超过屏幕宽度，适配屏幕宽
                                                mHeight = StringUtils.floatToInt(mHeight * ((float)screenW / mWidth), mHeight);
                                                mWidth = screenW;
                                            }
                                            // When the fitted height still exceeds the longer
                                            // side, the width is scaled by screenH/mHeight. For
                                            // example, a 1000x2000 image on 1080x1920 first gives
                                            // 1080x2160, then about 960x1920.
                                            if (mHeight > screenH) {//超过屏幕高度，适配屏幕高
                                                mWidth = StringUtils.floatToInt(mWidth * ((float)screenH / mHeight), mWidth);
                                                mHeight = screenH;
                                            }
                                        } else {
                                            // Without a usable screen size, sizing falls back to
                                            // the full-screen rule based on the image dimensions.
                                            initAdLayouSizeForFullScreen(with, height);
                                        }
                                        LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示开屏广告区域期望大小["+with+"x"+height+"], 真实大小["+mWidth+"x"+mHeight+"]");
                                    } else {
                                        // A zero-sized bitmap takes the full-screen rule, which
                                        // substitutes the default 330x280 shape.
                                        initAdLayouSizeForFullScreen(with, height);
                                    }
                                    // Records the original and displayed sizes on the entity. The
                                    // first setClickInfo argument is 2 here, 3 for the
                                    // icon-with-text layout and 6 for HTML.
                                    mZZAdEntity.setAdZoomScale(with, height, mWidth, mHeight);
                                    mZZAdEntity.setClickInfo(2, with, height,
                                            mWidth, mHeight, mZZAdEntity.getImgUrl(), path);

                                    if (mSplashImageView != null) {
                                        mSplashImageView.updateView(path, mZZAdEntity);
                                    }
                                    // show runs only after the view has its image path. A failed
                                    // download therefore only logs and displays nothing.
                                    show(activityInertView);
                                }
                            });
                        } else {
                            LogUtils.u("DSP", "<广告展示>展示插屏纯图广告失败, 加载图片["+mZZAdEntity.getImgUrl()+"]失败!");
                        }
                    } else {
                        LogUtils.u("DSP", "<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
                    }
                }
            });
        } else if (mZZAdEntity.isShowSplashImageAndText()) {
            if (mItemLayout != null) {
                // Both the local path and the download use the icon URL, not the image URL.
                ThreadExecutorProxy.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mZZAdEntity != null) {
                            final String path = ImageUtils.getAdImagePath(getContext(), mZZAdEntity.getIconUrl());
                            final Bitmap bitmap = ImageUtils.loadImage(getContext(), mZZAdEntity.getIconUrl(), path);
                            if (bitmap != null) {
                                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This check repeats because the task runs later on the
                                        // main thread, and the fields may have changed by then.
                                        if (mZZAdEntity != null && mItemLayout != null) {
                                            int bitamapWidth = bitmap != null ? bitmap.getWidth() : -1;
                                            int bitmapHeight = bitmap != null ? bitmap.getHeight() : -1;
                                            boolean currentDsp = BaseHuZhongManager.isCurrentDsp(mZZAdEntity.getDspId());
                                            // For the current DSP, a large image needs a
                                            // non-square bitmap more than 100 wide: 200x120
                                            // qualifies, 200x200 does not. Other DSPs need both
                                            // sides over 240: 300x250 qualifies, 300x200 does not.
                                            boolean showAsImage = currentDsp
                                                    ? bitamapWidth != bitmapHeight && bitamapWidth > 100
                                                    : bitamapWidth > 240 && bitmapHeight > 240;
                                            // 当前DSP的图片不适合大图展示时，改为横幅广告展示
                                            if (currentDsp && !showAsImage) {
                                                // Sets type 2 before handing the entity to the
                                                // banner manager. The return skips show, so nothing
                                                // is added to this splash.
                                                mZZAdEntity.setViewType(2);
                                                BannerManager.getInstance().showBanner(mZZAdEntity);
                                                return;
                                            }
                                            if (showAsImage) {
                                                // Type 62 and the other types run the same steps:
                                                // full-screen sizing from the icon size, then a
                                                // SplashImageView fed the icon path.
                                                if (mZZAdEntity.getViewType() == 62) {
                                                    initAdLayouSizeForFullScreen(bitamapWidth, bitmapHeight);
                                                    mZZAdEntity.setAdZoomScale(bitamapWidth, bitmapHeight, mWidth, mHeight);
                                                    mZZAdEntity.setClickInfo(2, bitamapWidth, bitmapHeight,
                                                            mWidth, mHeight, mZZAdEntity.getImgUrl(), path);
                                                    mSplashImageView = new SplashImageView(SplashMainView.this);
                                                    mItemLayout.addView(mSplashImageView);
                                                    mSplashImageView.updateView(path, mZZAdEntity);
                                                } else {
                                                    initAdLayouSizeForFullScreen(bitamapWidth, bitmapHeight);
                                                    mZZAdEntity.setAdZoomScale(bitamapWidth, bitmapHeight, mWidth, mHeight);
                                                    mZZAdEntity.setClickInfo(2, bitamapWidth, bitmapHeight,
                                                            mWidth, mHeight, mZZAdEntity.getImgUrl(), path);
                                                    mSplashImageView = new SplashImageView(SplashMainView.this);
                                                    mItemLayout.addView(mSplashImageView);
                                                    mSplashImageView.updateView(path, mZZAdEntity);
                                                }

                                            } else {
                                                // A zero size selects the 330x280 default shape. The
                                                // text layout receives the bitmap itself rather than
                                                // a file path.
                                                initAdLayouSizeForFullScreen(0, 0);
                                                mZZAdEntity.setClickInfo(3, bitamapWidth, bitmapHeight, 0, 0,
                                                        mZZAdEntity.getIconUrl(), path);
                                                mSplashImageAndTextView = new SplashImageAndTextView(SplashMainView.this);
                                                mItemLayout.addView(mSplashImageAndTextView);
                                                mSplashImageAndTextView.updateView(bitmap, mZZAdEntity);
                                            }
                                            show(activityInertView);
                                        } else {
                                            // Names whichever of the two objects was null when the
                                            // main-thread task ran.
                                            LogUtils.u("DSP", "<广告展示>展示插屏图文广告失败, " + (mZZAdEntity == null ? "ZZAdEntity" : "ItemLayout") + "为空!");
                                        }
                                    }
                                });
                            } else {
                                LogUtils.u("DSP", "<广告展示>展示插屏图文广告失败, 加载图片[" + mZZAdEntity.getImgUrl() + "]失败!");
                            }
                        } else {
                            LogUtils.u("DSP", "<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
                        }
                    }
                });
            }
        } else if (mZZAdEntity.isShowSplashHtml()) {
            // HTML ads have no bitmap, so the entity's declared width and height set the shape.
            // Zero or negative values fall back to 330x280.
            initAdLayouSizeForFullScreen(mZZAdEntity.getWidth(), mZZAdEntity.getHeight());
            mZZAdEntity.setClickInfo(6, mZZAdEntity.getWidth(), mZZAdEntity.getHeight(), mWidth, mHeight,
                    null, null);
            // The HTML view is built and filled before mItemLayout is checked.
            mSplashHtmlView = new SplashHtmlView(SplashMainView.this);
            mSplashHtmlView.updateView(mZZAdEntity);
            if (mItemLayout != null) {
                mItemLayout.addView(mSplashHtmlView);
                show(activityInertView);
            } else {
                LogUtils.u("DSP", "<广告展示>展示开屏Html广告失败, mItemLayout为空!");
            }
        } else {
            LogUtils.u("DSP", "<广告展示>显示开屏广告View失败, 不支持的广告样式[" + mZZAdEntity.getViewType() +"], 广告信息::->"+mZZAdEntity.toString());
        }
    }

    /**
     * Sizes a windowed area: 90% of the shorter screen side wide, with the height from the aspect
     * ratio, capped at 80% of screen[1] and the width recomputed from that cap. Missing sizes use
     * 330x220. On 1080x1920 this gives 972 wide and 972*220/330 = 648 high, under the 1536 cap.
     * Integer division truncates.
     */
    public void initAdLayouSize(int width ,int height){
        if (width <= 0 || height <= 0) {
            width = 330;
            height = 220;
        }
        int[] screen = DeviceUtils.getScreenSize(getContext());
        mWidth = (int)((Math.min(screen[0],screen[1]))*0.9);
        mHeight = mWidth * height / width;
        if (mHeight > screen[1]*0.8) {// 以适配高度为主，再从新计算宽度
            mHeight = (int)(screen[1]*0.8);
            mWidth = mHeight * width / height;
        }
        LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示开屏广告区域期望大小["+width+"x"+height+"], 真实大小["+mWidth+"x"+mHeight+"]");
    }
    /**
     * Works like initAdLayouSize but uses the full shorter side, caps at screen[1] and defaults to
     * 330x280. On 1080x1920 the default gives 1080 by 916 (1080*280/330 truncated). A 1080x2400
     * image there gives 2400 high, which is capped to 1920, and the width becomes 1920*1080/2400 =
     * 864.
     */
    public void initAdLayouSizeForFullScreen(int width ,int height){
        if (width <= 0 || height <= 0) {
            width = 330;
            height = 280;
        }
        int[] screen = DeviceUtils.getScreenSize(getContext());
        mWidth = (Math.min(screen[0],screen[1]));
        mHeight = mWidth * height / width;
        if (mHeight > screen[1]) {// 以适配高度为主，再从新计算宽度
            mHeight = screen[1];
            mWidth = mHeight * width / height;
        }
        LogUtils.i("DSP_INTERSTITIAL", "<广告展示>展示开屏[全屏]广告区域期望大小["+width+"x"+height+"], 真实大小["+mWidth+"x"+mHeight+"]");
    }

    @Override
    public void close(){
        super.close();
        if (mSplashImageView != null) {
            mSplashImageView.onDestory();
            mSplashImageView = null;
        }
        if (mSplashImageAndTextView != null) {
            mSplashImageAndTextView.onDestory();
            mSplashImageAndTextView = null;
        }
        if (mSplashHtmlView != null) {
            mSplashHtmlView.onDestory();
            mSplashHtmlView = null;
        }
    }

}
