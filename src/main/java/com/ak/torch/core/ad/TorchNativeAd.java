package com.ak.torch.core.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.base.adapter.INativeAdapter;

import org.json.JSONObject;

/**
 * A loaded native ad, as the host draws it: its content, and the calls that tell the client it was
 * shown, clicked or closed.
 */
public class TorchNativeAd {

    private final INativeAdapter adapter;

    public TorchNativeAd(INativeAdapter adapter) {
        this.adapter = adapter;
    }

    public final INativeAdapter getINativeAdapter() {
        return adapter;
    }

    public final String getKey() {
        return adapter.getKey();
    }

    /**
     * The ad's material: title, desc, contentimg, imgs, w, h, video and the like.
     */
    public final JSONObject getContent() {
        return adapter.getContent();
    }

    public final boolean hasVideo() {
        return adapter.hasVideo();
    }

    public final void onAdShowed(View view) {
        adapter.onAdShowed(view);
    }

    public final void onAdClick(Activity activity, View view, Point downPoint, Point upPoint) {
        adapter.onAdClick(activity, view, downPoint, upPoint);
    }

    public final void onAdClosed() {
        adapter.onAdClosed(0);
    }
}
