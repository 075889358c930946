package com.android.sdk.ad.dsp.core.common.openlistener;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.android.sdk.ad.dsp.core.DspAdApi;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听已安装的广告应用被打开: 定时检查应用使用记录, 广告应用到前台时上报打开.
 * Other apps' use is visible only once the user allows this app usage access.
 */
public class AppOpenListener {

    // 检查间隔
    private static final long CHECK_INTERVAL_TIME = 5 * 1000;

    private static AppOpenListener sInstance;

    private final Context mContext;
    // 等待打开的应用包名
    private final List<String> mPackageList = new CopyOnWriteArrayList<>();
    // 上次检查的时间
    private long mLastCheckTime = System.currentTimeMillis();

    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkOpenApp();
        }
    };

    private AppOpenListener(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AppOpenListener getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppOpenListener(context);
        }
        return sInstance;
    }

    /**
     * 添加要监听打开的应用
     */
    public void addToList(String packageName) {
        if (packageName == null || mPackageList.contains(packageName)) {
            return;
        }
        mPackageList.add(packageName);
        ThreadExecutorProxy.cancel(mCheckRunnable);
        ThreadExecutorProxy.runOnAsyncThread(mCheckRunnable, CHECK_INTERVAL_TIME);
    }

    private void checkOpenApp() {
        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents events = usageStatsManager.queryEvents(mLastCheckTime, now);
            mLastCheckTime = now;
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.getNextEvent(event)) {
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND
                        && mPackageList.remove(event.getPackageName())) {
                    LogUtils.i("DSP", "<打开应用>监听到广告应用[" + event.getPackageName() + "]被打开.");
                    DspAdApi.onOpen(event.getPackageName());
                }
            }
        } catch (Throwable e) {
            LogUtils.e("DSP", "<打开应用>检查前台应用异常.", e);
        }
        if (!mPackageList.isEmpty()) {
            ThreadExecutorProxy.runOnAsyncThread(mCheckRunnable, CHECK_INTERVAL_TIME);
        }
    }
}
