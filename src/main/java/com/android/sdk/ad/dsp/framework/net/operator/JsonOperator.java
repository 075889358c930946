/*
 * Turns an HTTP response body into a JSONObject, unzipping it first when the zip flag is set, and
 * falls back to the decoded text when it is not valid JSON. operateHttpResponse passes the
 * instance's flag to the static parseData and wraps whatever comes back, possibly null, in a
 * BasicResponse. parseData closes a non-null stream itself before returning.
 */
package com.android.sdk.ad.dsp.framework.net.operator;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.framework.net.request.THttpRequest;
import com.android.sdk.ad.dsp.framework.net.response.BasicResponse;
import com.android.sdk.ad.dsp.framework.net.response.IResponse;
import com.android.sdk.ad.dsp.framework.utils.FileUtils;
import com.android.sdk.ad.dsp.framework.utils.LogUtils;
import com.android.sdk.ad.dsp.framework.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * <p>
 * 以Json类型形式解析服务器返回数据, 非Json格式时返回字符串.
 */
public class JsonOperator implements IHttpOperator {

    /**
     * 是否zip解压
     */
    private boolean mIsZipData = true; //默认做zip处理

    /**
     * Leaves mIsZipData at true, so bodies are zip-decoded.
     */
    public JsonOperator() {
    }

    public JsonOperator(boolean isZipData) {
        this.mIsZipData = isZipData;
    }

    @Override
    public IResponse operateHttpResponse(THttpRequest request, InputStream in) throws IllegalStateException, IOException {
        Object result = parseData(request, in, mIsZipData);
        return new BasicResponse(200, 4, result);
    }

    /**
     * Returns a JSONObject on success, the decoded text if it is not JSON, or null for a null
     * stream, empty decoded text or any failure while reading or decoding.
     */
    public static Object parseData(THttpRequest request, InputStream entity, boolean isZipData) {

        if (entity == null) {
            return null;
        }
        String data = null;
        BufferedInputStream bufIn = null;
        try {
            bufIn = new BufferedInputStream(entity);
            data = FileUtils.inputStream2String(bufIn);
            // With isZipData false the raw text is parsed as it is.
            String dataZip = isZipData ? ZipUtils.decodeZip(data) : data; //解压缩
            LogUtils.d("DSP_HTTP", "<DSP HTTP>使用Json解析类处理请求Url["
                    + ((request == null) ? "null" : request.getHttpUrl())
                    + "]响应的数据::->"
                    + ((TextUtils.isEmpty(dataZip)) ? data : dataZip));
            // Empty decoded text skips parsing and falls through to the final null.
            if (!TextUtils.isEmpty(dataZip)) {
                try {
                    return new JSONObject(dataZip);
                } catch (Throwable e) {
                    LogUtils.e("DSP_HTTP", "<DSP HTTP>解析HttpUrl[" + isZipData + ", "
                            + ((request == null) ? "null" : request.getHttpUrl())
                            + "]响应数据[" + data + "]非Json格式数据.", e);
                    // The decoded text, not the raw body, is returned here.
                    return dataZip;
                }
            }
        } catch (Exception e) {
            LogUtils.e("DSP_HTTP", "<DSP HTTP>解析HttpUrl[" + isZipData + ", "
                    + ((request == null) ? "null" : request.getHttpUrl())
                    + "]响应数据[" + data + "]异常.", e);
            return null;
        } finally {
            // Both streams are closed, and a failure while closing is only logged so it cannot
            // replace the value already chosen.
            if (bufIn != null) {
                try {
                    bufIn.close();
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
            if (entity != null) {
                try {
                    entity.close();
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
        }
        return null;
    }
}
