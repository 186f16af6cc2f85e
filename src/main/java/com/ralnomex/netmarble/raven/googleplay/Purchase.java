/*
 * Parses Google Play's purchase data once, at construction, and keeps the raw JSON text and its
 * signature unchanged. getOriginalJson therefore returns exactly the text the signature came with.
 * productId and purchaseToken are required and throw JSONException when missing; a missing
 * developerPayload becomes the empty string.
 */
package com.ralnomex.netmarble.raven.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Google Play signs it: its purchase data JSON and the signature.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String developerPayload;
	private final String token;

	public Purchase(String purchaseData, String signature) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		this.originalJson = purchaseData;
		this.signature = signature;
		this.sku = json.getString("productId");
		this.developerPayload = json.optString("developerPayload");
		this.token = json.getString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase:" + originalJson;
	}
}
