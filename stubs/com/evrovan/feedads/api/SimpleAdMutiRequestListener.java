/*
 * Stand-in (not part of the app) for the feed-ad SDK API's SimpleAdMutiRequestListener: only what the sougou wrappers call.
 */
package com.evrovan.feedads.api;

import java.util.List;

public interface SimpleAdMutiRequestListener {
    void onComplete(List<AdData> data);

    void onFail(Exception e);
}
