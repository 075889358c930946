/*
 * Turns an ad-slot JSON object into an entity holding its adspace id and the creatives parsed from
 * its "creative" array. parseJsonArray walks a JSON array and hands each element to
 * parseJsonObject. parseJsonObject passes the creative array to
 * Ad360CreativeEntity.parseJsonArray, so one call builds the whole slot-to-creative tree. The
 * entities are plain mutable holders, and nothing here validates their values.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.response;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360AdSlotEntity {

    private String mAdspaceId;

    /**
     * Null when "creative" is absent or holds a null, non-array or empty array, so callers must
     * check it before iterating.
     */
    private List<Ad360CreativeEntity> mCreativeList;

    public String getAdspaceId() {
        return mAdspaceId;
    }

    public void setAdspaceId(String id) {
        mAdspaceId = id;
    }

    public List<Ad360CreativeEntity> getCreativeList() {
        return mCreativeList;
    }

    public void setCreativeList(List<Ad360CreativeEntity> list) {
        mCreativeList = list;
    }

    public static List<Ad360AdSlotEntity> parseJsonArray(JSONArray jsonArray) {
        if ((jsonArray == null) || (jsonArray.length() <= 0)) {
            return null;
        }

        List<Ad360AdSlotEntity> list = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            Ad360AdSlotEntity entity = parseJsonObject(jsonArray.optJSONObject(index));
            if (entity != null) {
                list.add(entity);
            }
        }
        return list;
    }

    public static Ad360AdSlotEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Ad360AdSlotEntity entity = new Ad360AdSlotEntity();
        entity.setAdspaceId(JSONUtils.optString(jsonObject, "adspace_id"));
        if (jsonObject.has("creative")) {
            entity.setCreativeList(Ad360CreativeEntity.parseJsonArray(
                    jsonObject.optJSONArray("creative")));
        }
        return entity;
    }

}
