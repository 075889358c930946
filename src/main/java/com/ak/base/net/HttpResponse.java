package com.ak.base.net;

/**
 * The answer to a request as far as it got: its address and HTTP status (0 before one came).
 */
public final class HttpResponse {
    public final String url;
    public int code;

    HttpResponse(String url) {
        this.url = url;
    }
}
