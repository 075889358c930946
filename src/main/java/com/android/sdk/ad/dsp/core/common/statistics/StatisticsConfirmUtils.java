/*
 * Sends the server a confirmation for one batch of statistics that has been uploaded, identified
 * by its sequence number. uploadStatisticsConfirmInfo checks its input and builds a JSON body
 * through createParam. It then turns the path into a full URL and posts the body through
 * ZZHttpRequestUtils with a callback. The callback only logs the outcome together with the
 * sequence number. No state is kept between calls, and a failed confirmation is not retried.
 */
package com.android.sdk.ad.dsp.core.common.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计确认工具类.
 *
 */
public class StatisticsConfirmUtils {

    // 常量.
    // 默认上传链接路径, 使用前会拼接为完整链接.
    private static final String DEFAULT_STATISTICS_CONFIRM_URL = "/ps/offlineStatConfirm.do";

    // 接口参数内容键值对.
    // Seq列表键值.
    private static final String STATISTICS_CONFIRM_SEQ_LIST_KEY = "adCountSeq";
    // 上传数量键值.
    private static final String STATISTICS_CONFIRM_UPLOAD_COUNT_KEY = "uploadCount";
    // 上传数量默认值.
    private static final String STATISTICS_CONFIRM_UPLOAD_COUNT_DEFAULT_VALUE = "1";

    /**
     * 上传统计确认信息.
     *
     * @param context 上下文.
     * @param url     上传链接.
     * @param seq     批次号.
     */
    public static void uploadStatisticsConfirmInfo(Context context, String url, final String seq) {
        // 检查参数合法性.
        if (null == context || TextUtils.isEmpty(seq)) {
            // A null context or an empty seq ends the call here and sends no request; an empty url
            // is allowed because the default path replaces it.
            LogUtils.e("DSP_STATISTICS", "<DSP统计>上传统计确认信息失败, 参数Context["
                    + context + "]或Seq[" + seq + "]为空.");
            return;
        }
        // 创建上传参数.
        String param = createParam(context, seq);

        // 初始化上传链接.
        String urlLink = TextUtils.isEmpty(url) ? DEFAULT_STATISTICS_CONFIRM_URL : url;
        // 创建完整的请求链接.
        urlLink = ZZHttpParameUtils.getFullHttpUrl(urlLink);

        // The URL and body are logged before the empty-body check, so this line still appears with
        // param null when createParam has failed.
        LogUtils.i("DSP_STATISTICS", "<DSP统计>调用统计确认接口, 接口链接["
                + urlLink + "], 参数[" + param + "].");
        // 参数合法性检查.
        if (TextUtils.isEmpty(param)) {
            // createParam returns null when filling the JSON throws, for example when seq is not a
            // decimal long, and in that case no request is sent.
            return;
        }

        // The callback captures seq, which is why seq is final, so each log line can be tied back
        // to the confirmed batch; it changes no state.
        ZZHttpRequestUtils.HttpRequestCallback callback = new ZZHttpRequestUtils.HttpRequestCallback() {
            @Override
            public void onSuccess(Object results) {
                // 记录请求成功的日志.
                LogUtils.i("DSP_STATISTICS", "<DSP统计>调用统计确认接口成功, 响应信息["
                        + seq + ", " + results + "].");
            }

            @Override
            public void onFailed(Object message) {
                // 记录请求失败的日志.
                LogUtils.e("DSP_STATISTICS", "<DSP统计>调用统计确认接口失败, 错误信息["
                        + seq + ", " + message + "].");
            }

            @Override
            public void onException(String message) {
                // 记录请求异常的日志.
                LogUtils.e("DSP_STATISTICS", "<DSP统计>调用统计确认接口异常, 异常信息["
                        + seq + ", " + message + "].");
            }
        };
        // 发起请求.
        ZZHttpRequestUtils.sendAGHttpRequestForPost(context, null, urlLink, param,
                callback);
    }

    /**
     * 创建上行参数.
     *
     * @param context 上下文.
     * @param seq     批次号.
     */
    private static String createParam(Context context, String seq) {
        JSONObject jsonObject = new JSONObject();
        try {
            // 放入渠道号.
            jsonObject.put("channelId",
                    ZZHttpParameUtils.getChannelId(context));
            // 放入子渠道号.
            jsonObject.put("subChannelId",
                    ZZHttpParameUtils.getSubChannelId(context));
            // 设备id.
            jsonObject.put("mid",
                    ZZHttpParameUtils.getMId(context));
            // 应用id.
            jsonObject.put("appid",
                    ZZHttpParameUtils.getAppId(context));
            // 广告数量序列号列表.
            JSONArray seqJSONArray = new JSONArray();
            // seq is stored as a number in a one-element array rather than as text, e.g. "1024"
            // becomes [1024]; a non-numeric seq throws NumberFormatException, which the catch
            // below handles.
            seqJSONArray.put(Long.parseLong(seq));
            jsonObject.put(STATISTICS_CONFIRM_SEQ_LIST_KEY, seqJSONArray);
            // 上传数量默认为1.
            jsonObject.put(STATISTICS_CONFIRM_UPLOAD_COUNT_KEY,
                    STATISTICS_CONFIRM_UPLOAD_COUNT_DEFAULT_VALUE);
            // SDK的版本.
            jsonObject.put("version", "2.4.5");
            // 版本号的日期.
            jsonObject.put("versionDate", "20180104");
        } catch (Throwable e) {
            // Any failure while filling the object yields null, and the caller treats null as
            // nothing to send.
            LogUtils.u("DSP", "<DSP统计>创建统计确认接口上行参数异常.", e);
            return null;
        }
        // 将返回结果转化为字符串.
        return StringUtils.toString(jsonObject);
    }
}
