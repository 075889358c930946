/*
 * Stand-in (not part of the app) for the Kuaishou ad SDK's SdkConfig: only what the ks wrappers call.
 */
package com.kwad.sdk;

/** The stand-in serves every app alike, so the settings are not kept. */
public class SdkConfig {

    private SdkConfig() {
    }

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder showNotification(boolean show) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig();
        }
    }
}
