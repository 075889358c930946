/*
 * Builds an ad container inside a caller-supplied RelativeLayout, records where the user touches
 * it, and reports shows, clicks and closes. The constructor creates mItemLayout. showAdView stores
 * the ZZAdEntity and hands off to the subclass's updateView. show() then attaches mItemLayout to a
 * parent, adds the "广告" label, and uploads a show statistic. setClickAdEvent wires a view so that
 * onTouch fills the shared coordinate map and a click runs actionBtnClick; that method may rescale
 * the coordinates, may close the ad, and passes the map to DspAdManager.clickAd. close() hides and
 * empties the views, uploads a cancel statistic and broadcasts a close intent; every Context used
 * comes from the DspAdManager singleton.
 */
package com.zz.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.Drawhelper;
import com.lorsatix.Logger;
import com.lorsatix.activity.SplashScreenActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.ssp.SSPManager;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;
import com.zz.sdk.framework.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMainView implements View.OnTouchListener
{
    /**
     * Nothing in this class assigns mWidth or mHeight, but show() uses them as the container's
     * width and (except for view type 1) its height.
     */
    protected int mWidth;
    protected int mHeight;
    /**
     * Set when show() finishes and reset to -1 by close().
     */
    private long mShowAdTime;// 展示的时间
    /**
     * Stays null until showAdView receives a non-null entity, which is why most handlers check it
     * before use.
     */
    public ZZAdEntity mZZAdEntity;
    protected RelativeLayout mItemLayout;

    public static final boolean IS_COLOSE_RIGHT = true;

    /**
     * initView is overridable and runs from this constructor, so a subclass override executes
     * before that subclass's own field initializers.
     */
    public BaseMainView(int gravity)
    {
        initView(gravity);
    }

    public TextView adTextView, adTextView2;
    public RelativeLayout activityInertView;

    /**
     * 初始化布局
     */
    protected void initView(int gravity)
    {
        // getContext() reads the DspAdManager singleton, so the manager must already hold a
        // context when any subclass is constructed.
        mItemLayout = new RelativeLayout(getContext());
        mItemLayout.setLayoutParams(new RelativeLayout.LayoutParams( //
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, //
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT));
        mItemLayout.setGravity(gravity);
    }

    /**
     * 保存用户手势点击时的x y坐标
     */
    private Map<String, Integer> mClickCoordinatesMap = null;

    /**
     * In these keys, D/U mean down/up and A/R mean screen-absolute or relative to the target view;
     * onTouch fills the values and actionBtnClick may rescale the R values.
     */
    public static final String DX_A = "DX_A"; // 按下时屏幕X坐标
    public static final String DY_A = "DY_A"; // 按下时屏幕Y坐标
    public static final String DX_R = "DX_R"; // 按下时相对X坐标
    public static final String DY_R = "DY_R"; // 按下时相对Y坐标
    public static final String UX_A = "UX_A"; // 抬起时屏幕X坐标
    public static final String UY_A = "UY_A"; // 抬起时屏幕Y坐标
    public static final String UX_R = "UX_R"; // 抬起时相对X坐标
    public static final String UY_R = "UY_R"; // 抬起时相对Y坐标

    /**
     * 记录手势点击X/Y
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        // getAction() keeps the pointer index bits, so secondary-pointer events do not match these
        // cases and fall through to the default branch.
        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;

            default:
                return false;
        }

        int rawX = StringUtils.floatToInt(event.getRawX(), 0);
        int rawY = StringUtils.floatToInt(event.getRawY(), 0);

        /** ------------------------------------------------------------>> 基于资源(图片)的坐标 ------------------------------------------------------------<< */
        int x = StringUtils.floatToInt(event.getX(), 0);
        int y = StringUtils.floatToInt(event.getY(), 0);
        // The tag is the targetView set by setClickAdEvent, so the relative coordinates are
        // measured from that view's screen position; for example, rawX 500 with the view at screen
        // x 100 gives x = 400.
        if (v.getTag() != null && v.getTag() instanceof View)
        {
            View tagView = (View) v.getTag();
            int[] location = new int[2];
            try
            {
                tagView.getLocationOnScreen(location);
            }
            catch (Throwable e)
            {
                LogUtils.printStackTrace(e);
            }
            // If the location stays (0,0), because the view sits at the origin or
            // getLocationOnScreen threw, the event-local coordinates from getX/getY are kept.
            if (location[0] > 0 || location[1] > 0)
            {
                x = rawX - location[0];
                y = rawY - location[1];
            }
        }

        // A DOWN event starts a fresh record, which clears the up values from any earlier gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (this.mClickCoordinatesMap == null)
            {
                this.mClickCoordinatesMap = new HashMap<String, Integer>();
            }
            else
            {
                this.mClickCoordinatesMap.clear();
            }
            this.mClickCoordinatesMap.put(DX_A, rawX);
            this.mClickCoordinatesMap.put(DY_A, rawY);
            this.mClickCoordinatesMap.put(DX_R, x);
            this.mClickCoordinatesMap.put(DY_R, y);
        }
        else
        {
            // UP and CANCEL both store up values; without a prior DOWN the map is still null, so
            // nothing is stored and null is passed to the formatter.
            if (this.mClickCoordinatesMap != null)
            {
                this.mClickCoordinatesMap.put(UX_A, rawX);
                this.mClickCoordinatesMap.put(UY_A, rawY);
                this.mClickCoordinatesMap.put(UX_R, x);
                this.mClickCoordinatesMap.put(UY_R, y);
            }
            String coorData = StatisticsUtils.getOutputCoordinatesInfo(this.mClickCoordinatesMap);
            LogUtils.d("DSP", "坐标信息::->" + coorData);
        }

        // Returning false leaves the event unconsumed, so the view's OnClickListener still fires
        // after the coordinates are recorded.
        return false;
    }

    /**
     * 展示广告
     */
    public void showAdView(final ZZAdEntity zzAdEntity)
    {
        final String tag = "DSP";
        LogUtils.i(tag, "<DSP展示>调用展示广告接口展示广告::->" + (zzAdEntity != null ? zzAdEntity.toString() : "null"));
        if (zzAdEntity == null)
        {
            return;
        }
        // The entity must be stored before updateView, because the subclass and show() read
        // mZZAdEntity rather than a parameter.
        mZZAdEntity = zzAdEntity;
        updateView();
    }

    /**
     * 更新视图
     */
    protected abstract void updateView();

    /**
     * 刷新布局
     *
     * @param parentView
     */
    protected void show(RelativeLayout parentView)
    {
        // Width is always mWidth; height wraps content when view type is 1 and is mHeight
        // otherwise.
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams( //
                mWidth, //
                mZZAdEntity.getViewType() == 1 ? RelativeLayout.LayoutParams.WRAP_CONTENT : mHeight);
        // Every DSP type except 1 is centred both ways; type 1 is only centred horizontally by the
        // next rule.
        if (mZZAdEntity.getDspType() != 1)
        {
            parentParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); //居中
        }
        parentParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); //居中
        mItemLayout.setLayoutParams(parentParams);

        try
        {
            // Everything from here on is inside the try: if any step throws, the error is only
            // logged, and the show time and show statistic are not recorded.
            parentView.addView(mItemLayout);

            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(android.widget.LinearLayout.HORIZONTAL);

            if (SSPManager.isCurrentDsp(mZZAdEntity.getDspId()))
            {
                ZZAdEntity.generateJsonObject(mZZAdEntity).toString();
            }
            String path = mZZAdEntity.getMobAdLogo();
            // With no logo URL the label is plain grey text on a translucent dark background;
            // otherwise the label is followed by a logo image.
            if (path == null || path.equals("") || path.length() <= 0)
            {
                TextView adText = new TextView(getContext());
                adText.setText("广告");
                adText.setTextColor(Color.parseColor("#cccccc"));
                adText.setBackgroundColor(Color.parseColor("#65000000"));
                item.addView(adText);
            }
            else
            {
                LinearLayout linearLayoutzzAdTower = new LinearLayout(getContext());
                linearLayoutzzAdTower.setLayoutParams(new LinearLayout.LayoutParams( //
                        LinearLayout.LayoutParams.WRAP_CONTENT, //
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayoutzzAdTower.setOrientation(LinearLayout.HORIZONTAL);
                linearLayoutzzAdTower.setGravity(Gravity.BOTTOM);

                ImageView iconAdLogo = new ImageView(getContext());
                iconAdLogo.setLayoutParams(new LinearLayout.LayoutParams( //
                        LinearLayout.LayoutParams.WRAP_CONTENT, //
                        DrawUtils.calculateHeight(getContext(), 35)));
                iconAdLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                // Picasso loads the logo asynchronously, so the ImageView is added empty and
                // filled later; its height comes from DrawUtils.calculateHeight for 35.
                RequestCreator requestCreator = Picasso.with(getContext()).load(path).transform(Drawhelper.getScalerImage(getContext(), 30));
                requestCreator.into(iconAdLogo);
                TextView adText = new TextView(getContext());
                adText.setTextColor(Color.parseColor("#cccccc"));
                adText.setText("广告");
                linearLayoutzzAdTower.addView(adText);
                linearLayoutzzAdTower.addView(iconAdLogo);
                item.addView(linearLayoutzzAdTower);
            }
            // The label row is pinned to the bottom-right corner of mItemLayout.
            parentParams = new RelativeLayout.LayoutParams( //
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, //
                    android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            parentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); // 居右
            parentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // 居下
            item.setLayoutParams(parentParams);
            mItemLayout.addView(item);
            mShowAdTime = System.currentTimeMillis();
            // The show is reported only once the label has been attached.
            StatisticsUtils.uploadAdShow(getContext(), mZZAdEntity);
            LogUtils.i("DSP", "<广告展示>展示广告完成, 广告已经展示, 广告信息::->" + mZZAdEntity.toString());
        }
        catch (Throwable e)
        {
            Logger.e(e.getMessage());
        }
    }

    /**
     * 绑定广告点击事件
     *
     * @param actionView 用于点击事件的view
     * @param targetView 最后所在位置的view
     */
    public void setClickAdEvent(View actionView, final View targetView, final boolean isActionBtn)
    {
        if (actionView == null)
        {
            return;
        }
        // 保存坐标系相关参数
        actionView.setTag(targetView);
        // The tag set just above is what onTouch reads as targetView, so coordinates are relative
        // to targetView even when touches land on actionView.
        actionView.setOnTouchListener(this);
        actionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Image-area clicks are ignored when the entity disables image clicks; clicks on
                // action buttons always go through.
                if (!isActionBtn && mZZAdEntity != null && !mZZAdEntity.isImgEnableClick())
                {
                    LogUtils.e("DSP", "<点击>点击的广告不响应点击事件, 广告信息::->" + mZZAdEntity.toString());
                    return;
                }
                actionBtnClick();
                mZZAdEntity.getDspType();
            }
        });
    }

    /**
     * 按HTML广告中的链接更新详情或下载地址后响应点击
     */
    public void actionBtnClickForHtml(String url)
    {
        // Action types 3 and 4 update the download URL, and all other types update the detail URL.
        // An existing URL is replaced only if the new one passes StringUtils.isHttpUrl, so an
        // empty field takes any URL. The click is handled whether or not anything was updated.
        if (mZZAdEntity != null && !TextUtils.isEmpty(url))
        {
            if (mZZAdEntity.getActionType() != 3 && mZZAdEntity.getActionType() != 4)
            {
                if (TextUtils.isEmpty(mZZAdEntity.getDetailUrl()) //
                        || (!TextUtils.isEmpty(mZZAdEntity.getDetailUrl()) && StringUtils.isHttpUrl(url)))
                {
                    mZZAdEntity.setDetailUrl(url);
                }
            }
            else if (TextUtils.isEmpty(mZZAdEntity.getDownloadUrl()) //
                    || (!TextUtils.isEmpty(mZZAdEntity.getDownloadUrl()) && StringUtils.isHttpUrl(url)))
            {
                mZZAdEntity.setDownloadUrl(url);
            }
        }
        actionBtnClick();
    }

    /**
     * 广告点击事件响应
     */
    private void actionBtnClick()
    {
        // Action type 0 means the ad has no click action, so neither closing nor click reporting
        // happens.
        if (mZZAdEntity == null || mZZAdEntity.getActionType() == 0)
        {
            LogUtils.e("DSP", "<DSP点击>点击广告成功, 广告位无动作类型[" + (mZZAdEntity != null ? mZZAdEntity.getActionType() : "null") + "]广告或ZZAdEntity为空, 不做响应处理.");
            return;
        }
        // Rescaling applies only when coordinates exist and the width scale is strictly between 0
        // and 1; the height scale is applied to Y without its own range check.
        boolean isZoom = mClickCoordinatesMap != null && mZZAdEntity.getWidthZoomScale() > 0 && mZZAdEntity.getWidthZoomScale() < 1;
        String coorData = StatisticsUtils.getOutputCoordinatesInfo(this.mClickCoordinatesMap);
        LogUtils.i("DSP", "<DSP点击>点击广告区域, 坐标(换算前--是否换算[" + isZoom + ", " + mZZAdEntity.getWidthZoomScale() + "])信息::->" + coorData);
        if (isZoom)
        {
            try
            {
                int zoom_position_d;
                // Example: DX_R 400 with width scale 0.5 becomes 200. A result of 0 or less leaves
                // the stored value unchanged. If an up key is missing, unboxing throws and the
                // catch keeps whichever keys were already scaled.
                zoom_position_d = StringUtils.floatToInt(mClickCoordinatesMap.get(DX_R) * mZZAdEntity.getWidthZoomScale(), mClickCoordinatesMap.get(DX_R));
                if (zoom_position_d > 0)
                {
                    mClickCoordinatesMap.put(DX_R, zoom_position_d);
                }
                zoom_position_d = StringUtils.floatToInt(mClickCoordinatesMap.get(DY_R) * mZZAdEntity.getHeightZoomScale(), mClickCoordinatesMap.get(DY_R));
                if (zoom_position_d > 0)
                {
                    mClickCoordinatesMap.put(DY_R, zoom_position_d);
                }
                zoom_position_d = StringUtils.floatToInt(mClickCoordinatesMap.get(UX_R) * mZZAdEntity.getWidthZoomScale(), mClickCoordinatesMap.get(UX_R));
                if (zoom_position_d > 0)
                {
                    mClickCoordinatesMap.put(UX_R, zoom_position_d);
                }
                zoom_position_d = StringUtils.floatToInt(mClickCoordinatesMap.get(UY_R) * mZZAdEntity.getHeightZoomScale(), mClickCoordinatesMap.get(UY_R));
                if (zoom_position_d > 0)
                {
                    mClickCoordinatesMap.put(UY_R, zoom_position_d);
                }
                coorData = StatisticsUtils.getOutputCoordinatesInfo(this.mClickCoordinatesMap);
                LogUtils.i("DSP", "<DSP点击>点击广告区域, 坐标(换算后, 宽度缩放比[" + mZZAdEntity.getWidthZoomScale() + "], 高度缩放比[" + mZZAdEntity.getHeightZoomScale() + "])信息::->" + coorData);
            }
            catch (Throwable e)
            {
                LogUtils.u("DSP", "<DSP点击>按照缩放比例[" + mZZAdEntity.getWidthZoomScale() + ", " + mZZAdEntity.getHeightZoomScale() + "]换算坐标异常.", e);
            }
        }
        // 部分DSP类型点击后不关闭广告
        if (mZZAdEntity.getDspType() != 4)
        {
            if (mZZAdEntity.getDspType() != 3)
            {
                close();
            }
        }
        // The map passed here may be null (no touch recorded) or already rescaled above.
        DspAdManager.clickAd(mZZAdEntity, mClickCoordinatesMap);
    }

    // 点击关闭按钮
    public void setClickCloseEvent(View actionButton)
    {
        // DSP type 2 has no close action: its button is hidden and gets no listener.
        if (mZZAdEntity != null && mZZAdEntity.getDspType() == 2)
        {
            if (actionButton != null)
            {
                actionButton.setVisibility(View.GONE);
            }
        }
        else
        {
            actionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 取消上报
                    StatisticsUtils.uploadCancel(getContext(), mZZAdEntity);
                    // close() also uploads its own auto-cancel statistic, so a close-button tap
                    // reports both a cancel and an auto-cancel.
                    close();
                }
            });
        }
    }

    /**
     * Only ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey" or "recentapps" leads to closing;
     * other actions and reasons are ignored.
     */
    public void onActionReceiver(BroadcastReceiver receiver, Intent intent)
    {
        String action = intent != null ? intent.getAction() : null;
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))
        { //收到Home键或者最近任务栏列表发出的Action
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason) //
                    || "recentapps".equals(reason) //
            )
            {
                onHomeKeyDown();
            }
        }
    }

    private void onHomeKeyDown()
    {
        LogUtils.d("DSP", "<Home>点击Home键.");
        // Does nothing if no ad has been shown yet; group types 22 and 26 stay open when Home is
        // pressed.
        if (mZZAdEntity != null && !isLauncherAd(mZZAdEntity.getGroupType()))
        {
            close();
        }
    }

    private boolean isLauncherAd(int group)
    {
        return group == 22 || group == 26;
    }

    /**
     * Every view created, statistic uploaded and broadcast sent by this class uses this shared
     * context.
     */
    public Context getContext()
    {
        return DspAdManager.getInstance().getContext();
    }

    /**
     * 关闭广告
     */
    public void close()
    {
        if (adTextView != null)
        {
            adTextView.setVisibility(View.GONE);
        }
        if (adTextView2 != null)
        {
            adTextView2.setVisibility(View.GONE);
        }
        if (activityInertView != null)
        {
            activityInertView.setVisibility(View.GONE);
            // For DSP type 4 the inert view's parent container is hidden as well, and the heights
            // of it and its own parent are logged.
            if (activityInertView.getParent() != null && mZZAdEntity != null && mZZAdEntity.getDspType() == 4)
            {
                ViewGroup adView = (ViewGroup) activityInertView.getParent();
                adView.setVisibility(View.GONE);
                ViewGroup item = (ViewGroup) adView.getParent();
                Logger.e("广告ADView 高度:  " + adView.getHeight()+"   新闻列表Item高度: "+item.getHeight());
            }
        }
        // -1 marks the ad as no longer showing.
        mShowAdTime = -1;
        // This upload runs on every close, including closes triggered by a click, the close button
        // or the Home key.
        StatisticsUtils.uploadAutoCancel(getContext(), mZZAdEntity);
        if (mItemLayout != null)
        {
            mItemLayout.clearAnimation();
            mItemLayout.clearFocus();
            mItemLayout.destroyDrawingCache();
            // Only the children are removed; mItemLayout itself stays attached to its parent until
            // onDestory recycles it.
            mItemLayout.removeAllViews();
        }
        // Closing always announces itself through an application-wide broadcast with "ad" set to
        // false.
        Intent intent = new Intent(SplashScreenActivity.INTER_VIEW_CLOSE_ACTION);
        intent.putExtra("ad", false);
        getContext().getApplicationContext().sendBroadcast(intent);
    }

    /**
     * This runs a full close (statistic and broadcast included) and then drops mItemLayout, so
     * show() must not be called on this instance afterwards.
     */
    public void onDestory()
    {
        close();

        ViewUtils.recycle(mItemLayout);
        mItemLayout = null;
    }

    public ZZAdEntity getZZAdEntity()
    {
        return mZZAdEntity;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }

}
