/*
 * Reads an HTTP response body as text through BasicResponseHandler, then decrypts it with the
 * cipher options of the shared IAPurchase instance.
 */
package com.ralnomex.netmarble.raven;

import com.ralnomex.netmarble.raven.crypto.SimpleCrypto;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.client.BasicResponseHandler;

public class IAPurchaseResponseHandler extends BasicResponseHandler {

	@Override
	public String handleResponse(HttpResponse response)
			throws HttpResponseException, IOException {
		
		String responseString = super.handleResponse(response);

		String result = null;
		// An empty body or any decryption failure yields null, while non-success statuses still
		// throw from the parent handler.
		try {
			if (responseString != null && responseString.length() > 0) {
				result = SimpleCrypto.decrypt(responseString, IAPurchase.get().getCryptoOption());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
