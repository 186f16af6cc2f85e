package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's billing service (a billing service, not rebuilt here). It keeps the
 * owned purchases and answers unpaid: getBuyIntent answers 1 (user canceled) unless a test's own
 * call to setPaying has set it to pay; then it records the owned purchase and answers a buy
 * intent whose intent carries the purchase screen's result.
 */
public class GooglePlayBilling extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";

	private final Context context;
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private boolean paying;

	public GooglePlayBilling(Context context) {
		this.context = context;
	}

	/** Only a test calls this. */
	public void setPaying(boolean paying) {
		this.paying = paying;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (!paying) {
			answer.putInt("RESPONSE_CODE", 1);
			return answer;
		}
		JSONObject data = new JSONObject();
		String token = UUID.randomUUID().toString();
		try {
			data.put("orderId", "GPA." + token.substring(0, 8));
			data.put("packageName", packageName);
			data.put("productId", sku);
			data.put("purchaseTime", System.currentTimeMillis());
			data.put("purchaseToken", token);
			data.put("developerPayload", developerPayload);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String[] purchase = { data.toString(), sign(data.toString()) };
		owned.put(token, purchase);
		Intent screen = new Intent(context, Activity.class).putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	/** The store's signature of the purchase data: here a digest, not a key pair. */
	private static String sign(String purchaseData) {
		try {
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
