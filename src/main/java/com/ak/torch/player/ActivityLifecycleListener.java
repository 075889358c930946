/*
 * Ties a VideoPlayerView to the lifecycle of the activity that is its context, and ignores
 * callbacks for any other activity. On pause it grabs the current texture frame as a snapshot. It
 * then either pauses the player (states 4 or 2) or detaches the view as the player's listener. On
 * resume it reattaches the listener, reapplies the stored volume state when the player is in state
 * 9, and clears pausedInBackground. On destroy it hands control to the view's
 * onHostActivityDestroyed.
 */
package com.ak.torch.player;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ak.base.log.ErrorLogger;

final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private VideoPlayerView owner = null;

    ActivityLifecycleListener(VideoPlayerView owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        if (activity == owner.getContext()) {
            if (owner.player != null) {
                owner.player.setListener(owner);
                if (owner.player.getState() == 9) {
                    owner.player.applyVolumeState(owner.volumeState);
                    ErrorLogger.debug("STATE_PLAYING");
                }
            }
            // Cleared even when there is no player, so a later detach from the window does not
            // destroy the view.
            owner.pausedInBackground = false;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        if (activity == owner.getContext()) {
            ErrorLogger.debug("onActivityPaused");
            if (owner.player != null) {
                if (owner.player.getState() == 4 || owner.player.getState() ==
                        2) {
                    owner.snapshot = owner.textureView.getBitmap();
                    owner.player.pauseByBackground();
                } else {
                    // An earlier snapshot is kept rather than replaced by a frame grabbed while
                    // the player is in another state.
                    if (owner.snapshot == null) {
                        owner.snapshot = owner.textureView.getBitmap();
                    }
                    owner.player.setListener(null);
                }
                ErrorLogger.debug("pauseByBackGround");
            }
            // Read by the view's onDetachedFromWindow, which destroys the player only while this
            // flag is true.
            owner.pausedInBackground = true;
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        if (activity == owner.getContext()) {
            owner.onHostActivityDestroyed(activity);
        }
    }
}
