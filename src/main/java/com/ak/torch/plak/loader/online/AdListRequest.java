package com.ak.torch.plak.loader.online;

import com.ak.base.log.ErrorLogger;
import com.ak.base.store.FileIo;
import com.velraria.base.utils.Clock;
import com.ak.torch.base.config.StoragePaths;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.AdRequest;
import com.ak.torch.base.net.AdFetchListener;
import com.ak.torch.core.load.InterstitialLoader;
import com.ak.torch.core.net.AdFetcher;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Fetches the ad space's offline ads and stores them in today's folder, one file per ad, named
 * key_seconds_expiry: the seconds they stay valid (to the end of the day) and that end's time.
 * The outcome goes to the loader.
 */
public final class AdListRequest implements AdFetchListener {

    private final AdRequest request;
    private final InterstitialLoader<List<AdData2>> loader;

    public AdListRequest(AdRequest request, InterstitialLoader<List<AdData2>> loader) {
        this.request = request;
        this.loader = loader;
    }

    public final void request() {
        new AdFetcher(new com.ak.torch.plak.request.AdRequest(request), this).fetch();
    }

    @Override
    public final void onAdsLoaded(List<AdData2> ads) {
        String folder = StoragePaths.getAdSpaceDir(request.getAdSpaceId()) + Clock.formatDate("yyyy-MM-dd", 0) + File.separator;
        long expiry = Clock.parseDate("yyyy-MM-dd", Clock.formatDate("yyyy-MM-dd", 1));
        long seconds = (expiry - Clock.now()) / 1000;
        for (AdData2 ad : ads) {
            try {
                FileIo.write(new File(folder + ad.getAdInfo().getKey() + "_" + seconds + "_" + expiry), ad.getJson().toString());
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        }
        loader.onAdLoaded(new InterstitialLoader.AdResponse<>(1, true, ads));
    }

    @Override
    public final void onFailed(int code, String message) {
        loader.onLoadFailed(1, true, code, message);
    }

    @Override
    public final void onResponse(JSONObject response) {
    }
}
