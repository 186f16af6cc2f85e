/*
 * Creates the Kakao client lazily and rebuilds it whenever the activity's application context
 * differs from the one it was built with. On each build it restores the stored token pair,
 * decrypting both with Aes. It then registers a listener that writes every new pair back
 * encrypted, or removes both keys when the access token becomes null, so the preferences track the
 * client's tokens.
 */
package com.ralnomex.chachacha.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kakao.api.Kakao;
import com.ralnomex.chachacha.Aes;
import com.ralnomex.chachacha.CustomUnityPlayerActivity;

/**
 * Holds the process's one Kakao client. Its tokens are kept, encrypted with Aes, in the same
 * preferences that SocialPlatformPlugins.GetAccessToken reads, so a new client starts logged in.
 */
public class KakaoManager {
	private static final String PREF_KEY = "chachacha.kakao.auth.pref.key";
	private static Kakao kakao;
	private static Context kakaoApplication;

	public static Kakao getKakao(Activity activity) {
		Context application = activity.getApplicationContext();
		// The contexts are compared by identity, so a different application context forces a new
		// client even when one already exists.
		if (kakao == null || kakaoApplication != application) {
			final SharedPreferences pref = activity.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
			final Aes aes = new Aes();
			kakao = new Kakao(activity, CustomUnityPlayerActivity.socialPlatform.GetClientID());
			kakaoApplication = application;
			String accessToken = aes.Decrypt(pref.getString("access_token", ""));
			String refreshToken = aes.Decrypt(pref.getString("refresh_token", ""));
			// Tokens are restored only as a pair: if either is missing or decrypts to empty, the
			// client starts without tokens.
			if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
				kakao.setTokens(accessToken, refreshToken);
			}
			kakao.setTokenListener(new Kakao.KakaoTokenListener() {
				public void onSetTokens(String accessToken, String refreshToken) {
					if (accessToken == null) {
						// commit writes synchronously, so the preferences are up to date before
						// the listener returns.
						pref.edit().remove("access_token").remove("refresh_token").commit();
					} else {
						pref.edit().putString("access_token", aes.Encrypt(accessToken))
								.putString("refresh_token", aes.Encrypt(refreshToken)).commit();
					}
				}
			});
		}
		return kakao;
	}
}
