/*
 * Hosts the Unity player and wires platform plugins and push registration around it. onCreate
 * builds the player, puts its view in the custom_main layout, loads NmssMid, and creates the four
 * static plugin objects other classes reach. It then checks the GCM registration against a stored
 * id and flag. Lifecycle and input events are forwarded to UnityPlayer and IAPurchase. The static
 * plugins are cleared in onDestroy, or earlier in onPause when the activity is finishing. Activity
 * results go first to the Kakao handler and then to IAPurchase.
 */
package com.ralnomex.chachacha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralnomex.netmarble.raven.IAPurchase;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import nmss.app.NmssMid;

public class CustomUnityPlayerActivity extends Activity {

	protected UnityPlayer mUnityPlayer; // don't change the name of this variable;
										// referenced from native code

	// 다른 클래스에서 접근할 수 있도록 전역변수로 설정해 놓았습니다.
	public static BillingPlatformPlugins billingPlatform;
	/**
	 * These stay null until onCreate's non-debugger branch runs, and are set back to null on
	 * teardown, so callers can find them null.
	 */
	public static NetmarbleServicePlugins netmarbleService;
	public static OSPlatformPlugins osPlatform;
	public static SocialPlatformPlugins socialPlatform;

	// Setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and the no-title feature come before super.onCreate and setContentView, since
		// window features must be requested before content is added.
		setTheme( android.R.style.Theme_NoTitleBar_Fullscreen );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );

		// With a debugger attached the activity finishes and kills its own process, so neither the
		// player nor the plugins are created.
		if( Debug.isDebuggerConnected() )
		{
			this.finish();
			Process.killProcess( Process.myPid() );
		}
		else
		{
			mUnityPlayer = new UnityPlayer( this );
			if( mUnityPlayer.getSettings().getBoolean( "hide_status_bar", true ) )
				getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN );

			// gles_mode falls back to 1 when the player settings lack it.
			int glesMode = mUnityPlayer.getSettings().getInt( "gles_mode", 1 );
			boolean trueColor8888 = false;
			mUnityPlayer.init( glesMode, trueColor8888 );

			setContentView(R.layout.activity_custom_unity_player);
			View playerView = mUnityPlayer.getView();

			//레이아웃 XML을 가져오는 코드
			RelativeLayout layout = (RelativeLayout) findViewById(
					getResources().getIdentifier("custom_main", "id", getPackageName()));
			// The player view goes into the same container that the plugins later post their work
			// on.
			layout.addView(playerView);
			playerView.requestFocus();

			// 보안 모듈 로드
			NmssMid.getInstObj().Load();

			// 여기선 일단 초기화만 해줍니다.
			billingPlatform = new BillingPlatformPlugins(this, layout);
			// Each plugin receives this activity and the layout; the billing plugin posts its SDK
			// calls on that layout.
			netmarbleService = new NetmarbleServicePlugins(this, layout);
			osPlatform = new OSPlatformPlugins(this, layout);
			socialPlatform = new SocialPlatformPlugins(this, layout);

			// 푸시 구글 등록
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			String regId = GCMRegistrar.getRegistrationId(this);

			// An empty or null id means no registration exists yet, so registration with the
			// project id starts. The literal-first equals cannot fail on null.
			if ("".equals(regId) || regId == null) {
				GCMRegistrar.register(this, GCMIntentService.getProjectID());
			}
			else {
				// 이미 존재하는 경우
				SharedPreferences pref = getSharedPreferences("chachacha.kakao.auth.pref.key",
						Context.MODE_PRIVATE);

				// The id defaults to empty and the flag to false, so a first run with an existing
				// GCM id takes the unregistered branch and sends it.
				String savedPushRegId = pref.getString(OSPlatformPlugins.pushRegKey,"");
				boolean loadedPushReg = pref.getBoolean(OSPlatformPlugins.pushReg, false);

				// 이전에 푸시등록을 하지 않았다면
				if(!loadedPushReg) {
					DispatcherToClient.Log("Registered GCM regId");
					osPlatform.SendPushRegistration(regId);
				}
				else {
					// 이전에 푸시등록 했던 아이디와 새로 가져온 아이디가 다른경우
					if(!savedPushRegId.equals(regId)) {
						DispatcherToClient.Log("Not matched GCM regId");
						// The id changed since it was stored, so the new one is sent as an update,
						// with null as the first argument.
						osPlatform.SendUpdatePushInfo(null,regId);
					}
					else {
						// 같은 경우. 그냥 pass 함
						DispatcherToClient.Log("Already registered GCM regId");
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Forwards the stop to the IAP SDK after the framework's own handling.
		IAPurchase.get().onStop();
	}

	@Override
	protected void onDestroy() {
		if(netmarbleService!= null){
			Log.e( "chachacha", "onDestroy netmarbleService != null" );
		}else{
			Log.e( "chachacha", "onDestroy netmarbleService is null" );
		}
		super.onDestroy();

		// IAPurchase is torn down after super.onDestroy and before the player quits. The static
		// plugins are cleared last.
		IAPurchase.get().onDestroy();

		mUnityPlayer.quit();

		billingPlatform = null;
		netmarbleService = null;
		osPlatform = null;
		socialPlatform = null;
	}

	// Pause Unity
	@Override
	protected void onPause() {
		DispatcherToClient.Log("Pause");
		NmssMid.getInstObj().onPause();
		// Unity is told to pause through a message to its Player object before the player itself
		// is paused.
		UnityPlayer.UnitySendMessage("Player", "PressedPauseButton", "");

		if(netmarbleService!= null){
			Log.e( "chachacha", "onPause netmarbleService != null" );
		}else{
			Log.e( "chachacha", "onPause netmarbleService is null" );
		}
		super.onPause();
		mUnityPlayer.pause();

		// When finishing, the player quits and the statics are cleared here, before onDestroy runs
		// its own teardown.
		if( isFinishing() )
		{
			mUnityPlayer.quit();
			billingPlatform = null;
			netmarbleService = null;
			osPlatform = null;
			socialPlatform = null;
		}
	}

	// Resume Unity
	@Override
	protected void onResume() {
		DispatcherToClient.Log("Resume");
		NmssMid.getInstObj().onResume();
		if(netmarbleService != null){
			Log.e( "chachacha", "onResume netmarbleService != null" );
		}else{
			Log.e( "chachacha", "onResume netmarbleService is null" );
		}

		super.onResume();
		mUnityPlayer.resume();


		// Sends OnResum to the OS plugin receiver after the player has resumed.
		DispatcherToClient.Resume();
	}

	// Configuration change not handled by the application will trigger this
	// method
	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
		mUnityPlayer.configurationChanged( newConfig );
	}

	// When new Window set focus to Unity
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {

		if (hasFocus) {
			final Intent intent = getIntent();
			final String str = intent.getStringExtra("kakao_Login");
			// If a kakao_Login extra is still set when focus returns, a background thread waits
			// one second. If the extra is still there, it removes it and reports FailedLogin to
			// Unity's Kakao object. Code that clears the extra within that second prevents the
			// failure message.
			if(!TextUtils.isEmpty(str)){
				// 1초 후에도 로그인 정보가 남아 있으면 로그인 실패로 처리
				Thread th = new Thread(){

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						// Re-reads the same intent object, so changes made during the wait are
						// seen.
						final String str = intent.getStringExtra("kakao_Login");
	                    if(!TextUtils.isEmpty(str)){
	                    	intent.removeExtra("kakao_Login");
	                    	UnityPlayer.UnitySendMessage("Kakao", "FailedLogin", "");
	                    }
					}
					
				};
				
				th.start();
			}
		}
		super.onWindowFocusChanged( hasFocus );
		mUnityPlayer.windowFocusChanged( hasFocus );
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {

		// Key events are forwarded without calling super, so the player's return value decides
		// whether they count as handled.
		return mUnityPlayer.onKeyDown( keyCode, event );
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event ) {
		return mUnityPlayer.onKeyUp( keyCode, event );
	}

	/** 콜백 받는 부분
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both handlers always run, Kakao first, and only a result neither claims reaches the
		// default handling. socialPlatform must be non-null, which holds only after onCreate's
		// non-debugger branch.
		boolean isKakaoOK = socialPlatform.kakaoOnActivityResult(requestCode, resultCode, data);
		boolean isIapOK = IAPurchase.get().handleActivityResult(this, requestCode, resultCode, data);

		if( !isKakaoOK && !isIapOK ) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
