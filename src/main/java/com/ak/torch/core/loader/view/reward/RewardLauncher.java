/*
 * Holds the activity and ad for one reward launch, and its constructor submits a LaunchTask, so
 * creating the object starts the launch. putListener stores the view listener under the ad's key.
 */
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;

import com.ak.async.hub.ListenerHub;
import com.ak.torch.base.listener.RwdVdViewListener;
import com.ak.torch.core.ad.TorchNativeAd;

public final class RewardLauncher {
    Activity activity;
    TorchNativeAd ad;

    public RewardLauncher(Activity activity, TorchNativeAd adParams) {
        this.activity = activity;
        this.ad = adParams;
        ListenerHub.submit(new LaunchTask(this));
    }

    /**
     * RewardVideoActivity reads this entry only in onCreate, so a listener stored after that is
     * never seen by an activity already created.
     */
    public final void putListener(RwdVdViewListener listener) {
        ListenerRegistry.listeners.put(ad.getKey(), listener);
    }
}
