package com.ak.torch.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.ak.async.task.NamedTask;

/**
 * Hands the view's surface to the player, off the main thread.
 */
final class SetSurfaceTask extends NamedTask {

    private final MediaPlayerWrapper player;
    private final SurfaceTexture surfaceTexture;

    SetSurfaceTask(MediaPlayerWrapper player, String name, SurfaceTexture surfaceTexture) {
        super(name, 1);
        this.player = player;
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public final void run() {
        player.setSurface(surfaceTexture == null ? null : new Surface(surfaceTexture));
    }
}
