package com.ak.torch.download.extend;

import android.content.Context;

/**
 * Marks the ads whose download already went through the silent notification flow, so it runs once
 * per ad.
 */
final class SilentInstallGuard {

    private static final String PREFS = "torch_silent_install";

    static boolean isMarked(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    static void mark(Context context, String key) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }
}
