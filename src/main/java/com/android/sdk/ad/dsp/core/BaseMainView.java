/*
 * Base for an ad view that builds a RelativeLayout item, attaches it to a host container with an
 * ad label, and handles touch, click, close and Home-key events. showAdView stores the entity and
 * hands off to the subclass's updateView, while show attaches the item, stamps the show time and
 * reports one impression once the container is on screen. onTouch records press and release
 * coordinates into a shared map. actionBtnClick may rescale that map by the entity's zoom factors
 * before passing it to DspAdManager.clickAd. close hides labels, empties the layout, reports an
 * auto-cancel and broadcasts a close intent.
 */
package com.android.sdk.ad.dsp.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ssp.SSPManager;
import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.DrawUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;
import com.android.sdk.ad.dsp.framework.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 我方广告基类
 */
public abstract class BaseMainView implements View.OnTouchListener {

    /** X坐标相关字段[按下(落点位置、在View中的位置)、抬起（落点位置、在View中的位置）]. */
    public static final String DX_A = "DX_A", DX_R = "DX_R", UX_A = "UX_A", UX_R = "UX_R";
    /** Y坐标相关字段[按下(落点位置、在View中的位置)、抬起（落点位置、在View中的位置）]. */
    public static final String DY_A = "DY_A", DY_R = "DY_R", UY_A = "UY_A", UY_R = "UY_R";

    
    protected RelativeLayout mItemLayout;
    /**
     * Press and release coordinates keyed by DX_A..UY_R. The map is created on the first press and
     * cleared on each later press, so a new gesture never mixes with an old one. It stays null
     * until a press happens, which also disables scaling in actionBtnClick.
     */
    private Map<String, Integer> mClickCoordinatesMap = null;
    protected int mWidth;
    protected int mHeight;

    public ZZAdEntity mZZAdEntity;
    public TextView adTextView;
    public TextView adTextView2;
    public RelativeLayout activityInertView;

    public static final boolean IS_COLOSE_RIGHT = true;
    private int mScreenHeight; // 屏幕高度
    /**
     * Ensures the impression is reported at most once per instance; close does not reset it.
     */
    private boolean isUploadShow = false; // 是否上报广告展示事件.

    /**
     * initView runs from the constructor, so an override runs before any subclass field
     * initializers.
     */
    public BaseMainView(int gravity) {
        initView(gravity);
        int[] sizes = DeviceUtils.getScreenSize(getContext());
        // Takes the larger screen dimension so the height is right in either orientation;
        // isVisibleArea compares against it.
        mScreenHeight = Math.max(sizes[0], sizes[1]);
    }

    protected void initView(int gravity) {
        // 布局对象
        mItemLayout = new RelativeLayout(getContext());
        mItemLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mItemLayout.setGravity(gravity);
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Raw values are screen-absolute and getX/getY are relative to the touched view;
                // UP and CANCEL reuse these action_down variables.
                int action_down_x_a = StringUtils.floatToInt(event.getRawX(), 0), action_down_y_a = StringUtils.floatToInt(event.getRawY(), 0);
                int action_down_x_r = StringUtils.floatToInt(event.getX(), 0), action_down_y_r = StringUtils.floatToInt(event.getY(), 0);
                // 判断是否是在悬浮组件上点击.
                if (v.getTag() != null && v.getTag() instanceof View) {
                    int[] locationArray = new int[2];
                    try {// 获取绝对位置.
                        ((View) v.getTag()).getLocationOnScreen(locationArray);
                    } catch (Throwable t) {
                        LogUtils.printStackTrace(t);
                    }
                    // A location left at (0, 0), whether because the lookup threw or the view sits
                    // at the origin, keeps the view-local getX/getY values.
                    if (locationArray[0] > 0 || locationArray[1] > 0) {
                        action_down_x_r = action_down_x_a - locationArray[0];
                        action_down_y_r = action_down_y_a - locationArray[1];
                    }
                }
                // Only ACTION_DOWN starts a fresh record; UP and CANCEL add the U* keys to it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下.
                    if (mClickCoordinatesMap == null) {
                        mClickCoordinatesMap = new HashMap<String, Integer>();
                    } else {
                        mClickCoordinatesMap.clear();
                    }
                    mClickCoordinatesMap.put(DX_A, action_down_x_a);
                    mClickCoordinatesMap.put(DY_A, action_down_y_a);
                    mClickCoordinatesMap.put(DX_R, action_down_x_r);
                    mClickCoordinatesMap.put(DY_R, action_down_y_r);
                } else {// 抬起.
                    // A release with no earlier press stores nothing, because the map is still
                    // null.
                    if (mClickCoordinatesMap != null) {
                        mClickCoordinatesMap.put(UX_A, action_down_x_a);
                        mClickCoordinatesMap.put(UY_A, action_down_y_a);
                        mClickCoordinatesMap.put(UX_R, action_down_x_r);
                        mClickCoordinatesMap.put(UY_R, action_down_y_r);
                    }
                    LogUtils.d("DSP", "坐标信息::->" + StatisticsUtils.getOutputCoordinatesInfo(mClickCoordinatesMap));
                }
                break;
        }
        // Returning false lets the event go on to the click listener, so onClick still fires after
        // the coordinates are recorded.
        return false;
    }

    public void showAdView(final ZZAdEntity entity) {
        LogUtils.i("DSP", "<DSP展示>调用展示广告接口展示广告::->" + ((entity != null) ? entity.toString() : "null"));
        // A null entity is ignored and the previously shown entity stays current.
        if (entity == null) {
            return;
        }
        mZZAdEntity = entity;
        updateView();
    }

    protected abstract void updateView();
    
    protected void show(RelativeLayout adLayout) {
        // The height wraps content for view type 1 and uses mHeight otherwise; the width is always
        // mWidth.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, (mZZAdEntity.getViewType() == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : mHeight));
        // The item is centered in the parent unless the DSP type is 1, and is always centered
        // horizontally.
        if (mZZAdEntity.getDspType() != 1) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mItemLayout.setLayoutParams(params);

        // A failure anywhere in this block is only logged, and the steps after it are skipped,
        // such as stamping the show time and registering the impression listener.
        try {
            // 添加到管理布局上面去
            adLayout.addView(mItemLayout);

            LinearLayout mLinearLayout = new LinearLayout(getContext());
            mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            if (SSPManager.isCurrentDsp(mZZAdEntity.getDspId())) {
                ZZAdEntity.generateJsonObject(mZZAdEntity).toString();
            }

            // 添加广告标记
            TextView adText = new TextView(getContext());
            adText.setText("广告");
            DrawUtils.setTextSize(adText, 18);
            adText.setTextColor(Color.parseColor("#cccccc"));
            adText.setBackgroundColor(Color.parseColor("#65000000"));
            mLinearLayout.addView(adText);

            // Pins the label row to the bottom-right corner of the item layout.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mLinearLayout.setLayoutParams(lp);
            mItemLayout.addView(mLinearLayout);

            // 展示广告时间戳记录
            mShowAdTime = System.currentTimeMillis();

            // 监听广告显示, 上报广告展示事件.
            uploadAdShow(adLayout);
            LogUtils.i("DSP", "<广告展示>展示广告完成, 广告已经展示, 广告信息::->" + mZZAdEntity.toString());
        } catch (Throwable t) {
            LogUtils.printStackTrace(t);
        }
    }

    /**
     * Tagging adImage with actionView makes onTouch measure relative coordinates against
     * actionView. Registering this as the touch listener records coordinates before onClick runs.
     * With a null entity the check below passes and actionBtnClick only logs.
     */
    public void setClickAdEvent(final View adImage, final View actionView, final boolean isActionBtn) {
        if (adImage == null) {
            return;
        }
        adImage.setTag(actionView);
        adImage.setOnTouchListener(this);
        adImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 类型判断(满足条件的广告或者是点击按钮才允许响应事件)
                if (!isActionBtn && mZZAdEntity != null && !mZZAdEntity.isImgEnableClick()) {
                    LogUtils.e("DSP", "<点击>点击的广告不响应点击事件, 广告信息::->" + mZZAdEntity.toString());
                    return;
                }

                // 按钮有效点击处理逻辑
                actionBtnClick();

                mZZAdEntity.getDspType();
            }
        });
    }

    /**
     * Runs actionBtnClick even when the entity is null or clickUrl is empty, in which case no URL
     * is stored.
     */
    public void actionBtnClickForHtml(String clickUrl) {
        if (mZZAdEntity != null && !TextUtils.isEmpty(clickUrl)) {
            // 处理下载信息
            if (mZZAdEntity.getActionType() == ZZAdEntity.ACTION_TYPE_DOWNLOAD ||
                    mZZAdEntity.getActionType() == ZZAdEntity.ACTION_TYPE_DOWNLOAD_SECOND_REQ) {// 下载和跳转广告, 设置下载地址.
                // Replaces the download URL when it is empty or when clickUrl is an HTTP URL.
                // Example: with an empty download URL, a non-HTTP clickUrl is still stored.
                if (TextUtils.isEmpty(mZZAdEntity.getDownloadUrl()) || !TextUtils.isEmpty(mZZAdEntity.getDownloadUrl()) && StringUtils.isHttpUrl(clickUrl)) {
                    mZZAdEntity.setDownloadUrl(clickUrl);
                }
            } else {// 其它
                if (TextUtils.isEmpty(mZZAdEntity.getDetailUrl()) || !TextUtils.isEmpty(mZZAdEntity.getDetailUrl()) && StringUtils.isHttpUrl(clickUrl)) {
                    mZZAdEntity.setDetailUrl(clickUrl);
                }
            }
        }
        actionBtnClick();
    }

    private void actionBtnClick() {
        // A null entity or ACTION_TYPE_OTHER only logs; nothing is closed or reported.
        if (mZZAdEntity != null && mZZAdEntity.getActionType() != ZZAdEntity.ACTION_TYPE_OTHER) {
            // Scaling is chosen only when the width factor lies strictly between 0 and 1; the
            // height factor is not checked here but is applied to the Y values.
            final boolean isScale = (mClickCoordinatesMap != null && mZZAdEntity.getWidthZoomScale() > 0 && mZZAdEntity.getWidthZoomScale() < 1);
            LogUtils.i("DSP", "<DSP点击>点击广告区域, 坐标(换算前--是否换算[" + isScale + ", " + mZZAdEntity.getWidthZoomScale() + "])信息::->"
                    + StatisticsUtils.getOutputCoordinatesInfo(mClickCoordinatesMap));
            // 坐标系换算
            if (isScale) {
                try {
                    // Example: DX_R 400 with width factor 0.5 becomes 200. A result of zero or
                    // less keeps the old value. If no release was recorded, reading UX_R unboxes
                    // null and throws after DX/DY were already rewritten, and the catch below logs
                    // it.
                    int _dx = StringUtils.floatToInt(mClickCoordinatesMap.get(DX_R) * mZZAdEntity.getWidthZoomScale(), mClickCoordinatesMap.get(DX_R));
                    if (_dx > 0) {
                        mClickCoordinatesMap.put(DX_R, _dx);
                    }
                    int _dy = StringUtils.floatToInt(mClickCoordinatesMap.get(DY_R) * mZZAdEntity.getHeightZoomScale(), mClickCoordinatesMap.get(DY_R));
                    if (_dy > 0) {
                        mClickCoordinatesMap.put(DY_R, _dy);
                    }
                    int _ux = StringUtils.floatToInt(mClickCoordinatesMap.get(UX_R) * mZZAdEntity.getWidthZoomScale(), mClickCoordinatesMap.get(UX_R));
                    if (_ux > 0) {
                        mClickCoordinatesMap.put(UX_R, _ux);
                    }
                    int _uy = StringUtils.floatToInt(mClickCoordinatesMap.get(UY_R) * mZZAdEntity.getHeightZoomScale(), mClickCoordinatesMap.get(UY_R));
                    if (_uy > 0) {
                        mClickCoordinatesMap.put(UY_R, _uy);
                    }
                    LogUtils.i("DSP", "<DSP点击>点击广告区域, 坐标(换算后, 宽度缩放比[" + mZZAdEntity.getWidthZoomScale()
                            + "], 高度缩放比[" + mZZAdEntity.getHeightZoomScale() + "])信息::->" + StatisticsUtils.getOutputCoordinatesInfo(mClickCoordinatesMap));
                } catch (Throwable t) {
                    LogUtils.u("DSP", "<DSP点击>按照缩放比例[" + mZZAdEntity.getWidthZoomScale() + ", " + mZZAdEntity.getHeightZoomScale() + "]换算坐标异常.", t);
                }
            }

            // 关闭广告
            if (mZZAdEntity.getDspType() != 4 && mZZAdEntity.getDspType() != 3) {
                close();
            }
            // 点击处理
            DspAdManager.clickAd(mZZAdEntity, mClickCoordinatesMap);
        } else {
            LogUtils.e("DSP", "<DSP点击>点击广告成功, 广告位无动作类型["
                                + (mZZAdEntity != null ? mZZAdEntity.getActionType() : "null")
                                + "]广告或ZZAdEntity为空, 不做响应处理.");
        }
    }

    /** 设置点击关闭. **/
    public void setClickCloseEvent(View closeBtn) {
        // Type 2 hides the close button and attaches no listener.
        if (mZZAdEntity != null && mZZAdEntity.getDspType() == 2) { // 该类型不展示关闭按钮.
            if (closeBtn != null) {
                closeBtn.setVisibility(View.GONE);
            }
            return;
        }
        if (closeBtn == null) {
            return;
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 点击上报
                StatisticsUtils.uploadCancel(getContext(), mZZAdEntity);
                close();
            }
        });
    }

    public void onActionReceiver(BroadcastReceiver receiver, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // Only the close-system-dialogs broadcast with reason homekey or recentapps counts as
        // leaving the app.
        if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)){
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                onHomeKeyDown();
            }
        }
    }

    /**
     * Home or recents closes the ad unless its group type is a launcher one.
     */
    private void onHomeKeyDown() {
        LogUtils.d("DSP", "<Home>点击Home键.");
        // Does nothing if no ad has been shown yet.
        if (mZZAdEntity != null && !isLauncherAd(mZZAdEntity.getGroupType())) {
            close();
        }
    }

    /**
     * Each context lookup in this class, including the one in the constructor, goes through the
     * DspAdManager singleton, so that manager must already hold a context.
     */
    public Context getContext() {
        return DspAdManager.getInstance().getContext();
    }

    /**
     * Can run several times (click, Home, close button, destroy), and each run reports an
     * auto-cancel and sends the broadcast again.
     */
    public void close() {
        if (adTextView != null) {
            adTextView.setVisibility(View.GONE);
        }
        if (adTextView2 != null) {
            adTextView2.setVisibility(View.GONE);
        }

        if (activityInertView != null) {
            activityInertView.setVisibility(View.GONE);
            // For DSP type 4 the inert view's parent container is hidden too; the grandparent's
            // height is only logged.
            if (activityInertView.getParent() != null && mZZAdEntity != null
                    && mZZAdEntity.getDspType() == 4) { // 合起时, 收缩播放器容器.
                ViewGroup parent = (ViewGroup)activityInertView.getParent();
                parent.setVisibility(View.GONE);
                ViewGroup listItemView = (ViewGroup)parent.getParent();
                LogUtils.e("DSP", "<DSP>广告ADView高度:" + parent.getHeight() + ", 新闻列表Item高度:" + listItemView.getHeight());
            }
        }

        // 重置展示时间
        mShowAdTime = -1;

        // 广告自动关闭
        StatisticsUtils.uploadAutoCancel(getContext(), mZZAdEntity);

        // 清空控件
        if (mItemLayout != null) {
            // Guarded because onDestory sets mItemLayout to null.
            mItemLayout.clearAnimation();
            mItemLayout.clearFocus();
            mItemLayout.destroyDrawingCache();
            mItemLayout.removeAllViews();
        }
        // Announces the close app-wide with extra ad=false, sent through the application context.
        Intent closeIntent = new Intent("com.action.CLOSE_DSP_AD");
        closeIntent.putExtra("ad", false);
        getContext().getApplicationContext().sendBroadcast(closeIntent);
    }

    /** 销毁广告. **/
    public void onDestory() {
        // close must run first, while mItemLayout still exists; the layout is then recycled and
        // dropped.
        close();
        // 回收View
        ViewUtils.recycle(mItemLayout);
        mItemLayout = null;
    }

    public ZZAdEntity getZZAdEntity() {
        return mZZAdEntity;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Epoch milliseconds of the last show; set to -1 by close.
     */
    private long mShowAdTime;

    /** 监听广告显示, 上报广告展示事件. **/
    private void uploadAdShow(final View adMainView) {
        // The listener stays registered through every layout pass until the container first passes
        // isVisibleArea, then removes itself.
        adMainView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        if (!isVisibleArea(adMainView)) { // 广告对Item不可见, 过滤.
                            return;
                        }
                        adMainView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        // 上报展示事件
                        if (!isUploadShow) {
                            isUploadShow = true;
                            StatisticsUtils.uploadAdShow(getContext(), mZZAdEntity);
                        }
                    }
                });
    }

    /** 是否在屏幕可见范围. **/
    private boolean isVisibleArea(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Visible means the top edge is below the screen top and at least half the view's height
        // fits above the screen bottom. Example: with screen height 1920 and view height 400, the
        // top must be in 1..1720; a top of exactly 0 counts as hidden.
        return location[1] > 0 && location[1] <= (mScreenHeight - view.getHeight() / 2);
    }

    /** 是否是为桌面广告. **/
    private boolean isLauncherAd(int gType) {
        // Group types 22 and 26 are treated as launcher ads, which the Home key does not close.
        return (gType == 22
                || gType == 26);
    }

}
