/*
 * Stand-in (not part of the app) for the GDT ad SDK's VideoOption: only what the gdt wrappers call.
 */
package com.qq.e.ads.cfg;

/** The stand-in's ads are pictures, so the video options change nothing. */
public class VideoOption {

    private VideoOption() {
    }

    public enum AutoPlayPolicy {
        WIFI
    }

    public static class Builder {
        public Builder setAutoPlayPolicy(AutoPlayPolicy policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
