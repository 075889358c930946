/*
 * Parses a KDXF ad server reply into one of two shapes and turns it into ZZAdEntity objects.
 * parseJsonObject reads the status fields and then picks a branch by the exact matype text: "html"
 * fills mHtml through KDXFHtmlEntity, "meta" fills mJson through KDXFJsonEntity, and any other
 * value fills neither. generateZZAdEntityList must run after parsing, because it hands whichever
 * object was filled to that class's own converter. The static helpers parseEventUrl and
 * getActionType are shared by the html and json classes, for tracking URL arrays and for click
 * actions.
 */
package com.android.sdk.ad.dsp.core.common.dsp.kdxf.response;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;
import com.android.sdk.ad.dsp.core.common.dsp.BaseResponseEntity;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.dsp.kdxf.response.html.KDXFHtmlEntity;
import com.android.sdk.ad.dsp.core.common.dsp.kdxf.response.json.KDXFJsonEntity;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 科大讯飞广告请求返回的广告信息
 */
public class KDXFResponseEntity extends BaseResponseEntity {

    ////////////
    // 对应json中各个字段
    ////////////

    private int mResultCode;
    /**
     * Filled from info_en and info_cn; these are kept only for callers and take no part in
     * choosing or building ads here.
     */
    private String mInfoEn;
    private String mInfoCn;
    private String mMaType; // html: html广告, meta: 提供标题、描述、点击链接等

    // html广告
    private KDXFHtmlEntity mHtml;

    // metadata类型的广告
    private KDXFJsonEntity mJson;

    ////////////
    // getter/setter
    ////////////

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public String getInfoEn() {
        return mInfoEn;
    }

    public void setInfoEn(String infoEn) {
        mInfoEn = infoEn;
    }

    public String getInfoCn() {
        return mInfoCn;
    }

    public void setInfoCn(String infoCn) {
        mInfoCn = infoCn;
    }

    public String getMaType() {
        return mMaType;
    }

    public void setMaType(String maType) {
        mMaType = maType;
    }

    public KDXFHtmlEntity getHtml() {
        return mHtml;
    }

    public void setHtml(KDXFHtmlEntity html) {
        mHtml = html;
    }

    public KDXFJsonEntity getJson() {
        return mJson;
    }

    public void setJson(KDXFJsonEntity json) {
        mJson = json;
    }

    ////////////
    // 重载: 解析json数据{@link JSONObject}
    ////////////

    /**
     * <根据科大讯飞服务端返回的Json格式数据, 生成{@link KDXFResponseEntity}类型对象>
     *
     * @param jsonObject {@link JSONObject}
     */
    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // optInt falls back to -1 when rc is missing or not a number, so a reply without rc reads
        // as -1.
        setResultCode(jsonObject.optInt("rc", -1));
        setInfoEn(JSONUtils.optString(jsonObject, "info_en"));
        setInfoCn(JSONUtils.optString(jsonObject, "info_cn"));
        setMaType(JSONUtils.optString(jsonObject, "matype"));
        // The match is exact and case-sensitive, so "HTML" or a missing matype leaves both mHtml
        // and mJson null, and generateZZAdEntityList later returns null.
        if ("html".equals(getMaType())) {
            // The whole root object is passed because the html fields sit at the top level beside
            // rc.
            setHtml(KDXFHtmlEntity.parseJsonObject(jsonObject));
        } else if ("meta".equals(getMaType())) {
            setJson(KDXFJsonEntity.parseJsonObject(jsonObject));
        }
    }

    ////////////
    // 重载: 生成ZZAdEntity对象列表
    ////////////

    /**
     * 根据科大讯飞响应广告对象生成{@link ZZAdEntity}对象列表
     *
     * @param context   {@link Context}
     * @param configEntity {@link DspConfigInfoEntity}
     * @return 生成的{@link ZZAdEntity}对象列表{@link List}
     */
    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity configEntity) {
        // This check comes before any branch, so a missing config gives null even when an ad was
        // parsed, and the log text then prints the config as null.
        if (configEntity == null) {
            LogUtils.e("DSP", "<DSP拉取>根据科大讯飞响应广告对象生成ZZAdEntity对象失败, Dsp配置信息对象["
                    + configEntity + "]为空.");
            return null;
        }

        // Neither parse branch resets the other field, so if one instance parses two replies, an
        // html object from the first reply stays and wins here because it is checked first.
        if (getHtml() != null) {
            return KDXFHtmlEntity.generateZZAdEntityList(getHtml(), configEntity);
        } else if (getJson() != null) {
            return KDXFJsonEntity.generateZZAdEntityList(getJson(), configEntity);
        }
        // This is null rather than an empty list when neither shape was parsed, for example when
        // matype is "video".
        return null;
    }

    ////////////
    // 自定义公用方法: 科大讯飞广告请求返回的统计事件, 根据json字段值, 生成url数组
    ////////////

    /**
     * 从json中将url解析成列表对象<br/><br/>
     *
     * <f>json示例:</f>
     * <pre>
     * impr_url: [
     *     http://tracker.example/sdk2/2/tdata.gif?missId=1317,
     *     http://tracker.example/sdk2/2/tdata.gif?missId=1317
     * ]</pre>
     *
     * @param jsonObject {@link JSONObject}
     * @param key        json字段值
     * @return url列表对象{@link List}
     */
    public static List<String> parseEventUrl(JSONObject jsonObject, String key) {
        // Null comes back for a null object, an empty key, an absent key, a value that is not an
        // array, or an empty array. An array that holds only empty strings gives an empty list
        // instead.
        if (jsonObject == null || TextUtils.isEmpty(key) || !jsonObject.has(key)) {
            return null;
        }

        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }

        List<String> urlList = new ArrayList<>();
        String eventUrl;
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is read as text with "" as the fallback, and blanks are dropped, so
            // ["a","","b"] yields [a, b] in order. Duplicates are kept.
            eventUrl = jsonArray.optString(i, "");
            if (!TextUtils.isEmpty(eventUrl)) {
                urlList.add(eventUrl);
            }
        }
        return urlList;
    }

    // 科大讯飞广告点击类型 串码 rs输出中adtype字段的值: download, redirect, brand
    public static final String AD_TYPE_DOWNLOAD = "download";
    public static final String AD_TYPE_REDIRECT = "redirect";
    public static final String AD_TYPE_BRAND = "brand";

    /**
     * <根据科大讯飞广告点击类型, 生成点击动作类型>
     *
     * @param dspAdType {@link String} 科大讯飞广告类型
     * @return 点击动作类型: 3(下载), 2(跳转), 0(无)
     */
    public static int getActionType(String dspAdType) {
        // Matching is exact, so null, "deeplink" or any unknown text falls through to
        // ACTION_TYPE_OTHER.
        if (AD_TYPE_DOWNLOAD.equals(dspAdType)) {
            return ZZAdEntity.ACTION_TYPE_DOWNLOAD;
        } else if (AD_TYPE_REDIRECT.equals(dspAdType)
                || AD_TYPE_BRAND.equals(dspAdType)) {
            // "brand"与"redirect"同样处理
            return ZZAdEntity.ACTION_TYPE_BROWSER_OUTER;
        }
        return ZZAdEntity.ACTION_TYPE_OTHER;
    }

}
