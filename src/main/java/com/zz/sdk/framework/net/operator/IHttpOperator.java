package com.zz.sdk.framework.net.operator;

import com.zz.sdk.framework.net.request.THttpRequest;
import com.zz.sdk.framework.net.response.IResponse;

import java.io.InputStream;

/**
 * <pre>
 * Handle http response by implement this interface, every implementation
 * operates the obtained data in its own specific form.
 * </pre>
 * 网络处理协议接口.
 */
public interface IHttpOperator {
	/**
	 * Implement operation when receive server response.
	 * 实现该方法来进一步处理网络接口返回的行呢数据.
	 * @param responseStream stream of http connection's response.
	 * @throws Exception when error occur while using given InputStream.
	 */
	IResponse operateHttpResponse(THttpRequest request,
			InputStream responseStream) throws Exception;
}
