package com.ak.torch.common.base;

import org.json.JSONObject;

/**
 * The host's handling of a click it asked to hear of (by the click's type bits): it gets the
 * action type (1 link, 2 app, 4 download, 8 deep link, 16 installed app) and the ad's action, and
 * may run the client's own handling.
 */
public interface ActionCallBack {

    /**
     * The client's own handling of the click; true when it opened what the ad leads to.
     */
    interface Action {
        boolean doAction();
    }

    /**
     * @param action the client's handling, or null when the host handles the click itself
     */
    void onAction(int actionType, JSONObject info, Action action);
}
