/*
 * Stand-in (not part of the app) for the Baidu ad SDK's NativeErrorCode: only what the baidu wrappers call.
 */
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
