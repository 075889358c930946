/*
 * Stand-in (not part of the app) for the GDT ad SDK's NativeADEventListener: only what the gdt wrappers call.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
