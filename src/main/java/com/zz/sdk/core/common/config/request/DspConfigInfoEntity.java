/*
 * Turns the stored DSP configuration rows into a JSON array of {configid, confVersion} objects,
 * which RequestEntity puts under dspConfs in its request body. generateJsonArray reads the table,
 * filters the rows into entities, then serializes each one through generateJsonObject.
 */
package com.zz.sdk.core.common.config.request;

import android.text.TextUtils;

import com.zz.sdk.core.common.database.model.DspConfigInfoModel;
import com.zz.sdk.core.common.database.table.DspConfigInfoTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DspConfigInfoEntity {

    private String mConfigId;// 配置Id
    private long mConfigVersion;// 配置版本

    /**
     * @return the configId
     */
    public String getConfigId() {
        return mConfigId;
    }

    /**
     * @param configId the configId to set
     */
    public void setConfigId(String configId) {
        this.mConfigId = configId;
    }

    /**
     * @return the configVersion
     */
    public long getConfigVersion() {
        return mConfigVersion;
    }

    /**
     * @param configVersion the configVersion to set
     */
    public void setConfigVersion(long configVersion) {
        this.mConfigVersion = configVersion;
    }

    /**
     * The table is queried with a null argument. Rows that are null or have an empty config id are
     * skipped.
     */
    public static JSONArray generateJsonArray() {
        List<DspConfigInfoModel> resultModeList = DspConfigInfoTable.getInstance().queryDspConfigInfo(null);
        List<DspConfigInfoEntity> requestList = null;
        if ((null != resultModeList) && !resultModeList.isEmpty()) {
            requestList = new ArrayList<DspConfigInfoEntity>();
            for (DspConfigInfoModel resultModel : resultModeList) {
                if (null == resultModel) {
                    continue;
                }

                // Example: rows (A, 3), (empty id, 5) and a null row yield
                // [{"configid":"A","confVersion":3}].
                if (TextUtils.isEmpty(resultModel.getConfigId())) {
                    continue;
                }
                DspConfigInfoEntity requestEntity = new DspConfigInfoEntity();
                requestEntity.setConfigId(resultModel.getConfigId());
                requestEntity.setConfigVersion(resultModel.getConfigVersion());
                requestList.add(requestEntity);
            }
        }

        // Returns null rather than an empty array when no usable row remains, including when the
        // table is empty.
        if ((null == requestList) || requestList.isEmpty()) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (DspConfigInfoEntity request : requestList) {
            JSONObject jsonObject = DspConfigInfoEntity.generateJsonObject(request);
            if (null != jsonObject) {
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    public static JSONObject generateJsonObject(DspConfigInfoEntity requestEntity) {
        if (null == requestEntity) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        // A failure while putting a key is only printed, so the returned object may lack keys. It
        // is null only when the entity itself is null.
        try {
            jsonObject.put("configid", requestEntity.getConfigId());
            jsonObject.put("confVersion", requestEntity.getConfigVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
