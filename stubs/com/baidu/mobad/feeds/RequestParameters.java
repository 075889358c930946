/*
 * Stand-in (not part of the app) for the Baidu ad SDK's RequestParameters: only what the baidu wrappers call.
 */
package com.baidu.mobad.feeds;

/** The stand-in downloads nothing, so the confirm policy changes nothing. */
public class RequestParameters {

    private RequestParameters() {
    }

    public static class Builder {
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
