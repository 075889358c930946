package com.ak.torch.shell.leave;

/**
 * The host's listener for the user leaving the app through an ad.
 */
public interface LeaveAppListener {
    void onLeaveApp();
}
