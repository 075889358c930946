/*
 * Holds a config id and its version, and turns every stored config row into the JSON array sent as
 * the request's dspConfs field. generateJsonArray reads the config table, drops rows without an
 * id, wraps the rest as entities and serializes each through generateJsonObject.
 */
package com.android.sdk.ad.dsp.core.common.config.request;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.database.model.DspConfigInfoModel;
import com.android.sdk.ad.dsp.core.common.database.table.DspConfigInfoTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DspConfigInfoEntity {
    private String mConfigId; // 配置Id
    private long mConfigVersion; // 配置版本

    /*获取配置Id*/
    public String getConfigId() {
        return mConfigId;
    }

    /*设置配置Id*/
    public void setConfigId(String configId) {
        this.mConfigId = configId;
    }

    /*获取配置版本*/
    public long getConfigVersion() {
        return mConfigVersion;
    }

    /*设置配置版本*/
    public void setConfigVersion(long configVersion) {
        this.mConfigVersion = configVersion;
    }

    /**
     * 生成JSONArray数组
     */
    public static JSONArray generateJsonArray() {
        // Stays null unless the table returns rows; a null or empty result makes the method return
        // null.
        List<DspConfigInfoEntity> dspConfigInfoList = null;

        List<DspConfigInfoModel> infoList = DspConfigInfoTable.getInstance().queryDspConfigInfo(null);
        if (null != infoList && !infoList.isEmpty()) {
            dspConfigInfoList = new ArrayList<>();
            for (DspConfigInfoModel model : infoList) {
                // Rows with a null or empty config id are left out, so a table whose rows all lack
                // ids also yields null.
                if (null != model && !TextUtils.isEmpty(model.getConfigId())) {
                    DspConfigInfoEntity entity = new DspConfigInfoEntity();
                    entity.setConfigId(model.getConfigId());
                    entity.setConfigVersion(model.getConfigVersion());

                    dspConfigInfoList.add(entity);
                }
            }
        }

        // Returning null, not an empty array, lets the caller's put remove the dspConfs key so the
        // field is omitted.
        if (null == dspConfigInfoList || dspConfigInfoList.isEmpty()) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (DspConfigInfoEntity entity : dspConfigInfoList) {
            JSONObject jsonObject = generateJsonObject(entity);
            if (null != jsonObject) {
                jsonArray.put(jsonObject);
            }
        }

        return jsonArray;
    }

    /**
     * 把实体类转换成JSONObject
     */
    public static JSONObject generateJsonObject(DspConfigInfoEntity entity) {
        // A null entity gives null, and generateJsonArray skips null results.
        if (null == entity) return null;

        JSONObject jsonObject = new JSONObject();

        try {
            // Example: an entity with config id "a1" and version 3 becomes
            // {"configid":"a1","confVersion":3}.
            jsonObject.put("configid", entity.getConfigId());
            jsonObject.put("confVersion", entity.getConfigVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
