/*
 * Sends an HTTP request for the SDK on a background thread and reports the outcome to an
 * HttpCallback. sendAGHttpReq compresses the payload, adds a CRC checksum and passes both to
 * sendHttpReq on the lazily created shared instance. sendHttpReq opens the connection and writes a
 * form-encoded body for POST. A 200 or 204 response goes to processResult; other codes are
 * retried, and redirect targets come from getRedirectUrl. processResult decompresses the response
 * body with ZipUtils before reporting it, so the server must answer in that same compressed
 * format.
 */
package com.android.sdk.ad.common.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.sdk.ad.common.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.DeviceUtils;
import com.android.sdk.ad.dsp.framework.utils.FileUtils;
import com.android.sdk.ad.dsp.framework.utils.StringUtils;
import com.android.sdk.ad.dsp.framework.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * Http请求管理器
 *
 */
public class HttpPostManager {
    /**Get请求*/
    public static final int METHEOD_GET = 0;
    /**Post请求*/
    public static final int METHEOD_POST = 1;
    /**
     * Shared instance used by sendAGHttpReq; it stays null until createInstance runs.
     */
    private static HttpPostManager sInstance;

    private HttpPostManager(){

    }

    /**
     * Double-checked creation of the shared instance. sendAGHttpReq calls it before starting its
     * thread, so sInstance is already set when run() reads it.
     */
    private static void createInstance(){
        if (sInstance == null){
            synchronized (HttpPostManager.class){
                if (sInstance == null){
                    sInstance = new HttpPostManager();
                }
            }
        }
    }

    /**
     * 发送网关请求，上行数据压缩后附带校验和
     */
    public static void sendAGHttpReq(final Context context, final String url, final int requestMethod, final String postData, final HttpCallback httpCallback){
        createInstance();
        // Compression, the request and every retry all run on this new thread, so the callback
        // methods are invoked off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Map<String, String> params = new HashMap<String, String>();
                    // The body is two form fields: the compressed payload and a CRC computed over
                    // the uncompressed postData text.
                    params.put("data", ZipUtils.encodeZip(postData));
                    params.put("checkSum", String.valueOf(ZipUtils.getCRC(postData)));
                    // A retry count of 2 allows up to three attempts in all when the server
                    // answers with a failing response code.
                    sInstance.sendHttpReq(context, url, requestMethod, params, 2, httpCallback);
                }catch (Throwable e){
                    // An exception here, such as one thrown from ZipUtils, is only logged and
                    // httpCallback is not called.
                    LogUtils.error("<HTTP>发送Http请求异常:{}, {}", postData, e);
                }
            }

        }).start();
    }

    private void sendHttpReq(Context context, String url, int requestMethod, Object postData, int retryTimes, HttpCallback httpCallback){
        HttpURLConnection httpConn = null;
        try {
            // 处理URL中的空格
            String newUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
            // Uri.encode percent-encodes every character outside the allowed list, such as a space
            // becoming %20. Since '%' is in the list, escapes already present are left as they
            // are.
            URL mURL = new URL(newUrl);
            httpConn = (HttpURLConnection) mURL.openConnection();

            String method = null;
            // Any requestMethod other than METHEOD_GET, including unknown values, is sent as POST.
            if (requestMethod == METHEOD_GET){
                method = "GET";
            }else{
                method = "POST";
            }

            httpConn.setRequestMethod(method);
            //设置User-Agent
            httpConn.setRequestProperty("User-Agent", DeviceUtils.getUserAgent(context));
            //是否往URLConnection写数据
            httpConn.setDoOutput("POST".equalsIgnoreCase(httpConn.getRequestMethod()));
            //是否从URLConnection读数据
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);
            httpConn.setInstanceFollowRedirects(true);
            // Both timeouts are in milliseconds: 20 s to read and 10 s to connect. An expiring
            // timeout throws, ends in onFail(-1) and is not retried.
            httpConn.setReadTimeout(20000);
            httpConn.setConnectTimeout(10000);

            httpConn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // 设置上行POST数据
            if ("POST".equalsIgnoreCase(httpConn.getRequestMethod()) && postData != null){
                // 准备上行数据
                String upData = null;
                byte[] bytes = null;
                // A String body is sent as its UTF-8 bytes. The HashMap path below is used only
                // when no bytes came from a String.
                if(postData instanceof String){
                    upData = postData.toString();
                }

                if (!TextUtils.isEmpty(upData)) {
                    try{
                        bytes = upData.getBytes("UTF-8");
                    }catch (Throwable e){
                        LogUtils.error("<HTTP>将请求接口:{} 的上行参数转换成byte数组异常:{}, {}", url, postData, e);
                    }
                }

                if((bytes == null || bytes.length <= 0) && (postData instanceof HashMap)){
                    // Builds key=value pairs joined by '&', with only the values URL-encoded; for
                    // example {"data": "a b"} becomes "data=a+b". The map's iteration order
                    // decides the field order.
                    HashMap<String, String> paramMap = (HashMap<String, String>)postData;
                    if(paramMap != null && !paramMap.isEmpty()){
                        StringBuffer sb = new StringBuffer();
                        for(Map.Entry<String, String> entry : paramMap.entrySet()){
                            try {
                                sb.append(entry.getKey())
                                        .append("=")
                                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"))
                                        .append("&");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        if(sb.length() > 0){
                            // Removes the trailing '&' that the loop leaves after the last pair.
                            sb.deleteCharAt(sb.length() - 1);
                            bytes = sb.toString().getBytes();
                        }
                    }
                }

                // 通过二进制流写入POST数据
                if (bytes != null && bytes.length > 0) {
                    try{
                        // A failure while writing the body is only logged, and the request still
                        // goes on to connect and read the response code.
                        httpConn.setRequestProperty("Content-Length",String.valueOf(bytes.length));
                        DataOutputStream out = new DataOutputStream(httpConn.getOutputStream());
                        out.write(bytes);
                        out.flush();
                        out.close();
                    }catch (Throwable e){
                        LogUtils.error("<HTTP>写入请求上行参数(byte)异常:{}, {}", url, e);
                    }
                }
            }

            httpConn.connect();

            // 检查服务器响应是否成功
            int responseCode = httpConn.getResponseCode();//状态码
            // Only 200 and 204 count as success; every other code goes to the retry logic below.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                processResult(httpConn, url, responseCode, httpCallback);
            } else {
                if (503 == responseCode) {
                    // A 503 is never retried and goes straight to onFail with that code.
                    retryTimes = 0;
                } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
						    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						    || responseCode == HttpURLConnection.HTTP_SEE_OTHER
						    || responseCode == 307) {
                    // Redirect codes can still arrive here when the connection does not follow
                    // them itself. The retry then targets the new address; if none is found, the
                    // request fails without retry. Redirects use up the same retry count as errors
                    // do.
                    String redirectUrl = getRedirectUrl(url, httpConn);
                    if(!TextUtils.isEmpty(redirectUrl)){
                        url = redirectUrl;
                    }else{
                        retryTimes = 0;
                    }
                }

                LogUtils.error("<HTTP>请求Http失败, 开始进行重试:{}, 请求Url:{} 响应代码:{} 非200或204.", retryTimes, url, responseCode);

                if(retryTimes > 0){
                    // The nested call opens its own connection, while this one stays open until
                    // the finally block runs after the call returns. Example: with 2 left,
                    // failures retry with 1 and then 0, and the third failure calls
                    // onFail(responseCode, ...).
                    sendHttpReq(context, url, requestMethod, postData, --retryTimes, httpCallback);
                } else {
                    if(httpCallback != null){
                        httpCallback.onFail(responseCode, "Http响应码错误:" + responseCode);
                    }
                }
            }
        }catch(Throwable t) {
            // Any exception in this attempt, including a malformed URL or a timeout, ends the
            // request with code -1 and is not retried.
            LogUtils.error("<HTTP>请求Http接口:{} 异常:{}", url, t);

            if(httpCallback != null){
                httpCallback.onFail(-1, "请求Http接口异常");
            }
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

    }

    /**
     * 处理Http返回的下行数据
     * @param httpConn
     * @param url
     * @param responseCode
     * @param httpCallback
     */
    private void processResult(HttpURLConnection httpConn, String url, int responseCode, HttpCallback httpCallback){
        // A 204 has no body, so success is reported with a built {"status":"ok"} JSON string
        // instead.
        if (responseCode == HttpURLConnection.HTTP_NO_CONTENT){
            JSONObject noContentItem = new JSONObject();
            try {
                noContentItem.put("status", "ok");
            } catch (Throwable e) {
            }
            if(httpCallback != null){
                httpCallback.onSuccee(noContentItem.toString());
            }
        } else {
            InputStream in = null;
            BufferedInputStream bufIn = null;

            try{
                // 获取返回的数据
                in = httpConn.getInputStream();
                bufIn = new BufferedInputStream(in);

                // The whole body is read into one string and then decompressed. Any exception
                // while reading or decoding is reported as onFail(-1, ...) in the catch below.
                String responseInfo = ZipUtils.decodeZip(FileUtils.inputStream2String(bufIn));
                LogUtils.error("<HTTP>请求Http接口:{} 完成, 接口响应下行:{}", url, responseInfo);

                if(httpCallback != null){
                    httpCallback.onSuccee(responseInfo);
                }
            }catch (Throwable e){
                LogUtils.error("<HTTP>请求Http接口:{} 完成, 读取响应下行数据异常: {}", url, e);

                if(httpCallback != null){
                    httpCallback.onFail(-1, "解析下行数据异常");
                }
            }finally{
                if (bufIn != null) {
                    try { bufIn.close(); } catch (Exception e) {}
                }

                if (in != null) {
                    try {  in.close(); } catch (Exception e) {}
                }
            }
        }
    }

    /**
     * 从HttpURLConnection连接获取重定向链接
     * @return
     */
    public static String getRedirectUrl(String oldUrl, HttpURLConnection httpConn){
        if (null == httpConn){
            return null;
        }

        // getURL gives the address the connection ended at. When this differs from oldUrl, a
        // redirect was already followed, and that address is returned unchanged.
        String address = StringUtils.toString(httpConn.getURL());
        try {
            if(TextUtils.isEmpty(address) || address.equals(oldUrl)){
                // 未发生重定向时，直接通过Location头获取
                address = httpConn.getHeaderField("Location");
                // The lowercase header name is tried as a second lookup only when the first
                // returns nothing.
                if (TextUtils.isEmpty(address)) address = httpConn.getHeaderField("location");
                if (!TextUtils.isEmpty(address) && !address.startsWith("http://") && !address.startsWith("https://")) {
                    // location中为相对路径时，拼接成绝对路径
                    URL url = new URL(oldUrl);
                    address = url.getProtocol() + "://" + url.getHost() + address;
                }
            }
        } catch (Throwable e) {
            LogUtils.error("<HTTP>请求Http失败, 通过请求链接:{} 获取重定向链接:{} 异常:{}", oldUrl, address, e);
        }

        // Can return null when no Location header is present; sendHttpReq then stops retrying.
        return address;
    }

    /**
     * Receives the result of a request; with sendAGHttpReq, both methods run on the worker thread.
     * onSuccee gets the decoded body, or {"status":"ok"} for a 204. onFail gets the HTTP status
     * code, or -1 when an exception occurred.
     */
    public static interface HttpCallback {

        public void onSuccee(String responseInfo);

        public void onFail(int failCode, String msg);

    }
}
