/*
 * Reads the whole response stream into memory and returns it as a UTF-8 string, wrapped in a
 * BasicResponse with HTTP_OK and the number 1.
 */
package com.zz.sdk.framework.net.operator;

import com.zz.sdk.framework.net.request.THttpRequest;
import com.zz.sdk.framework.net.response.BasicResponse;
import com.zz.sdk.framework.net.response.IResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 以byte[]的形式来处理数据
 */
public class ByteArrayHttpOperatror implements IHttpOperator {

	public ByteArrayHttpOperatror() {
		
	}

	public IResponse operateHttpResponse(THttpRequest mRequest,
			InputStream responseStream) throws IOException {
		// read the whole stream, then wrap it as a UTF-8 string in BasicResponse
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int temp;
		// read gives -1 only at end of stream; writing just temp bytes keeps a short last chunk,
		// such as 300 of 1024, from adding stale buffer bytes.
		while (-1 != (temp = responseStream.read(data))) {
			bos.write(data, 0, temp);
		}
		IResponse mResponse = new BasicResponse(
				HttpURLConnection.HTTP_OK,
				1, new String(bos.toByteArray(),
						"UTF-8"));
		return mResponse;
	}

}
