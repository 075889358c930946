/*
 * Sends the server a confirmation for one uploaded statistics batch, identified by its seq.
 * uploadStatisticsInfoConfirm first checks its inputs. It then builds a JSON body in createParam,
 * picks the given URL or a default path, and posts the body. The outcome arrives only through the
 * callback, which logs it and does not retry.
 */
package com.zz.sdk.core.common.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <功能描述> 统计确认工具类
 */
public class StatisticsConfirmUtils
{
    /**
     * <功能简述> 上传统计确认信息
     * @param context 上下文对象
     * @param uploadUrl 上传的接口
     * @param seq 广告统计的Seq
     */
    public static void uploadStatisticsConfirmInfo(final Context context, String uploadUrl, final String seq)
    {
        // 非空验证
        if (context == null || TextUtils.isEmpty(seq))
        {
            // A null context or empty seq stops here, so no request is sent.
            LogUtils.e("DSP_STATISTICS", "<DSP统计>上传统计确认信息失败, 参数Context[" + context + "]或Seq[" + seq
                + "]为空.");
            return;
        }
        
        // 1、组装参数(json格式) 
        String param = createParam(context, seq);
        
        // 2、获取接口
        String url =
            ZZHttpParameUtils.getFullHttpUrl(!TextUtils.isEmpty(uploadUrl) ? uploadUrl : "/ps/offlineStatConfirm.do");
        
        LogUtils.i("DSP_STATISTICS", "<DSP统计>调用统计确认接口, 接口链接[" + url + "], 参数[" + param + "].");
        
        // 3、发送请求
        if (TextUtils.isEmpty(param))
        {
            // A null param means createParam failed, for example on a non-numeric seq. The URL and
            // the null param have already been logged above, but no request is made.
            return;
        }
        
        // Success, failure and exception are reported through the callback; each branch only
        // writes a log line tagged with the seq.
        ZZHttpRequestUtils.sendAGHttpRequestForPost(context,
                                                    null,
                                                    url,
                                                    param,
                                                    new ZZHttpRequestUtils.HttpRequestCallback()
                                                    {
                                                        
                                                        @Override
                                                        public void onSuccess(Object param)
                                                        {
                                                            LogUtils.i("DSP_STATISTICS",
                                                                "<DSP统计>调用统计确认接口成功, 响应信息[" + seq + ", " + param
                                                                    + "].");
                                                        }
                                                        
                                                        @Override
                                                        public void onFailed(Object param)
                                                        {
                                                            LogUtils.e("DSP_STATISTICS",
                                                                "<DSP统计>调用统计确认接口失败, 错误信息[" + seq + ", " + param + "].");
                                                            
                                                        }
                                                        
                                                        @Override
                                                        public void onException(String param)
                                                        {
                                                            LogUtils.e("DSP_STATISTICS",
                                                                "<DSP统计>调用统计确认接口异常, 异常信息[" + seq + ", " + param + "].");
                                                        }
                                                    });
    }
    
    /**
     * Builds the confirmation body with device and app identifiers from ZZHttpParameUtils and
     * returns it as a string. On any error it returns null, which the caller treats as nothing to
     * send.
     */
    private static String createParam(Context context, String seq)
    {
        JSONObject mainNode = new JSONObject();
        try
        {
            mainNode.put("channelId", ZZHttpParameUtils.getChannelId(context));
            mainNode.put("subChannelId", ZZHttpParameUtils.getSubChannelId(context));
            mainNode.put("mid", ZZHttpParameUtils.getMId(context));
            mainNode.put("appid", ZZHttpParameUtils.getAppId(context));
            
            JSONArray seqArray = new JSONArray();
            // The seq must parse as a long: "123" becomes the array [123], while "12a" throws
            // NumberFormatException, which the catch below turns into a null result.
            seqArray.put(Long.parseLong(seq));
            
            mainNode.put("adCountSeq", seqArray);
            // uploadCount is "1" to match the single seq placed in adCountSeq.
            mainNode.put("uploadCount", "1");
            
            mainNode.put("version", "2.4.5");
            mainNode.put("versionDate", "20180104");
            
        }
        catch (Throwable e)
        {
            LogUtils.u("DSP", "<DSP统计>创建统计确认接口上行参数异常.", e);
            return null;
        }
        
        return StringUtils.toString(mainNode);
    }
}
