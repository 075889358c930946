package com.ak.torch.core.action;

import com.ak.torch.common.base.ActionCallBack;

import org.json.JSONObject;

/**
 * Hands a click to the host's callback on the main thread; without a callback the client's own
 * handling runs.
 */
final class ActionTask implements Runnable {
    private final ActionCallBack callBack;
    private final int actionId;
    private final JSONObject info;
    private final ActionCallBack.Action action;

    ActionTask(ActionCallBack callBack, int actionId, JSONObject info, ActionCallBack.Action action) {
        this.callBack = callBack;
        this.actionId = actionId;
        this.info = info;
        this.action = action;
    }

    @Override
    public final void run() {
        if (callBack != null) {
            callBack.onAction(actionId, info, action);
        } else if (action != null) {
            action.doAction();
        }
    }
}
