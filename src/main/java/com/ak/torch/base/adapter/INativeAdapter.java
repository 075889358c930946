package com.ak.torch.base.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdInfo;
import com.ak.torch.common.base.ActionCallBack;

import org.json.JSONObject;

/**
 * What an ad source gives the core for one of its ads: the ad's data, and what happens when it is
 * shown, clicked and closed and as its video plays.
 */
public interface INativeAdapter {

    AdData2 getAdBean();

    AdInfo getTkBean();

    String getKey();

    JSONObject getContent();

    boolean hasVideo();

    String getVideoUrl();

    /**
     * 1 a link, 2 an app, 4 a download (by the ad's link type 0, 1, 2); -1 for another.
     */
    int getActionType();

    String getAdSpaceId();

    /**
     * The state of the ad's app (6 installed), or -1 when the ad has none.
     */
    int getAPPStatus();

    /**
     * The ad's action for the host, with its key.
     */
    JSONObject getAPPInfo();

    String getComponentName();

    boolean hasComponent();

    int getCacheType();

    int getDisplayType();

    boolean isPreCache();

    void setClickTkFrom(int clickTkFrom);

    void setSplashTemplate(String templateId);

    void onAdShowed(View view);

    /**
     * @param playTime how long the ad's video played, in milliseconds
     */
    void onAdShowed(View adView, boolean hasArrive, int playTime);

    void onAdClick(Activity activity, View adView);

    void onAdClick(Activity activity, View view, Point downPoint, Point upPoint);

    void onAdClick(Activity activity, View adView, int hotArea, ActionCallBack callBack, Point viewCoordinate,
                   Point interactionCoordinate);

    void onComClick(Point interactionCoordinate, int feedback);

    /**
     * @param playTime how long the ad's video played, in milliseconds
     */
    void onAdClosed(int playTime);

    void onAdClosed(int eventCode, String eventMsg, int playTime);

    void onVideoChanged(int eventType, int eventCode, int position);

    void onVideoChanged(View view, int eventType, int eventCode, int position);

    void updateVideoProgress(int time);
}
