/*
 * A thin layer over CryptUtils: encrypt passes straight through, while decrypt returns null if the
 * seed is empty or CryptUtils throws an Exception.
 */
package com.android.sdk.ad.dsp.framework.utils;

import android.text.TextUtils;

public class SimpleCrypto {
    public static String encrypt(String seed, String cleartext) {
        return CryptUtils.encrypt(seed, cleartext);
    }

    public static String decrypt(String seed, String encrypted) {
        String result = null;
        try {
            if (!TextUtils.isEmpty(seed)) {
                result = CryptUtils.decrypt(seed, encrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
