/*
 * Parses a tracking entry that pairs an event type string with the notify URLs for that event.
 * parseJsonObject reads event_type, then keeps each non-empty entry of the notify_url array after
 * passing it through StatisticsUtils.createEventUrlForGet. parseJsonArray maps a whole array the
 * same way and skips elements that are not objects.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.response;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.statistics.StatisticsUtils;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360EventTrackEntity {

    // Show
    public static final String EVENT_TYPE_SHOW = "SHOW";

    // Click
    public static final String EVENT_TYPE_CLICK = "CLICK";

    // Open
    public static final String EVENT_TYPE_OPEN = "OPEN";

    // Download
    public static final String EVENT_TYPE_DOWNLOAD = "DOWNLOAD";

    // Start download
    public static final String EVENT_TYPE_BEGIN_DOWNLOAD = "BEGIN_DOWNLOAD";

    // Install
    public static final String EVENT_TYPE_INSTALL = "INSTALL";

    // Active
    public static final String EVENT_TYPE_ACTIVE = "ACTIVE";

    private String mEventType;

    /**
     * Null when notify_url is absent, not an array or empty. It is an empty list when every entry
     * is an empty string, e.g. ["", ""] gives size 0.
     */
    private List<String> mNotifyUrlList;

    public String getEventType() {
        return mEventType;
    }

    public void setEventType(String eventType) {
        mEventType = eventType;
    }

    public List<String> getNotifyUrlList() {
        return mNotifyUrlList;
    }

    public void setNotifyUrlList(List<String> notifyUrlList) {
        mNotifyUrlList = notifyUrlList;
    }

    public static List<Ad360EventTrackEntity> parseJsonArray(JSONArray jsonArray) {
        if ((jsonArray == null) || (jsonArray.length() <= 0)) {
            return null;
        }

        List<Ad360EventTrackEntity> list = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            Ad360EventTrackEntity entity = parseJsonObject(jsonArray.optJSONObject(index));
            if (entity != null) {
                list.add(entity);
            }
        }
        return list;
    }

    public static Ad360EventTrackEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Ad360EventTrackEntity entity = new Ad360EventTrackEntity();
        entity.setEventType(JSONUtils.optString(jsonObject, "event_type"));

        List<String> list = null;
        JSONArray jsonArray = jsonObject.optJSONArray("notify_url");
        if ((jsonArray != null) && (jsonArray.length() > 0)) {
            list = new ArrayList<>();
            for (int length = 0; length < jsonArray.length(); ++length) {
                String url = jsonArray.optString(length);
                // Skips empty entries, so createEventUrlForGet is never called with an empty
                // string. For example, ["a", "", "b"] yields two entries, converted from "a" and
                // "b" in that order.
                if (!TextUtils.isEmpty(url)) {
                    list.add(StatisticsUtils.createEventUrlForGet(url));
                }
            }
        }
        entity.setNotifyUrlList(list);

        return entity;
    }

}
