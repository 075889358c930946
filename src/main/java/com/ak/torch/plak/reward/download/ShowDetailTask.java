/*
 * Runs on the UI thread to pass the first entry of a detail reply's data array to
 * RewardDownloadActivity.updateDetail.
 */
package com.ak.torch.plak.reward.download;

import org.json.JSONException;
import org.json.JSONObject;

final class ShowDetailTask implements Runnable {

    private JSONObject data;

    private RewardDownloadActivity activity;

    ShowDetailTask(RewardDownloadActivity activity, JSONObject data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void run() {
        try {
            // A missing or empty data array throws JSONException, which is only logged, so neither
            // the details nor the empty state is shown.
            activity.updateDetail(data.getJSONArray("data").getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
