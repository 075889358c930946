package com.ak.torch.shell.player;

import android.app.Activity;

import com.ak.torch.base.adapter.INativeAdapter;
import com.ak.torch.player.VideoPlayerView;
import com.ak.torch.videoplayer.VideoAdRegistry;

public final class TorchPlayer {

    /**
     * A player of the loaded video ad with this key, which starts its video once its callback is
     * set; null when no video ad of that key was loaded.
     */
    public static TorchVideoAdPlayer getVideoAdPlayer(Activity activity, String key) {
        INativeAdapter adapter = VideoAdRegistry.get(key);
        if (adapter == null || !adapter.hasVideo()) {
            return null;
        }
        VideoPlayerView view = new VideoPlayerView(activity);
        TorchVideoAdPlayer player = new TorchVideoAdPlayer(view, adapter.getContent().optString("video", ""));
        view.setPlayerCallback(player);
        return player;
    }
}
