package com.ak.base.net;

/**
 * An HTTP request to send, and its answer once sent.
 */
public final class HttpRequest {

    private String url;
    private byte[] body;
    private byte[] response;

    public HttpRequest(String url, byte[] body) {
        this.url = url;
        this.body = body;
    }

    /**
     * Appends a query parameter to the address.
     */
    public final void addParam(String param) {
        url = url + (url.contains("?") ? "&" : "?") + param;
    }

    public final String getUrl() {
        return url;
    }

    public final byte[] getBody() {
        return body;
    }

    public final void setBody(byte[] body) {
        this.body = body;
    }

    public final byte[] getResponse() {
        return response;
    }

    public final void setResponse(byte[] response) {
        this.response = response;
    }
}
