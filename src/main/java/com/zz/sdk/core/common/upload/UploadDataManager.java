/*
 * Uploads locally stored ad statistics to the server in batches, through a lazily created
 * singleton. uploadStatisticsInfo runs only when enough time has passed since the last upload, a
 * time kept both in a field and in preferences, and when the network is up. It then starts a
 * worker thread that first resends batches from the failure query and then pages through pending
 * rows 100 at a time. handleStatisticsInfo turns each batch into JSON with
 * createUploadStatisticsInfo and posts it through uploadData. A batch is deleted and confirmed
 * through StatisticsConfirmUtils only when the server answers "ok" or "200". The Context always
 * comes from DspAdManager.
 */
package com.zz.sdk.core.common.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.model.LogInfoModel;
import com.zz.sdk.core.common.database.model.StatisticsInfoModel;
import com.zz.sdk.core.common.database.table.StatisticsInfoTable;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.core.common.preferences.PreferencesManager;
import com.zz.sdk.core.common.statistics.StatisticsConfirmUtils;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.DateUtils;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.NetworkUtils;
import com.zz.sdk.framework.utils.StringUtils;
import com.zz.sdk.framework.utils.ZipUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <功能描述> 上传数据管理类
 */
public class UploadDataManager
{
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UploadDataManager sInstance;
    
    /**
     * A value of 0 or less means not yet loaded; the matching isAccord method then reads it from
     * preferences.
     */
    private long mLastUploadStatisticsTime;
    
    private long mLastUploadClickInfoTime;
    
    private long mLastUploadLogTime;
    
    private long mLastUploadAdInfoTime;
    
    private UploadDataManager()
    {
    }
    
    /**
     * <功能简述> 获取对象
     * <功能详细描述>
     *
     * @return UploadDataManager
     */
    public static UploadDataManager getInstance()
    {
        // The first null check skips locking once the instance exists. The second check, made
        // inside the lock, stops two threads that both saw null from each creating an instance.
        if (null == sInstance)
        {
            synchronized (UploadDataManager.class)
            {
                if (null == sInstance)
                {
                    sInstance = new UploadDataManager();
                }
            }
        }
        
        return sInstance;
    }
    
    /**
     * <功能简述> 上传统计信息
     * <功能详细描述>
     */
    public synchronized void uploadStatisticsInfo()
    {
        // synchronized makes the gate check and the time write below one step, so concurrent
        // callers cannot both pass the interval check.
        if (!isAccordUploadStatisticsInfo() || !NetworkUtils.isNetworkOK(getContext()))
        {
            return;
        }
        
        // 记录上传时间
        mLastUploadStatisticsTime = System.currentTimeMillis();
        // The time is saved before uploading, in the field and in preferences, so a failed upload
        // still waits a full interval. The stored value also survives process restarts.
        PreferencesManager.getInstance().putLongValue("last_upload_statistics_time", mLastUploadStatisticsTime);
        
        StatisticsInfoTable.getInstance();
        // 启动异步线程进行上传
        ThreadExecutorProxy.runOnAsyncThread(new Runnable()
        {
            @Override
            public void run()
            {
                
                // 1、先上传上次上传失败的统计信息
                List<StatisticsInfoModel> failList = null;
                Map<String, List<StatisticsInfoModel>> statisticsInfoMap = StatisticsInfoTable.getInstance().queryUploadFailInfo();
                handleStatisticsInfo(statisticsInfoMap, "上次上传失败的");
                
                LogUtils.e("DSP_UPLOAD", "<DSP上传>上传上次上传失败的统计数据结束.");
                
                // 2、每次获取100条数据进行上传
                int limit = 100;
                // Each pass queries up to 100 rows and uploads them. failList takes the first
                // batch's list, and the loop repeats only while that list holds exactly 100
                // entries. For example, pages of 100, 100 and 50 rows stop after the third query;
                // an empty result stops at once.
                do
                {
                    
                    statisticsInfoMap = StatisticsInfoTable.getInstance().queryStatisticsInfo(limit);
                    handleStatisticsInfo(statisticsInfoMap, "");
                    
                    if (statisticsInfoMap == null || statisticsInfoMap.isEmpty())
                    {
                        break;
                    }
                    
                    // Only the first entry is read; the break ends the loop after one iteration.
                    for (Map.Entry<String, List<StatisticsInfoModel>> itemEntry : statisticsInfoMap.entrySet())
                    {
                        if (itemEntry != null)
                        {
                            failList = itemEntry.getValue();
                        }
                        else
                        {
                            failList = null;
                        }
                        break;
                    }
                }
                while (failList != null && failList.size() == limit);
                
                LogUtils.e("DSP_UPLOAD",
                    "<DSP上传>上传统计数据结束, 最后一次上传统计数据条数:["
                        + (failList != null ? (Object) failList.size() : "-1") + "].");
                
                // The last page's list is cleared only after its size has been logged.
                if (failList != null)
                {
                    failList.clear();
                }
                
            }
        });
        
    }
    
    /**
     * Uploads each batch in the map separately, keyed by its batch seq. A batch whose upload
     * returns an empty response is skipped, and its rows are not deleted here. The from text only
     * labels log lines.
     */
    private void handleStatisticsInfo(Map<String, List<StatisticsInfoModel>> statisticsInfoMap, final String from)
    {
        if (statisticsInfoMap == null || statisticsInfoMap.isEmpty())
        {
            return;
        }
        
        for (Map.Entry<String, List<StatisticsInfoModel>> itemEntry : statisticsInfoMap.entrySet())
        {
            if (itemEntry == null)
            {
                continue;
            }
            
            // 上传批次号
            String batchSeq = itemEntry.getKey();
            
            String uploadContent = StringUtils.toString(createUploadStatisticsInfo(batchSeq, itemEntry.getValue()));
            String url = ZZHttpParameUtils.getFullHttpUrl("/ps/dspofferlineStatNew.do");
            String response = uploadData(getContext(), url, uploadContent);
            
            LogUtils.d("DSP_STATISTICS", "<DSP上传>通过链接[" + url + "]上传" + from + "统计数据"
                + (TextUtils.isEmpty(response) ? "失败" : "成功") + ", 上传批次号["
                + batchSeq + "], 响应结果:[" + response + "], " + "上传的数据::->" + uploadContent);
            
            if (TextUtils.isEmpty(response))
            {
                // 上传失败, 处理下一批次
                continue;
            }
            
            try
            {
                
                // The server may answer with the plain text "200" or with JSON holding a status
                // field. The status is lower-cased, so "OK" counts as "ok". If parsing fails,
                // status keeps the raw response, so a plain "ok" body still counts as success.
                String status = response;
                
                try
                {
                    if (!"200".equals(response))
                    {
                        JSONObject responseNode = new JSONObject(response);
                        if (responseNode.has("status"))
                        {
                            status = StringUtils.toLowerCase(JSONUtils.optString(responseNode, "status"));
                        }
                    }
                }
                catch (Throwable e)
                {
                    LogUtils.e("DSP_STATISTICS",
                        "<DSP上传>采用JSON方式解析上传" + from + "统计数据响应信息异常, 响应数据:" + response,
                        e);
                }
                
                // 分析响应数据
                if ("ok".equals(status) || "200".equals(status))
                {
                    
                    // 1、删除该批次的数据
                    boolean status1 = StatisticsInfoTable.getInstance().deleteStatisticsInfo(batchSeq);
                    // The confirmation below is sent whether or not the DB delete succeeded.
                    LogUtils.i("DSP_STATISTICS", "<DSP上传>上传" + from + "统计数据成功, 通过批次号[" + batchSeq + "]删除DB数据"
                        + (status1 ? "成功" : "失败") + ".");
                    
                    // 2、上传确认信息
                    StatisticsConfirmUtils.uploadStatisticsConfirmInfo(getContext(),
                        "/ps/offlineStatConfirm.do",
                        batchSeq);
                    
                }
                else
                {
                    
                    LogUtils.u("DSP", "<DSP上传>上传" + from + "统计数据失败, 数据批次号[" + batchSeq
                        + "], 失败原因:" + response + ".");
                    
                }
                
            }
            catch (Throwable e)
            {
                LogUtils.u("DSP", "<DSP上传>解析上传" + from + "统计数据响应数据异常, 响应数据:" + response, e);
            }
            
        }
        
    }
    
    /**
     * Builds one batch's upload body: device fields at the top, and under adCounts the per-record
     * array and the batch seq. It returns null for an empty list or when building the top-level
     * node fails.
     */
    private JSONObject createUploadStatisticsInfo(String batchSeq, List<StatisticsInfoModel> dataList)
    {
        if (dataList == null || dataList.isEmpty())
        {
            return null;
        }
        
        try
        {
            
            JSONObject mainNode = new JSONObject();
            
            mainNode.put("channelId", ZZHttpParameUtils.getChannelId(getContext()));
            mainNode.put("subChannelId", ZZHttpParameUtils.getSubChannelId(getContext()));
            mainNode.put("mid", ZZHttpParameUtils.getMId(getContext()));
            mainNode.put("appid", ZZHttpParameUtils.getAppId(getContext()));
            mainNode.put("imei", ZZHttpParameUtils.getIMEI(getContext()));
            mainNode.put("imsi", ZZHttpParameUtils.getIMSI(getContext()));
            mainNode.put("network", ZZHttpParameUtils.getNetworkName(getContext()));
            mainNode.put("cardType", ZZHttpParameUtils.getSimType(getContext()));
            mainNode.put("simOp", ZZHttpParameUtils.getSimOperator(getContext()));
            mainNode.put("geoStr", ZZHttpParameUtils.getAGGeo());
            
            JSONObject subNode = new JSONObject();
            
            JSONObject subChildNode = null;
            JSONArray subChildArray = new JSONArray();
            
            ZZAdEntity information = null;
            for (StatisticsInfoModel statisticsInfoModel : dataList)
            {
                // Records without stored ad info are skipped, and so are records whose ad info
                // does not parse into an entity. A parse error is logged, and the record is left
                // out because subChildNode stays null.
                if (statisticsInfoModel == null || TextUtils.isEmpty(statisticsInfoModel.getAdInfo()))
                {
                    continue;
                }
                
                subChildNode = null;
                
                try
                {
                    
                    information = ZZAdEntity.parseJsonObjectForDB(new JSONObject(statisticsInfoModel.getAdInfo()));
                    
                    if (information == null)
                    {
                        continue;
                    }
                    
                    subChildNode = new JSONObject();
                    
                    subChildNode.put("adId", information.getAdId());
                    subChildNode.put("adName", information.getTitle());
                    subChildNode.put("pkgName", information.getPackageName());
                    subChildNode.put("configid", information.getConfigId());
                    subChildNode.put("subdspid", information.getSubDspId());
                    subChildNode.put("subDspAppid", information.getSubDspAppId());
                    subChildNode.put("dsptype", information.getDspType());
                    // 行为类型3、4为2, 其它正值为1, 否则为-1
                    subChildNode.put("dspcatalog",
                        information.getActionType() > 0 ? information.getActionType() != 3
                            && information.getActionType() != 4 ? 1 : 2 : -1);
                    subChildNode.put("adType", information.getGroupType());
                    subChildNode.put("adGroupId", information.getGroupId());
                    
                    try
                    {
                        // Event info is sent as a JSON array when it parses, and as the raw string
                        // otherwise.
                        subChildNode.put("statNodes", new JSONArray(statisticsInfoModel.getEventInfo()));
                    }
                    catch (Throwable e)
                    {
                        LogUtils.printStackTrace(e);
                        subChildNode.put("statNodes", statisticsInfoModel.getEventInfo());
                    }
                    
                }
                catch (Exception e)
                {
                    LogUtils.e("DSP_UPLOAD",
                        "<DSP上传>统计数据添加到上传列表失败, 统计数据信息::->"
                            + (information != null ? information.toString() : "null"),
                        e);
                }
                
                if (subChildNode != null)
                {
                    subChildArray.put(subChildNode);
                }
                
            }
            
            subNode.put("adCountList", subChildArray);
            // Here the batch seq goes in as a string, whereas the confirmation request sends it as
            // a long inside an array.
            subNode.put("adCountSeq", batchSeq);
            
            mainNode.put("adCounts", subNode);
            
            mainNode.put("version", "2.4.5");
            mainNode.put("versionDate", "20180104");
            
            return mainNode;
            
        }
        catch (Exception e)
        {
            LogUtils.e("DSP_UPLOAD", "<DSP上传>上传统计数据失败, 创建请求参数异常.", e);
        }
        
        return null;
    }
    
    /**
     * <功能简述> 上传数据
     * <功能详细描述>
     * @param context 上下文对象
     * @param url 上传地址
     * @param data 上传的数据
     * @return 上传结果
     */
    public static String uploadData(Context context, String url, String data)
    {
        
        // A null context, or an empty url or data, returns null without a request. Callers treat
        // null or empty as a failed upload.
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(data))
        {
            LogUtils.e("DSP_UPLOAD", "<DSP上传>上传数据失败, 上传的Context[" + context + "]或Url[" + url + "]或数据["
                + data + "]为空.");
            return null;
        }
        
        try
        {
            
            Map<String, String> mParams = new HashMap<String, String>();
            // data holds the encoded, zipped JSON, while checkSum is the CRC of the uncompressed
            // text.
            mParams.put("data", ZipUtils.encodeZip(data));//json
            mParams.put("checkSum", String.valueOf(ZipUtils.getCRC(data)));//校验
            
            // This is the synchronous request helper. Here it is reached from the worker thread
            // started by uploadStatisticsInfo, through handleStatisticsInfo.
            return ZZHttpRequestUtils.sendHttpRequestForSync(context,
                null,
                url,
                1,
                mParams,
                true);
            
        }
        catch (Throwable e)
        {
            LogUtils.e("DSP_UPLOAD", "<DSP上传>上传数据失败, 处理上传业务时异常, 上传的Url[" + url + "], 数据["
                + "16842798].", e);
        }
        
        return null;
    }
    
    private boolean isAccordUploadStatisticsInfo()
    {
        // The field is loaded lazily from preferences, with 0 when nothing is stored. The check
        // passes when DateUtils.isTimeOut judges that 300000 ms (five minutes) have passed since
        // that time.
        if (mLastUploadStatisticsTime <= 0)
        {
            mLastUploadStatisticsTime =
                PreferencesManager.getInstance().getLongValue("last_upload_statistics_time", 0);
        }
        
        if (DateUtils.isTimeOut(mLastUploadStatisticsTime, 300000L))
        {
            return true;
        }
        
        return false;
    }
    
    private boolean isAccordUploadLogInfo()
    {
        // Same gate for log uploads, with its own preference key and a 3600000 ms (one hour)
        // interval.
        if (mLastUploadLogTime <= 0)
        {
            mLastUploadLogTime = PreferencesManager.getInstance().getLongValue("last_upload_log_time", 0);
        }
        
        if (DateUtils.isTimeOut(mLastUploadLogTime, 3600000L))
        {
            return true;
        }
        
        return false;
    }
    
    private boolean isAccordUploadAdInfo()
    {
        // Same gate for ad info uploads, with its own preference key and a 1800000 ms (30 minute)
        // interval.
        if (mLastUploadAdInfoTime <= 0)
        {
            mLastUploadAdInfoTime =
                PreferencesManager.getInstance().getLongValue("last_upload_ad_info_time", 0);
        }
        
        if (DateUtils.isTimeOut(mLastUploadAdInfoTime, 1800000L))
        {
            return true;
        }
        
        return false;
    }
    
    private JSONObject createUploadLogInfo(List<LogInfoModel> logInfoList)
    {
        return null;
    }
    
    private Context getContext()
    {
        // The context may be null; uploadData rejects a null context before any request.
        return DspAdManager.getInstance().getContext();
    }
}
