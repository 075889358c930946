package com.ak.base.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskSchedulerTest {

    static final class CountingTask extends Task {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch twice = new CountDownLatch(2);

        @Override
        protected void execute() {
            runs.incrementAndGet();
            twice.countDown();
        }
    }

    @Test
    public void oneShotRunsOnceAndCancelStopsARepeatingTask() throws Exception {
        CountingTask once = new CountingTask();
        once.setDelay(20);
        CountingTask repeating = new CountingTask();
        repeating.setInterval(20);
        TaskScheduler.getInstance().schedule(once);
        TaskScheduler.getInstance().schedule(repeating);

        assertTrue(repeating.twice.await(2, TimeUnit.SECONDS));
        TaskScheduler.getInstance().cancel(repeating);
        int runsAtCancel = repeating.runs.get();
        Thread.sleep(150);

        assertEquals(1, once.runs.get());
        assertTrue(repeating.runs.get() <= runsAtCancel + 1);
    }
}
