package com.ak.base.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.ak.base.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    @Test
    public void aRuntimePermissionCountsOnlyOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        assertFalse(PermissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE));
        assertFalse(AppContext.hasPermission("test", Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        assertTrue(PermissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE));
    }
}
