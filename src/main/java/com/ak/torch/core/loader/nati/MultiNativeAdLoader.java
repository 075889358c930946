/*
 * Loads native ads for several ad spaces at once. It runs one SingleNativeAdLoader per space as a
 * scheduled task and merges their callbacks into one list for the listener. Settings given through
 * the setters are stored here and copied to each new single loader when loadAds runs, so they
 * affect only later loads. A ResultAggregator counts one callback per space; after the last one it
 * posts the merged ads, or the last failure if no ads arrived, to the UI thread. loadAds and all
 * aggregator callbacks lock on the class object, so they run one at a time across every instance.
 */
package com.ak.torch.core.loader.nati;

import android.content.Context;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.task.Task;
import com.ak.base.task.TaskScheduler;
import com.ak.torch.base.config.TorchConfig;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiNativeAdLoader implements com.ak.torch.core.loader.nati.TorchNativeAdLoader {

    private TorchAdSpace[] spaces;
    TorchAdLoaderListener listener;
    /**
     * Counters for the sequence sent by loadAds: requestId grows from 1 and sequenceId shrinks
     * from -1.
     */
    private int requestId = 1;
    private int sequenceId = -1;
    private Context context;
    private HashSet<String> keyWords;
    private HashSet<String> recomTagIds;
    private HashMap<String, String> extras;
    private String recomAppName;
    private String recomAppPackage;
    /**
     * Loaders and tasks from every loadAds call accumulate here until destroy.
     */
    private List<TorchNativeAdLoader> loaders = new ArrayList<>();
    private List<Task> loaderTasks = new ArrayList<>();
    /**
     * Layout type passed to each single loader; 4 is the default.
     */
    private int adType = 4;

    public MultiNativeAdLoader(Context context, TorchAdLoaderListener<List<TorchNativeAd>> listener, TorchAdSpace... spaces) {
        this.listener = listener;
        this.spaces = spaces;
        this.context = context;
    }

    @Override
    public void loadAds() {
        // -1 matches no case in loadAds(int), so the sequence sent is Integer.MIN_VALUE.
        loadAds(-1);
    }

    @Override
    public void loadAds(int sequence) {
        synchronized (MultiNativeAdLoader.class) {
            int usedSequence = Integer.MIN_VALUE;
            // Maps the mode to the sequence sent. 0 gives 1; 1 gives -2, -3 and so on over
            // successive calls; 2 gives 2, 3 and so on; any other value leaves Integer.MIN_VALUE.
            switch (sequence) {
                case 0:
                    usedSequence = 1;
                    break;
                case 1:
                    usedSequence = --sequenceId;
                    break;
                case 2:
                    usedSequence = ++requestId;
                    break;
            }

            // One aggregator per load, expecting one callback per space; with zero spaces it never
            // reports.
            ResultAggregator listenerProxy = new ResultAggregator(spaces.length);
            List<TorchNativeAdLoader> tempSingleLoaders = new ArrayList<>();
            for (int i = 0; i < spaces.length; i++) {
                // Each single loader reports to the shared aggregator, not to the outer listener.
                SingleNativeAdLoader single = new SingleNativeAdLoader(context, spaces[i], listenerProxy);
                single.applyExtras(extras);
                single.applyKeyWords(keyWords);
                single.applyRecomTagIds(recomTagIds);
                single.applyRecomApp(recomAppName, recomAppPackage);
                single.setAdType(adType);
                tempSingleLoaders.add(single);
            }

            // Tasks are scheduled only after all loaders are built, and each runs with the same
            // sequence.
            for (TorchNativeAdLoader loader : tempSingleLoaders) {
                Task loaderTask = new LoadAdsTask(loader, usedSequence);
                TaskScheduler.getInstance().schedule(loaderTask);
                loaderTasks.add(loaderTask);
            }
            // Kept so destroy can reach them.
            loaders.addAll(tempSingleLoaders);
            ErrorLogger.log(Arrays.toString(spaces) + TorchConfig.testAd);
        }
    }

    /**
     * 合并返回结果
     */
    final class ResultAggregator implements TorchAdLoaderListener {
        private final int expectedCount;
        /**
         * Changed only under the class lock.
         */
        private volatile int completedCount = 0;
        private List<TorchNativeAd> results = new CopyOnWriteArrayList<>();
        /**
         * Filled from results just before success is posted.
         */
        List<TorchNativeAd> mergedResults = new ArrayList<>();

        public ResultAggregator(int expectedCount) {
            this.expectedCount = expectedCount;
        }

        final MultiNativeAdLoader owner() {
            return MultiNativeAdLoader.this;
        }

        /**
         * Counts the current callback as well as testing it, so each success or failure callback
         * must call this exactly once. Example: with 3 spaces, the third callback gets true.
         */
        private boolean isAllLoaded() {
            ++completedCount;
            return completedCount == expectedCount;
        }

        @Override
        public final void onAdLoadSuccess(Object obj) {
            List<TorchNativeAd> nativeAds = (List<TorchNativeAd>) obj;
            synchronized (MultiNativeAdLoader.class) {
                results.addAll(nativeAds);
                // When the last callback is a success, the merged list is posted even if it holds
                // no ads.
                if (!isAllLoaded()) {
                    return;
                }
                deliverResults();
            }
        }

        @Override
        public final void onAdLoadFailed(final int ec, final String em) {
            synchronized (MultiNativeAdLoader.class) {
                // Example with 3 spaces: two succeed with 2 ads each and the third fails last, so
                // 4 ads are delivered as success. If all three fail, only the third one's code and
                // message are reported.
                if (!isAllLoaded()) {
                    return;
                }
                if (results.size() != 0) {
                    deliverResults();
                }
                else {
                    AppContext.runOnUiThread(new LoadFailedNotifier(this, ec, em));
                }
            }
        }

        private void deliverResults() {
            mergedResults.addAll(results);
            AppContext.runOnUiThread(new LoadSuccessNotifier(this));
        }
    }

    @Override
    public void destroy() {
        // Clears the listener first, then destroys every single loader created so far and cancels
        // the scheduled tasks.
        listener = null;
        for (TorchNativeAdLoader loader : loaders) {
            loader.destroy();
        }
        loaders.clear();
        for (Task task : loaderTasks) {
            TaskScheduler.getInstance().cancel(task);
        }
    }

    @Override
    public TorchNativeAdLoader setExtras(HashMap extras) {
        this.extras = extras;
        return this;
    }

    @Override
    public TorchNativeAdLoader setKeyWords(HashSet keyWords) {
        this.keyWords = keyWords;
        return this;
    }

    @Override
    public TorchNativeAdLoader setRecomTagIds(HashSet ids) {
        this.recomTagIds = ids;
        return this;
    }

    @Override
    public TorchNativeAdLoader setRecomApp(String appName, String packageName) {
        this.recomAppName = appName;
        this.recomAppPackage = packageName;
        return this;
    }

    public final MultiNativeAdLoader setAdType(int adType) {
        this.adType = adType;
        return this;
    }

    @Override
    public TorchNativeAdLoader updateSpace(TorchAdSpace[] spaceIds) {
        // Null or empty arrays are ignored; new spaces take effect from the next loadAds.
        if (spaceIds == null || spaceIds.length == 0) {
            return this;
        }
        this.spaces = spaceIds;
        return this;
    }
}
