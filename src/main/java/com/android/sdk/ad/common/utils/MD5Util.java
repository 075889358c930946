/*
 * Computes MD5 digests and turns them into lowercase hexadecimal text, two characters per byte, so
 * a 16-byte digest gives 32 characters.
 */
package com.android.sdk.ad.common.utils;

import java.security.MessageDigest;

/**
 *
 * MD5工具类
 *
 */
public class MD5Util {
    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 计算MD5摘要
     */
    public static String getMD5String(String string) throws Throwable {
        // The string is encoded with the platform default charset, and a null string throws a
        // NullPointerException here.
        return getMD5String(string.getBytes());
    }

    public static String getMD5String(final byte[] data) throws Throwable {
        if (data == null) {
            throw new NullPointerException("DATA MUST NOT EMPTY");
        }

        MessageDigest mDigest = MessageDigest.getInstance("MD5");

        mDigest.update(data);

        return toMd5Hex(mDigest.digest());
    }

    /**
     * MD5二进制 转 十六进制
     */
    public static String toMd5Hex(final byte[] data) {
        final int l = data.length;
        final char[] out = new char[l << 1];

        for (int i = 0, j = 0; i < l; i++) {
            // The high nibble comes first, and the masks remove sign extension, so byte 0xA3
            // becomes "a3".
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }
        return new String(out);
    }
}
