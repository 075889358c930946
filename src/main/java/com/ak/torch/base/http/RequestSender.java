package com.ak.torch.base.http;

import com.ak.base.net.HttpRequest;
import com.ak.base.store.StreamCloser;
import com.ak.torch.base.config.TorchConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Posts an ad request within the client's timeouts and keeps the answer on the request. With a
 * key the body is encrypted the way the answer is decrypted (AES/CBC/NoPadding, same IV).
 */
public final class RequestSender {

    public static HttpRequest send(HttpRequest request, byte[] aesKey) throws Exception {
        if (aesKey != null && aesKey.length > 0) {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec("".getBytes()));
            request.setBody(cipher.doFinal(request.getBody()));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(TorchConfig.connectTimeout);
        connection.setReadTimeout(TorchConfig.readTimeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        InputStream in = null;
        try {
            OutputStream out = connection.getOutputStream();
            out.write(request.getBody());
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            request.setResponse(answer.toByteArray());
            return request;
        } finally {
            StreamCloser.closeQuietly(in);
            connection.disconnect();
        }
    }
}
