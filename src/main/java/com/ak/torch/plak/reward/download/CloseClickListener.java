package com.ak.torch.plak.reward.download;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    private RewardDownloadActivity activity;

    CloseClickListener(RewardDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.exitPage();
    }
}
