/*
 * Abstract FrameLayout that shows one native ad. parseContent reads the title, description, label
 * and images from the ad's JSON, lets the subclass validate them through isContentValid, and then
 * calls renderAd. Attaching to a window tells the ad it was shown and posts a shown runnable.
 * Detaching reports a close if none was reported yet. Both also switch the orientation listener,
 * depending on needsOrientationTracking. release drops the ad and listener references and marks
 * the view destroyed for subclasses.
 */
package com.ak.torch.core.loader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ak.base.app.AppContext;
import com.velraria.base.utils.DisplayUtils;
import com.ak.torch.base.listener.TorchAdViewLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装原生广告视图
 */
public abstract class BaseNativeAdView extends FrameLayout {

    protected String titleText;
    protected String descText;
    protected String imageUrl;
    /**
     * Holds the image dimensions: the JSON w and h for a single image, or a fixed 324x210 for
     * three images.
     */
    protected AdLayoutStyle imageSize;
    /**
     * Filled only in three-image mode, with the first three "imgs" urls; release clears it.
     */
    protected ArrayList<String> imageUrls;

    // 视图其它布局相关
    public Point minSize;
    public Point maxSize;

    protected FrameLayout container;
    protected boolean attached = false;
    protected boolean destroyed = false;
    public TorchAdViewLoaderListener listener;
    public TorchNativeAd nativeAd;
    /**
     * A weak reference, so the view does not keep the Activity from being garbage collected.
     */
    public WeakReference<Activity> activityRef;

    // 广告标签，以供展示
    private String adLabel;
    // 是否已经提交了广告被关闭的事件
    private boolean closeReported = false;

    protected BaseNativeAdView(Context context, WeakReference<Activity> activityRef,
                               TorchNativeAd nativeAd, TorchAdViewLoaderListener listener) {
        super(context);

        this.nativeAd = nativeAd;
        this.listener = listener;
        this.activityRef = activityRef;
    }

    /**
     * If "contentimg" is non-empty, the result holds just that url. Otherwise it takes the first
     * three "imgs" urls and skips duplicates, so [a, a, b] yields [a, b]. Fewer than three
     * entries, or a missing "contentimg" key, yields an empty list.
     */
    public static ArrayList<String> extractImageUrls(TorchNativeAd ad) {
        JSONObject content = ad.getContent();
        ArrayList<String> imgs = new ArrayList<>();
        try {
            String imgUrl = content.getString("contentimg");
            if (TextUtils.isEmpty(imgUrl)) {
                try {
                    JSONArray array = content.getJSONArray("imgs");
                    if (array.length() < 3) {
                        return imgs;
                    }

                    for (int index = 0; index < 3; index++) {
                        String url = array.getJSONObject(index).getString("url");
                        if (!imgs.contains(url)) {
                            imgs.add(url);
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                imgs.add(imgUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imgs;
    }

    /**
     * 解析基本内容，包括标题、描述和图片等
     */
    protected final boolean parseContent() {
        JSONObject nativeJsonObject = this.nativeAd.getContent();
        try {
            // getString throws when a key is missing, so "contentimg", "title", "desc" and
            // "ext_text" must all be present or the method returns false.
            imageUrl = nativeJsonObject.getString("contentimg");

            titleText = nativeJsonObject.getString("title");
            descText = nativeJsonObject.getString("desc");
            // For example, an ext_text of "X" gives the label "X-推广".
            adLabel = nativeJsonObject.getString("ext_text") + "-推广";

            if (!TextUtils.isEmpty(imageUrl)) {
                // "w" and "h" are required only when a single image is present.
                int imgW = nativeJsonObject.getInt("w");
                int imgH = nativeJsonObject.getInt("h");

                // 324x210 is the size assigned to the three-image layout below, so a single image
                // with that exact size is rejected.
                if (imgW == 324 && imgH == 210) {
                    // 单图模式下不展示 324*210 尺寸的图片，此处返回false
                    return false;
                } else {
                    imageSize = new AdLayoutStyle(imgW, imgH);
                }
            } else {
                try {
                    JSONArray jsonArray = nativeAd.getContent().getJSONArray("imgs");
                    // Fewer than three images fail the parse and more than three are cut to the
                    // first three; unlike extractImageUrls, duplicates are kept here.
                    if (jsonArray.length() < 3) {
                        return false;
                    }

                    imageUrls = new ArrayList<>();
                    for (int index = 0; index < 3; index++) {
                        String url = jsonArray.getJSONObject(index).getString("url");
                        imageUrls.add(url);
                    }

                    imageSize = new AdLayoutStyle(324, 210);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        // The subclass validates the parsed fields before any rendering. The return value tells
        // the caller whether the ad was rendered.
        if (isContentValid()) {
            renderAd();

            return true;
        }

        return false;
    }

    /**
     * 绑定点击及触摸事件监听器
     *
     * @param view 视图
     */
    protected final void attachClickHandlers(View view) {
        // Touch and click listeners go on the same view; the click listener comes from
        // getAdClickListener, so subclasses can replace it.
        view.setOnTouchListener(new AdTouchListener(this));

        view.setOnClickListener(getAdClickListener());
    }

    private View.OnClickListener adClickListener = new AdClickListener(this);

    protected View.OnClickListener getAdClickListener() {
        return adClickListener;
    }
    /**
     * Field initializers run after super(context), so getContext() is already available here.
     */
    private OrientationEventListener orientationListener = new ViewOrientationListener(this, getContext());
    protected View.OnClickListener clickListener = new ExitAdInfo(this);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // nativeAd is null after release, so a released view skips the show notification but still
        // posts AdShownRunnable.
        if (nativeAd != null) {
            nativeAd.onAdShowed(this);
        }

        AppContext.post(new AdShownRunnable(this));

        // 子类返回 false 时启用方向监听
        if (!needsOrientationTracking()) {
            orientationListener.enable();
        }

        // 设定已被添加至窗口之中
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // This repeats the enable condition from onAttachedToWindow, so the listener is disabled
        // only when it was enabled.
        if (!needsOrientationTracking()) {
            orientationListener.disable();
        }

        // 尚未上报关闭事件时补充上报
        if (!closeReported) {
            this.notifyClosed();
        }

        // 设定已被移除窗口之中
        attached = false;
    }

    protected abstract void handleOrientationChange();

    protected abstract boolean needsOrientationTracking();

    protected abstract boolean isContentValid();

    protected abstract void renderAd();

    protected abstract void refreshLayout();

    /**
     * Each call notifies the ad and posts AdClosedRunnable; the flag only stops
     * onDetachedFromWindow from reporting a second time.
     */
    protected final void notifyClosed() {
        if (nativeAd != null) {
            nativeAd.onAdClosed();
        }

        AppContext.post(new AdClosedRunnable(this));
        closeReported = true;
    }

    public final synchronized boolean isAttached() {
        return attached;
    }

    /**
     * 创建广告标签的视图组件
     *
     * @return 广告标签视图组件
     */
    protected final View createLabelView() {
        TextView label = new TextView(getContext());
        label.setTextColor(0xFFFFFFFF);
        label.setBackgroundColor(0x33000000);
        // Sizes are scaled by screen density: with a density of 3, the text is 24 px and the side
        // padding is 6 px.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (DisplayUtils.getDensity() * 8.0));
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setText(adLabel);
        label.setPadding((int) (DisplayUtils.getDensity() * 2.0), 0, (int) (DisplayUtils.getDensity() * 2.0), 0);

        return label;
    }

    /**
     * This is 11 density units in pixels, for example 22 px at a density of 2.
     */
    protected static int getLabelPadding() {
        return (int) (DisplayUtils.getDensity() * 11.0);
    }

    /**
     * After release, nativeAd and listener are null, so later attach or detach calls skip the ad
     * notifications.
     */
    public void release() {
        destroyed = true;

        nativeAd = null;
        listener = null;

        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }

        destroyDrawingCache();
    }

}
