/*
 * Wraps JCE ciphers in helpers that take strings and return strings. It offers DES encryption and
 * decryption with a key derived from a passphrase's bytes, RSA encryption with a Base64 X.509
 * public key, and a text decoding that undoes adjacent-character swapping, Base64-decodes the
 * result and strips a control-character frame. The cipher methods return an empty string on empty
 * input or on any failure, and they log failures under one shared tag. encryptDES and decryptDES
 * both build their key through getSecretKey, so the same key string must be used on both sides.
 */
package com.android.sdk.ad.dsp.framework.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    public static final String PUBLIC_KEY_STRING = "";
    /**
     * DESKeySpec uses only the first 8 bytes of the key's default-charset encoding and throws if
     * fewer than 8 are given. That exception reaches the callers' catch blocks, so a short key
     * makes them return an empty string.
     */
    private static SecretKeySpec getSecretKey(String key) throws Exception {
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        DESKeySpec deSKeySpec = new DESKeySpec(key.getBytes());
        keyFactory.generateSecret(deSKeySpec);
        SecretKey secretKey = keyFactory.generateSecret(deSKeySpec);
        return new SecretKeySpec(secretKey.getEncoded(), "DES");
    }

    /**
     * Cipher "DES" with no mode or padding takes the provider's default transformation. The output
     * is Base64 with no line breaks, which decryptDES expects when it is given the same key.
     */
    public static String encryptDES(String key, String content) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            SecretKeySpec secretKeySpec = getSecretKey(key);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // getBytes() uses the platform default charset, and decryptDES rebuilds the text with
            // the same default, so a round trip relies on both ends sharing it.
            byte[] bytes = cipher.doFinal(content.getBytes());
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "DES ENCRYPT FAILED", e);
        }
        return "";
    }


    public static String decryptDES(String key, String encryptedContent) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(encryptedContent)) {
            return "";
        }
        try {
            SecretKeySpec secretKeySpec = getSecretKey(key);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // Malformed Base64 throws IllegalArgumentException, and wrong-key or padding errors
            // come from doFinal. All of them land in the catch and yield an empty string.
            byte[] encryptedByteData = Base64.decode(encryptedContent, Base64.NO_WRAP);
            byte[] decryptedByteData = cipher.doFinal(encryptedByteData);
            return new String(decryptedByteData);
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "DES DECRYPT FAILED", e);
        }
        return "";
    }


    private static PublicKey decodePublicKey(String rSAPublicKeyStr) throws Exception {
        byte[] buffer = Base64.decode(rSAPublicKeyStr, Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    public static String encryptRSA(String publicKeyBase64, String content) {
        if (TextUtils.isEmpty(publicKeyBase64) || TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            PublicKey publicKey = decodePublicKey(publicKeyBase64);
            // "RSA" alone takes the provider's default mode and padding. Content longer than the
            // key size allows makes doFinal throw, so the method returns an empty string.
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] b = cipher.doFinal(content.getBytes());
            return Base64.encodeToString(b, Base64.NO_WRAP);
        } catch (Throwable e) {
            LogUtils.e("DSP_UTILS", "RSA ENCRYPT FAILED", e);
        }
        return "";
    }

    // Decoded payload is framed by STX (0x02) and ETX (0x03); the frame is stripped.
    public static String decode64(String input) {
        // Steps run in reverse of the encoding: undo the character swap, decode Base64, then check
        // the frame. For example, decoded text made of STX, "ab", ETX returns "ab". Text of two or
        // fewer chars holds no payload, so it returns an empty string.
        if (!TextUtils.isEmpty(input)) {
            // Base64.decode throws IllegalArgumentException on malformed input, and nothing here
            // catches it, so the exception reaches the caller.
            byte[] tmp = Base64.decode(toObscure64(input), Base64.NO_WRAP);
            String content = new String(tmp);
            if (content.length() <= 2) {
                return "";
            }
            char flag1 = content.charAt(0);
            char flag2 = content.charAt(content.length() - 1);

            // The payload is returned only when both markers are present. Otherwise control falls
            // through to the empty result.
            if (flag1 == 2 && flag2 == 3) {
                return content.substring(1, content.length() - 1);
            }
        }
        return "";
    }

    // Swaps each pair of adjacent characters; a trailing odd character is kept.
    public static String toObscure64(String s) {
        // Example: for "abcde" the loop appends "ba" at i=1 and "dc" at i=3, then exits with i=5.
        // Since 4 < 5, 'e' is appended, giving "badce". Applying the swap twice restores the
        // input, which is why decode64 uses it to undo the encoding.
        if (!TextUtils.isEmpty(s)) {
            int len = s.length();
            StringBuilder sb = new StringBuilder();
            int i = 1;
            for (i = 1; i < len; i += 2) {
                sb.append(s.charAt(i));
                sb.append(s.charAt(i - 1));
            }
            if (i - 1 < len) {
                sb.append(s.charAt(len - 1));
            }
            return sb.toString();
        }
        return "";
    }
}
