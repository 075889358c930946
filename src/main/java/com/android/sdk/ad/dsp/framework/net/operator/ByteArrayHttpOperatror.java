/*
 * Reads an HTTP response body to its end and hands it to the business layer as UTF-8 text inside a
 * BasicResponse.
 */
package com.android.sdk.ad.dsp.framework.net.operator;

import com.android.sdk.ad.dsp.framework.net.request.THttpRequest;
import com.android.sdk.ad.dsp.framework.net.response.BasicResponse;
import com.android.sdk.ad.dsp.framework.net.response.IResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * 以字符串({@link String})类型形式解析服务器返回数据.
 */
public class ByteArrayHttpOperatror implements IHttpOperator {


    @Override
    public IResponse operateHttpResponse(THttpRequest request, InputStream in) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] block = new byte[1024];
        // read returns -1 only at end of stream, so each chunk of up to 1024 bytes is copied until
        // the body runs out; an empty body gives an empty string.
        for (int length; (length = in.read(block)) != -1; ) {
            byteArrayOutputStream.write(block, 0, length);
        }
        return new BasicResponse(200, 1, new String(byteArrayOutputStream.toByteArray(), "UTF-8"));
    }
}
