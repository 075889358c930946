package com.ak.base.crypto;

/**
 * The AES key of the ad request. Its source is not part of this program, so there is no key:
 * the request goes out unencrypted and its answer is not decrypted.
 */
public final class AesKeyProvider {

    public static byte[] load() {
        return null;
    }
}
