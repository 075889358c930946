/*
 * Starts a NativeAdLoader for a reward video, whose results RewardVideoListener converts. The
 * constructor sets layout type 3 on the given request, and callback, listener and showVideo are
 * package fields the listener reads.
 */
package com.ak.torch.plak.online;

import android.app.Activity;

import com.ak.torch.base.listener.RwdVdViewListener;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.core.request.AdLoadCallback;
import com.ak.torch.core.request.LoadRequest;

public final class RewardVideoLoader implements LoadRequest {

    Activity activity;
    private AdRequest adRequest;
    AdLoadCallback callback;
    RwdVdViewListener listener;
    /**
     * Passed to the video cache call after a load succeeds.
     */
    boolean showVideo;

    public RewardVideoLoader(AdRequest adRequest, Activity activity, AdLoadCallback callback, RwdVdViewListener listener, boolean showVideo) {
        this.activity = activity;
        this.adRequest = adRequest;
        this.callback = callback;
        this.listener = listener;
        this.showVideo = showVideo;
        this.adRequest.setLayoutType(3);
    }

    @Override
    public final void request() {
        new NativeAdLoader(adRequest, new RewardVideoListener(this)).request();
    }
}
