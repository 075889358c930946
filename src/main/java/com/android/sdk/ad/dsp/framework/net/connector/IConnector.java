/*
 * Contract for a network request runner offering blocking and background execution plus
 * cancellation and resource cleanup.
 */
package com.android.sdk.ad.dsp.framework.net.connector;

public interface IConnector {

    /**
     * 同步请求.
     */
    void connect();

    /**
     * 异步请求.
     */
    void connectAsynchronous();

    /**
     * 取消当前请求.
     */
    void cancelCurrentConnect();

    /**
     * 关闭当前请求清理资源.
     */
    void closeConnect();

}
