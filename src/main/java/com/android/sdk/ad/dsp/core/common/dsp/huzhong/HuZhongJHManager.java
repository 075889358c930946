/*
 * Holds one lazily created instance for the aggregated channel of this exchange. It accepts two
 * DSP ids, and all request building and macro handling is inherited.
 */
package com.android.sdk.ad.dsp.core.common.dsp.huzhong;

/**
 * 互众
 * 聚合
 */
public class HuZhongJHManager extends BaseHuZhongManager {

    private HuZhongJHManager() {
        super();
    }

    /**
     * The field is volatile so the double-checked locking in getInstance never exposes a partly
     * constructed instance.
     */
    private static volatile HuZhongJHManager sInstance;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static HuZhongJHManager getInstance() {
        if (null == sInstance) {
            synchronized (HuZhongJHManager.class) {
                if (null == sInstance) {
                    sInstance = new HuZhongJHManager();
                }
            }
        }
        return sInstance;
    }

    public static boolean isCurrentDsp(String dspId) {
        return "dsp_24332989".equals(dspId) || "dsp_24332997".equals(dspId);
    }

    @Override
    public String getDspName() {
        return "互众-聚合";
    }
}
