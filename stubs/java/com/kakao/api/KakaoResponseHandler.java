package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the Kakao SDK (a sign-in service, not rebuilt here): the answer to one Kakao
 * request, delivered on the main thread.
 */
public abstract class KakaoResponseHandler {
	protected final Context context;

	public KakaoResponseHandler(Context context) {
		this.context = context;
	}

	public abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

	public abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
