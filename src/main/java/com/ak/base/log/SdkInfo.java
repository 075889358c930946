package com.ak.base.log;

/**
 * What the logger prints of the SDK that registered with it.
 */
public interface SdkInfo {
    String getVersion();
}
