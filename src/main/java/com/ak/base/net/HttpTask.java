package com.ak.base.net;

import com.ak.base.store.StreamCloser;
import com.ak.torch.base.config.TorchConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request when run (a GET without a body, a POST with one) and tells the callback, if
 * any, how it went.
 */
public final class HttpTask implements Runnable {

    private final HttpRequest request;
    private volatile RequestCallback callback;

    public HttpTask(HttpRequest request) {
        this.request = request;
    }

    /**
     * A null callback stops the answer being handed on.
     */
    public final void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpResponse response = new HttpResponse(request.getUrl());
        RequestCallback start = callback;
        if (start != null) {
            start.onStart(response);
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TorchConfig.connectTimeout);
            connection.setReadTimeout(TorchConfig.readTimeout);
            if (request.getBody() != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.getBody());
                out.close();
            }
            response.code = connection.getResponseCode();
            if (response.code != HttpURLConnection.HTTP_OK) {
                RequestCallback failed = callback;
                if (failed != null) {
                    failed.onFailure(response, response.code);
                }
                return;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            request.setResponse(body.toByteArray());
            RequestCallback done = callback;
            if (done != null) {
                done.onResponse(response.code, request.getResponse());
            }
        } catch (Exception e) {
            RequestCallback error = callback;
            if (error != null) {
                error.onError(response, e, String.valueOf(e.getMessage()));
            }
        } finally {
            StreamCloser.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
