/*
 * Forwards every click on the view it is attached to into the activity's performInstall, which
 * chooses the action from the app's current state.
 */
package com.ak.torch.plak.reward.download;

import android.view.View;

final class InstallClickListener implements View.OnClickListener {

    private RewardDownloadActivity activity;

    InstallClickListener(RewardDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.performInstall();
    }
}
