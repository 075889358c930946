package com.ak.torch.core.net;

import com.ak.base.net.HttpRequest;
import com.ak.torch.base.model.AdData2;
import com.ak.torch.base.model.DownloadResult;
import com.ak.torch.base.net.AdFetchListener;
import com.ak.torch.base.result.ParseResult;
import com.ak.torch.core.request.BaseAdRequest;

import java.util.List;

/**
 * Sends an ad request and parses its answer, on the calling thread; the ads or the error go to
 * the listener. A request that could not be sent fails with 11000002.
 */
public final class AdFetcher {

    private final BaseAdRequest request;
    private final AdFetchListener listener;

    public AdFetcher(BaseAdRequest request, AdFetchListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public final void fetch() {
        HttpRequest sent = request.buildRequest();
        if (sent == null) {
            listener.onFailed(11000002, "request failed");
            return;
        }
        ParseResult parsed = request.parseResponse(sent.getResponse());
        if (parsed.json != null) {
            listener.onResponse(parsed.json);
        }
        DownloadResult<List<AdData2>> result = parsed.result;
        if (result.status == DownloadResult.Status.SUCCESS) {
            listener.onAdsLoaded(result.data);
        } else {
            listener.onFailed(result.code, result.message);
        }
    }
}
