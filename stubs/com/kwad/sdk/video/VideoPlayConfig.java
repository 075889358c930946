/*
 * Stand-in (not part of the app) for the Kuaishou ad SDK's VideoPlayConfig: only what the ks wrappers call.
 */
package com.kwad.sdk.video;

/** The stand-in plays no picture, so the orientation changes nothing. */
public class VideoPlayConfig {

    private VideoPlayConfig() {
    }

    public static class Builder {
        public Builder showLandscape(boolean landscape) {
            return this;
        }

        public VideoPlayConfig build() {
            return new VideoPlayConfig();
        }
    }
}
