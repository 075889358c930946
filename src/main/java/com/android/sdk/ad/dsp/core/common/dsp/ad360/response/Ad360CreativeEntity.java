/*
 * Parses one creative from an ad-slot response into a flat holder. Ids and the version are stored
 * as ints; the interaction, open and adm types and the validity are kept as raw strings. The
 * interaction object, adm content and event-track list are built by their own entity parsers.
 * parseJsonObject reads each key independently, so a missing key never stops the others from being
 * read. Ad360AdSlotEntity uses parseJsonArray for its "creative" array.
 */
package com.android.sdk.ad.dsp.core.common.dsp.ad360.response;

import com.android.sdk.ad.dsp.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360CreativeEntity {

    /**
     * Constants named for adm_type values. parseJsonObject stores adm_type as read and never
     * compares it with them.
     */
    public static final String ADM_TYPE_HTML = "HTML";

    public static final String ADM_TYPE_NATIVE = "NATIVE";

    public static final String ADM_TYPE_PIC = "PIC";

    /**
     * The value is "BROWSE" although the constant is named ..._BROWSER, so compare against the
     * constant rather than a hand-typed literal.
     */
    public static final String INTERACTION_TYPE_BROWSER = "BROWSE";

    public static final String INTERACTION_TYPE_DOWNLOAD = "DOWNLOAD";

    public static final String INTERACTION_TYPE_NO_INTERACTION = "NO_INTERACTION";

    public static final String OPEN_TYPE_ALL = "ALL";

    public static final String OPEN_TYPE_INNER = "INNER";

    public static final String OPEN_TYPE_OUTER = "OUTER";

    /**
     * After parsing, -1 means banner_id was missing or not convertible to an int. mAdspaceSlotSeq
     * and mVersionCode follow the same rule.
     */
    private int mBannerId;

    private int mAdspaceSlotSeq;

    private String mInteractionType;

    private String mOpenType;

    private Ad360InteractionObjectEntity mInteractionObject;

    private String mPackageName;

    private int mVersionCode;

    private String mAdmType;

    private Ad360AdmEntity mAdm;

    /**
     * Kept as the raw string; nothing here parses or checks it as a date.
     */
    private String mValidDate;

    // The tracking
    private List<Ad360EventTrackEntity> mEventTrackList;

    public int getBannerId() {
        return mBannerId;
    }

    public void setBannerId(int id) {
        mBannerId = id;
    }

    public int getAdspaceSlotSeq() {
        return mAdspaceSlotSeq;
    }

    public void setAdspaceSlotSeq(int seq) {
        mAdspaceSlotSeq = seq;
    }

    public String getInteractionType() {
        return mInteractionType;
    }

    public void setInteractionType(String interactionType) {
        mInteractionType = interactionType;
    }

    public String getOpenType() {
        return mOpenType;
    }

    public void setOpenType(String openType) {
        mOpenType = openType;
    }

    public Ad360InteractionObjectEntity getInteractionObject() {
        return mInteractionObject;
    }

    public void setInteractionObject(Ad360InteractionObjectEntity interactionObject) {
        mInteractionObject = interactionObject;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public String getAdmType() {
        return mAdmType;
    }

    public void setAdmType(String admType) {
        mAdmType = admType;
    }

    public Ad360AdmEntity getAdm() {
        return mAdm;
    }

    public void setAdm(Ad360AdmEntity adm) {
        mAdm = adm;
    }

    public String getValidDate() {
        return mValidDate;
    }

    public void setValidDate(String validDate) {
        mValidDate = validDate;
    }

    public List<Ad360EventTrackEntity> getEventTrackList() {
        return mEventTrackList;
    }

    public void setEventTrackList(List<Ad360EventTrackEntity> eventTrackList) {
        mEventTrackList = eventTrackList;
    }

    /**
     * Returns null, not an empty list, for a null or zero-length array. It can still return an
     * empty list when no element is a JSON object, so callers need to handle both cases.
     */
    public static List<Ad360CreativeEntity> parseJsonArray(JSONArray jsonArray) {
        if ((jsonArray == null) || (jsonArray.length() <= 0)) {
            return null;
        }

        List<Ad360CreativeEntity> list = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            Ad360CreativeEntity entity = parseJsonObject(jsonArray.optJSONObject(index));
            if (entity != null) {
                list.add(entity);
            }
        }
        return list;
    }

    public static Ad360CreativeEntity parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Ad360CreativeEntity entity = new Ad360CreativeEntity();
        // Android's optInt coerces a numeric string such as "12" to 12 and truncates a double, so
        // 3.7 becomes 3. Any other value gives the -1 default.
        entity.setBannerId(jsonObject.optInt("banner_id", -1));
        entity.setAdspaceSlotSeq(jsonObject.optInt("adspace_slot_seq", -1));
        entity.setInteractionType(JSONUtils.optString(jsonObject, "interaction_type"));
        entity.setOpenType(JSONUtils.optString(jsonObject, "open_type"));
        if (jsonObject.has("interaction_object")) {
            entity.setInteractionObject(Ad360InteractionObjectEntity.parseJsonObject(jsonObject.optJSONObject("interaction_object")));
        }
        entity.setPackageName(JSONUtils.optString(jsonObject, "package_name"));
        entity.setVersionCode(jsonObject.optInt("version_code", -1));
        entity.setAdmType(JSONUtils.optString(jsonObject, "adm_type"));
        if (jsonObject.has("adm")) {
            entity.setAdm(Ad360AdmEntity.parseJsonObject(jsonObject.optJSONObject("adm")));
        }
        entity.setValidDate(JSONUtils.optString(jsonObject, "valid_date"));
        // Each tracking entry's URLs are passed through StatisticsUtils.createEventUrlForGet
        // during parsing, so getEventTrackList holds the converted URLs, not the raw ones.
        if (jsonObject.has("event_track")) {
            entity.setEventTrackList(Ad360EventTrackEntity.parseJsonArray(jsonObject.optJSONArray("event_track")));
        }
        return entity;
    }

}
