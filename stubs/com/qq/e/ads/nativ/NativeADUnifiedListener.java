/*
 * Stand-in (not part of the app) for the GDT ad SDK's NativeADUnifiedListener: only what the gdt wrappers call.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> ads);

    void onNoAD(AdError error);
}
