package com.evrovan.feedads.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrovan.feedads.data.entity.request.TplInfo;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdResponse;
import com.evrovan.feedads.data.net.HttpRequest;
import com.evrovan.feedads.data.net.netstatelistener.NetStateListener;
import com.evrovan.feedads.state.AdStateListener;
import com.evrovan.feedads.state.AdStateManager;
import com.evrovan.feedads.utils.FileCache;
import com.evrovan.feedads.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide cache of up to 20 ad responses and pending feedback URLs, persisted under
 * filesDir/SogouCache and reloaded at construction.
 */
public class AdCache implements NetStateListener, AdStateListener {
    private static AdCache instance;

    private static final int maxCacheSize = 20;
    private List<AdResponse> adResponses;
    private String cacheDir;
    /**
     * Files older than 216000 ms (3.6 minutes) are ignored on load.
     */
    public static final int cacheExpiryMs = 216000;
    private Context context;
    private int latestCacheIndex;
    private HashSet<String> feedbackCache;

    public static AdCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    // The application context is kept so the singleton does not hold an Activity.
                    instance = new AdCache(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public static AdCache getExistingInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    private AdCache(Context context) {
        adResponses = new ArrayList<AdResponse>();
        this.context = context.getApplicationContext();

        cacheDir = this.context.getFilesDir().getAbsolutePath() + "/SogouCache";
        String feedbackCacheFile = String.format("%s%s%s", cacheDir, File.separator, "FeedbackCacheFile");
        // A stale or unreadable feedback file leaves feedbackCache null until the empty-set
        // fallback below.
        if (FileCache.isFresh(feedbackCacheFile, cacheExpiryMs)) {
            try {
                feedbackCache = (HashSet<String>) FileCache.readObject(feedbackCacheFile);
            } catch (Exception e) {
                feedbackCache = null;
            }
        }
        // Slots 0 to 19 are read in slot order, not in write order, so list order does not follow
        // save time.
        for (int i = 0; i < maxCacheSize; i++) {
            String adFile = String.format("%s%s%d", cacheDir, File.separator, i);
            if (FileCache.isFresh(adFile, cacheExpiryMs)) {
                AdInfo ret = (AdInfo) FileCache.readObject(adFile);
                if (ret != null) {
                    AdResponse response = new AdResponse();
                    response.setAdInfo(ret);
                    response.setStatus(0);
                    adResponses.add(response);
                }
            }
        }

        if (feedbackCache == null)
            feedbackCache = new HashSet<String>();

        // register for ad state callbacks
        AdStateManager manager = AdStateManager.getInstance();
        // Registering here lets onStateSave flush feedback and ads to disk.
        manager.addListener(this);

        try {
            // A missing or non-numeric stored index restarts the ring at 0.
            latestCacheIndex = Integer.parseInt(FileCache.readString(context, "latestCacheIndex"));
        } catch (NumberFormatException e) {
            latestCacheIndex = 0;
        }
    }

    public void addFeedback(String url) {
        feedbackCache.add(url);
    }

    public void saveFeedback() {
        if (feedbackCache == null) return;
        try {
            FileCache.writeObject(feedbackCache, cacheDir, "FeedbackCacheFile");
        } catch (Exception e) {
            // do nothing
        }
    }

    public void cacheResponse(AdResponse response) {
        // Keeps at most 20 entries by dropping the oldest appended response.
        if (adResponses.size() >= maxCacheSize) {
            adResponses.remove(0);
        }
        adResponses.add(response);
    }

    public AdInfo readSplashInfo() {
        try {
            return (AdInfo) FileCache.readObject(cacheDir + File.separator + "splash");
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap readSplashImage() {
        try {
            File file = new File(cacheDir + File.separator + "splashImg");
            if (file.exists()) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }

    public void saveSplashInfo(final AdInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileCache.writeObject(info, AdCache.this.cacheDir, "splash");
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }).start();

    }

    public void saveSplashImage(final Bitmap bmp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(cacheDir + File.separator + "splashImg");
                    if (file.exists()) {
                        file.delete();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }).start();

    }

    public void writeCachedAds() {
        try {
            for (AdResponse adResponse : adResponses) {
                // Writes into slots after latestCacheIndex, wrapping at 20. With index 19 the next
                // file is "0". A failed write does not advance the index, so the next response
                // overwrites the same slot.
                int ret = FileCache.writeObject(adResponse.getAdInfo(), cacheDir, Integer.toString((latestCacheIndex + 1) % maxCacheSize));
                if (ret == 0) {
                    latestCacheIndex = (latestCacheIndex + 1) % maxCacheSize;
                    FileCache.writeString(context, "latestCacheIndex", Integer.toString(latestCacheIndex));
                } else {
                    Logger.log("writeAdToCache Failed.ret=" + ret);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public AdResponse getCachedAd(List<TplInfo> tplInfoList) {
        Logger.log("try to get ad from cache");
        List<Integer> tpl_ids = new ArrayList<Integer>(tplInfoList.size());
        for (TplInfo tplInfo : tplInfoList) {
            tpl_ids.add(tplInfo.getTpl_id());
        }
        try {
            for (int i = 0; i < adResponses.size(); i++) {
                // Returns the first cached response whose template id is among the requested
                // tpl_ids. It is not removed, so it can be served again.
                if (tpl_ids.contains(adResponses.get(i).getAdInfo().getTemplateid())) {
                    return adResponses.get(i);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    @Override
    public void onWifiState() {
        Logger.log("onWifiState");
        submitFeedback();
        saveFeedback();
    }

    @Override
    public void onDataNetState() {
        Logger.log("onDataNetState");
        submitFeedback();
        saveFeedback();
    }

    private void submitFeedback() {
        // Each URL is dropped from the set after its request is issued, whatever the outcome.
        // saveFeedback then persists what remains.
        for (Iterator<String> it = feedbackCache.iterator(); it.hasNext(); ) {
            String url = it.next();
            HttpRequest.requestUrl(url);
            it.remove();
        }
    }

    @Override
    public void onNoNetworkState() {
        Logger.log("onNoNetworkState");
    }

    @Override
    public void onStateSave() {
        // Feedback is saved before ads so a failure while writing ads cannot lose queued URLs.
        saveFeedback();
        writeCachedAds();
    }
}
