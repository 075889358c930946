package com.android.sdk.ad.dsp.core.common.config.response;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DspConfigInfoEntityTest {

    @Test
    public void aConfigIsAvailableOnlyWithinItsPeriods() throws Exception {
        int nextHour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        String later = String.format("%02d:00-%02d:59", nextHour, nextHour);

        assertTrue(period("").isAvailablePeriod());
        assertTrue(period("00:00-23:59").isAvailablePeriod());
        assertFalse(period(later).isAvailablePeriod());
        assertTrue(period(later + ",00:00-23:59").isAvailablePeriod());
    }

    private static DspConfigInfoEntity period(String availablePeriod) throws Exception {
        return DspConfigInfoEntity.parseJsonObject(new JSONObject().put("availablePeriod", availablePeriod));
    }
}
