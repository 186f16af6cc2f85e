package com.netmarble.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's network library, which no registry serves: the request settings that
 * HttpConnectorForString sends with (URL, method, encoding, timeouts in milliseconds, headers).
 */
public class HttpConnector {
	protected String url;
	protected String method;
	protected String encoding;
	protected int connectionTimeout = 10000;
	protected int soTimeout = 10000;
	protected Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

	public HttpConnector(String url) {
		this(url, "GET");
	}

	public HttpConnector(String url, String method) {
		this(url, method, "UTF-8");
	}

	public HttpConnector(String url, String method, String encoding) {
		this.url = url;
		this.method = method;
		this.encoding = encoding;
	}

	public void addHeader(String key, String value) {
		List<String> values = headers.get(key);
		if (values == null) {
			values = new ArrayList<String>();
			headers.put(key, values);
		}
		values.add(value);
	}
}
