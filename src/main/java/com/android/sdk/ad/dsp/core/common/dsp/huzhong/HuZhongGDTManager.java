/*
 * Identifies the three DSP ids of this exchange's GDT channel and supplies its log name,
 * inheriting all request and macro handling.
 */
package com.android.sdk.ad.dsp.core.common.dsp.huzhong;

/**
 * 互众
 * 广点通
 */
public class HuZhongGDTManager extends BaseHuZhongManager {

    public static boolean isCurrentDsp(String dspId) {
        return "dsp_24332988".equals(dspId) || "dsp_24332999".equals(dspId) || "dsp_24332998".equals(dspId);
    }

    @Override
    public String getDspName() {
        return "互众-广点通";
    }
}
