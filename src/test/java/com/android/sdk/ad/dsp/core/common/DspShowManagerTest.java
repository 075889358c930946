package com.android.sdk.ad.dsp.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DspShowManagerTest {

    private Context context;
    private SharedPreferences prefs;
    private DspShowManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("lorsatix_prefs", Context.MODE_PRIVATE);
        DspShowManager.dspShowManager = null;
        manager = DspShowManager.getInstance(context);
    }

    @Test
    public void opensAlternateInterstitialAndBannerThenBannerIsCappedPerDay() {
        manager.addDayOpen();
        assertTrue(manager.show(2));
        assertFalse(manager.show(1));
        manager.addDayOpen();
        assertTrue(manager.show(1));
        assertFalse(manager.show(2));
        assertTrue(manager.show(3));
        assertFalse(manager.show(9));

        for (int open = 3; open <= 7; open++) {
            manager.addDayOpen();
        }
        for (int shown = 0; shown < 3; shown++) {
            assertTrue(manager.show(1));
            manager.addBannerCount();
        }
        assertFalse(manager.show(1));
    }

    @Test
    public void aNewDayResetsTheCounters() {
        manager.addDayOpen();
        manager.addBannerCount();
        manager.addBannerCount();
        long dayAgo = System.currentTimeMillis() - 24L * 60 * 60 * 1000 - 1000;
        prefs.edit().putLong("SHOW_LAST_TIME", dayAgo).commit();

        manager.addDayOpen();

        assertEquals(1, prefs.getInt("APP_DAY_OPEN", -1));
        assertEquals(0, prefs.getInt("BANNER_COUNT", -1));
        assertTrue(prefs.getLong("SHOW_LAST_TIME", 0) > dayAgo);
    }

    @Test
    public void aShowCheckBeforeTheNewDaysFirstOpenLeavesTheResetToThatOpen() {
        manager.addDayOpen();
        for (int shown = 0; shown < 3; shown++) {
            manager.addBannerCount();
        }
        prefs.edit().putLong("SHOW_LAST_TIME", System.currentTimeMillis() - 24L * 60 * 60 * 1000 - 1000).commit();

        assertFalse(manager.show(1));
        manager.addDayOpen();

        assertEquals(1, prefs.getInt("APP_DAY_OPEN", -1));
        assertEquals(0, prefs.getInt("BANNER_COUNT", -1));
    }
}
