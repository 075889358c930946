package com.android.sdk.ad.dsp.core.common.config.response;

import com.android.sdk.ad.dsp.core.common.database.model.DspConfigInfoModel;
import com.android.sdk.ad.dsp.core.common.database.table.DspConfigInfoTable;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dsp配置接口的响应: {"configs":[{配置信息}, ...]}, 每条配置信息原样保存到Dsp配置信息表.
 */
public class ResponseEntity {

    /**
     * 解析响应的Dsp配置信息列表并替换Dsp配置信息表中的数据; 响应中没有配置信息列表时保留表中数据.
     */
    public static void parseJsonObjectToDB(JSONObject jsonObject) {
        JSONArray configs = jsonObject != null ? jsonObject.optJSONArray("configs") : null;
        if (configs == null) {
            LogUtils.e("DSP_CONFIG", "<DSP配置>Dsp配置信息响应[" + jsonObject + "]中没有配置信息列表.");
            return;
        }
        List<DspConfigInfoModel> modelList = new ArrayList<>();
        long saveTime = System.currentTimeMillis();
        for (int i = 0; i < configs.length(); i++) {
            JSONObject config = configs.optJSONObject(i);
            if (config == null) {
                continue;
            }
            DspConfigInfoModel model = new DspConfigInfoModel();
            model.setConfigId(JSONUtils.optString(config, "configid"));
            model.setConfigVersion(config.optLong("confVersion", 0));
            model.setDspId(JSONUtils.optString(config, "dspId"));
            model.setAppId(JSONUtils.optString(config, "appId"));
            model.setPriority(config.optInt("priority", 0));
            model.setAdGroupIds(JSONUtils.optString(config, "groupIds"));
            model.setConfigInfo(config.toString());
            model.setSaveTime(saveTime);
            modelList.add(model);
        }
        DspConfigInfoTable.getInstance().replaceDspConfigInfo(modelList);
    }
}
