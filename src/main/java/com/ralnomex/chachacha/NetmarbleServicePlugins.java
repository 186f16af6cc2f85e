/*
 * Bridges game-side calls to the MarblePop notice, web view and exit popups, NMSS security checks
 * and achievement reporting. The constructor must run first: it stores the activity in a static
 * field shared by every instance and keeps the layout whose post() queues work on the UI thread.
 * SetUserId stores the user id, which MarblePop creation and achievement reporting read.
 * ShowExitPopup picks a different MarblePop call depending on whether creation has happened. Popup
 * close and exit clicks go back to the game through DispatcherToClient.
 */
package com.ralnomex.chachacha;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.netmarble.m.achievement.AchievementWebViewController;
import net.netmarble.m.achievement.AchivementListener;
import net.netmarble.m.common.Result;
import net.netmarble.m.marblepop.CallbackMarblePop;
import net.netmarble.m.marblepop.MarblePop;
import net.netmarble.m.marblepop.MarblePopCreateListener;

import nmss.app.NmssMid;

import org.json.JSONObject;

public class NetmarbleServicePlugins {
	/**
	 * View whose post() queues each popup and MarblePop call to run later on the UI thread.
	 */
	RelativeLayout layout;
	private static final String tag = "Unity3D_Plugin";
	/**
	 * マーブルポップのAPIを使うための GameActivityのインタンスを保持.
	 */
	private static Activity mActivity = null;
	static boolean isShowNotice = false;
	/**
	 * Listener instances are created once per plugin and reused by every popup call.
	 */
	CallbackMarblePop closemarblepopcallbacklistener = new MarblePopCloseResponseHandler();
	MarblePopCreateListener marblepopcreatelistener = new MarblePopCreateResponseHandler();
	View.OnClickListener exitviewcallbacklistener = new ExitviewResponseHandler();
	/**
	 * Static, so each new plugin instance replaces the controller that all instances use.
	 */
	private static AchievementWebViewController achievementWebViewController;

	int appid = 0;
	int transactionid = 0;
	String productid = null;
	int amount_ = 0;
	/**
	 * Null until SetUserId runs, and read later by MarblePop creation and ShowAchievement.
	 */
	String userid = null;
	String msg = null;

	public NetmarbleServicePlugins(Activity currentActivity, RelativeLayout layout_) {
		Log("NetmarbleServicePlugins called");
		
		// Static assignment means the most recently constructed plugin decides the activity that
		// every instance uses.
		mActivity = currentActivity;
		layout = layout_;
		achievementWebViewController = new AchievementWebViewController();
		
		layout.post(new Runnable() {
					public void run() {
					};
				});
	}

	public static void Log(String msg) {
		Log.d(tag, msg);
	}

	/**
	 * 警告. <string msg>.
	 * 
	 * @param msg
	 *            .
	 */
	public static void LogWarning(String msg) {
		Log.w(tag, msg);
	}

	/**
	 * 异常ログ. <string msg>.
	 * 
	 * @param msg
	 *            .
	 */
	public static void LogError(String msg) {
		Log.e(tag, msg);
	}

	public RelativeLayout GetCurrentLayout() {
		// Resolves the view id by its resource name at run time; getIdentifier gives 0 when no
		// "custom_main" id exists.
		return (RelativeLayout) mActivity
				.findViewById(mActivity.getResources().getIdentifier(
						"custom_main", "id", mActivity.getPackageName()));
	}

	/**
	 * Stores the user id, initialises NMSS and creates MarblePop for the user.
	 * 
	 * @param userid_
	 */
	public void SetUserId(String userid_) {
		Log("NetmarbleServicePlugins SetUserId called");
		userid = userid_;
		Log("userid1" + userid);
		Log("userid2" + userid_);
		
		// Runs on the caller's thread, before any of the posted work below.
		NmssMid.getInstObj().init(mActivity, null, userid);
		
		layout.post(new Runnable() {
			public void run() {
				// The inner post queues MarblePop creation behind the outer runnable, so the
				// "marblePop userid" log line below is written before creation runs.
				layout.post(new Runnable() {
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("userKey", userid);
						params.put("appId", "YOUR_APP_ID");
						params.put("marblePopType", "0");
						params.put("sdkVersion", "1.6.2_r2");
						// The token is read when the runnable runs, not when SetUserId was called,
						// so a token set in between is used.
						params.put("accessToken", SocialPlatformPlugins.GetAccessToken());
						params.put("channelingCode", "003");
						params.put("gameCode", "chachacha");
						
						// the access token is kept out of the log
						Map<String, String> loggedParams = new HashMap<String, String>(params);
						loggedParams.remove("accessToken");
						Log("NetmarbleServicePluginsparams" + loggedParams);
						// Logs only whether a token is present.
						Log("NetmarbleServicePlugins SocialPlatformPlugins.GetAccessToken()"
										+ (SocialPlatformPlugins.GetAccessToken() != null ? " set" : " null"));
						
						MarblePop.create(
								mActivity,
								params,
								new MarblePopCreateListener() {
									// The result is only logged and is not passed back to the
									// game.
									public void onCreate(Result result) {
										if (result.isSuccess()) {
											Log("MarblePop.create success!! 2");
										} else {
											Log("MarblePop.create fail!! ="
													+ result.getMessage());
										}
									}
								});
					};
				});
				Log("marblePop userid = " + userid);
			}
		});
	}
	
	public String SecurityInit(String token)
	{
		// Passes the token to NMSS and returns its cert value.
		return NmssMid.getInstObj().getCertValue(token);
	}

	public void SendSecurityResult() {
		Log("SendSecurityResult called ");
		NmssMid.getInstObj().sendLogApkIntgError();
	}

	/**
	 * Gets an application version name using PackageManager.
	 * 
	 * @return the version name, or null if the package is not found
	 */
	public String GetAppVersion() {
		Log("UnityPlugins.java getAppVersion()");
		String version = null;
		try {
			// Flags of 0 ask only for basic package info, which is enough for versionName; the
			// method returns null when the package lookup fails.
			PackageInfo packageInfo = mActivity.getPackageManager()
					.getPackageInfo(mActivity.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public void ShowBanner() {
	}

	public void HideBanner() {
	}

	public void ShowExitPopup() {
		Log("NetmarbleService ShowExitPopup");
		layout.post(new Runnable() {
			public void run() {
				WindowManager wm = (WindowManager) mActivity
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				boolean isLandscape = false;
				int rotation = display.getRotation(); // 화면 회전 얻기
				// Rotations of 90 or 270 count as landscape and 0 or 180 as portrait, so a device
				// turned to ROTATION_270 gets the LANDSCAPE exit type.
				if (Surface.ROTATION_90 == rotation
						|| Surface.ROTATION_270 == rotation) {
					isLandscape = true;
				}
				if (!isLandscape) {
					// If MarblePop was never created, for example before SetUserId's posted work
					// has run, the overload that takes the activity and a FULL_SCREEN type is
					// used; otherwise the shorter overload is used.
					if (!MarblePop.isCreated()) {
						Log("NetmarbleService ShowExitPopup !MarblePop.isCreated()");
						MarblePop.showExit(mActivity,
								MarblePop.MarblePopType.FULL_SCREEN,
								MarblePop.ExitType.PORTRAIT,
								exitviewcallbacklistener);
					} else {
						MarblePop.showExit(MarblePop.ExitType.PORTRAIT,
								exitviewcallbacklistener);
					}
				} else {
					if (!MarblePop.isCreated()) {
						MarblePop.showExit(mActivity,
								MarblePop.MarblePopType.FULL_SCREEN,
								MarblePop.ExitType.LANDSCAPE,
								exitviewcallbacklistener);
						Log("NetmarbleService ShowExitPopup !MarblePop.isCreated()");
					} else {
						MarblePop.showExit(MarblePop.ExitType.LANDSCAPE,
								exitviewcallbacklistener);
						
					}
				}
			}
		});
		
	}

	public void ShowNotice() {
		// Notice branch: closing the notice reaches the game as OnOkShowNotice.
		showPopup(true, true);


	}

	public void Webview(boolean isFullScreen) {
		showPopup(false, isFullScreen);
	}

	/**
	 * The final parameters are captured by the posted runnable; the isShowNotice parameter, not
	 * the static field of the same name, picks the branch.
	 */
	public void showPopup(final boolean isShowNotice, final boolean isFullScreen) {
		layout.post(new Runnable() {
			public void run() {
				if (isShowNotice) {
					Log("isShowNotice true");
					MarblePop.showNotice(closemarblepopcallbacklistener);
				} else {
					Log("showWebView false");
					// The web view always opens at GAME_MAIN, and closing it reaches the game as
					// OnCloseWebview.
					MarblePop.showWebView(MarblePop.WebViewLocation.GAME_MAIN,
							MarblePop.WebViewType.FULL_SCREEN,
							closemarblepopcallbacklistener);
				}
			}

		});
	
	}

	/**
	 * Reports an achievement for the current user.
	 * 
	 * @param achieveCode
	 *            not used; a fixed achievement code is reported
	 */
	public void ShowAchievement(String achieveCode) {
		
		Log("NetmarbleService ShowAchievement plugins");

		Map<String, String> achievementParams = new HashMap<String, String>();
		achievementParams.put("achievementCode", "chachacha_01_access1");
		// Null if SetUserId has not been called yet.
		achievementParams.put("userId", userid);
		achievementParams.put("accessToken", SocialPlatformPlugins.GetAccessToken());
		achievementParams.put("clientId", "YOUR_APP_ID");
		achievementParams.put("sdkVer", "1.2.5");

		// Report achievement data
		setLogReportAchievement(achievementParams);
		// The outcome is only logged, whether it succeeds or fails.
		achievementWebViewController.reportAchievement(mActivity, achievementParams, new AchivementListener(){
				@Override
				public void onCompleted(Result result, JSONObject jsonData) {
					if (!result.isSuccess()) {
						Log("reportAchievement is false ="
								+ result.getMessage());
						
					} else {
						Log("reportAchievement is success");

					}
				}
			});
		
	}

	/**
	 * Builds one multi-line entry with a "key : value" line per parameter, in HashMap iteration
	 * order, so {a=1} gives "\nAPI called : show\na : 1\n\n".
	 */
	private void setLogShow(Map<String, String> params) {
		Log("NetmarbleService setLogShow plugins start 0");
		
		StringBuffer logMsg = new StringBuffer();
		logMsg.append("\nAPI called : show\n");
		
		Set<String> keySet = params.keySet();
		
		Log("NetmarbleService setLogShow plugins start 1");
		for(String key : keySet) {
			logMsg.append(key + " : " + params.get(key) + "\n");	
		}
		logMsg.append("\n");
		Log(logMsg.toString());

		Log("NetmarbleService setLogShow plugins end");
	}

	/**
	 * Builds the same layout as setLogShow under a reportAchievement header.
	 */
	private void setLogReportAchievement(Map<String, String> params) {
		StringBuffer logMsg = new StringBuffer();
		logMsg.append("\nAPI called : reportAchievement\n");

		Set<String> keySet = params.keySet();
		for(String key : keySet) {
			logMsg.append(key + " : " + params.get(key) + "\n");
		}
		logMsg.append("\n");
	}

	
	
	/**
	 * Sends an empty string to the game's CloseExitPopup whenever the exit view's button is
	 * clicked.
	 */
	class ExitviewResponseHandler implements View.OnClickListener
	{
		public void onClick(View v) {
			Log("NetmarbleService Close Popview button Click");
			DispatcherToClient.CloseExitPopup("");
		}
	}


	/**
	 * Shared by the notice and the web view: TYPE_NOTICE selects the notice branch, and every
	 * other view type is handled as the web view. Only onClosed notifies the game; onOpened and
	 * onFailed only log.
	 */
	static class MarblePopCloseResponseHandler implements CallbackMarblePop {
		public void onOpened(MarblePop.ViewType viewType) {
			if (viewType == MarblePop.ViewType.TYPE_NOTICE) {
				Log("NetmarbleService Noticep Opened");
			} else {

				Log("NetmarbleService WebView Opened");

			}
		}

		public void onClosed(MarblePop.ViewType viewType) {
			if (viewType == MarblePop.ViewType.TYPE_NOTICE) {
				Log("NetmarbleService Noticep Closed");
				DispatcherToClient.OnOkShowNotice("");
			} else {
				Log("NetmarbleService WebView Closed");
				DispatcherToClient.OnCloseWebview("");
			}
		}

		public void onFailed(MarblePop.ViewType viewType) {
			if (viewType == MarblePop.ViewType.TYPE_NOTICE) {
				Log("NetmarbleService Noticep Failed");
			} else {
				Log("NetmarbleService WebView Failed");
			}
		}
	}

	static class MarblePopCreateResponseHandler implements MarblePopCreateListener {
		public void onCreate(Result result) {
			if (result.isSuccess()) {
			} else {

			}
		}
	}

}
