/*
 * Turns an HTTP response stream into a JSONObject, first passing the text through
 * ZipUtils.decodeZip when the body is marked as zipped, and wraps the result in a BasicResponse
 * with HTTP_OK and the number 4. operateHttpResponse hands the work to the static parseData, which
 * can also be called on its own; an instance holds only the zipped flag, true by default.
 * parseData closes both its buffered wrapper and the given stream in its finally block, so a
 * caller must not read the stream afterwards.
 */
package com.zz.sdk.framework.net.operator;

import android.text.TextUtils;

import com.zz.sdk.framework.net.request.THttpRequest;
import com.zz.sdk.framework.net.response.BasicResponse;
import com.zz.sdk.framework.net.response.IResponse;
import com.zz.sdk.framework.utils.FileUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * <p>
 * 1.操作支持zip压缩过的Json数据<br/>
 * 2.将返回的自定义格式的Json数据解析成JSONObject类型数据并返回.
 * </p>
 * Default zip data operator<br/>
 */
public class JsonOperator implements IHttpOperator {

	private boolean mIsZipData;

	public JsonOperator() {
		this.mIsZipData = true;
	}

	public JsonOperator(boolean isZipData) {
		this.mIsZipData = isZipData;
	}

	public IResponse operateHttpResponse(final THttpRequest request,
			InputStream responseStream) throws IllegalStateException,
			IOException {
		// resData is a JSONObject, the plain text when the body is not JSON, or null; each is
		// wrapped the same way.
		Object resData = parseData(request, responseStream, mIsZipData);
		IResponse resp = new BasicResponse(HttpURLConnection.HTTP_OK,
				4, resData);
		return resp;
	}

	/**
	 * 解析Json数据, 以 JSONObject 形式返回.
	 * 
	 * @param isZipData
	 *            流中的数据是否为压缩过的.
	 * @return 解析至流中数据的{@link JSONObject}; 非Json格式时返回原字符串; 无数据或异常时返回null.
	 */
	public static Object parseData(final THttpRequest request,
			InputStream responseStream, boolean isZipData) {
		if (responseStream == null) {
			return null;
		}
		BufferedInputStream input = null;
		String strRes = null;

		try {
			input = new BufferedInputStream(responseStream);
			strRes = FileUtils.inputStream2String(input);
			String strHttpResp = null;
			if (isZipData) {
				strHttpResp = ZipUtils.decodeZip(strRes);
			} else {
				strHttpResp = strRes;
			}

			LogUtils.d(
					"DSP_HTTP",
					"<DSP HTTP>使用Json解析类处理请求Url["
							+ (request != null ? request.getHttpUrl() : null)
							+ "]响应的数据::->"
							+ (TextUtils.isEmpty(strHttpResp) ? strRes
									: strHttpResp));
			// An empty or null decoded body returns null, so callers never get an empty string
			// here.
			if (TextUtils.isEmpty(strHttpResp)) {
				return null;
			}
			try {
				return new JSONObject(strHttpResp);
			} catch (Throwable t) {
				LogUtils.e("DSP_HTTP", "<DSP HTTP>解析HttpUrl[" + isZipData
						+ ", "
						+ (request != null ? request.getHttpUrl() : null)
						+ "]响应数据[" + strRes + "]非Json格式数据.", t);
			}
			// Text that is not JSON is returned as it stands instead of failing, so callers must
			// check the type of the result.
			return strHttpResp;
		} catch (Exception e) {
			LogUtils.e("DSP_HTTP", "<DSP HTTP>解析HttpUrl[" + isZipData
					+ ", "
					+ (request != null ? request.getHttpUrl() : null)
					+ "]响应数据[" + strRes + "]异常.", e);
		} finally {
			try {
				if (null != input) {
					input.close();
				}
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
			try {
				if (responseStream != null) {
					responseStream.close();
				}
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
		}
		// Reached only after an exception while reading or decoding, which is logged here instead
		// of thrown.
		return null;
	}
}
