package com.ak.torch.core.report;

import android.graphics.Point;
import android.view.View;

import com.velraria.base.utils.Clock;
import com.velraria.base.utils.JsonHelper;
import com.ak.torch.base.model.AdInfo;
import com.ak.torch.core.queue.ReportQueue;

import org.json.JSONObject;

/**
 * One report of the client: an event on an ad (or on an ad space) with its details, queued by
 * track().
 */
public final class ReportBuilder {

    private final JSONObject report = new JSONObject();

    public ReportBuilder(AdInfo info, int event, int flag, int from) {
        JsonHelper.put(report, "key", info.getKey());
        JsonHelper.put(report, "event", event);
        JsonHelper.put(report, "flag", flag);
        JsonHelper.put(report, "from", from);
        JsonHelper.put(report, "adspace", info.getAdSpaceId());
        JsonHelper.put(report, "request", info.getRequestId());
        JsonHelper.put(report, "state", info.getState().toString());
    }

    public ReportBuilder(String adSpaceId) {
        JsonHelper.put(report, "adspace", adSpaceId);
    }

    /**
     * 0 for an ad fresh from the network, 2 for one read from the offline cache.
     */
    public final ReportBuilder setCacheType(int cacheType) {
        JsonHelper.put(report, "cache", cacheType);
        return this;
    }

    public final ReportBuilder setExtra(Object extra) {
        JsonHelper.put(report, "extra", extra);
        return this;
    }

    /**
     * How long a splash took from its loader's start to its result, and whether it loaded.
     */
    public final ReportBuilder setSplashTime(boolean success, long start, long end) {
        JsonHelper.put(report, "success", success);
        JsonHelper.put(report, "cost", end - start);
        return this;
    }

    public final ReportBuilder setTkExtra(String tkExtra) {
        JsonHelper.put(report, "tk_extra", tkExtra);
        return this;
    }

    /**
     * Whether the user arrived at what the ad opened.
     */
    public final ReportBuilder setArrive(boolean arrived) {
        JsonHelper.put(report, "arrive", arrived);
        return this;
    }

    /**
     * The clicked view's size and where the finger went down and up on it.
     */
    public final ReportBuilder setTouchInfo(View view, Point down, Point up) {
        if (view != null) {
            JsonHelper.put(report, "w", view.getWidth());
            JsonHelper.put(report, "h", view.getHeight());
        }
        if (down != null) {
            JsonHelper.put(report, "down", down.x + "," + down.y);
        }
        if (up != null) {
            JsonHelper.put(report, "up", up.x + "," + up.y);
        }
        return this;
    }

    public final ReportBuilder setCloseCode(int code) {
        JsonHelper.put(report, "close_code", code);
        return this;
    }

    public final ReportBuilder setEventCode(int code) {
        JsonHelper.put(report, "event_code", code);
        return this;
    }

    /**
     * The click was reported through the ad source's replacement link.
     */
    public final ReportBuilder markReplaced() {
        JsonHelper.put(report, "replaced", true);
        return this;
    }

    public final ReportBuilder setError(int code, String message) {
        JsonHelper.put(report, "error_code", code);
        JsonHelper.put(report, "error", message);
        return this;
    }

    public final ReportBuilder setStatus(int status) {
        JsonHelper.put(report, "status", status);
        return this;
    }

    /**
     * 0 for an ad fresh from the network, 1 for one from the disk cache.
     */
    public final ReportBuilder setCacheStatus(int cacheStatus) {
        JsonHelper.put(report, "cache_status", cacheStatus);
        return this;
    }

    /**
     * How far the ad's video had played, in milliseconds.
     */
    public final ReportBuilder setViewTime(int time) {
        JsonHelper.put(report, "view_time", time);
        return this;
    }

    public final ReportBuilder setAdCode(String adCode) {
        JsonHelper.put(report, "ad_code", adCode);
        return this;
    }

    public final ReportBuilder setDlStatusType(int type) {
        JsonHelper.put(report, "dl_status", type);
        return this;
    }

    public final ReportBuilder setSourceType(int type) {
        JsonHelper.put(report, "source_type", type);
        return this;
    }

    /**
     * What set off a download's change: 0 the notification, 1 the network, 3 a finished download.
     */
    public final ReportBuilder setTrigger(int trigger) {
        JsonHelper.put(report, "trigger", trigger);
        return this;
    }

    public final ReportBuilder setScene(int scene) {
        JsonHelper.put(report, "scene", scene);
        return this;
    }

    /**
     * How an install went: the installer's result, whether the installed app matches the
     * download (0) or not (1), and how it was started.
     */
    public final ReportBuilder setInstallInfo(int result, int hashResult, int mode) {
        JsonHelper.put(report, "install_result", result);
        JsonHelper.put(report, "hash_result", hashResult);
        JsonHelper.put(report, "install_mode", mode);
        return this;
    }

    public final ReportBuilder setCurrentStatus(int status) {
        JsonHelper.put(report, "current_status", status);
        return this;
    }

    public final void track() {
        JsonHelper.put(report, "time", Clock.now());
        ReportQueue.getInstance().add(report);
    }
}
