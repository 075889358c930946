/*
 * Builds HTTP requests on the SDK's THttpRequest type and sends them either queued through
 * ZZHttpAdapter or synchronously through HttpConnector. The GET, POST and compressed-POST entry
 * points all end in the seven-argument sendHttpRequest, which wraps the caller's callback in an
 * IConnectListener. Both paths configure the request in initHttpRequest. A body that parses to a
 * non-empty JSONObject counts as success. Failure and exception callbacks are posted to the main
 * thread, while success runs on the thread that calls onFinish. redirectUrl separately resolves a
 * link by following 3xx responses with HttpURLConnection.
 */
package com.android.sdk.ad.dsp.core.common.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.sdk.ad.dsp.framework.net.IConnectListener;
import com.android.sdk.ad.dsp.framework.net.ZZHttpAdapter;
import com.android.sdk.ad.dsp.framework.net.connector.HttpConnector;
import com.android.sdk.ad.dsp.framework.net.operator.JsonOperator;
import com.android.sdk.ad.dsp.framework.net.request.THttpRequest;
import com.android.sdk.ad.dsp.framework.net.response.IResponse;
import com.android.sdk.ad.dsp.framework.thread.ThreadExecutorProxy;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;
import com.android.sdk.ad.dsp.framework.utils.ZipUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZZHttpRequestUtils {

    /**
     * Receives the outcome of an asynchronous request: onSuccess gets the parsed JSONObject,
     * onFailed gets null, and onException gets the listener's error code as a string.
     */
    public static interface HttpRequestCallback{
        void onSuccess(final Object response);
        void onFailed(final Object response);
        void onException(final String exception);
    }

    /**
     * [异步]发送Http的 Get 请求
     * @param url Request的url
     * @param param
     * @param callback
     */
    public static void sendHttpRequestForGet(final Context context, final Map<String, String> headerParam, String url, final Map<String, String> param, boolean resultJsonBoolean, final HttpRequestCallback callback) {
        // Each value is URL-encoded as UTF-8 and joined as key=value&, then the trailing "&" is
        // removed, e.g. {q: "a b"} on "/list" gives "/list?q=a+b"; keys are appended without
        // encoding.
        if(null != param && !param.isEmpty()){
            //将params参数拼接到url上
            String params = null;
            StringBuffer buffer = new StringBuffer();
            for (Map.Entry<String, String> entry : param.entrySet()) {
                try {
                    buffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if(buffer.length() > 0){
                buffer.deleteCharAt(buffer.length() - 1);
                params = buffer.toString();
                // A "?" after the first character means a query already exists, so the new pairs
                // are joined with "&", e.g. "/list?x=1" becomes "/list?x=1&q=a+b".
                if(url.lastIndexOf("?") > 0){
                    url += "&" + params;
                }else{
                    url += "?" + params;
                }
            }

        }

        // The parameters now live in the URL, so null is passed as the body data.
        sendHttpRequest(context, headerParam, url, THttpRequest.PROTOCOL_GET, null, resultJsonBoolean, callback);
    }

    /**
     * [异步]发送Http的 Post 请求
     */
    public static void sendAGHttpRequestForPost(final Context context, final Map<String, String> headerParam, String url, String requestParam, final HttpRequestCallback callback) {
        try {
            //压缩
            HashMap<String, String> paramMap = new HashMap<String, String>();
            // The request string is sent as two form fields, "data" with its ZipUtils encoding and
            // "checkSum" with its CRC as a decimal string. The response is read with
            // resultJsonBoolean true. If encoding throws, the error is only logged and the
            // callback is never called.
            paramMap.put("data", ZipUtils.encodeZip(requestParam));
            paramMap.put("checkSum", String.valueOf(ZipUtils.getCRC(requestParam)));

            sendHttpRequest(context, headerParam, url, THttpRequest.PROTOCOL_POST, paramMap, true,callback);
        } catch (Throwable mainError) {
            LogUtils.printStackTrace(mainError);
        }
    }

    /**
     * [异步]发送Http的 Post 请求
     */
    public static void sendHttpRequestForPost(final Context context, String url, Object jsonParam, final HttpRequestCallback callback) {
        // Delegates with no extra headers.
        sendHttpRequestForPost(context, null, url, jsonParam, callback);
    }


    /**
     * [异步]发送Http的 Post 请求
     * @param url Request的url
     * @param jsonParam Request的参数
     * @param callback
     */
    public static void sendHttpRequestForPost(final Context context, final Map<String, String> headerParam, String url, Object jsonParam, final HttpRequestCallback callback) {
        sendHttpRequest(context, headerParam, url, THttpRequest.PROTOCOL_POST, jsonParam, callback);
    }


    public static void sendHttpRequest(final Context context, final Map<String, String> headerParam, final String url, final int requestType, final Object jsonParam, final HttpRequestCallback callback) {
        // Defaults resultJsonBoolean to false for the JsonOperator.
        sendHttpRequest(context, headerParam, url, requestType, jsonParam, false, callback);
    }

    public static void sendHttpRequest(final Context context, final Map<String, String> headerParam, final String url, final int requestType, final Object jsonParam, final boolean resultJsonBoolean, final HttpRequestCallback callback) {
        THttpRequest request = null;
        IConnectListener listener = new IConnectListener(){

            @Override
            public void onStart(THttpRequest startRequest) {}

            @Override
            public void onFinish(THttpRequest finishedRequest, IResponse response) {

                if (null == callback) {
                    return;
                }

                // A body that fails to parse as a JSON object is logged and then treated the same
                // as no response.
                JSONObject result = null;
                if (null != response){
                    try{
                        result = new JSONObject(StringUtils.toString(response.getResponse()));
                    }catch (Throwable e){
                        LogUtils.e("DSP_HTTP", "<DSP HTTP>响应数据非JsonObject格式::->url:"+url+", response:" + (response != null? response.getResponse():"null") +  ")", e);
                    }
                }

                // An empty object "{}" also counts as failure, so success needs at least one key;
                // onFailed always receives null from this path.
                if(result != null && result.length() > 0){
                    onSuccess(callback, result);
                }else{
                    onFailed(callback, null);
                }
            }

            @Override
            public void onException(THttpRequest failedRequest, int errorCode) {
                // The connector's numeric error code is passed on as its decimal string, e.g. 404
                // becomes "404".
                ZZHttpRequestUtils.onException(callback, String.valueOf(errorCode));
            }

        };
        try {
            // If the request cannot be built from the URL, the error is logged and the method
            // returns without calling the callback.
            request = new THttpRequest(url, listener);
        } catch (Exception e) {
            LogUtils.e("DSP_HTTP", "<DSP HTTP>异步Http请求网络异常, 请求链接["+url+"], 请求方式["+requestType+"])", e);
        }

        if(request == null){
            return ;
        }

        // 初始化请求
        initHttpRequest(context, request, headerParam, requestType, jsonParam, resultJsonBoolean);

        ZZHttpAdapter addapeter = ZZHttpAdapter.getInstance(context);
        addapeter.addTask(request, true);
    }

    /**
     * [同步]发送Http请求
     * @param url Request的url
     * @param param
     * @throws Exception
     * @return
     */
    public static String sendHttpRequestForSync(final Context context, final Map<String, String> headerParam, String url, int requestMethod, Object param, boolean resultJsonBoolean) throws IOException, ConnectException, IllegalAccessException, Exception, Throwable {
        // Returns the body as a string, or the status code as a string when the body is null, e.g.
        // a code of 204 gives "204". Returns null when there is no response or when context or url
        // is empty. Errors from building or connecting propagate to the caller.
        if(context != null && !TextUtils.isEmpty(url)){
            THttpRequest request = new THttpRequest(url);
            initHttpRequest(context, request, headerParam, requestMethod, param, resultJsonBoolean);

            IResponse response = HttpConnector.connectSynchronous(request);
            if(response != null){
                if(response.getResponse() != null){
                    return StringUtils.toString(response.getResponse());
                }else{
                    return String.valueOf(response.getResponseCode());
                }
            }
        }else{
            LogUtils.e("DSP_HTTP", "<DSP HTTP>发送同步Http网络请求失败, 参数Context["+context+"]或Url["+url+"]为空." );
        }

        return null;
    }

    private static void initHttpRequest(final Context context, THttpRequest request, final Map<String, String> headerParam, int requestType, Object paramData, boolean resultJsonBoolean){
        if(null == request){
            return ;
        }

        // 头默认
        if(headerParam != null && !headerParam.isEmpty()){
            // Headers with an empty key or value are skipped, and a null or empty map adds none.
            for(Map.Entry<String, String> entry : headerParam.entrySet()){
                if(entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())){
                    request.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }

        // Post参数
        if(requestType == THttpRequest.PROTOCOL_POST && paramData != null){
            // Only POST uses paramData: a HashMap becomes form parameters and a non-empty String
            // is sent as UTF-8 bytes, while any other type, such as a JSONObject, adds no body.
            if(paramData instanceof HashMap){
                try {
                    request.setParamMap((HashMap<String, String>) paramData);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }else if(paramData instanceof String){
                if(!TextUtils.isEmpty(StringUtils.toString(paramData))){
                    try {
                        request.setPostData(StringUtils.toString(paramData).getBytes("UTF-8"));
                    } catch (Exception e) {
                        LogUtils.printStackTrace(e);
                    }
                }
            }
        }

        // 请求方式
        request.setProtocol(requestType);

        // UA
        String sysUserAgent = ZZHttpParameUtils.getUserAgent(context);
        request.setUserAgent(sysUserAgent);

        // 时间
        request.setTimeoutValue(10000);
        // Every request built here gets the same values: timeout 10000, socket timeout 20000 and
        // priority 10.
        request.setSocketTimeoutValue(20000);

        // 优先级
        request.setRequestPriority(10);

        // 初始化数据格式
        request.setOperator(new JsonOperator(resultJsonBoolean));
    }

    /**
     * 请求成功回调
     * @param callback
     */
    private static void onSuccess(HttpRequestCallback callback, Object result){
        if(callback == null){
            return;
        }
        // Unlike onFailed and onException, success is delivered directly on the calling thread and
        // is not posted to the main thread.
        callback.onSuccess(result);
    }

    /**
     * 请求失败回调
     * @param callback
     * @param errorMessage
     */
    private static void onFailed(final HttpRequestCallback callback, final Object errorMessage){
        if(callback == null){
            return;
        }
        // Posted to the main thread, so the callback can run after this method has returned.
        ThreadExecutorProxy.runOnMainThread(new Runnable(){
            @Override
            public void run() {
                callback.onFailed(errorMessage);
            }
        });
    }

    /**
     * 请求异常回调
     * @param callback
     * @param errorMessage
     */
    private static void onException(final HttpRequestCallback callback, final String errorMessage){
        if(callback == null){
            return;
        }
        ThreadExecutorProxy.runOnMainThread(new Runnable(){
            @Override
            public void run() {
                callback.onException(errorMessage);
            }
        });
    }

    public static String redirectUrl(Context context, String oldUrl) {
        // The counter is decremented at the top of each pass and checked against 0, so at most 11
        // connection attempts are made, with counter values 10 down to 0 at the check.
        int redictCount = 10;

        String resultUrl = oldUrl;

        while (redictCount >= 0) {
            redictCount--;
            HttpURLConnection connection = null;
            try {
                // Uri.encode leaves the listed URL punctuation and "%" untouched and
                // percent-encodes everything else, such as spaces or non-ASCII characters, so
                // existing escapes are not encoded a second time.
                URL urlTemp = new URL(Uri.encode(resultUrl, "@#&=*+-_.,:!?()/~'%"));
                connection = (HttpURLConnection) urlTemp.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("User-Agent", ZZHttpParameUtils.getUserAgent(context));
                // HttpURLConnection follows redirects within the same protocol on its own; a 3xx
                // that still reaches this code, such as one switching between http and https, is
                // handled by the loop.
                connection.setInstanceFollowRedirects(true);


                int respondeCode = connection.getResponseCode();
                if (respondeCode >= 300 && respondeCode < 400) {
                    // The next URL comes from HttpConnector.getRedirectUrl, or from the
                    // connection's current URL if that is empty, and the loop then requests it
                    // again.
                    String urlRedict = HttpConnector.getRedirectUrl(resultUrl, connection);
                    if (!TextUtils.isEmpty(urlRedict)) {
                        resultUrl = urlRedict;
                    } else {
                        resultUrl = connection.getURL().toString();
                    }
                    continue;
                }

                // Any non-3xx code ends the loop with the URL the connection finally reached.
                resultUrl = connection.getURL().toString();
                break;
            } catch (Throwable e) {
                // A failed attempt is logged and the loop retries the same URL, using up one of
                // the attempts.
                LogUtils.e("DSP_HTTP", "<DSP重定向>重定向Url["+oldUrl +"]异常.", e);
            } finally {
                // finally also runs on continue and break, so every connection opened is
                // disconnected.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        // Falls back to the input when the result is empty; when the attempts run out on a
        // redirect chain, the last URL found is returned.
        return !TextUtils.isEmpty(resultUrl)?resultUrl:oldUrl;
    }

}
