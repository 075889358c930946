package com.ak.torch.core.leave;

import com.ak.torch.shell.leave.LeaveAppListener;

/**
 * Holds the host's leave-app listener.
 */
public final class LeaveAppManager {

    private static final LeaveAppManager instance = new LeaveAppManager();
    private LeaveAppListener listener;

    public static LeaveAppManager getInstance() {
        return instance;
    }

    private LeaveAppManager() {
    }

    public final void setListener(LeaveAppListener listener) {
        this.listener = listener;
    }

    /**
     * An ad opened another app: the user leaves the host's.
     */
    public final void onAppOpened() {
        LeaveAppListener current = listener;
        if (current != null) {
            current.onLeaveApp();
        }
    }
}
