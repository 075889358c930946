package com.ak.torch.core.loader.view.reward;

import android.app.Activity;

import com.ak.common.executor.ListenerHub;
import com.ak.torch.base.ad.AdParams;
import com.ak.torch.base.listener.RwdVdViewListener;

public final class RewardLauncher {
    Activity activity;
    AdParams ad;

    public RewardLauncher(Activity activity, AdParams adParams) {
        this.activity = activity;
        this.ad = adParams;
        // The launch runs on the ListenerHub executor, so the activity may start before
        // putListener is called; the listener must be registered by then or the activity sees
        // none.
        ListenerHub.submitCallable(new LaunchTask(this));
    }

    public final void putListener(RwdVdViewListener listener) {
        // Keyed by the ad key, which the launched activity reads back from its intent extra "key".
        ListenerRegistry.listeners.put(ad.getKey(), listener);
    }
}
