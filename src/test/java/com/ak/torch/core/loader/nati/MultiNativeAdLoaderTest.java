package com.ak.torch.core.loader.nati;

import static org.junit.Assert.assertEquals;

import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.shell.base.TorchAdSpace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiNativeAdLoaderTest {

    private final List<String> results = new ArrayList<>();

    private MultiNativeAdLoader loader() {
        return new MultiNativeAdLoader(RuntimeEnvironment.getApplication(), new TorchAdLoaderListener<List<TorchNativeAd>>() {
            @Override
            public void onAdLoadSuccess(List<TorchNativeAd> ads) {
                results.add("loaded " + ads.size());
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                results.add("failed " + code + " " + message);
            }
        }, new TorchAdSpace("a"), new TorchAdSpace("b"));
    }

    @Test
    public void answersOnceAllSpacesAnsweredWithTheAdsOrTheLastFailure() {
        MultiNativeAdLoader.ResultAggregator oneFails = loader().new ResultAggregator(2);
        oneFails.onAdLoadFailed(5, "a failed");
        assertEquals(0, results.size());
        oneFails.onAdLoadSuccess(Arrays.asList(new TorchNativeAd(null), new TorchNativeAd(null)));

        MultiNativeAdLoader.ResultAggregator bothFail = loader().new ResultAggregator(2);
        bothFail.onAdLoadFailed(5, "a failed");
        bothFail.onAdLoadFailed(6, "b failed");

        assertEquals(Arrays.asList("loaded 2", "failed 6 b failed"), results);
    }
}
