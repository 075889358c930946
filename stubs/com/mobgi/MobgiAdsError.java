/*
 * Stand-in (not part of the app) for the Mobgi ad SDK's MobgiAdsError: only what the mobgi wrappers call.
 */
package com.mobgi;

public enum MobgiAdsError {
    NO_SLOT
}
