/*
 * Stand-in (not part of the app) for the Baidu ad SDK's AdView: only what the baidu wrappers call.
 */
package com.baidu.mobads;

import android.content.Context;

public final class AdView {

    private AdView() {
    }

    /** The stand-in serves every app alike. */
    public static void setAppSid(Context context, String appSid) {
    }
}
