/*
 * Bridges a Unity game to the Kakao SDK. The constructor stores the activity and layout. Two
 * seconds after Initialize is called, it builds the response handlers, the message metadata and
 * the Kakao instance on the layout's thread. Each public call then posts one Kakao request through
 * that layout. The nested handlers receive the results and pass the result JSON as a string to
 * DispatcherToClient, sending a kakaoStatus of -400 to RestartGame instead of the matching failure
 * call. Login, Logout, GetLocalUser, GetAppFriendList, SendMessage and Unregister use mKakao
 * without a null check, so Initialize's delayed runnable must run first.
 */
package com.ralnomex.chachacha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RelativeLayout;

import com.ralnomex.chachacha.kakao.KakaoManager;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialPlatformPlugins {
	/**
	 * Static and overwritten by each constructor call, so GetAccessToken and the other static uses
	 * see the activity of the most recently built instance; it is null until one is built.
	 */
	private static Activity mActivity;

	private static final String tag = "Unity3D_Plugin";
	public static String kakaoUserId = null;

	/**
	 * Stays null until Initialize's runnable runs; kakaoOnActivityResult returns false while it is
	 * null.
	 */
	private Kakao mKakao;



	LoginResponseHandler loginHandler;
	LogoutResponseHandler logoutHandler;
	LocalUserResponseHandler localUserHandler;
	FriendsResponseHandler friendsHandler;
	SendMessageResponseHandler sendMessageHandler;
	UnregisterResponseHandler unregisterHandler;
	/**
	 * Holds two maps, Android first and iOS second, each with os, devicetype and executeurl keys;
	 * every SendMessage passes this list unchanged.
	 */
	ArrayList<Map<String, String>> metaInfo;
	/**
	 * Holds the resource id returned by getIdentifier, which is 0 when the package has no string
	 * resource of that name.
	 */
	int appid = 0;
	int transactionid = 0;
	String productid = null;
	int amount_ = 0;

	RelativeLayout layout;




	protected int m_RequestFriendSetCount = 0;

	public SocialPlatformPlugins(Activity currentActivity, RelativeLayout layout_) {
		Log.d(tag, "SocialPlatformPlugins called");
		mActivity = currentActivity;
		layout = layout_;

		// Get Resource ID
		appid = mActivity.getResources().getIdentifier("qihoo_sdk_appid", "string", mActivity.getPackageName());
		amount_ = 400;

		// Preference key under which the Kakao user id is stored
		kakaoUserId = "KakaoUserId";
	}



	public static void Log(String msg) {
		Log.d(tag, msg);
	}

	public static void LogWarning(String msg) {
		Log.w(tag, msg);
	}

	public static void LogError(String msg) {
		Log.e(tag, msg);
	}



	public RelativeLayout GetCurrentLayout() {
		// Replaces the layout passed to the constructor; findViewById returns null when the
		// current content has no view with the custom_main id, and the later post calls then have
		// no view to post to.
		layout = (RelativeLayout)mActivity.findViewById(
			mActivity.getResources().getIdentifier("custom_main", "id", mActivity.getPackageName())
		);
		return layout;
	}

	public void Initialize() {
		Log("SocialPlatformPlugins.java Initialize()");

		// Posting through the layout runs the setup on the UI thread after 2000 ms, so layout must
		// be non-null when Initialize is called.
		layout.postDelayed(new Runnable() {
			@Override public void run() {
				// The guard stops repeated Initialize calls from rebuilding the handlers and the
				// Kakao instance, but the token check below still runs and dispatches again on
				// every call.
				if (mKakao == null) {
					loginHandler = new LoginResponseHandler(mActivity);
					logoutHandler = new LogoutResponseHandler(mActivity);
					localUserHandler = new LocalUserResponseHandler(mActivity);
					friendsHandler = new FriendsResponseHandler(mActivity);
					sendMessageHandler = new SendMessageResponseHandler(mActivity);
					unregisterHandler = new UnregisterResponseHandler(mActivity);

					metaInfo = new ArrayList<Map<String, String>>();
					Map<String, String> metaInfoAndroid = new HashMap<String, String>();
					metaInfoAndroid.put("os", "android");
					metaInfoAndroid.put("devicetype", "phone");
					metaInfoAndroid.put("executeurl", ""); // Android 마켓 주소
					metaInfo.add(metaInfoAndroid);
					Map<String, String> metaInfoIos = new HashMap<String, String>();
					metaInfoIos.put("os", "ios");
					metaInfoIos.put("devicetype", "phone");
					metaInfoIos.put("executeurl", ""); // iOS 전용 custom url
					metaInfo.add(metaInfoIos);

					mKakao = KakaoManager.getKakao(mActivity);
				}

				// Dispatches AlreadyLogin when tokens are stored and DoLogin otherwise, each with
				// an empty string; it does not start a login itself.
				if (mKakao.hasTokens()) {
					DispatcherToClient.AlreadyLogin("");
				} else {
					DispatcherToClient.DoLogin("");
				}
			}
		}, 2000);
	}



	public void SendGameScore(long score) {
	}



	public void Login() {
		Log("SocialPlatformPlugins.java LogIn()");
		// Removed by the login handlers; still set 1 s after focus returns, it fails the login.
		mActivity.getIntent().putExtra("kakao_Login", "true");

		// The request is posted after the intent extra above has been set, so the extra is in
		// place before the login handler can remove it.
		layout.post(new Runnable() {
			@Override public void run() {
				mKakao.login(mActivity, loginHandler);
			}
		});
	}



	public void Logout() {
		Log("SocialPlatformPlugins.java Logout()");

		layout.post(new Runnable() {
			@Override public void run() {
				mKakao.logout(logoutHandler);
			}
		});
	}



	/**
	 * Reads the encrypted token from the same private preference file that the local-user handler
	 * writes to; with no access_token stored, it decrypts an empty string. It needs a constructor
	 * call first, because mActivity is static.
	 */
	public static String GetAccessToken() {
		SharedPreferences pref = mActivity.getSharedPreferences("chachacha.kakao.auth.pref.key", Activity.MODE_PRIVATE);
		Aes aes = new Aes();
		return aes.Decrypt(pref.getString("access_token", ""));
	}



	public void GetLocalUser() {
		Log("SocialPlatformPlugins.java GetLocalUser()");

		layout.post(new Runnable() {
			@Override public void run() {
				mKakao.localUser(localUserHandler);
			}
		});
	}



	public void GetAppFriendList() {
		Log("SocialPlatformPlugins.java GetAppFriendList()");

		layout.post(new Runnable() {
			@Override public void run() {
				mKakao.friends(friendsHandler);
			}
		});
	}



	public void SendMessage(final String msg, final String friendID) {
		Log("SocialPlatformPlugins.java SendMessage()");
		Log("msg = " + msg);
		Log("friendID =" + friendID);

		layout.post(new Runnable() {
			@Override public void run() {
				// Passes friendID and msg as given, along with the fixed false flag and the
				// metaInfo list built in Initialize.
				mKakao.sendMessage(mActivity, sendMessageHandler, friendID, false, msg, metaInfo);
			}
		});
	}



	// 카카오 ID
	public String GetClientID() {
		return "YOUR_KAKAO_CLIENT_ID";
	}



	// 카카오 연결 끊기
	public void Unregister() {
		Log("SocialPlatformPlugins.java Unregister()");
		layout.post(new Runnable() {
			@Override public void run() {
				mKakao.unregister(unregisterHandler);
			}
		});
	}



	/**
	 * Returns false until Initialize's runnable has created mKakao, so the caller can handle the
	 * result another way. Otherwise it passes every result to Kakao with the login handler and
	 * returns true.
	 */
	public boolean kakaoOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (mKakao == null) {
			return false;
		}

		mKakao.onActivityResult(requestCode, resultCode, data, mActivity, loginHandler);
		return true;
	}



	/**
	 * This handler, like the others here, is created once per instance in Initialize with the
	 * activity as context and is reused for every request of its kind.
	 */
	static class FriendsResponseHandler extends KakaoResponseHandler {
		public FriendsResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			Log("onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			if (kakaoStatus == -400) {
				DispatcherToClient.RestartGame(result.toString());
			} else {
				DispatcherToClient.FailAppFriendList(result.toString());
			}
		}

		@Override
		public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
			DispatcherToClient.SuccessAppFriendList(result.toString());
		}
	}



	static class LocalUserResponseHandler extends KakaoResponseHandler {
		public LocalUserResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			Log("onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			if (kakaoStatus == -400) {
				DispatcherToClient.RestartGame(result.toString());
			} else {
				DispatcherToClient.FailRecvLocalUser(result.toString());
			}
		}

		@Override
		public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
			// Takes the activity from CustomUnityPlayerActivity.osPlatform instead of mActivity,
			// but opens the same preference file as GetAccessToken.
			SharedPreferences pref = CustomUnityPlayerActivity.osPlatform.getActivity()
					.getSharedPreferences("chachacha.kakao.auth.pref.key", Activity.MODE_PRIVATE);
			String storedKakaoUserId = pref.getString(kakaoUserId, "");
			// Stays empty when result has no user_id, because the JSONException is only printed.
			String id = "";
			try {
				id = result.getString("user_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Push info is only re-sent when the Kakao user has changed
			if (!storedKakaoUserId.equals(id)) {
				pref.edit().putString(kakaoUserId, id).commit();

				CustomUnityPlayerActivity.osPlatform.SendUpdatePushInfo(id, null);
			}

			DispatcherToClient.CompleteRecvLocalUser(result.toString());
		}
	}



	static class LoginResponseHandler extends KakaoResponseHandler {
		public LoginResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
			// Clears the kakao_Login extra from the intent of OSPlatformPlugins.mActivity; onError
			// below clears it too, before it logs or dispatches.
			OSPlatformPlugins.mActivity.getIntent().removeExtra("kakao_Login");

			DispatcherToClient.SucceedLogin(result.toString());
		}

		@Override
		public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			OSPlatformPlugins.mActivity.getIntent().removeExtra("kakao_Login");

			Log("onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			if (kakaoStatus == -400) {
				DispatcherToClient.RestartGame(result.toString());
			} else {
				DispatcherToClient.FailLogin(result.toString());
			}
		}
	}



	static class LogoutResponseHandler extends KakaoResponseHandler {
		public LogoutResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			Log("onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			if (kakaoStatus == -400) {
				DispatcherToClient.RestartGame(result.toString());
			} else {
				DispatcherToClient.FailLogOut(result.toString());
			}
		}
		
		
		@Override
		public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
			DispatcherToClient.SucceedLogOut(result.toString());
		}
	}



	static class SendMessageResponseHandler extends KakaoResponseHandler {
		public SendMessageResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			Log("onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			if (kakaoStatus == -400) {
				DispatcherToClient.RestartGame(result.toString());
			} else {
				DispatcherToClient.FailSendMessage(result.toString());
			}
		}

		@Override
		public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
			DispatcherToClient.SuccessSendMessage(result.toString());
		}
	}



	static class UnregisterResponseHandler extends KakaoResponseHandler {
		public UnregisterResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			Log("onError() - httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			if (kakaoStatus == -400) {
				DispatcherToClient.RestartGame(result.toString());
			} else {
				DispatcherToClient.FailUnregister(result.toString());
			}
		}

		@Override
		public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
			DispatcherToClient.SuccessUnregister(result.toString());
		}
	}
}
