package com.android.sdk.ad.dsp.core.common.http;

import android.util.Base64;

import com.android.sdk.ad.dsp.framework.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    private static final String LOCAL_KEY = "123456";

    public static String get(String strEnc) {
        strEnc = strEnc.replaceAll("", "");
        strEnc = strEnc.replaceAll("", "");
        StringBuffer rslt = new StringBuffer();
        Matcher matcher = Pattern.compile("").matcher(strEnc);
        while (matcher.find()) {
            String strMatch = matcher.group(1);
            matcher.appendReplacement(rslt, decrypt(strMatch));
        }
        matcher.appendTail(rslt);
        return rslt.toString();
    }

    private static String decrypt(String str) {
        return decryptDES("123456", str.substring(1, str.length()));
    }

    public static String decryptDES(String decryptKey, String decryptString) {
        try {
            SecretKeySpec key = getSecretKey(decryptKey);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] byteMi = Base64.decode(decryptString, Base64.NO_WRAP);
            return new String(cipher.doFinal(byteMi));
        } catch (Throwable e) {
            LogUtils.e("", "", e);
            return "";
        }
    }

    private static SecretKeySpec getSecretKey(String key) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
        factory.generateSecret(desKeySpec);
        return new SecretKeySpec(factory.generateSecret(desKeySpec).getEncoded(), "DES");
    }
}
