package com.ak.torch.base.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdInfo;

import org.json.JSONObject;

/**
 * What an ad source gives the core for one of its ads: the ad's data, and what happens when it is
 * shown, clicked and closed.
 */
public interface INativeAdapter {

    AdData2 getAdBean();

    AdInfo getTkBean();

    String getKey();

    JSONObject getContent();

    boolean hasVideo();

    void onAdShowed(View view);

    void onAdClick(Activity activity, View view, Point downPoint, Point upPoint);

    /**
     * @param playTime how long the ad's video played, in milliseconds
     */
    void onAdClosed(int playTime);
}
