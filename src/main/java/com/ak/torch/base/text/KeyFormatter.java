package com.ak.torch.base.text;

/**
 * Turns an id into the key the ad source knows it by.
 */
public final class KeyFormatter {

    /**
     * Drops the first part of the value that matches the pattern (a regular expression), such
     * as a leading prefix.
     */
    public static String format(String value, String pattern) {
        return value == null ? "" : value.replaceFirst(pattern, "");
    }
}
