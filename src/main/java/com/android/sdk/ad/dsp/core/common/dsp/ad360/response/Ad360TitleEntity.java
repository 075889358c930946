/*
 * Holds the ad title text from a 360 response and builds it from JSON, either as a single object
 * or as a list.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.response;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360TitleEntity {
    private String mText; //广告标题

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public static List<Ad360TitleEntity> parseJsonArray(JSONArray jsonArray) {
        // Returns null, not an empty list, for a null or zero-length array.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        List<Ad360TitleEntity> titleList = new ArrayList<>();
        Ad360TitleEntity title;
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject gives null for elements that are not objects, so those elements are
            // skipped and the list can end up empty.
            title = parseJsonObject(jsonArray.optJSONObject(i));
            if (title != null) {
                titleList.add(title);
            }
        }

        return titleList;
    }

    /**
     * Any non-null object gives an entity, even when it has no "text" key.
     */
    public static Ad360TitleEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Ad360TitleEntity title = new Ad360TitleEntity();
        title.setText(JSONUtils.optString(jsonObject, "text"));
        return title;
    }
}
