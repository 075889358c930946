package com.ak.base.store;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JsonPrefsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void onlySavedValuesReachTheFileAndClearDeletesThem() throws Exception {
        String dir = folder.getRoot().getPath();
        JsonPrefs prefs = new JsonPrefs(dir, "conf");
        prefs.putInt("interval", 4);
        assertEquals(-1, new JsonPrefs(dir, "conf").getInt("interval", -1));

        prefs.save();
        assertEquals(4, new JsonPrefs(dir, "conf").getInt("interval", -1));

        prefs.clear();
        assertEquals(-1, new JsonPrefs(dir, "conf").getInt("interval", -1));
    }
}
