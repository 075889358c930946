/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's MobgiAds: only what the mobgi wrappers call.
 */
package com.mobgi;

import android.content.Context;
import android.text.TextUtils;

import standin.sdk.StandInAds;

public final class MobgiAds {

    private MobgiAds() {
    }

    /** Answers on the main thread: an error for a blank app id, else success. */
    public static void init(Context context, final String appId, final InitCallback callback) {
        StandInAds.post(() -> {
            if (TextUtils.isEmpty(appId)) {
                callback.onError(new IllegalArgumentException("no app id"));
            } else {
                callback.onSuccess();
            }
        });
    }

    public interface InitCallback {
        void onSuccess();

        void onError(Throwable exception);
    }

    public enum FinishState {
        COMPLETED
    }
}
