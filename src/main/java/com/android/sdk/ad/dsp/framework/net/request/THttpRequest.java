package com.android.sdk.ad.dsp.framework.net.request;

import android.text.TextUtils;

import com.android.sdk.ad.dsp.framework.net.IConnectListener;
import com.android.sdk.ad.dsp.framework.net.operator.ByteArrayHttpOperatror;
import com.android.sdk.ad.dsp.framework.net.operator.IHttpOperator;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求.
 * 
 * 指定了通用的请求属性.
 * 
 */
public class THttpRequest {

	/** Request Type. */
	public int mRequestType = 0;

	/** Default connection timeout. */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 15000;

	/** Default socket timeout. */
	private static final int DEFAULT_SO_TIMEOUT_VALUE = 30000;

	private static final int DEFAULT_RETRY_TIME = 2;

	/** Remaining retry count. */
	private int mRemainingRetryCount = DEFAULT_RETRY_TIME;

	/** Is asynchronous. */
	private boolean mIsAsync;

	/** Timeout value. */
	private int mTimeoutValue;

	/** Socket timeout value. */
	private int mSocketTimeoutValue;

	/** Is canceled. */
	private boolean mIsCanceled;

	/** Receiver. */
	private IConnectListener mReceiver;

	/** Http request URL. */
	private String mHttpUrl;

	/** Request priority. */
	private int mRequestPriority;

	private byte[] mPostData;

	private Map<String, String> mHeaderMap;

	private IHttpOperator mOperator;

	private HashMap<String, String> mParamMap;

	private String mUserAgent;

	public static final int PROTOCOL_NOT_DEFINE = -1;
	public static final int PROTOCOL_GET = 0;
	public static final int PROTOCOL_POST = 1;

	private int mProtocol = PROTOCOL_NOT_DEFINE;

	/**
	 * For HTTP url
	 * 
	 */
	public THttpRequest(String url) throws Exception {
		this(url, null, null);
	}

	public THttpRequest(String url, IConnectListener receiver) throws Exception {
		this(url, null, receiver);
	}

	public THttpRequest(String url, byte[] postData, IConnectListener receiver)
			throws Exception {
		// Requests start asynchronous, not canceled, with 15 s connect and 30 s socket timeouts
		// and mid-range priority 5.
		mIsCanceled = false;
		mIsAsync = true;

		mTimeoutValue = DEFAULT_CONNECTION_TIMEOUT;
		mSocketTimeoutValue = DEFAULT_SO_TIMEOUT_VALUE;
		mRequestPriority = 5;
		// An empty url is rejected here, whereas setHttpUrl alone would silently ignore it.
		if (!TextUtils.isEmpty(url)) {
			setHttpUrl(url);
		} else {
			throw new Exception("url==null");
		}
		this.mPostData = postData;
		this.mReceiver = receiver;
	}

	public IHttpOperator getOperator() {
		// Lazily created, so a request with no operator set reads the body as a UTF-8 string;
		// cleanUp clears it, so a later call makes a new one.
		if (null == mOperator) {
			// falls back to the byte array operator
			mOperator = new ByteArrayHttpOperatror();
		}
		return mOperator;
	}

	public void setOperator(IHttpOperator operator) {
		this.mOperator = operator;
	}

	/**
	 * get remaining retry count.
	 * 
	 * @return remaining retry count
	 */
	public int getRemainingRetryCount() {
		return mRemainingRetryCount;
	}

	public void setRemainingRetryCount(int remainingRetryCount) {
		this.mRemainingRetryCount = remainingRetryCount;
	}

	/**
	 * get timeout value of the http request.
	 * 
	 * @return timeout value
	 */
	public int getTimeoutValue() {
		return mTimeoutValue;
	}

	public void setTimeoutValue(int timeoutValue) {
		this.mTimeoutValue = timeoutValue;
	}

	/**
	 * get socket timeout value of the http request.
	 * 
	 * @return socket timeout value
	 */
	public int getSocketTimeoutValue() {
		return mSocketTimeoutValue;
	}

	public void setSocketTimeoutValue(int socketTimeoutValue) {
		this.mSocketTimeoutValue = socketTimeoutValue;
	}

	/**
	 * get receiver of the http request.
	 * 
	 * @return receiver
	 */
	public IConnectListener getReceiver() {
		return mReceiver;
	}

	public void setReceiver(IConnectListener reader) {
		this.mReceiver = reader;
	}

	/**
	 * for HTTP setHttpUrl; empty urls are ignored.
	 * 
	 * @param httpUrl
	 */
	public void setHttpUrl(String httpUrl) {
		if (TextUtils.isEmpty(httpUrl)) {
			return;
		}
		mHttpUrl = httpUrl;
	}

	/**
	 * get Http Url of the http request.
	 * 
	 * @return Http Url
	 */
	public String getHttpUrl() {
		return mHttpUrl;
	}

	/**
	 * get PostData of the http request.
	 * 
	 * @return PostData
	 */
	public byte[] getPostData() {
		return mPostData;
	}

	public void setPostData(byte[] mPostData) {
		this.mPostData = mPostData;
	}

	/**
	 * set if it is an asynchronous request.
	 * 
	 * @param isAsync true if it is an asynchronous request.
	 */
	public void setIsAsync(boolean isAsync) {
		mIsAsync = isAsync;
	}

	/**
	 * judge if is asynchronous.
	 * 
	 * @return ture if it is an asynchrounous request.
	 */
	public boolean getIsAsync() {
		return mIsAsync;
	}

	/**
	 * add a Http header; name and value must not be null.
	 */
	public void addHeader(String name, String value) {
		// The header map is created on first use, so getHeaderMap returns null until a header is
		// added.
		if (name != null && value != null) {
			if (mHeaderMap == null) {
				mHeaderMap = new HashMap<String, String>();
			}
			mHeaderMap.put(name, value);
		} else {
			throw new IllegalArgumentException(
					"addHeader must have name and value");
		}
	}

	/**
	 * get the map representing Http headers.
	 * 
	 * @return the map representing Http headers.
	 */
	public Map<String, String> getHeaderMap() {
		return mHeaderMap;
	}

	/**
	 * is the http request canceled.
	 * 
	 * @return the true means the http request is canceled.
	 */
	public synchronized boolean isCanceled() {
		return mIsCanceled;
	}

	public synchronized void setCanceled(boolean isCanceled) {
		this.mIsCanceled = isCanceled;
	}

	/**
	 * Get the priority of the HTTP request.
	 * @return priority of request defined in 1~10. Notice value that
	 *         out of range [1,10] will be set to 5 by default.
	 */
	public int getRequestPriority() {
		return mRequestPriority;
	}

	/**
	 * set Priority of the http request.
	 * 
	 * @param requestPriority
	 */
	public void setRequestPriority(int requestPriority) {
		// Values outside 1 to 10 are not clamped to the nearest bound but reset to 5; for example
		// 0 or 11 both become 5.
		if (requestPriority >= 1 && requestPriority <= 10) {
			this.mRequestPriority = requestPriority;
		} else {
			this.mRequestPriority = 5;
		}
	}

	/**
	 * clean up http request to avoid leaking memories.
	 */
	public void cleanUp() {
		// Drops post data, headers, receiver and operator; the URL, parameter map and retry count
		// are kept.
		if (mPostData != null) {
			mPostData = null;
		}

		if (null != mHeaderMap) {
			mHeaderMap.clear();
			mHeaderMap = null;
		}

		if (null != mReceiver) {
			mReceiver = null;
		}
		if (null != mOperator) {
			mOperator = null;
		}
	}

	@Override
	public THttpRequest clone() {
		return null;
	}

	/**
	 * set Parameter Map of the http request.
	 * 
	 * @param map Parameter Map
	 */
	public void setParamMap(HashMap<String, String> map) {
		mParamMap = map;
	}

	/**
	 * get Parameter Map of the http request.
	 * 
	 * @return Parameter Map
	 */
	public HashMap<String, String> getParamMap() {
		return mParamMap;
	}

	public void setProtocol(int protocol) {
		this.mProtocol = protocol;
	}

	public int getProtocol() {
		return mProtocol;
	}

	public String getUserAgent() {
		// Null or empty user agent falls back to "Android".
		if (TextUtils.isEmpty(mUserAgent)) {
			return "Android";
		}
		return mUserAgent;
	}

	public void setUserAgent(String userAgent) {
		this.mUserAgent = userAgent;
	}

}
