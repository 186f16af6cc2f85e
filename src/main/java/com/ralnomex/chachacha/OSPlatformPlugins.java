/*
 * Bridges a game engine to Android services: device identification, installed-app scanning,
 * version lookup, overlaid web views, native alert dialogs and push-token registration. The
 * constructor must run first, because it stores the activity and the layout that every other
 * instance method uses, and the static DP and pixel helpers reach the activity through
 * CustomUnityPlayerActivity.osPlatform. Any view work is posted onto the layout so that it runs on
 * the UI thread in call order. Push responses arrive through Handler callbacks, which save the
 * returned registration ID into the same private preferences file that SendUpdatePushInfo reads
 * when no ID is passed in.
 */
package com.ralnomex.chachacha;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ralnomex.netmarble.push.NSP2HttpConnector;
import com.ralnomex.netmarble.push.protocol.MobileDeviceInfo;
import com.ralnomex.netmarble.push.protocol.PushInfo;
import com.ralnomex.netmarble.push.protocol.RegisterPushInfo_Res;
import com.ralnomex.netmarble.push.protocol.UpdatePushInfo_Res;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class OSPlatformPlugins 
{
	private static final String tag = "Unity3D_Plugin";
	/**
	 * Static so that the static helpers and handlers can reach it; each new instance overwrites
	 * it.
	 */
	public static Activity mActivity;
	
	static String myCn;
	static JSONObject PurchaseObject;
	static boolean isSignIn = false;
	static String itemID = null;
	static JSONArray RootJSonArrayObject;
	
	static String rcvAcountSeq = null;
	
	/**
	 * Computed once in the constructor, so getUUID returns the same value for the life of this
	 * object.
	 */
	private final String deviceUniqueIdentifier;

	RelativeLayout layout;

    //push registerRegion ID
    public static String pushReg = null;
    /**
     * These hold preference key names, not values; the constructor assigns them and the push
     * handlers and SendUpdatePushInfo use them.
     */
    public static String pushRegKey = null;
    public static String kakaoUserId = null;
    
    int appid = 0;
	int transactionid = 0;
	String productid = null;
	int amount_ = 0;
	String msg = null;
	
    public OSPlatformPlugins(Activity currentActivity, RelativeLayout layout_) 
    {
		Log("OSPlatformPlugins called");
		
		mActivity = currentActivity;
		
        deviceUniqueIdentifier = createUUID().toString();
        
        layout = layout_;
        
        // getIdentifier returns the resource ID of the named string, or 0 if it does not exist,
        // not the string's contents.
        appid = mActivity.getResources().getIdentifier("qihoo_sdk_appid", "string", mActivity.getPackageName());

        pushReg = "PushRegisted";
        pushRegKey = "GCMRegisterId";
        kakaoUserId = "KakaoUserId";
        
        productid = "test.360";
        amount_ = 400;
        
        
    }
    
    public static void Log(String msg)
    {
    	Log.d(tag, msg);
    }
    
    public static void LogWarning(String msg)
    {
        Log.w(tag, msg);
    }
    
    public static void LogError(String msg)
    {
        Log.e(tag, msg);
    }
    
    public RelativeLayout GetCurrentLayout()
    {
    	return (RelativeLayout)mActivity.findViewById(mActivity.getResources().getIdentifier("custom_main", "id", mActivity.getPackageName()));
    }
    
    /**
     * Needs mActivity, so the constructor must set it before calling this.
     */
    private UUID createUUID()
    {
		final TelephonyManager tm = (TelephonyManager) mActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		if(null == tm)
		{
			Log("not available tm value!");
		}
		
		// Concatenating with "" turns a null result into the text "null", so hashCode never runs
		// on null.
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + (null == tm ? null : tm.getDeviceId()); 
		tmSerial = "" + (null == tm ? null : tm.getSimSerialNumber()); 
		androidId = "" + Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
		// The Android ID hash fills the high 64 bits, and the device ID and SIM serial hashes
		// together fill the low 64 bits.
		return new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
    }
    
    public String getUUID()
    {    	
    	Log("getUUID()");
        return deviceUniqueIdentifier;
    }
    
    public String GetAppVersion()
    {
	    Log("UnityPlugins.java getAppVersion()");
	    String version = null;
		  
	    PackageInfo packageInfo;
	     
	    // If the package lookup fails, the stack trace is printed and null is returned.
	    try
	    {
	    	packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
	    	version = packageInfo.versionName;
	      
	    }catch (PackageManager.NameNotFoundException e)
	    {
	    	e.printStackTrace();
	    }
	     
	    return version;
	}
    
    public byte[] GetSystemSecretKey()
    {
    	Log("CALL getSystemSecretKey()");
		Aes aes = new Aes();
		return aes.getSecretKey();
    }
    
    public Activity getActivity()
    {
    	return mActivity;
    }
    
    /**
     * Returns the first list entry found in any installed app's process or package name, or an
     * empty string if there is no match.
     */
    public String CheckHack() 
    {
    	Log("checkHack() in");
    	
    	PackageManager pm = mActivity.getPackageManager();
    	List<ApplicationInfo> appList = pm
    			.getInstalledApplications(0);        

    	String[] cheatAppName = { "game_cih", "gamecih", "gamekiller",
    			"game_killer", "Game Guardian", "GameGuardian", "Game_Guardian",
    			"cn.maocai.gameki11er",
    			"cn.mc.sq",
    			"eun.jung.jjang",
    			"cn.mc.sq", "com.aqua.gg",
    			"wo1al3djqt5ek7.ekdjqt.alwo", "com.saitesoft.gamecheater" };
    	// The outer loop runs over apps and the inner one over names, so the result depends on the
    	// order of installed apps first.
    	for (ApplicationInfo info : appList) {
    		for (String s : cheatAppName) {
    			// The match is a case-insensitive substring test, so a name like "gamekiller" also
    			// matches a longer package name that contains it.
    			if (info.processName.toUpperCase(Locale.getDefault()).indexOf(
    					s.toUpperCase(Locale.getDefault())) != -1
    					|| info.packageName.toUpperCase(Locale.getDefault())
    							.indexOf(s.toUpperCase(Locale.getDefault())) != -1)
    				return s;
    		}
    	}
    	
    	Log("checkHack() out Not Check");
    	
    	return "";
    }    
    
    /**
     * For example, 300 px at density 2.0 gives 150 dp; the cast to int truncates any fraction.
     */
    public static int DPFromPixel(int _pixel) {
		Context _context = CustomUnityPlayerActivity.osPlatform.getActivity().getApplicationContext();
		// 디바이스 정보를 알 수 있는 객체DisplayMetrics
		float _scale = _context.getResources().getDisplayMetrics().density;
		return (int) (_pixel / _scale);
	}
    
    /**
     * For example, 10 dp at density 1.5 gives 15 px, truncated to an int.
     */
    public static int PixelFromDP(int DP) {
		Context _context = CustomUnityPlayerActivity.osPlatform.getActivity().getApplicationContext();
		float _scale = _context.getResources().getDisplayMetrics().density;
		return (int) (DP * _scale);
	}
    
    /**
     * Web views are keyed by URL, so DestroyWebView must get the exact URL string passed to
     * CreateWebView.
     */
    private Hashtable<String,WebView> webViewList = new Hashtable<String,WebView>();
    
    @SuppressLint("SetJavaScriptEnabled")
	public void CreateWebView(final int x, final int y, final int width, final int height, final String url, final String postData)
    {
    	
    	Log("createWebView()");
    	
		// Posting to the layout makes the WebView get created and attached on the UI thread.
		layout.post(new Runnable() 
        {
        	public void run() 
			{
				// 웹뷰 생성
				WebView wv = new WebView(mActivity);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				params.setMargins(x, y, 0, 0);												
				
				// The URL becomes the map key, and put replaces any view already stored under that
				// same URL.
				webViewList.put(url,wv);
				layout.addView(wv, params);
				
				wv.getSettings().setJavaScriptEnabled(true);
				wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				wv.setWebViewClient(new WebViewClientClass());
				
				// A null postData means a plain GET; any other value, even an empty string, sends
				// a POST with the string's bytes.
				if (postData == null)
				{
					wv.loadUrl(url);
					Log.d(tag, "[get] url : " + url);
				}
				else
				{
					wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
					wv.postUrl(url, postData.getBytes());
					Log.d(tag, "[post] url : " + url + "getBytes : [" + postData.getBytes() + "] postData : " + postData);
				}
				return;
			}
        });
    }
	
	public void DestroyWebView(final String url)
    {
        Log("UnityPlugins.java destroyWebView()");
        
        // Posted after any pending create, so a create followed by a destroy for the same URL runs
        // in that order.
        layout.post(new Runnable() 
        {
            public void run() 
            {
            	// An unknown URL does nothing.
            	WebView wv = webViewList.get(url);
            	if (wv != null) 
            	{	
            		layout.removeView(wv);
            		wv.destroy();
            		webViewList.remove(url);
            	}
            }
        });
    }
	
	private class WebViewClientClass extends WebViewClient 
	{   
		/**
		 * Returning true stops the WebView's default handling, so every link either opens
		 * externally or reloads in this same view.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// 구글마켓인 경우 핸들링
			if (url.startsWith("market:")) 
			{
				// market: links open as ACTION_VIEW intents.
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			// 그외의 경우
			else 
				view.loadUrl(url);
			return true;
		}
	}
    
	/**
	 * null means no button has been handled yet; a method name or "" means a button click already
	 * dealt with the outcome.
	 */
	String m_PreveSystemAlretDialogEvent = null;

	public void SystemAlertDialog(final String title, final String message, final String okButton, final String okReturnObject, final String okReturnMethod, final String cancelButton, final String cancelReturnObject, final String cancelReturnMethod)
	{
		Log("systemAlertDialog()");

		// Reset on the calling thread before the dialog is posted, so each new dialog starts in
		// the not-handled state.
		m_PreveSystemAlretDialogEvent = null;
		
		layout.post(new Runnable() 
		{
			
			public void run() 
			{
				
				android.app.AlertDialog.Builder alt_bld = new android.app.AlertDialog.Builder(mActivity);
				alt_bld.setMessage(message);
				// An empty or null label falls back to "OK".
				alt_bld.setPositiveButton(TextUtils.isEmpty(okButton) ? "OK" : okButton, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						// A callback is dispatched only when both the object and the method name
						// are non-empty.
						if(!TextUtils.isEmpty(okReturnObject) && !TextUtils.isEmpty(okReturnMethod))
						{
							m_PreveSystemAlretDialogEvent = okReturnMethod;		
							DispatcherToClient.SystemAlertDialog_ok(okReturnObject, okReturnMethod);
						}
						else
						{
							// Setting "" rather than leaving null stops the cancel listener from
							// sending a cancel callback when dialog.cancel() runs next.
							m_PreveSystemAlretDialogEvent = "";
						}
						dialog.cancel();
					}
				});
				// The negative button appears only when a label is given.
				if (!TextUtils.isEmpty(cancelButton))
				{
				    alt_bld.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() 
				    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        	if(!TextUtils.isEmpty(cancelReturnObject) && !TextUtils.isEmpty(cancelReturnMethod))
                		    {
                        		m_PreveSystemAlretDialogEvent = cancelReturnMethod;
                        		DispatcherToClient.SystemAlertDialog_cancel(cancelReturnObject, cancelReturnMethod);
                		    }
                            dialog.cancel();
                        }
				    });
				}
				// Runs on every cancel, including the dialog.cancel() calls made by both buttons,
				// as well as the back button or a touch outside.
				alt_bld.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
				    @Override
                    public void onCancel(DialogInterface dialog)
                    {
				        Log("systemAlertDialog OnCancelListener");
                        // The null check sends the cancel callback only when no button was
                        // pressed, so the cancel button does not dispatch it a second time.
                        if(m_PreveSystemAlretDialogEvent == null && !TextUtils.isEmpty(cancelReturnObject) && !TextUtils.isEmpty(cancelReturnMethod))
                        {
                            Log("systemAlertDialog OnCancelListener Send cancelMessage : " + cancelReturnMethod);
                            DispatcherToClient.SystemAlertDialog_cancel(cancelReturnObject, cancelReturnMethod);
                        }
                    }
                });
				
				if (!TextUtils.isEmpty(title))
				{
				    alt_bld.setTitle(title);
				}

				android.app.AlertDialog alert = alt_bld.create();
				alert.show();
			}
		});
		
	}
	
	private static Handler getRegistHandler() {
		// The no-argument Handler binds to the Looper of the thread that calls this, so the
		// response is handled on that thread.
		Handler registHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The connector's response is expected as a Parcelable under the "result" key; a
				// missing one is logged as an unknown failure.
				RegisterPushInfo_Res res = (RegisterPushInfo_Res) msg.getData().getParcelable("result");
				
				if (res == null) {
					Log("Failed to reg push service : Unknown");
				} else {
					if (res.errorCode == 0) {
						SharedPreferences pref = CustomUnityPlayerActivity.osPlatform.getActivity().getSharedPreferences("chachacha.kakao.auth.pref.key", Context.MODE_PRIVATE); 
						
	            		if (res.pushInfo != null) {
	            			// An errorCode of 0 counts as success; the registration ID and the
	            			// registered flag are written together in one commit.
	            			pref.edit().putString(pushRegKey, res.pushInfo.pushRegistrationID).putBoolean(pushReg, true).commit();
	            		}	            		
					} else {
						Log("Failed to reg push service : " + res.errorCode);
					}
				}
			};
        };
        return registHandler;
	}
	
	/**
	 * Same pattern as getRegistHandler, but it reads an update response and also logs success.
	 */
	private static Handler getUpdateHandler() {
		Handler updateHandler = new Handler() {
			public void handleMessage(Message msg) {
				UpdatePushInfo_Res res = (UpdatePushInfo_Res)msg.getData().getParcelable("result");
				
				if (res == null) {
					Log("Failed to update pushinfo : Unknown");
				} else {
					if (res.errorCode == 0) {
						Log("Succeed to update pushinfo");
						SharedPreferences pref = CustomUnityPlayerActivity.osPlatform.getActivity().getSharedPreferences("chachacha.kakao.auth.pref.key", Context.MODE_PRIVATE);
					
			    		if (res.pushInfo != null) {
			    			pref.edit().putString(pushRegKey, res.pushInfo.pushRegistrationID).putBoolean(pushReg, true).commit();
			    		}
					} else {
						Log("Failed to update pushinfo : " + res.errorCode);
					}				
				}
			};
        };
        return updateHandler;
	}
	
	/**
	 * If the telephony service is missing, the firmware version and SIM operator are passed as
	 * null.
	 */
	private MobileDeviceInfo getDeviceInfo(Context context) {
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	
    	String mac = NSP2HttpConnector.getMacAddress(context);
    	String firm = null == tm ? null : tm.getDeviceSoftwareVersion();
    	String key = NSP2HttpConnector.generateDeviceKey(context, mac);
    	String model = Build.MODEL;
    	String os = Build.VERSION.RELEASE;
    	String sim = null == tm ? null : tm.getSimOperator();
    	
    	return new MobileDeviceInfo(firm, key, model, os, mac, sim);
    }
	
	public void SendPushRegistration(String gcmRegistrationID) {
    	MobileDeviceInfo info = getDeviceInfo(mActivity);
    	
    	// Registers with app version "1.0", not the value from GetAppVersion.
    	PushInfo push = new PushInfo(gcmRegistrationID, 0, "chachacha", "1.0");
    	
    	Handler registHandler = getRegistHandler();

    	NSP2HttpConnector.sendPushRegistration(mActivity, null, info, push, registHandler);
    }
    
    /**
     * The device key is worked out from the MAC address the same way getDeviceInfo does it.
     */
    public void SendUpdatePushInfo(String kakaoId, String gcmRegId) {
    	String mac = NSP2HttpConnector.getMacAddress(mActivity);
    	String key = NSP2HttpConnector.generateDeviceKey(mActivity, mac);

        String regId = "";
        // An empty or null ID falls back to the one saved by a previous successful registration or
        // update.
        if(TextUtils.isEmpty(gcmRegId))
        {
    	    SharedPreferences pref = CustomUnityPlayerActivity.osPlatform.getActivity().getSharedPreferences("chachacha.kakao.auth.pref.key", Context.MODE_PRIVATE);
    	    regId = pref.getString(pushRegKey, "");
        }
        else
        {
            regId = gcmRegId;
        }
        
        // With no ID from either source, no request is sent.
        if (!TextUtils.isEmpty(regId)) {
            PushInfo push = new PushInfo(regId, 0, "chachacha", "1.0");
            
            // The user key is set only when an ID is given; otherwise the PushInfo keeps its
            // default.
            if (!TextUtils.isEmpty(kakaoId)) {
                push.userKey = kakaoId;
            }
            
            NSP2HttpConnector.sendUpdatePushInfo(mActivity, null, key, push, getUpdateHandler());
        }
    }
}
