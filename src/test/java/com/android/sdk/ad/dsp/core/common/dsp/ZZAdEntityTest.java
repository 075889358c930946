package com.android.sdk.ad.dsp.core.common.dsp;

import static org.junit.Assert.assertEquals;

import com.android.sdk.ad.dsp.core.common.config.response.DspConfigInfoEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZZAdEntityTest {

    @Test
    public void theStoredFormKeepsTheDspAndSlotOfTheAd() throws Exception {
        ZZAdEntity ad = new ZZAdEntity();
        ad.setDspConfigInfo(DspConfigInfoEntity.parseJsonObject(
                new JSONObject("{\"configid\":\"c1\",\"dspId\":\"dsp_1\",\"dspType\":3,\"adsoltid\":\"slot_9\"}")));

        DspConfigInfoEntity restored = ZZAdEntity.parseJsonObjectForDB(ZZAdEntity.generateJsonObjectToDB(ad)).getDspConfigInfo();

        assertEquals("c1 dsp_1 3 slot_9", restored.getConfigId() + " " + restored.getDspId() + " "
                + restored.getDspType() + " " + restored.getAdSoltId());
    }
}
