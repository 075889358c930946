/*
 * Provides string helpers for safe file names, whitespace removal, a 32-byte name limit and
 * repeated URL decoding. checkNameLength builds on removeWhitespace; the other methods work on
 * their own.
 */
package com.velraria.base.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public final class StringUtils2 {

    /**
     * Because \s* can match a whole run of whitespace, replaceAll removes every run; tabs and line
     * breaks are already matched by \s.
     */
    private static final Pattern whitespacePattern = Pattern.compile("\\s*|\t|\r|\n");


    /**
     * Replaces whitespace, backslash, slash, colon, asterisk, question mark, double quote, angle
     * brackets and pipe with an underscore each, so "a b/c" becomes "a_b_c".
     */
    private static final Pattern unsafeCharsPattern = Pattern.compile("[\\s\\\\/:*?\"<>|]");

    public static String sanitizeFileName(String target) {
        return TextUtils.isEmpty(target) ? "" : unsafeCharsPattern.matcher(target).replaceAll("_");
    }

    public static String removeWhitespace(String str) {
        return str != null ? whitespacePattern.matcher(str).replaceAll("") : "";
    }

    /**
     * Returns "" when the stripped name is empty or longer than 32 UTF-8 bytes; eleven three-byte
     * characters make 33 bytes and are rejected.
     */
    public static String checkNameLength(String raw) {
        String name = removeWhitespace(raw);
        if (!name.isEmpty()) {
            try {
                byte[] bytes = name.getBytes("UTF-8");
                int len = bytes.length;
                if (len > 32) {
                    return "";
                }
            } catch (UnsupportedEncodingException e) {
                return "";
            }

            return name;
        } else {
            return "";
        }
    }

    /**
     * Decodes until one more pass changes nothing, so "%2520" becomes "%20" and then " ". On a
     * malformed escape, the original input comes back undecoded.
     */
    public static String urlDecode(@NonNull String str) {
        try {
            String dst = URLDecoder.decode(str, "UTF-8");
            String tmp = URLDecoder.decode(dst, "UTF-8");
            if (!dst.equals(tmp)) {
                return urlDecode(tmp);
            } else {
                return dst;
            }
        } catch (Throwable t) {
            new StringBuilder("urlDecode failed ").append(t.getMessage());
            return str;
        }
    }
}
