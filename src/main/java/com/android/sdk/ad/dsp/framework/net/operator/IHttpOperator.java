package com.android.sdk.ad.dsp.framework.net.operator;

import com.android.sdk.ad.dsp.framework.net.request.THttpRequest;
import com.android.sdk.ad.dsp.framework.net.response.IResponse;

import java.io.InputStream;

/**
 * <p>
 * 实现此接口处理返回数据类.
 *
 */
public interface IHttpOperator {

    /**
     * <p>
     * 处理请求返回数据.
     * <p>
     *
     * @param   request   请求对象
     * @param   in        响应输入流
     * @return  IResponse 返回给业务层的对象
     */
    public IResponse operateHttpResponse(THttpRequest request, InputStream in)  throws Exception ;
}
