package com.ak.torch.base.net;

import com.ak.torch.base.model.AdData2;

import org.json.JSONObject;

import java.util.List;

/**
 * The outcome of one ad fetch.
 */
public interface AdFetchListener {
    void onAdsLoaded(List<AdData2> ads);

    void onFailed(int code, String message);

    /**
     * The answer's JSON, whenever it was readable.
     */
    void onResponse(JSONObject response);
}
