/*
 * Every request is answered locally from the account file, which is read again on each call, where
 * the real client asks Kakao's servers.
 */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Kakao SDK's client (a sign-in service, not rebuilt here). It serves one
 * account, read from stubs/kakao_account.json or from the file that the system property
 * "kakao.account" names: its user id, nickname, app friends and other friends. Login issues new
 * random tokens; every other request made without tokens fails with kakaoStatus -400.
 */
public class Kakao {
	public static final int STATUS_INVALID_TOKEN = -400;
	public static final int STATUS_NOT_A_FRIEND = -402;

	/** Told of each new pair of tokens, and of their clearing (both null). */
	public interface KakaoTokenListener {
		void onSetTokens(String accessToken, String refreshToken);
	}

	private final String clientId;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private KakaoTokenListener tokenListener;
	private String accessToken;
	private String refreshToken;

	/**
	 * The context is ignored in this stub.
	 */
	public Kakao(Context context, String clientId) {
		this.clientId = clientId;
	}

	public void setTokenListener(KakaoTokenListener listener) {
		tokenListener = listener;
	}

	public void setTokens(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		if (tokenListener != null) {
			tokenListener.onSetTokens(accessToken, refreshToken);
		}
	}

	public boolean hasTokens() {
		return accessToken != null && refreshToken != null;
	}

	/**
	 * Login here opens no Kakao screen and needs no user action: the activity is unused, and any
	 * earlier tokens are simply replaced by new random ones.
	 */
	public void login(Activity activity, KakaoResponseHandler handler) {
		setTokens("kakao-at-" + UUID.randomUUID(), "kakao-rt-" + UUID.randomUUID());
		JSONObject result = new JSONObject();
		put(result, "client_id", clientId);
		put(result, "access_token", accessToken);
		put(result, "refresh_token", refreshToken);
		complete(handler, result);
	}

	public void logout(KakaoResponseHandler handler) {
		if (loggedIn(handler)) {
			setTokens(null, null);
			complete(handler, new JSONObject());
		}
	}

	/** Disconnects the app from the account: its tokens are gone, as after a logout. */
	public void unregister(KakaoResponseHandler handler) {
		logout(handler);
	}

	public void localUser(KakaoResponseHandler handler) {
		if (loggedIn(handler)) {
			JSONObject account = account();
			JSONObject user = new JSONObject();
			put(user, "user_id", account.optString("user_id"));
			put(user, "nickname", account.optString("nickname"));
			complete(handler, user);
		}
	}

	public void friends(KakaoResponseHandler handler) {
		if (loggedIn(handler)) {
			JSONObject account = account();
			JSONObject result = new JSONObject();
			put(result, "app_friends_info", account.optJSONArray("app_friends"));
			put(result, "friends_info", account.optJSONArray("friends"));
			complete(handler, result);
		}
	}

	/**
	 * The context and metaInfo are ignored and nothing is delivered to anyone; the handler only
	 * gets the receiver id and the text back.
	 */
	public void sendMessage(Context context, KakaoResponseHandler handler, String receiverId, boolean isAppFriend,
			String message, ArrayList<Map<String, String>> metaInfo) {
		if (!loggedIn(handler)) {
			return;
		}
		JSONObject account = account();
		if (isFriend(account.optJSONArray("app_friends"), receiverId) || isFriend(account.optJSONArray("friends"), receiverId)) {
			JSONObject result = new JSONObject();
			put(result, "receiver_id", receiverId);
			put(result, "message", message);
			complete(handler, result);
		} else {
			error(handler, 400, STATUS_NOT_A_FRIEND, "not a friend: " + receiverId);
		}
	}

	/** This client starts no activity, so no result is its own. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
	}

	/**
	 * Any pair of non-null tokens counts as logged in, including tokens passed to setTokens; this
	 * stub never checks, expires or refreshes them.
	 */
	private boolean loggedIn(KakaoResponseHandler handler) {
		if (!hasTokens()) {
			error(handler, 401, STATUS_INVALID_TOKEN, "no valid access token");
		}
		return hasTokens();
	}

	private static boolean isFriend(JSONArray friends, String userId) {
		for (int i = 0; friends != null && i < friends.length(); i++) {
			if (friends.optJSONObject(i).optString("user_id").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject account() {
		File file = new File(System.getProperty("kakao.account", "stubs/kakao_account.json"));
		try {
			return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("Kakao stand-in: can't read the account " + file.getAbsolutePath(), e);
		}
	}

	private void complete(final KakaoResponseHandler handler, final JSONObject result) {
		mainHandler.post(new Runnable() {
			public void run() {
				handler.onComplete(200, 0, result);
			}
		});
	}

	private void error(final KakaoResponseHandler handler, final int httpStatus, final int kakaoStatus, String message) {
		final JSONObject result = new JSONObject();
		put(result, "status", kakaoStatus);
		put(result, "message", message);
		mainHandler.post(new Runnable() {
			public void run() {
				handler.onError(httpStatus, kakaoStatus, result);
			}
		});
	}

	private static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
