package com.ak.torch.plak.track;

import android.net.Uri;

import com.ak.async.TaskExecutor;
import com.ak.base.net.HttpRequest;
import com.ak.base.net.HttpTask;
import com.ak.torch.base.model.AdParams;

import java.util.List;

/**
 * Calls an ad's third-party tracking links for one event, with what is known of it filled into the
 * links' macros (__FLAG__, __REASON__, __DOWN_X__, __DOWN_Y__, __CLOSE_TYPE__, __CLOSE_MSG__,
 * __DSP_ID__).
 */
public final class AdActionTracker {

    private final AdConfig config;
    private List<String> urls;
    private final int reason;
    private int flag;
    private int downX = -999;
    private int downY = -999;
    private int closeType;
    private String closeMessage = "";

    public AdActionTracker(int event, AdParams params, AdConfig config) {
        this(event, params, config, 0);
    }

    public AdActionTracker(int event, AdParams params, AdConfig config, int reason) {
        this.config = config;
        this.urls = params.getUrls(event);
        this.reason = reason;
    }

    public final AdActionTracker setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    public final AdActionTracker setPosition(int x, int y) {
        downX = x;
        downY = y;
        return this;
    }

    /**
     * Calls these links instead of the event's own.
     */
    public final AdActionTracker setUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

    public final AdActionTracker setCloseInfo(int type, String message) {
        closeType = type;
        closeMessage = message == null ? "" : message;
        return this;
    }

    public final void send() {
        for (String url : urls) {
            String link = url.replace("__FLAG__", String.valueOf(flag))
                    .replace("__REASON__", String.valueOf(reason))
                    .replace("__DOWN_X__", String.valueOf(downX))
                    .replace("__DOWN_Y__", String.valueOf(downY))
                    .replace("__CLOSE_TYPE__", String.valueOf(closeType))
                    .replace("__CLOSE_MSG__", Uri.encode(closeMessage))
                    .replace("__DSP_ID__", Uri.encode(config.getDspId()));
            TaskExecutor.getInstance().execute(new HttpTask(new HttpRequest(link, null)));
        }
    }
}
