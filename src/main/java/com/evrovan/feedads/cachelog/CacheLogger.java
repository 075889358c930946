package com.evrovan.feedads.cachelog;

import android.text.TextUtils;

import com.evrovan.feedads.data.AppContext;
import com.evrovan.feedads.data.entity.LogEntity;
import com.evrovan.feedads.data.net.HttpCallback;
import com.evrovan.feedads.data.net.HttpRequest;
import com.evrovan.feedads.data.net.netstatelistener.NetStateListener;
import com.evrovan.feedads.utils.FileCache;
import com.evrovan.feedads.utils.Logger;
import com.evrovan.feedads.utils.NetUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * 专门用来在网络正常时输出日志，在网络断开时的日志缓存，以及网络恢复时的日志补发
 */
public class CacheLogger implements NetStateListener {
    private String cacheName;
    private static CacheLogger instance = new CacheLogger();
    private HashSet<LogEntity> pendingLogs = new HashSet<LogEntity>();

    public static CacheLogger getInstance() {
        return instance;
    }

    private CacheLogger() {
        cacheName = "CacheLog";
    }

    /**
     * 这里的日志上传不是UDP是HTTP，所以可能因为网络没连上而上传失败
     *
     * @param log        entry to upload
     * @param addToCache whether the entry is cached when the upload fails
     */
    public void saveLog(final LogEntity log, final boolean addToCache) {
        if (!TextUtils.isEmpty(log.stack)) {
            log.stack = log.stack.replaceAll("\n", "\u0003").replaceAll("\t", "");
        }

        Map<String, String> map = new HashMap<String, String>();
        AppContext.putCommonParams(map);
        map.put("ip", log.ip == null ? "" : log.ip);
        map.put("network", log.network == null ? "" : log.network);
        map.put("location", log.location == null ? "" : log.location);
        map.put("time", log.time == null ? "" : log.time);
        map.put("type", log.type == null ? "" : log.type);
        map.put("code", log.code == null ? "" : log.code);
        map.put("stack", log.stack == null ? "" : log.stack);

        // 如果网络链接断开，那么直接进行缓存，不进行日志上报尝试
        if (!NetUtils.isConnected(AppContext.getContext())) {
            if (pendingLogs == null)
                pendingLogs = new HashSet<LogEntity>();
            pendingLogs.add(log);
            String cacheDir = AppContext.getContext().getFilesDir().getAbsolutePath() + "/SogouCache";
            FileCache.writeObject(pendingLogs, cacheDir, cacheName);
            return;
        }

        // 现在就是直接进行日志上报
        HttpRequest.request(
                "http://tracer.example/tracer/sdk",
                map,
                new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (pendingLogs == null) return;
                        pendingLogs.remove(log);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (addToCache == false) return;
                        if (pendingLogs == null)
                            pendingLogs = new HashSet<LogEntity>();
                        pendingLogs.add(log);
                        String cacheDir = AppContext.getContext().getFilesDir().getAbsolutePath() + "/SogouCache";
                        FileCache.writeObject(pendingLogs, cacheDir, cacheName);
                    }
                }
        );
    }

    @Override
    public void onNoNetworkState() {
        return;
    }

    @Override
    public void onWifiState() {
        restoreCachedLogs();
    }

    @Override
    public void onDataNetState() {
        restoreCachedLogs();
    }

    private void restoreCachedLogs() {
        String cacheFile = AppContext.getContext().getFilesDir().getAbsolutePath() + "/SogouCache"
                + File.separator + cacheName;
        HashSet<LogEntity> logs = (HashSet<LogEntity>) FileCache.readObject(cacheFile);
        pendingLogs = logs;
        if (pendingLogs == null) return;
        for (Iterator<LogEntity> it = pendingLogs.iterator(); it.hasNext(); ) {
            LogEntity log = it.next();
            saveLog(log, false);
            it.remove();
        }
        try {
            new File(cacheFile).delete();
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
