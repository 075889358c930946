/*
 * DES-encrypts and decrypts byte arrays with a caller-supplied key, and wraps this for strings by
 * encoding ciphertext as uppercase hex. The string path runs UTF-8 bytes through DES and then
 * byte2hex; the reverse path parses hex back to bytes, decrypts, and rebuilds a String. The byte
 * methods rethrow any JCE failure as RuntimeException. DESKeySpec reads the first 8 key bytes and
 * rejects shorter keys, and "DES" without a mode uses the provider's default mode and padding.
 */
package com.android.sdk.ad.dsp.framework.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CryptUtils {
    private static final String DES = "DES";

    /**
     * DES加密
     */
    public static byte[] encrypt(byte[] data, byte[] key){
        try {
            SecureRandom random = new SecureRandom();
            // Throws for a key shorter than 8 bytes; only the first 8 bytes are used.
            DESKeySpec desKey = new DESKeySpec(key);
            //创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
            SecretKey securekey = keyFactory.generateSecret(desKey);
            //Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance(DES);
            //用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
            //正式执行加密操作
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * DES解密
     * @throws RuntimeException
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws RuntimeException{

        try {
            // 生成一个可信任的随机数源
            SecureRandom random = new SecureRandom();

            // 从原始密匙数据创建DESKeySpec对象
            DESKeySpec desKey = new DESKeySpec(key);

            // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
            SecretKey securekey = keyFactory.generateSecret(desKey);

            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance(DES);
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, securekey, random);
            // 正式执行解密操作
            return cipher.doFinal(data);
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 解密数据
     *
     * @throws Exception
     */
    public static final String decrypt(String data, String key) throws Exception {
        // Input must be the hex text produced by encrypt(String). The data is read as UTF-8 while
        // the key uses the platform default charset, and null data throws.
        return new String(decrypt(hex2byte(data.getBytes("UTF-8")), key.getBytes()));
    }

    public static final String encrypt(String data, String key){
        if (data != null){
            try {
                // Null data gives null instead of an exception.
                return byte2hex(encrypt(data.getBytes("UTF-8"), key.getBytes()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return null;
        }
    }

    /**
     * 字节数组转十六进制字符串
     */
    private static String byte2hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        String tmp = "";
        for (int n = 0; b!=null && n < b.length; n++) {
            // Masking with 0xFF maps negative bytes into 0 to 255. For example -1 becomes "ff" and
            // 10 becomes "a", which is padded to "0a".
            tmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            if (tmp.length() == 1) {
                sb.append('0');
            }
            sb.append(tmp);
        }
        return sb.toString().toUpperCase();
    }

    private static byte[] hex2byte(byte[] b) {
        // Hex needs two characters per byte, so an odd length is rejected.
        if ((b.length % 2) != 0) {
            throw new IllegalArgumentException();
        }
        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            // Each character pair is parsed as base 16 and narrowed to a byte, so "FF" gives 255
            // and then -1. A non-hex pair throws NumberFormatException.
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }
}
