package com.lorsatix.activity;

import static com.android.sdk.ad.dsp.DspAdMgrTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.sdk.ad.dsp.DspAdMgr;
import com.android.sdk.ad.dsp.DspAdMgrTest;
import com.lorsatix.widget.library.PullToRefreshListView;
import com.zz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandInServer;

/** The news screen against the stand-in news server (23 items, pages of 10). */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    private NewsActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInServer.start();
        DspAdMgrTest.resetSingletons();
        DspAdMgr.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        PullToRefreshListView pullList = (PullToRefreshListView) ((ViewGroup) activity.findViewById(R.id.rl_new_root)).getChildAt(0);
        list = pullList.getRefreshableView();
        waitForItems(10);
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.data");
    }

    private void waitForItems(int count) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
    }

    private void scrollToEnd() {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theFirstPageShowsItsItems() {
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_new_root).getVisibility());
        assertTrue(list.getChildCount() > 1);
    }

    @Test
    public void reachingTheEndLoadsTheNextPage() throws Exception {
        scrollToEnd();
        waitForItems(20);
    }

    @Test
    public void anEmptyAnswerLeavesTheListAsItWas() throws Exception {
        File emptyData = Files.createTempDirectory("news").toFile();
        Files.write(new File(emptyData, "news.json").toPath(), "[]".getBytes());
        System.setProperty("stubs.data", emptyData.getPath());
        AtomicInteger changes = new AtomicInteger();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });

        scrollToEnd();
        waitFor(() -> changes.get() > 0);
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void aFailedFirstPageIsToldAndLoadedAgainOnATapOfTheLoadingView() throws Exception {
        File brokenData = Files.createTempDirectory("news").toFile();
        Files.write(new File(brokenData, "news.json").toPath(), "not json".getBytes());
        System.setProperty("stubs.data", brokenData.getPath());
        NewsActivity failed = Robolectric.buildActivity(NewsActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        System.clearProperty("stubs.data");
        failed.findViewById(R.id.ll_loading).performClick();
        waitFor(() -> failed.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
    }

    @Test
    public void everyFifthRowGetsAFeedAd() throws Exception {
        list.setSelection(5 + list.getHeaderViewsCount());
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RelativeLayout adView = (RelativeLayout) list.getChildAt(i).findViewById(R.id.ad_view);
                if (adView != null && adView.getVisibility() == View.VISIBLE && adView.getChildCount() > 0) {
                    return list.getFirstVisiblePosition() + i == 5 + list.getHeaderViewsCount();
                }
            }
            return false;
        });
    }

    @Test
    public void tappingAnArticleOpensItsPage() throws Exception {
        list.performItemClick(list.getChildAt(1), 1, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewDetialActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://api.example/detail/detailInfo?id=1001", intent.getStringExtra("url"));
    }

    @Test
    public void theAdCloseBroadcastRefreshesTheList() {
        AtomicInteger changes = new AtomicInteger();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        activity.sendBroadcast(new Intent(SplashScreenActivity.INTER_VIEW_CLOSE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.get());
    }

    @Test
    public void backFinishes() {
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnKindOfPictures() {
        ListAdapter adapter = list.getAdapter();
        FrameLayout parent = new FrameLayout(activity);
        int header = list.getHeaderViewsCount();
        View row = adapter.getView(header + 1, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_oneImg).getVisibility());

        adapter.getView(header + 3, row, parent);
        assertEquals(View.GONE, row.findViewById(R.id.ll_oneImg).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.img_right).getVisibility());

        adapter.getView(header + 6, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_threeImg).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_one).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_three).getVisibility());
    }
}
