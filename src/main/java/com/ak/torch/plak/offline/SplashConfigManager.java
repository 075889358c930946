/*
 * Keeps one persisted SplashConfig per splash id in a process-wide singleton and computes when the
 * next offline splash request is due. getConfig caches configs in a HashMap and creates one on the
 * first lookup of an id. Each SplashConfig stores its polling interval, polling start offset and
 * last request time in a JSON prefs file named after the id, and saves after every write.
 */
package com.ak.torch.plak.offline;

import com.ak.base.log.ErrorLogger;
import com.ak.base.store.JsonPrefs;
import com.velraria.base.utils.Clock;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.core.task.config.CloudSwitchCache;

import java.util.HashMap;
import java.util.Map;

public final class SplashConfigManager {

    private static SplashConfigManager INSTANCE = new SplashConfigManager();

    public static SplashConfigManager getInstance() {
        return INSTANCE;
    }

    private SplashConfigManager() {
    }

    /**
     * Filled lazily; entries are never removed.
     */
    private Map<String, SplashConfig> configs = new HashMap<>();

    public final SplashConfig getConfig(String splashId) {
        if (configs.containsKey(splashId)) return configs.get(splashId);
        SplashConfig config = new SplashConfig(splashId);
        configs.put(splashId, config);
        return config;
    }

    public final class SplashConfig extends JsonPrefs {

        private String splashId;

        public SplashConfig(String splashId) {
            // Each id gets its own prefs file, and every key also carries the id.
            super(StoragePaths.getPrefsDir(), "splash_conf_" + splashId);
            this.splashId = splashId;
        }

        public final void setPollingInterval(int interval) {
            // Stored in seconds, as getPollingInterval multiplies it by 1000.
            putInt("polling_interval_" + splashId, interval);
            save();
        }

        public final void setPollingStart(int start) {
            putInt("polling_start_" + splashId, start);
            save();
        }

        /***
         * 默认轮询间隔,
         */
        public final long getPollingInterval() {
            // A stored value in seconds takes priority, with -1 meaning none is stored. Otherwise
            // the cloud switch offline_interval is read in hours, with 4 as the default. Example:
            // with nothing stored and no switch, the result is 4 * 3600000 = 14400000 ms; a stored
            // 900 gives 900000 ms.
            int interval = getInt("polling_interval_" + splashId, -1);
            ErrorLogger.debug("getPollingInterval:" + interval + "    polling_interval_" + splashId);
            if (interval <= 0) {
                interval = CloudSwitchCache.getInt("offline_interval", 4);
                // A non-positive switch value also falls back to 4 hours.
                if (interval <= 0) interval = 4;
                return interval * 3600000L;
            }
            return interval * 1000L;
        }

        public final long getNextRequestDelay() {
            // Returns a delay in ms from now. If the last request was before the start of today,
            // it waits until that start plus the polling start, or only 30 seconds if that moment
            // has already passed.
            long lastReqDate = getLong("last_req_time_" + splashId);
            long today = Clock.parseDate("yyyyMMdd", Clock.formatDate("yyyyMMdd", 0));
            long now = Clock.now();
            if (lastReqDate < today) {
                if (now > today + getPollingStart()) {
                    // 可以开屏下发无效了,立即开始轮询
                    return 30000;
                }
                // 相对今天开屏开始下发时间
                return today + getPollingStart() - now;
            }
            // Otherwise the next run is the last request time plus the interval. If that falls
            // after tomorrow's start, the delay runs to tomorrow's start plus the polling start;
            // if it is already due, the delay is 30 seconds. Example: last request at 10:00 with a
            // 4 h interval, now 11:00, gives 3 h. A last request at 22:00 moves to tomorrow
            // 00:00:30 with the default start.
            long nextReqTime = lastReqDate + getPollingInterval();
            long nextFirst = Clock.parseDate("yyyyMMdd", Clock.formatDate("yyyyMMdd", 1));
            if (nextReqTime > nextFirst) {
                // 明天的开屏开始下发时间
                return nextFirst + getPollingStart() - now;
            }
            if (nextReqTime < now) {
                // 今日投放时间,且大于请求时间, 立即开始轮询
                return 30000;
            }
            return nextReqTime - now;
        }

        private long getPollingStart() {
            // Stored in seconds with a default of 30, so by default the daily requests start 30
            // seconds after the start of the day.
            return getInt("polling_start_" + splashId, 30) * 1000L;
        }

        public final void recordRequestTime() {
            putLong("last_req_time_" + splashId, Clock.now());
            save();
        }
    }

}
