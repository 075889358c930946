package com.lorsatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdk.ad.SDKAdManagerTest;
import com.android.sdk.ad.dsp.core.common.view.CustomImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * The program's start: the launcher under Robolectric with the stand-in server up, as a second
 * launch finds it (the slot config that the first one fetched is cached). It prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** The host as a phone has it: external storage mounted, where the DSP engine keeps its pictures. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void showsTheSplashAdThenTheNewsScreen() throws Exception {
        SDKAdManagerTest.resetSingletons();
        StandInServer.start();
        SDKAdManagerTest.cacheConfig(RuntimeEnvironment.getApplication());

        SplashScreenActivity launcher = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup adContainer = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        TextView splash = (TextView) adContainer.getChildAt(0);
        System.out.println("launcher shows: " + splash.getText());
        assertEquals("Splash ad bd_splash", splash.getText().toString());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("ad closed, then opens: " + next.getComponent().getClassName());
        assertEquals("com.lorsatix.activity.NewsActivity", next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aFirstLaunchShowsTheDspSplashUntilItsCloseBroadcast() throws Exception {
        SDKAdManagerTest.resetSingletons();
        StandInServer.start();

        SplashScreenActivity launcher = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ViewGroup adContainer = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 100 && shownPicture(adContainer) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, adContainer.getChildCount());
        // The picture that the stand-in image route serves (64 x 36), read back from storage
        assertEquals(64, shownPicture(adContainer).getWidth());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        launcher.sendBroadcast(new Intent(SplashScreenActivity.INTER_VIEW_CLOSE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.lorsatix.activity.NewsActivity",
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** The picture that the DSP splash's image view holds, or null. */
    private static Bitmap shownPicture(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Bitmap picture = child instanceof ViewGroup ? shownPicture((ViewGroup) child) : null;
            if (child instanceof CustomImageView && ((CustomImageView) child).getDrawable() instanceof BitmapDrawable) {
                picture = ((BitmapDrawable) ((CustomImageView) child).getDrawable()).getBitmap();
            }
            if (picture != null) {
                return picture;
            }
        }
        return null;
    }
}
