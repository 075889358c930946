/*
 * Uploads ad statistics stored in the local table to the server in batches, and confirms each
 * batch the server accepts. A lazily created singleton keeps the last-upload times in fields, and
 * the statistics time is also saved in preferences. uploadStatisticsInfo runs only when the
 * interval check passes and the network is available. On a worker thread it first resends batches
 * that failed earlier, then queries and sends batches of at most
 * Constants.UPLOAD_STATISTICS_MAX_COUNT records. handleStatisticsInfo builds the JSON for each
 * batch and posts it compressed through uploadData. When the server accepts a batch, it deletes
 * the batch from the table and calls StatisticsConfirmUtils.
 */
package com.android.sdk.ad.dsp.core.common.upload;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.core.DspAdManager;
import com.android.sdk.ad.dsp.core.common.Constants;
import com.android.sdk.ad.dsp.core.common.database.model.LogInfoModel;
import com.android.sdk.ad.dsp.core.common.database.model.StatisticsInfoModel;
import com.android.sdk.ad.dsp.core.common.database.table.StatisticsInfoTable;
import com.android.sdk.ad.dsp.core.common.dsp.ZZAdEntity;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpParameUtils;
import com.android.sdk.ad.dsp.core.common.http.ZZHttpRequestUtils;
import com.android.sdk.ad.dsp.core.common.preferences.PreferencesManager;
import com.android.sdk.ad.dsp.core.common.statistics.StatisticsConfirmUtils;
import com.android.sdk.ad.dsp.framework.net.request.THttpRequest;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.DateUtils;
import com.android.sdk.ad.dsp.framework.utils.JSONUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.NetworkUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;
import com.android.sdk.ad.dsp.framework.utils.ZipUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传数据管理者.
 */
public class UploadDataManager {
    // 实例.
    private static volatile UploadDataManager sInstance;

    // 变量.
    // 上一次上传广告信息的时间.
    private long mLastUploadAdInfoTime;
    // 最后一次上传点击信息的时间.
    private long mLastUploadClickInfoTime;
    // 上次上传统计数据的时间.
    private long mLastUploadStatisticsTime;
    // 上一次上传日志的时间.
    private long mLastUploadLogTime;

    /**
     * 私有化构造函数.
     */
    private UploadDataManager() {

    }

    /**
     * 获取实例.
     */
    public static UploadDataManager getInstance() {
        // 双重检查.
        if (null == sInstance) {
            // Double-checked locking: the volatile field lets threads that skip the lock see a
            // fully built instance, and the second check inside the lock stops two threads that
            // both saw null from creating two instances.
            synchronized (UploadDataManager.class) {
                if (null == sInstance) {
                    sInstance = new UploadDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 上传统计信息.
     */
    public synchronized void uploadStatisticsInfo() {
        // 判断当前的上传时间是否符合要求和网络是否可用.
        if (!isAccordUploadStatisticsInfo() || !NetworkUtils.isNetworkOK(getContext())) {
            // Returning here leaves the timestamp unchanged, so the next call checks again.
            return;
        }
        // 更新上次上传统计信息的时间.
        mLastUploadStatisticsTime = System.currentTimeMillis();
        // The time is recorded and saved before any data is sent, so the interval restarts even if
        // the upload later fails; the saved value lets isAccordUploadStatisticsInfo restore the
        // time when the field is still 0 in a new process.
        PreferencesManager.getInstance().putLongValue("last_upload_statistics_time", mLastUploadStatisticsTime);
        // 提前获取统计数据表实例.
        StatisticsInfoTable.getInstance();

        // 在异步线程中进行查询和数据上传.
        ThreadExecutorProxy.runOnAsyncThread(
                new Runnable() {
                    // The queries and the blocking uploads run here on the async executor, after
                    // uploadStatisticsInfo has already returned and released its lock.
                    @Override
                    public void run() {
                        // 首先上传上次上传失败的统计数据.
                        Map<String, List<StatisticsInfoModel>> uploadFailInfoMap =
                                StatisticsInfoTable.getInstance().queryUploadFailInfo();
                        // Batches that failed in earlier runs are sent first; the prefix only
                        // changes the log text.
                        handleStatisticsInfo(uploadFailInfoMap, "上次上传失败的");
                        LogUtils.e("DSP_UPLOAD", "<DSP上传>上传上次上传失败的统计数据结束.");
                        // 分批次上传统计信息, 如果数量大于100则需要分批上传.
                        List<StatisticsInfoModel> statisticsInfoList = null;
                        // Each pass queries at most UPLOAD_STATISTICS_MAX_COUNT records and
                        // uploads them. The loop goes on only while the first list of the returned
                        // map is exactly full. With a maximum of 100, a first list of 100 triggers
                        // another query, while 37 ends the loop. A null or empty map breaks out at
                        // once.
                        do {
                            Map<String, List<StatisticsInfoModel>> uploadInfoMap =
                                    StatisticsInfoTable.getInstance().queryStatisticsInfo(Constants.UPLOAD_STATISTICS_MAX_COUNT);
                            handleStatisticsInfo(uploadInfoMap, "");
                            // 判断是否还有数据需要上传. 如果为null. 则不需要在进行下次查询, 当前最后一批上传的数据不为null且上传的数量为100条还需要查询下一批.
                            if (null == uploadInfoMap || uploadInfoMap.isEmpty()) {
                                break;
                            }
                            // 只取第一批数据判断数量.
                            Iterator<Map.Entry<String, List<StatisticsInfoModel>>> iterator =
                                    uploadInfoMap.entrySet().iterator();
                            // Only the size of the first entry's list is checked, even when the
                            // map holds several batches.
                            if (iterator.hasNext()) {
                                Map.Entry<String, List<StatisticsInfoModel>> statistisMap = iterator.next();
                                // A null entry gives a null list, which also ends the loop.
                                statisticsInfoList = null != statistisMap ? statistisMap.getValue() : null;
                            }
                        } while (null != statisticsInfoList && statisticsInfoList.size() == Constants.UPLOAD_STATISTICS_MAX_COUNT);
                        LogUtils.e("DSP_UPLOAD", "<DSP上传>上传统计数据结束, "
                                + "最后一次上传统计数据条数:[" + (null != statisticsInfoList ? statisticsInfoList.size() : "-1") + "].");
                        // 清空集合.
                        if (null != statisticsInfoList) {
                            statisticsInfoList.clear();
                        }
                    }
                });
    }

    /**
     * 处理上传的统计信息.
     *
     * @param statisticsInfoMap 统计信息Map.
     * @param prefix            前缀.
     */
    private void handleStatisticsInfo(Map<String, List<StatisticsInfoModel>> statisticsInfoMap, String prefix) {
        // 判断当前集合是否为空.
        if (null == statisticsInfoMap || statisticsInfoMap.isEmpty()) {
            // There is nothing to send for a null or empty map. Every other entry is a batch keyed
            // by its id, and each batch is uploaded, checked and confirmed on its own; every
            // failure path uses continue, so one failed batch does not stop the later ones.
            return;
        }
        // 待上传的数据列表.
        JSONObject uploadStatisticsObject;
        // 遍历进行上传.
        for (Map.Entry<String, List<StatisticsInfoModel>> statistisMap : statisticsInfoMap.entrySet()) {
            if (null == statistisMap) {
                continue;
            }
            // The key is the batch id. It selects the rows to delete on success and is passed as
            // the seq of the confirmation call, where it must parse as a long.
            String batchId = statistisMap.getKey();
            uploadStatisticsObject = createUploadStatisticsInfo(batchId,
                    statistisMap.getValue());
            // 将对象转化为String类型的数据.
            String uploadStatisticsString = StringUtils.toString(uploadStatisticsObject);
            // 创建请求的完整链接.
            String urlLink = ZZHttpParameUtils.getFullHttpUrl(
                    "/ps/dspofferlineStatNew.do");
            // 通过指定的上传链接进行上传数据.
            String response = uploadData(getContext(), urlLink, uploadStatisticsString);
            LogUtils.d("DSP_STATISTICS", "<DSP上传>通过链接[" + urlLink + "]上传"
                    + prefix + "统计数据" + (TextUtils.isEmpty(response) ? "失败" : "成功")
                    + ", 上传批次号[" + batchId + "], 响应结果:[" + response + "], 上传的数据::->" + uploadStatisticsString);
            // An empty response means uploadData returned nothing usable, so the batch stays in
            // the table and is skipped.
            if (TextUtils.isEmpty(response)) {
                continue;
            }
            try {
                // A raw body of exactly 200 is accepted. Otherwise a JSON body's status field is
                // lower-cased and used, e.g. {"status":"OK"} becomes ok. Any other body keeps the
                // raw text as value and fails the check below.
                String value = response;
                // 响应不是200时, 尝试按JSON解析其中的状态.
                if (!"200".equals(response)) {
                    try {
                        JSONObject responseJSON = new JSONObject(response);
                        if (responseJSON.has("status")) {
                            value = StringUtils.toLowerCase(JSONUtils.optString(responseJSON,
                                    "status"));
                        }
                    } catch (Throwable e) {
                        // A body that is not JSON is only logged here; value stays the raw
                        // response and fails the check below.
                        LogUtils.e("DSP_STATISTICS", "<DSP上传>采用JSON方式解析上传"
                                + prefix + "统计数据响应信息异常, 响应数据:" + response, e);
                    }
                }
                // 判断返回结果是否为ok.
                if (!"ok".equals(value)
                        && !"200".equals(value)) {
                    // A rejected batch is neither deleted nor confirmed, so it stays in the table
                    // for a later run.
                    LogUtils.u("DSP", "<DSP上传>上传" + prefix + "统计数据失败"
                            + ", 数据批次号[" + batchId + "], 失败原因:" + response + ".");
                    continue;
                }
                // 上传统计数据成功, 删除库中的数据.
                boolean deleteStatus = StatisticsInfoTable.getInstance()
                        .deleteStatisticsInfo(batchId);
                // The confirmation is sent even when the delete fails, because deleteStatus is
                // only logged.
                LogUtils.i("DSP_STATISTICS", "<DSP上传>上传"
                        + prefix + "统计数据成功, 通过批次号[" + batchId + "]删除DB数据" +
                        (deleteStatus ? "成功" : "失败") + ".");
                // 统计信息上传成功, 需要进行上传确认的上传.
                StatisticsConfirmUtils.uploadStatisticsConfirmInfo(getContext(),
                        "/ps/offlineStatConfirm.do", batchId);
            } catch (Throwable e) {
                // An exception from deleting or confirming is caught per batch, so the loop moves
                // on to the next entry.
                LogUtils.u("DSP", "<DSP上传>解析上传"
                        + prefix + "统计数据响应数据异常, 响应数据:" + response, e);
            }
        }
    }

    /**
     * 上传数据.
     *
     * @param context 上下文.
     * @param url     上传的链接.
     * @param data    上传的数据.
     */
    public static String uploadData(Context context, String url, String data) {
        // Returns null when context is null or url or data is empty, and also when compression or
        // the request throws; callers treat null or empty as failure.
        if (null == context || TextUtils.isEmpty(url) || TextUtils.isEmpty(data)) {
            LogUtils.e("DSP_UPLOAD", "<DSP上传>上传数据失败, 上传的Context["
                    + context + "]或Url[" + url + "]或数据[" + data + "]为空.");
            return null;
        }
        // The request is synchronous and returns the response text directly, which is why
        // uploadStatisticsInfo calls this on a worker thread.
        try {
            // 压缩数据并附带校验和.
            Map<String, Object> uploadMap = new HashMap<>();
            uploadMap.put("data",
                    ZipUtils.encodeZip(data));
            // checkSum carries the CRC of the original, uncompressed string as decimal text, next
            // to the compressed data.
            uploadMap.put("checkSum",
                    String.valueOf(ZipUtils.getCRC(data)));
            // 发起数据上传.
            return ZZHttpRequestUtils.sendHttpRequestForSync(context,
                    null, url, THttpRequest.PROTOCOL_POST,
                    uploadMap, true);
        } catch (Throwable e) {
            LogUtils.e("DSP_UPLOAD", "<DSP上传>上传数据失败"
                    + ", 处理上传业务时异常, 上传的Url[" + url + "], 数据[16842798].", e);
        }
        return null;
    }

    /**
     * 判断是否符合上传统计信息.
     *
     * @return false代表不符合, true代表符合.
     */
    private boolean isAccordUploadStatisticsInfo() {
        // 判断上一次上传统计信息的时间来决定是否进行上传.
        if (mLastUploadStatisticsTime <= 0) {
            // A value of 0 or less means the time has not been loaded in this process yet, so the
            // saved time is read; a missing key gives 0.
            mLastUploadStatisticsTime = PreferencesManager.getInstance().getLongValue("last_upload_statistics_time",
                    0L);
        }
        // DateUtils.isTimeOut makes the decision, measured from the last upload time with the
        // statistics interval.
        return DateUtils.isTimeOut(mLastUploadStatisticsTime, Constants.UPLOAD_STATISTICS_INTERVAL);
    }

    /**
     * 判断是否符合上传日志信息.
     *
     * @return false代表不符合, true代表符合.
     */
    private boolean isAccordUploadLogInfo() {
        // 判断上一次上传日志信息的时间来决定是否进行上传.
        if (mLastUploadLogTime <= 0) {
            // Same lazy restore as for statistics, using the log-time key.
            mLastUploadLogTime = PreferencesManager.getInstance().getLongValue("last_upload_log_time",
                    0L);
        }
        // The log interval constant is used here instead of the statistics interval.
        return DateUtils.isTimeOut(mLastUploadLogTime, Constants.UPLOAD_LOG_INTERVAL);
    }

    /**
     * 判断是否符合上传广告信息.
     *
     * @return false代表不符合, true代表符合.
     */
    private boolean isAccordUploadAdInfo() {
        // 判断上一次上传广告信息的时间来决定是否进行上传.
        if (mLastUploadAdInfoTime <= 0) {
            // Same lazy restore as for statistics, using the ad-info key.
            mLastUploadAdInfoTime = PreferencesManager.getInstance().getLongValue("last_upload_ad_info_time",
                    0L);
        }
        // The ad-info interval constant is used here instead of the statistics interval.
        return DateUtils.isTimeOut(mLastUploadAdInfoTime, Constants.UPLOAD_AD_INFO_INTERVAL);
    }

    /**
     * 创建上传统计信息.
     *
     * @param batchId      批次号.
     * @param statisticsList 统计数据.
     */
    private JSONObject createUploadStatisticsInfo(String batchId, List<StatisticsInfoModel> statisticsList) {
        // 统计数据为空时不创建.
        if (null == statisticsList || statisticsList.isEmpty()) {
            // Returns null when there are no records, and also at the end when building the outer
            // object throws.
            return null;
        }
        try {
            // 创建请求参数Json.
            JSONObject jsonObject = new JSONObject();
            // 放入渠道号.
            jsonObject.put("channelId",
                    ZZHttpParameUtils.getChannelId(getContext()));
            // 放入子渠道号.
            jsonObject.put("subChannelId",
                    ZZHttpParameUtils.getSubChannelId(getContext()));
            // 设备id.
            jsonObject.put("mid",
                    ZZHttpParameUtils.getMId(getContext()));
            // 应用id.
            jsonObject.put("appid",
                    ZZHttpParameUtils.getAppId(getContext()));
            // imei.
            jsonObject.put("imei",
                    ZZHttpParameUtils.getIMEI(getContext()));
            // imsi.
            jsonObject.put("imsi",
                    ZZHttpParameUtils.getIMSI(getContext()));
            // 网络状态.
            jsonObject.put("network",
                    ZZHttpParameUtils.getNetworkName(getContext()));
            // sim卡类型.
            jsonObject.put("cardType",
                    ZZHttpParameUtils.getSimType(getContext()));
            // 运营商.
            jsonObject.put("simOp",
                    ZZHttpParameUtils.getSimOperator(getContext()));
            // geo.
            jsonObject.put("geoStr",
                    ZZHttpParameUtils.getAGGeo());

            // 创建进行提交的广告数据列表.
            JSONObject adCountJsonObject = new JSONObject();
            // Records are added one at a time. A null record, empty ad info, ad info that does not
            // parse to an entity, or any exception while filling an entry drops only that record,
            // so the list can be shorter than the batch or even empty.
            JSONArray adCountListJsonArray = new JSONArray();

            // adEntity is declared outside the loop so the catch can log it; it is not reset for
            // each record.
            ZZAdEntity adEntity = null;
            JSONObject adCountJsonObject2;
            JSONArray statNodeJsonArray;
            for (StatisticsInfoModel statisticsInfo : statisticsList) {
                if (null == statisticsInfo || TextUtils.isEmpty(statisticsInfo.getAdInfo())) {
                    continue;
                }
                // 创建广告信息上传列表.
                try {
                    // The ad info is stored as JSON text and rebuilt into a ZZAdEntity so its
                    // fields can be read.
                    adEntity = ZZAdEntity.parseJsonObjectForDB(new JSONObject(statisticsInfo.getAdInfo()));
                    if (null == adEntity) {
                        continue;
                    }
                    // dspcatalog comes from the action type: 0 or less gives -1, either download
                    // action type gives 2, and any other positive type gives 1.
                    adCountJsonObject2 = new JSONObject();
                    // 广告id.
                    adCountJsonObject2.put("adId", adEntity.getAdId());
                    // 广告名称.
                    adCountJsonObject2.put("adName", adEntity.getTitle());
                    // 广告对应包名.
                    adCountJsonObject2.put("pkgName", adEntity.getPackageName());
                    // 广告配置id.
                    adCountJsonObject2.put("configid", adEntity.getConfigId());
                    // 第三方自己的广告id.
                    adCountJsonObject2.put("subdspid", adEntity.getSubDspId());
                    // 第三方自己的id.
                    adCountJsonObject2.put("subDspAppid", adEntity.getSubDspAppId());
                    // dsp类型.
                    adCountJsonObject2.put("dsptype", adEntity.getDspType());
                    // dsp广告种类.
                    adCountJsonObject2.put("dspcatalog", (adEntity.getActionType() <= 0 ? -1
                            : (ZZAdEntity.ACTION_TYPE_DOWNLOAD == adEntity.getActionType()
                            || ZZAdEntity.ACTION_TYPE_DOWNLOAD_SECOND_REQ == adEntity.getActionType() ? 2 : 1)));
                    // 广告类型.
                    adCountJsonObject2.put("adType", adEntity.getGroupType());
                    // 广告组id.
                    adCountJsonObject2.put("adGroupId", adEntity.getGroupId());
                    // 统计信息.
                    try {
                        // Event info is expected to be a JSON array string; if it does not parse,
                        // the raw string goes under statNodes instead, so the record is still
                        // sent.
                        statNodeJsonArray = new JSONArray(statisticsInfo.getEventInfo());
                        adCountJsonObject2.put("statNodes", statNodeJsonArray);
                    } catch (Throwable th) {
                        LogUtils.printStackTrace(th);
                        adCountJsonObject2.put("statNodes", statisticsInfo.getEventInfo());
                    }
                } catch (Exception e) {
                    LogUtils.e("DSP_UPLOAD", "<DSP上传>统计数据添加到上传列表失败, " +
                                    "统计数据信息::->" + (null != adEntity ? adEntity.toString() : "null"),
                            e);
                    // Setting the object to null makes the check below skip this record, so a
                    // half-filled entry is never added.
                    adCountJsonObject2 = null;
                }
                if (null == adCountJsonObject2) {
                    continue;
                }
                adCountListJsonArray.put(adCountJsonObject2);
            }
            // The ad list and the batch id are nested under adCounts; here the batch id goes in as
            // a string, while the confirmation call sends it as a number.
            adCountJsonObject.put("adCountList", adCountListJsonArray);
            // 放入上传的批次号Seq.
            adCountJsonObject.put("adCountSeq", batchId);

            // 放入统计信息对象.
            jsonObject.put("adCounts", adCountJsonObject);
            // SDK的版本.
            jsonObject.put("version", "2.4.5");
            // 版本号的日期.
            jsonObject.put("versionDate", "20180104");
            return jsonObject;
        } catch (Exception e) {
            LogUtils.e("DSP_UPLOAD", "<DSP上传>上传统计数据失败, 创建请求参数异常.", e);
            return null;
        }
    }

    /**
     * 创建上传日志数据.
     *
     * @param logInfoList 日志数据列表.
     * @return 始终返回null.
     */
    private JSONObject createUploadLogInfo(List<LogInfoModel> logInfoList) {
        return null;
    }

    /**
     * 获取上下文.
     *
     * @return 上下文.
     */
    private Context getContext() {
        // Methods that build or send statistics get their Context from DspAdManager at the time of
        // the call, rather than holding one in a field.
        return DspAdManager.getInstance().getContext();
    }
}
