package com.zz.sdk.core.common.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zz.sdk.framework.net.IConnectListener;
import com.zz.sdk.framework.net.ZZHttpAdapter;
import com.zz.sdk.framework.net.connector.HttpConnector;
import com.zz.sdk.framework.net.operator.JsonOperator;
import com.zz.sdk.framework.net.request.THttpRequest;
import com.zz.sdk.framework.net.response.IResponse;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;
import com.zz.sdk.framework.utils.ZipUtils;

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
     * GET Http请求
     */
    public static void sendHttpRequestForGet(Context context, Map<String, String> requestHeader, String url,
                                             Map<String, String> params, boolean isJSONResult, final HttpRequestCallback callback) {
        String requestUrl = url;
        if (params != null && !params.isEmpty()) {
            StringBuffer paramSb = new StringBuffer();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    paramSb.append(entry.getKey()).append("=")
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if (paramSb.length() > 0) {
                paramSb.deleteCharAt(paramSb.length() - 1);
                if (requestUrl.lastIndexOf("?") > 0) {
                    requestUrl += "&" + paramSb;
                } else {
                    requestUrl += "?" + paramSb;
                }
            }
        }
        // 0 = GET
        sendHttpRequest(context, requestHeader, requestUrl, 0, null, isJSONResult, callback);
    }

    public static void sendAGHttpRequestForPost(Context context, Map<String, String> requestHeader, String url,
                                                String content, final HttpRequestCallback callback) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("data", ZipUtils.encodeZip(content));
            params.put("checkSum", String.valueOf(ZipUtils.getCRC(content)));
            // 1 = POST
            sendHttpRequest(context, requestHeader, url, 1, params, true, callback);
        } catch (Throwable e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * POST Http请求
     */
    public static void sendHttpRequestForPost(Context context, String url, Object parameters,
                                              final HttpRequestCallback callback) {
        sendHttpRequestForPost(context, null, url, parameters, callback);
    }

    /**
     * POST Http请求
     */
    public static void sendHttpRequestForPost(Context context, Map<String, String> head, String url, Object parameters,
                                              final HttpRequestCallback callback) {
        sendHttpRequest(context, head, url, 1, parameters, callback);
    }

    public static void sendHttpRequest(Context context, Map<String, String> requestHeader, String httpUrl, int method,
                                       Object requestData, final HttpRequestCallback callback) {
        sendHttpRequest(context, requestHeader, httpUrl, method, requestData, false, callback);
    }

    public static void sendHttpRequest(Context context, Map<String, String> requestHeader, String httpUrl, int method,
                                       Object requestData, boolean isJSONResult, final HttpRequestCallback callback) {
        THttpRequest req = null;
        try {
            req = new THttpRequest(httpUrl, new IConnectListener() {
                @Override
                public void onStart(THttpRequest request) {

                }

                @Override
                public void onFinish(THttpRequest request, IResponse response) {
                    if (callback == null)
                        return;

                    JSONObject jsonObj = null;
                    if (response != null) {

                        try {
                            jsonObj = new JSONObject(StringUtils.toString(response.getResponse()));
                        } catch (Throwable e) {
                            LogUtils.e("DSP_HTTP",
                                    "<DSP HTTP>响应数据非JsonObject格式::->url:" + httpUrl + ", response:"
                                            + (response != null ? response.getResponse() : "null") + ")", e);
                        }
                    }

                    if (jsonObj != null && jsonObj.length() > 0) {
                        onSuccess(callback, jsonObj);
                    } else {
                        onFailed(callback, null);
                    }
                }

                @Override
                public void onException(THttpRequest request, int errorCode) {
                    ZZHttpRequestUtils.onException(callback, String.valueOf(errorCode));
                }
            });
        } catch (Exception e) {
            LogUtils.e("DSP_HTTP", "<DSP HTTP>异步Http请求网络异常, 请求链接[" + httpUrl + "], 请求方式[" + method + "])", e);
        }
        if (req != null) {
            // 创建任务
            initHttpRequest(context, req, requestHeader, method, requestData, isJSONResult);
            // 添加到队列,发起请求
            ZZHttpAdapter.getInstance(context).addTask(req, true);
        }
    }

    public static String sendHttpRequestForSync(Context context, Map<String, String> requestHeader, String httpUrl,
                                                int method, Object requestData, boolean isJSONResult) throws IOException,
            ConnectException, IllegalAccessException, Exception, Throwable {
        String result = null;
        if (context == null || TextUtils.isEmpty(httpUrl)) {
            LogUtils.e("DSP_HTTP", "<DSP HTTP>发送同步Http网络请求失败, 参数Context[" + context + "]或Url[" + httpUrl + "]为空.");
            return null;
        }
        THttpRequest request = new THttpRequest(httpUrl);
        initHttpRequest(context, request, requestHeader, method, requestData, isJSONResult);
        IResponse response = HttpConnector.connectSynchronous(request);
        if (response != null) {
            if (response.getResponse() != null) {
                result = StringUtils.toString(response.getResponse());
            } else {
                result = String.valueOf(response.getResponseCode());
            }
        }
        return result;
    }

    private static void initHttpRequest(Context context, THttpRequest request, Map<String, String> requestHeader,
                                        int method, Object requestData, boolean isJSONResult) {
        if (request == null)
            return;

        if (requestHeader != null && !requestHeader.isEmpty()) {
            for (Map.Entry<String, String> header : requestHeader.entrySet()) {
                if (header != null && !TextUtils.isEmpty(header.getKey()) && !TextUtils.isEmpty(header.getValue())) {
                    request.addHeader(header.getKey(), header.getValue());
                }
            }
        }
        // 1 = POST
        if (method == 1 && requestData != null) {
            if (requestData instanceof HashMap) {
                try {
                    request.setParamMap((HashMap) requestData);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            } else if (requestData instanceof String && !TextUtils.isEmpty(StringUtils.toString(requestData))) {
                try {
                    request.setPostData(StringUtils.toString(requestData).getBytes("UTF-8"));
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        }
        request.setProtocol(method);
        request.setUserAgent(ZZHttpParameUtils.getUserAgent(context));
        request.setTimeoutValue(10 * 1000);
        request.setSocketTimeoutValue(20 * 1000);
        request.setRequestPriority(10);
        request.setOperator(new JsonOperator(isJSONResult));
    }

    private static void onSuccess(final HttpRequestCallback callback, final Object data) {
        if (callback == null)
            return;
        callback.onSuccess(data);
    }

    private static void onFailed(final HttpRequestCallback callback, final Object data) {
        if (callback == null)
            return;
        ThreadExecutorProxy.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                callback.onFailed(data);
            }
        });
    }

    private static void onException(final HttpRequestCallback callback, final String data) {
        if (callback == null)
            return;
        ThreadExecutorProxy.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                callback.onException(data);
            }
        });
    }

    public interface HttpRequestCallback {

        void onSuccess(Object data);

        void onFailed(Object error);

        void onException(String exception);
    }

    public static String redirectUrl(Context context,String updateApkUrl){

        HttpURLConnection mHttpUrlConnection = null;

        String redirectUrl = updateApkUrl;
        for (int i = 10; i >= 0; i--) {
            try {
                mHttpUrlConnection = (HttpURLConnection) new URL(Uri.encode(redirectUrl,
                        "@#&=*+-_.,:!?()/~'%")).openConnection();
                mHttpUrlConnection.setConnectTimeout(10 * 1000);
                mHttpUrlConnection.setReadTimeout(10 * 1000);
                mHttpUrlConnection.setRequestProperty("User-Agent", ZZHttpParameUtils.getUserAgent(context));
                mHttpUrlConnection.setInstanceFollowRedirects(true);
                int code = mHttpUrlConnection.getResponseCode();
                if (code >= 300 && code < 400) {
                    redirectUrl = HttpConnector.getRedirectUrl(redirectUrl, mHttpUrlConnection);
                    if (TextUtils.isEmpty(redirectUrl)) {
                        redirectUrl = mHttpUrlConnection.getURL().toString();
                    }
                    continue;
                }
                return mHttpUrlConnection.getURL().toString();
            } catch (Throwable e) {
                LogUtils.e("DSP_HTTP", "<DSP重定向>重定向Url[" + updateApkUrl + "]异常.", e);
            } finally {
                if (mHttpUrlConnection != null)
                    mHttpUrlConnection.disconnect();
            }
        }
        return !TextUtils.isEmpty(redirectUrl) ? redirectUrl : updateApkUrl;
    }
}
