/*
 * Runs one HTTP request described by a THttpRequest over HttpURLConnection, either on the caller's
 * thread or on a background thread it starts once, and reports the outcome to an optional
 * IConnectListener. connectSynchronous does the work: it builds the connection from the request's
 * URL, method, timeouts and headers, writes any POST body, and on 200 or 204 hands the stream to
 * the request's operator or reads it as text. Other statuses and exceptions are retried by
 * recursing on the same request object, so the request's remaining retry count and URL are changed
 * by the call. connect wraps that call in start, finish and error callbacks and turns exceptions
 * into numeric error codes. getNetWorkType separately classifies the active network.
 */
package com.android.sdk.ad.dsp.framework.net.connector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.framework.net.IConnectListener;
import com.android.sdk.ad.dsp.framework.net.NetException;
import com.android.sdk.ad.dsp.framework.net.operator.IHttpOperator;
import com.android.sdk.ad.dsp.framework.net.request.THttpRequest;
import com.android.sdk.ad.dsp.framework.net.response.BasicResponse;
import com.android.sdk.ad.dsp.framework.net.response.IResponse;
import com.android.sdk.ad.dsp.framework.utils.FileUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Implements Runnable so that the background thread created in connectAsynchronous can run the
 * same blocking connect path.
 */
public class HttpConnector extends AbstractConnector implements Runnable {

    /**
     * Codes returned by getNetWorkType; CMWAP and CMNET split mobile networks by whether a proxy
     * host is configured.
     */
    public static final int NETWORKTYPE_CMNET = 3;

    public static final int NETWORKTYPE_CMWAP = 2;

    public static final int NETWORKTYPE_NULL = -1;

    public static final int NETWORKTYPE_WIFI = 1;

    /**
     * Set on the first connectAsynchronous call and never cleared, so later calls on the same
     * instance start no new thread.
     */
    private Thread mConnectThread;

    /**
     * Http下载器构造函数.
     *
     * @param context Context
     * @param request Http请求参数
     */
    public HttpConnector(Context context, THttpRequest request) throws Exception {
        this(context, request, null);
    }

    /**
     * Http下载器构造函数.
     *
     * @param context  Context
     * @param request  Http请求参数
     * @param observer 返回回调观察者
     */
    public HttpConnector(Context context, THttpRequest request, IConnectListener observer) throws Exception {
        super(context, request, observer);
    }

    /**
     * Called after the default Content-Type is set; setRequestProperty replaces an existing value,
     * so a Content-Type entry in the header map overrides the default.
     */
    private static void configHttpHeader(final THttpRequest request, HttpURLConnection connection) {
        Map<String, String> headerMap = request.getHeaderMap();
        if (headerMap != null && !headerMap.isEmpty()) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                if (entry == null) {
                    continue;
                }

                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 关闭请求连接.
     *
     * @param httpConnection HttpURLConnection
     */
    private static void shutDown(final HttpURLConnection httpConnection) {
        if (httpConnection != null) {
            LogUtils.d("DSP_HTTP", "shutDown()");
            httpConnection.disconnect();
        }
    }

    /**
     * HTTP同步下载.
     *
     * @param request Http请求参数
     * @return 返回下载内容
     */
    public static IResponse connectSynchronous(final THttpRequest request)
            throws IOException, ConnectException, IllegalAccessException, Exception {
        // An empty URL fails at once with error code 6, the same code used for a malformed URL,
        // and no retry is spent.
        if (TextUtils.isEmpty(request.getHttpUrl())) {
            throw new NetException(6);
        }

        IResponse basicResponse = null;
        HttpURLConnection httpConnection = null;
        BufferedInputStream bufferedStream = null;
        InputStream inputStream = null;
        try {
            int protocol = request.getProtocol();
            HttpURLConnection redirectedConnection = null;
            // Uri.encode leaves the listed characters and '%' untouched, so reserved characters
            // and existing escapes survive while characters such as spaces become percent escapes.
            URL url = new URL(Uri.encode(request.getHttpUrl(), "@#&=*+-_.,:!?()/~'%"));
            redirectedConnection = (HttpURLConnection) url.openConnection();
            httpConnection = redirectedConnection;

            // 协议为0时用GET; 协议为-1时仅在有POST数据时用POST
            final boolean isPostRequest = (protocol != THttpRequest.PROTOCOL_GET && (protocol != THttpRequest.PROTOCOL_NOT_DEFINE
                    || request.getPostData() != null));
            // Worked cases: protocol 0 gives GET; protocol -1 with null post data gives GET;
            // protocol -1 with post data, or any other protocol value, gives POST.
            httpConnection.setRequestMethod(isPostRequest ? "POST" : "GET");
            httpConnection.setRequestProperty("User-Agent", request.getUserAgent());
            httpConnection.setDoOutput(protocol == THttpRequest.PROTOCOL_POST);
            httpConnection.setDoInput(true);
            httpConnection.setUseCaches(false);
            httpConnection.setInstanceFollowRedirects(true);
            // The read timeout comes from the socket timeout value and the connect timeout from
            // the separate timeout value.
            httpConnection.setReadTimeout(request.getSocketTimeoutValue());
            httpConnection.setConnectTimeout(request.getTimeoutValue());

            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            configHttpHeader(request, httpConnection);

            // A POST body is the raw post data if present; otherwise it is built from the
            // parameter map as a form string.
            if ("POST".equals(httpConnection.getRequestMethod())) {
                byte[] data = request.getPostData();
                if ((data == null || data.length <= 0)) {
                    HashMap<String, String> paramMap = request.getParamMap();
                    if (paramMap != null && !paramMap.isEmpty()) {
                        StringBuffer paramData = new StringBuffer();
                        Iterator<Entry<String, String>> iterator = paramMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Entry<String, String> param = iterator.next();
                            try {
                                // Keys are appended as is and only values are URL-encoded, so {q:
                                // "a b"} contributes "q=a+b&".
                                paramData.append(param.getKey()).append("=")
                                        .append(URLEncoder.encode(param.getValue(), "UTF-8")).append("&");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if (paramData.length() > 0) {
                            // Removes the trailing '&' left by the loop, e.g. "a=1&b=2&" becomes
                            // "a=1&b=2".
                            paramData.deleteCharAt(paramData.length() - 1);

                            data = paramData.toString().getBytes();
                        }
                    }
                }

                // The body is written and its stream closed before connect(); with no body bytes
                // nothing is written even for POST.
                if (data != null && data.length > 0) {
                    httpConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
                    final DataOutputStream outStream = new DataOutputStream(httpConnection.getOutputStream());
                    outStream.write(data);
                    outStream.flush();
                    outStream.close();
                }
            }

            httpConnection.connect();

            final int httpStatus = httpConnection.getResponseCode();

            // Only 200 and 204 count as success; every other status falls to the retry branch.
            if (httpStatus == HttpStatus.SC_OK || httpStatus == HttpStatus.SC_NO_CONTENT) {
                final IHttpOperator operator = request.getOperator();
                if (operator != null) {
                    basicResponse = operator.operateHttpResponse(request, httpConnection.getInputStream());
                } else {
                    try {
                        inputStream = httpConnection.getInputStream();
                        bufferedStream = new BufferedInputStream(inputStream);

                        final String inputString = FileUtils.inputStream2String(bufferedStream);

                        // If reading the body throws, the catch below only logs it and the method
                        // returns null instead of throwing.
                        basicResponse = new BasicResponse(httpStatus, 3, inputString);

                        LogUtils.i("DSP_HTTP", "<HTTP>请求Http完成, 解析响应数据类对象为空, 默认采用String类型进行解析, 解析结果::->" + inputString);
                    } catch (Exception pe) {
                        LogUtils.e("DSP_HTTP", "<HTTP>请求Http完成, 解析响应数据类对象为空, 默认采用String类型进行解析异常!", pe);
                    } finally {
                        if (bufferedStream != null) {
                            try {
                                bufferedStream.close();
                            } catch (Exception e) {
                                LogUtils.printStackTrace(e);
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                LogUtils.printStackTrace(e);
                            }
                        }
                    }
                }
            } else {
                // A 503 clears the remaining retries, so no further attempt is made and the method
                // returns null.
                if (httpStatus == 503) {
                    request.setRemainingRetryCount(0);
                } else if (httpStatus == HttpStatus.SC_MOVED_PERMANENTLY || httpStatus == HttpStatus.SC_MOVED_TEMPORARILY
                        || httpStatus == HttpStatus.SC_SEE_OTHER || httpStatus == HttpStatus.SC_TEMPORARY_REDIRECT) {
                    // A redirect status reaching this point was not followed by the connection
                    // itself; the request's URL is replaced with the target so the retry below
                    // fetches it, and a missing target ends retries.
                    final String redirectedUrl = getRedirectUrl(request.getHttpUrl(), httpConnection);
                    if (!TextUtils.isEmpty(redirectedUrl)) {
                        request.setHttpUrl(redirectedUrl);
                    } else {
                        request.setRemainingRetryCount(0);
                    }
                }

                // Redirect follow-ups use the same counter as failures, so with a count of 0 the
                // new URL is stored on the request but not fetched and null is returned.
                final int retryCount = request.getRemainingRetryCount();

                LogUtils.e("DSP_HTTP", "<HTTP>请求Http失败, 开始进行重试[" + retryCount + "], 请求Url[" + (request != null ? request.getHttpUrl() : "null")
                        + "]响应代码[" + httpStatus + "]非200或204.");

                if (retryCount > 0) {
                    request.setRemainingRetryCount(retryCount - 1);
                    // Each recursive call decrements the shared count first, so a starting count
                    // of 2 allows at most three attempts; this level's finally still disconnects
                    // its own connection after the nested call returns.
                    basicResponse = connectSynchronous(request);
                }
            }
        } catch (MalformedURLException me) {
            throw new NetException(6);
        } catch (Exception ce) {
            // Exceptions from a nested attempt also land here, but by then the shared count is 0,
            // so they are rethrown rather than retried again.
            int retryCount = request.getRemainingRetryCount();

            LogUtils.e("DSP_HTTP", "<HTTP>请求Http异常, 开始进行重试[" + retryCount + "], 请求Url[" + (request != null ? request.getHttpUrl() : "null") + "], 异常信息::->"
                    + ce.getMessage(), ce);

            if (retryCount > 0) {
                request.setRemainingRetryCount(retryCount - 1);
                basicResponse = connectSynchronous(request);
            } else {
                // Once retries are exhausted, a read timeout becomes error code 11, a connect
                // timeout code 12, and anything else is rethrown unchanged.
                if (ce instanceof SocketTimeoutException) {
                    throw new NetException(11);
                } else if (ce instanceof ConnectTimeoutException) {
                    throw new NetException(12);
                } else {
                    throw ce;
                }
            }
        } finally {
            shutDown(httpConnection);
        }
        return basicResponse;
    }

    /**
     * 获取重定向Url.
     *
     * @param httpUrl    请求url
     * @param connection HttpBaseConnection
     * @return location
     */
    public static String getRedirectUrl(final String httpUrl, final HttpURLConnection connection) {
        // After followed redirects connection.getURL() holds the final address; only when it is
        // empty or equal to the original URL is the Location header read, first as "Location" and
        // then "location".
        if (connection == null) {
            return null;
        }

        String redirectedUrl = StringUtils.toString(connection.getURL());

        try {
            if (TextUtils.isEmpty(redirectedUrl) || redirectedUrl.equals(httpUrl)) {
                redirectedUrl = connection.getHeaderField("Location");
                if (TextUtils.isEmpty(redirectedUrl)) {
                    redirectedUrl = connection.getHeaderField("location");
                }

                if (!TextUtils.isEmpty(httpUrl) && !redirectedUrl.startsWith("http://") && !redirectedUrl.startsWith("https://")) {
                    URL initialUrl = new URL(httpUrl);
                    redirectedUrl = initialUrl.getProtocol() + "://" + initialUrl.getHost() + redirectedUrl;
                }
            }
        } catch (Throwable te) {
            LogUtils.e("DSP_HTTP", "<HTTP>请求Http失败, 通过请求链接[" + httpUrl + "]获取重定向链接[" + redirectedUrl + "]异常.", te);
        }

        return redirectedUrl;
    }

    /**
     * 获取网络类型
     */
    public static int getNetWorkType(Context context) {
        final ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mNetWork = cManager.getActiveNetworkInfo();
        // Only an active network that is connecting or connected counts; any other state, no
        // active network, or a type other than Wi-Fi or mobile yields NETWORKTYPE_NULL.
        if (mNetWork != null && (mNetWork.getState() == NetworkInfo.State.CONNECTING || mNetWork.getState() == NetworkInfo.State.CONNECTED)) {
            if (mNetWork.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORKTYPE_WIFI;
            } else if (mNetWork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // A mobile network is CMNET only when neither the default nor the context proxy
                // host is set; any proxy makes it CMWAP.
                return (Proxy.getDefaultHost() == null && Proxy.getHost(context) == null) ? NETWORKTYPE_CMNET
                        : NETWORKTYPE_CMWAP;
            }
        }
        return NETWORKTYPE_NULL;
    }

    @Override
    public void run() {
        // Entry point of the background thread; the whole request and its callbacks run on that
        // thread.
        connect();
    }

    // ----------------------------------------------------------------------
    // IConnector接口方法实现

    /**
     * {@inheritDoc}
     */
    @Override
    public void connectAsynchronous() {
        if (mConnectThread == null) {
            mConnectThread = new Thread(this);
            // Thread.setPriority throws IllegalArgumentException for values outside
            // Thread.MIN_PRIORITY to Thread.MAX_PRIORITY, so the request priority must lie in that
            // range.
            mConnectThread.setPriority(mRequest.getRequestPriority());
            mConnectThread.start();

            LogUtils.i("DSP_HTTP", "HttpConnector.connectAsynchronous()");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelCurrentConnect() {
        // empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeConnect() {
        // empty
    }

    @Override
    public void connect() {
        // Blocks the calling thread; onFinish may receive a null response, for example after a 503
        // or a body read failure.
        IResponse response;
        try {
            // The callbacks sit inside the try, so an exception thrown by onStart or onFinish is
            // also reported through onException.
            if (mConnectObserver != null) {
                mConnectObserver.onStart(mRequest);
            }

            response = connectSynchronous(mRequest);

            if (mConnectObserver != null) {
                mConnectObserver.onFinish(mRequest, response);
            }

        } catch (NetException ne) {
            LogUtils.e("DSP_HTTP", "connect(error, " + ne.getMessage() + ")", ne);

            if (mConnectObserver != null) {
                // NetException carries its own code; the branches below map IOException to 1,
                // IllegalAccessException to 2, OutOfMemoryError to 4 and any other Throwable to 5.
                mConnectObserver.onException(mRequest, ne.mErrorCode);
            }
        } catch (IOException ie) {
            LogUtils.e("DSP_HTTP", "connect(error, " + ie.getMessage() + ")", ie);

            if (mConnectObserver != null) {
                mConnectObserver.onException(mRequest, 1);
            }
        } catch (IllegalAccessException iae) {
            LogUtils.e("DSP_HTTP", "connect(error, can't find netWork, " + iae.getMessage() + ")", iae);

            if (mConnectObserver != null) {
                mConnectObserver.onException(mRequest, 2);
            }
        } catch (OutOfMemoryError oome) {
            LogUtils.e("DSP_HTTP", "connect(error, unkown exception, " + oome.getMessage() + ")", oome);

            // Only asks the runtime to collect garbage after running out of memory; collection is
            // not guaranteed.
            System.gc();

            if (mConnectObserver != null) {
                mConnectObserver.onException(mRequest, 4);
            }
        } catch (Throwable te) {
            LogUtils.e("DSP_HTTP", "connect(error, unkown exception, " + te.getMessage() + ")", te);

            if (mConnectObserver != null) {
                mConnectObserver.onException(mRequest, 5);
            }
        }
    }
}
