/*
 * Sends a String body by HTTP POST with Apache HttpClient and returns the handler's result as a
 * String. It builds on the inherited HttpConnector: url, method, headers, connectionTimeout and
 * soTimeout all come from that superclass.
 */
package com.ralnomex.netmarble.raven;

import com.netmarble.network.HttpConnector;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnectorForString extends HttpConnector {

	public HttpConnectorForString(String url) {
		super(url);
	}

	public HttpConnectorForString(String url, String method) {
		super(url, method);
	}

	public HttpConnectorForString(String url, String method, String encoding) {
		super(url, method, encoding);
	}

	/**
	 * HttpClient 를 이용 Http 통신
	 *
	 * @param req
	 *            Http POST 요청할 데이터
	 * @param handler
	 *            response handler
	 * @return String. http 요청 결과값
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String execute(String req, ResponseHandler<String> handler)
			throws ClientProtocolException, IOException {

		// A new client is made for each call and shut down afterwards, so no connection is reused
		// between calls.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, soTimeout);

		String httpResult = null;
		try {
			// Only POST sends a request; for any other method no request is made and null is
			// returned.
			if (method.equals(HttpPost.METHOD_NAME)) {
				HttpPost httpPost = makeHttpPostRequest(req);
				httpResult = client.execute(httpPost, handler);
			}
		} finally {
			// Runs even when execute throws, so the client's connections are closed on failure
			// too.
			client.getConnectionManager().shutdown();
		}

		return httpResult;
	}

	/**
	 * HttpPost 형태로 설정
	 *
	 * @param data
	 *            Http POST 통신에 사용될 데이터
	 * @return {@link HttpPost HttpPost}
	 * @throws UnsupportedEncodingException
	 */
	protected HttpPost makeHttpPostRequest(String data) throws UnsupportedEncodingException {

		HttpPost httpPost = new HttpPost(url);

		// Each value in a header's list becomes its own header line, so a key with two values is
		// sent twice.
		Set<String> keys = headers.keySet();
		for (String key : keys) {
			List<String> list = headers.get(key);
			for (String value : list) {
				httpPost.addHeader(key, value);
			}
		}

		// The one-argument StringEntity applies its default charset; the encoding passed to this
		// class's constructor is not used here. A null data throws before any request is sent.
		StringEntity entity = new StringEntity(data);
		httpPost.setEntity(entity);

		return httpPost;
	}
}
