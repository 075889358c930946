/*
 * Stand-in (not part of the app) for the Pangle ad SDK's TTAdConfig: only what the tt wrappers call.
 * Loads answer once on the main thread with one plain ad built from the request.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {

    final String mAppId;

    private TTAdConfig(String appId) {
        mAppId = appId;
    }

    /** Only the app id is kept: the other settings change nothing in the stand-in. */
    public static class Builder {
        private String mAppId;

        public Builder appId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(mAppId);
        }
    }
}
