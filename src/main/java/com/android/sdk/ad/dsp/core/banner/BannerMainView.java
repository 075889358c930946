/*
 * Picks and builds one banner view for the current ad entity, sizing the banner area and recording
 * click parameters before showing it. updateView clears the item layout and any activity insert
 * view, then branches on the entity's display type. Image and image-and-text ads decode their
 * picture on a worker thread via ThreadExecutorProxy and return to the main thread to build views.
 * Text and HTML ads are built directly. updateViewSize derives mWidth and mHeight from the screen
 * and the content's aspect ratio; these must be set before setClickInfo and setAdZoomScale read
 * them. close destroys whichever child views were created.
 */
package com.android.sdk.ad.dsp.core.banner;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.core.BaseMainView;
import com.android.sdk.ad.dsp.core.common.dsp.huzhong.HuZhongGDTManager;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.ImageUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

/**
 * 一个Item加载 各种类型的 banner 广告
 */
public class BannerMainView extends BaseMainView {

    /**
     * Each of the four child views is created only by its own branch of updateView and torn down
     * in close if it is non-null.
     */
    private BannerImageView mBannerImageView;

    private BannerImageAndTextView mBannerImageAndTextView;

    private BannerTextView mBannerTextView;

    private BannerHtmlView mBannerHtmlView;


    /**
     * Used when there is no insert layout; this class leaves activityInertView unset.
     */
    public BannerMainView() {
        super(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }


    /**
     * 构造方法
     *
     * @param activityInertView 插屏即是activity
     */
    public BannerMainView(RelativeLayout activityInertView) {
        super(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // When this layout is non-null, updateView empties it before building, and show receives
        // it.
        this.activityInertView = activityInertView;
    }

    @Override
    protected void updateView() {
        // Without an entity there is nothing to build, and the existing views are left as they
        // are.
        if (mZZAdEntity == null) {
            return;
        }
        if (mItemLayout != null) {
            mItemLayout.removeAllViews();
        }

        // 原生插屏-> 删除原本插屏中内容
        if (activityInertView != null) {
            activityInertView.removeAllViews();
        }

        // The display-type checks are tried in order, and only the first that matches is used.
        if (mZZAdEntity.isShowBannerImage()) {
            // 横幅类型-图片
            ThreadExecutorProxy.execute(new Runnable() {
                @Override
                public void run() {
                    // The field is read again on the worker thread, so it is checked here rather
                    // than relying on the earlier check.
                    if (mZZAdEntity != null) {

                        final String localPath = ImageUtils.getAdImagePath(getContext(), mZZAdEntity.getImgUrl());
                        // loadImage is given both the URL and the local path, and the same path is
                        // later handed to the image view and to setClickInfo. A null bitmap means
                        // the banner is never shown; the failure is only logged.
                        final Bitmap bitmap = ImageUtils.loadImage(getContext(), mZZAdEntity.getImgUrl(), localPath);

                        if (bitmap != null) {

                            ThreadExecutorProxy.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The decoded bitmap's size drives the banner's aspect ratio.
                                    int imageWidth = bitmap.getWidth();
                                    int imageHeight = bitmap.getHeight();

                                    mBannerImageView = new BannerImageView(BannerMainView.this);
                                    mItemLayout.addView(mBannerImageView);
                                    // For example, a 640x200 image on a 1080x1920 screen gives
                                    // mWidth 1080 and mHeight 200*1080/640 = 337.
                                    updateViewSize(imageWidth, imageHeight);
                                    // This runs after updateViewSize, so the zoom scale uses the
                                    // new mWidth and mHeight. Click type 2 below marks an image
                                    // click.
                                    mZZAdEntity.setAdZoomScale(imageWidth, imageHeight, mWidth, mHeight);
                                    // 设置点击参数
                                    mZZAdEntity.setClickInfo(2, imageWidth, imageHeight, mWidth, mHeight,
                                            mZZAdEntity.getImgUrl(), localPath);
                                    mBannerImageView.updateView(localPath, mZZAdEntity);
                                    show(activityInertView);
                                }
                            });

                        } else {
                            LogUtils.u("DSP", "<广告展示>展示横幅纯图广告失败, 加载图片[" + mZZAdEntity.getImgUrl() + "]失败!");
                        }

                    } else {
                        LogUtils.u("DSP", "<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
                    }
                }
            });

        } else if (mZZAdEntity.isShowBannerImageAndText()) {
            // 横幅类型-图片和文字、原生信息流
            ThreadExecutorProxy.execute(new Runnable() {
                @Override
                public void run() {
                    if (mZZAdEntity != null) {
                        // This branch loads the icon URL rather than the image URL.
                        final String localPath = ImageUtils.getAdImagePath(getContext(), mZZAdEntity.getIconUrl());
                        final Bitmap bitmap = ImageUtils.loadImage(getContext(), mZZAdEntity.getIconUrl(), localPath);

                        // If the icon fails to decode, this branch ends silently, with no view and
                        // no log.
                        if (bitmap != null) {

                            ThreadExecutorProxy.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {

                                    int imageWidth = bitmap.getWidth();
                                    int imageHeight = bitmap.getHeight();

                                    // Decides whether the icon is large enough for a full image
                                    // banner. For HuZhongGDT banner ads it must be non-square and
                                    // wider than 100; otherwise wider than 240. For example, a
                                    // 200x120 icon is big for a HuZhongGDT banner but small for
                                    // any other DSP.
                                    boolean isBigImgType = false;
                                    if (mZZAdEntity.isBannerAd()) {
                                        if (HuZhongGDTManager.isCurrentDsp(mZZAdEntity.getDspId())) {
                                            isBigImgType = imageWidth != imageHeight && imageWidth > 100;
                                        } else {
                                            isBigImgType = imageWidth > 240;
                                        }
                                    } else {
                                        isBigImgType = imageWidth > 240;
                                    }

                                    if (isBigImgType) {
                                        // View type becomes 21 for DSP type 1 and 1 otherwise.
                                        // Type 1 makes updateViewSize skip setting the item layout
                                        // params, so only the type-21 case resizes the layout.
                                        mZZAdEntity.setViewType(mZZAdEntity.getDspType() == 1 ? 21 : 1);
                                        updateViewSize(imageWidth, imageHeight);
                                        mZZAdEntity.setAdZoomScale(imageWidth, imageHeight, mWidth, mHeight);
                                        // 设置点击参数
                                        mZZAdEntity.setClickInfo(2, imageWidth, imageHeight, mWidth, mHeight,
                                                mZZAdEntity.getIconUrl(), localPath);
                                        mBannerImageView = new BannerImageView(BannerMainView.this);
                                        mItemLayout.addView(mBannerImageView);
                                        mBannerImageView.updateView(localPath, mZZAdEntity);
                                        LogUtils.e("DSP", "Banner 图片回收");

                                    } else {
                                        // Zero size falls back to the default 540x100 ratio inside
                                        // updateViewSize. Click type 3 is recorded with the icon's
                                        // real size.
                                        updateViewSize(0, 0);
                                        mZZAdEntity.setClickInfo(3, imageWidth, imageHeight, mWidth, mHeight,
                                                mZZAdEntity.getIconUrl(), localPath);
                                        mBannerImageAndTextView = new BannerImageAndTextView(BannerMainView.this);
                                        mItemLayout.addView(mBannerImageAndTextView);
                                        // The already decoded bitmap is passed on directly, so
                                        // this view does no loading of its own.
                                        mBannerImageAndTextView.updateView(bitmap, mZZAdEntity);
                                    }

                                    // Shown after either variant has been added.
                                    show(activityInertView);
                                }
                            });
                        }

                    } else {
                        LogUtils.u("DSP", "<广告展示>展示插屏纯图广告失败, 广告信息对象为空!");
                    }
                }
            });

        } else if (mZZAdEntity.isShowBannerText()) {
            // 横幅类型-文本
            updateViewSize(0, 0);
            // 文字类型时,点击类型为文本点击
            mZZAdEntity.setClickInfo(1, 0, 0, mWidth, mHeight, null, null);

            // 更新控件
            mBannerTextView = new BannerTextView(BannerMainView.this);
            // Text banners use the default 540x100 ratio and click type 1 with no image size. This
            // view is filled before it is added, unlike the other branches.
            mBannerTextView.updateView(mZZAdEntity);
            mItemLayout.addView(mBannerTextView);

            show(activityInertView);

        } else if (mZZAdEntity.isShowBannerHtml()) {
            // 横幅类型-Html
            updateViewSize(mZZAdEntity.getWidth(), mZZAdEntity.getHeight());
            // 设置点击参数
            mZZAdEntity.setClickInfo(6, mZZAdEntity.getWidth(),
                    mZZAdEntity.getHeight(), mWidth, mHeight, null, null);

            // HTML banners take their size from the entity. A zero or negative width or height
            // falls back to 540x100. Click type 6 is recorded.
            mBannerHtmlView = new BannerHtmlView(this);
            mBannerHtmlView.updateView(mZZAdEntity);

            // Only this branch checks mItemLayout. Without it, the HTML view is built and filled
            // but never shown.
            if (mItemLayout != null) {
                mItemLayout.addView(mBannerHtmlView);
                show(activityInertView);
            }

        } else {
            // Unsupported types are only logged, together with the view type and the entity's
            // text.
            LogUtils.u("DSP", "<广告展示>显示横幅广告View失败, 不支持的广告样式[" + mZZAdEntity.getViewType() +
                    "], 广告信息::->" + mZZAdEntity.toString());
        }
    }

    /**
     * 更新view大小
     */
    private void updateViewSize(int realWidth, int realHeight) {
        // Either dimension being non-positive switches to the 540x100 default, which also avoids
        // dividing by zero below.
        if (realWidth <= 0 || realHeight <= 0) {
            realWidth = 540;
            realHeight = 100;
        }

        // The width is set to the shorter screen side, so landscape uses the screen's height as
        // the banner width.
        int[] screen = DeviceUtils.getScreenSize(getContext());

        // 宽度取屏幕宽高的最小值
        mWidth = Math.min(screen[0], screen[1]);

        if (mZZAdEntity != null && mZZAdEntity.isNativeAd()) {
            // 原生广告减去左右边距
            mWidth -= DrawUtils.calculateWidth(getContext(), 40);
        }

        //计算高度
        mHeight = realHeight * mWidth / realWidth;

        // Height comes from integer math, multiplying before dividing; for example, 100*1080/540 =
        // 200. Above 90% of screen[1] it is clamped and the width recomputed. For example,
        // 500x1000 content on 1080x1920 first gives 2160, so the height becomes 1728 and the width
        // 1728*500/1000 = 864.
        if (mHeight > screen[1] * 0.9) {
            mHeight = (int) (0.9 * screen[1]);
            mWidth = mHeight * realWidth / realHeight;
        }

        // Item layout params are set here unless the entity's view type is 1. A null entity also
        // sets them.
        if (mZZAdEntity == null || mZZAdEntity.getViewType() != 1) {
            mItemLayout.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mHeight));
        }

        LogUtils.i("DSP_BANNER", "<DSP展示>展示横幅广告区域期望大小[" + realWidth + "x" + realHeight + "], 真实大小[" + mWidth + "x" + mHeight + "]");
    }

    @Override
    public void close() {
        // The base close runs first. Then each child view that was created is destroyed; the
        // fields themselves are not cleared.
        super.close();

        if (mBannerImageView != null) {
            mBannerImageView.onDestory();
        }
        if (mBannerImageAndTextView != null) {
            mBannerImageAndTextView.onDestory();
        }
        if (mBannerTextView != null) {
            mBannerTextView.onDestory();
        }

        if (mBannerHtmlView != null) {
            mBannerHtmlView.onDestory();
        }
    }
}
