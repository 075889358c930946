package com.ak.base.net;

/**
 * Hears how an HttpTask went; called on the task's thread.
 */
public interface RequestCallback {
    void onStart(HttpResponse response);

    void onResponse(int statusCode, byte[] body);

    void onFailure(HttpResponse response, int statusCode);

    void onError(HttpResponse response, Throwable throwable, String message);
}
