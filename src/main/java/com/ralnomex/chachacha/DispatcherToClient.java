package com.ralnomex.chachacha;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class DispatcherToClient {
	// Unity3D 쪽에서 받는 플러그인 스크립트들의 변수 에서 _ 이전에 string 형태로 선언한 값이 적혀 있습니다.
	static String SocialPlatform = "SocialPlatform_PluginReciver";
	static String BillingPlatform = "BillingPlatform_PluginReciver";
	static String OSPlatform = "OSPlatform_PluginReciver";
	static String NetmarblePlatform = "NetmarbleService_PluginReciver";

	// Cache 로컬 앱친구, 비앱친구 string 형태 JSon
	static String Str_AppFriend;
	static String Str_NoneAppFriend;

	public static void SuccessInitialize() {
		Str_AppFriend = null;
		Str_NoneAppFriend = null;
	}

	/**
	 * Social_Plugins > AreadyLogin 이 함수는 초기화 시 이미 로그인되어 있는 경우에 로그인이 완료되었다는 함수 호출 정보를
	 * 유니티쪽로 보냅니다.
	 */
	public static void AlreadyLogin(String resultMg) {
		Log("DispatcherToClient.java AlreadyLogin()");
		UnityPlayer.UnitySendMessage(SocialPlatform, "AreadyLogin", resultMg);
	}

	/**
	 * Social_Plugins > DoLogin
	 */
	public static void DoLogin(String resultMg) {
		UnityPlayer.UnitySendMessage(SocialPlatform, "DoLogin", resultMg);
	}

	/**
	 * Social_Plugins > FailedInitialize
	 */
	public static void FailInitialize(String errMsg) {
		Log("DispatcherToClient.java UnitySendMessage()");
		UnityPlayer.UnitySendMessage(SocialPlatform, "FailedInitialize", errMsg);
	}

	/**
	 * Social_Plugins > SucceedLogin
	 */
	public static void SucceedLogin(String resultMg) {
		Log("DispatcherToClient.java UnitySendMessage()");
		UnityPlayer.UnitySendMessage(SocialPlatform, "SucceedLogin", resultMg);
	}

	/**
	 * Social_Plugins > FailedLogin
	 */
	public static void FailLogin(String errMsg) {
		UnityPlayer.UnitySendMessage(SocialPlatform, "FailedLogin", errMsg);
	}

	/**
	 * Social_Plugins > LogOutSuccess
	 */
	public static void SucceedLogOut(String resultMg) {
		Log("DispatcherToClient.java SucceedLogOut()");
		UnityPlayer.UnitySendMessage(SocialPlatform, "SucceedLogout", resultMg);
	}

	/**
	 * Social_Plugins > failLogOut
	 */
	public static void FailLogOut(String errMsg) {
		UnityPlayer.UnitySendMessage(SocialPlatform, "FailedLogout", errMsg);
	}

	/**
     * Social_Plugins > CompleteRecvLocalUser
     * 로컬 유저 정보에 cn 값을 추가하여 클라이언트에게 보낸다.
     * 반환은 JSON형태
     */
	public static void CompleteRecvLocalUser(String result) {
		try {
			Log("DispatcherToClient.java CompleteRecvLocalUser() = " + result);

			JSONObject resultObject = new JSONObject(result);
			resultObject.put("cn", UserInfo.getCn());

			UnityPlayer.UnitySendMessage(SocialPlatform, "SucceedGetUserInfo",
					resultObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Social_Plugins > failLocalUser
	 */
	public static void FailRecvLocalUser(String errMsg) {
		UnityPlayer.UnitySendMessage(SocialPlatform, "FailedGetUserInfo", errMsg);
	}

	// 앱 친구 목록 결과를 클라이언트에게 보낸다.
    public static void SuccessAppFriendList(String result) {
		Log("DispatcherToClient.java SuccessAppFriendList() = " + result);
		UnityPlayer.UnitySendMessage(SocialPlatform, "SuccessAppFriendList", result);
    }


	/**
	 * Social_Plugins > FailAppFriendList
	 */

	public static void FailAppFriendList(String errMsg) {
		UnityPlayer.UnitySendMessage(SocialPlatform, "FailAppFriendList", errMsg);
    }

    // 비앱 친구 목록 결과를 클라이언트에게 보낸다.
    public static void SuccessNoneAppFriendList(String result) {
		Log("DispatcherToClient.java SuccessNoneAppFriendList() = " + result);
		UnityPlayer.UnitySendMessage(SocialPlatform, "SuccessNoneAppFriendList", result);
    }

	/**
	 * Social_Plugins > FailNoneAppFriendList
	 */

	public static void FailNoneAppFriendList(String errMsg) {
		Log("DispatcherToClient.java FailNoneAppFriendList() = " + errMsg);
		UnityPlayer.UnitySendMessage(SocialPlatform, "FailNoneAppFriendList", errMsg);
	}

	public static void SuccessSendMessage(String resultMg) {
		Log("DispatcherToClient.java SuccessSendMessage()= " + resultMg);
		UnityPlayer.UnitySendMessage(SocialPlatform, "SuccessSendMessage", resultMg);
	}

	public static void FailSendMessage(String errMsg) {
		Log("DispatcherToClient.java FailSendMessage()");
		UnityPlayer.UnitySendMessage(SocialPlatform, "FailSendMessage", errMsg);
	}

	/**
	 * Social_Plugins > SuccessUnregister
	 */
	 public static void SuccessUnregister(String resultMg) {
		UnityPlayer.UnitySendMessage(SocialPlatform, "SuccessUnregister", resultMg);
	}

	public static void FailUnregister(String errMsg) {
		UnityPlayer.UnitySendMessage(SocialPlatform, "FailUnregister", errMsg);
	}

	/**
	 * Social_Plugins > FailSendPaymentInfo
	 */
	 public static void FailSendPaymentInfo(String errMsg) {
		UnityPlayer.UnitySendMessage(SocialPlatform, "FailSendPaymentInfo", errMsg);
	}

	 /**
	  * Social_Plugins > SuccessSendPaymentInfo
	  */
	   public static void SuccessSendPaymentInfo(String errMsg) {
		UnityPlayer.UnitySendMessage(SocialPlatform, "SuccessSendPaymentInfo", errMsg);
	}

	   /**
		 * Billing_Plugins > SuccessInitialize
	    */
	   public static void SuccessInitializedIAP(String resultMg) {
		   Log("DispatcherToClient.java SuccessInitializedIAP()");
		UnityPlayer.UnitySendMessage(BillingPlatform, "SuccessInitialize", resultMg);
	}

	 /**
	  * Billing_Plugins > FailInitialize
	  */
	 public static void FailInitializedIAP(String errMsg) {
		 Log("DispatcherToClient.java FailInitializedIAP()");
		UnityPlayer.UnitySendMessage(BillingPlatform, "FailInitialize", errMsg);
	}

	/**
	 * Billing_Plugins > SucceedPurchase
	 */
	public static void SucceedPurchase(String resultMsg) {
		UnityPlayer.UnitySendMessage(BillingPlatform, "SuccessPurchase", resultMsg);
	}

	/**
	 * Billing_Plugins > FailPurchase
	 */

	public static void FailPurchase(String errMsg) {
		Log("FailPurchase !!! errmsg = " + errMsg);
		UnityPlayer.UnitySendMessage(BillingPlatform, "FailPurchase", errMsg);
	}

	/**
	 * Billing_Plugins > SucceedSendPresent
	 * 빌링에서 SendPresent 요청시 Succeed 반환시에 호출될 부분
	 */

	public static void SucceedSendPresent(String resultMsg) {
		Log("DispatcherToClient.java SucceedSendPresent() =" + resultMsg);
		UnityPlayer.UnitySendMessage(BillingPlatform, "SuccessPurchaseSendPresent", resultMsg);
	}

	/**
	 * Billing_Plugins > FailSendPresent
	 * 빌링에서 SendPresent 요청시 Failed 반환시에 호출될 부분
	 */
	public static void FailSendPresent(String result) {
		Log("DispatcherToClient.java FailPurchaseSendPresent() =" + result);
		UnityPlayer.UnitySendMessage(BillingPlatform, "FailPurchaseSendPresent", result);
	}

	/**
	 * 예 아니오 메세지 창 결과를 전달하는 부분
	 */
	public static void SystemAlertDialog_ok(String okReturnObject, String okReturnMethod) {
		UnityPlayer.UnitySendMessage(okReturnObject, okReturnMethod, "");
	}
	public static void SystemAlertDialog_cancel(String cancelReturnObject, String cancelReturnMethod) {
		UnityPlayer.UnitySendMessage(cancelReturnObject, cancelReturnMethod, "");
	}

	//OSPlugin

	/**
	 * OSPlatform_PluginReciver 접속한 상태에서 잠시 대기하고 있다가 다시 응답하는 경우
	 */
	public static void Resume() {
		Log("Plugins Request OnResum");
		UnityPlayer.UnitySendMessage(OSPlatform, "OnResum", "");
	}

	/**
	 * 어플레키션 백그라운드로 내렸을때 실행되는 부분
	 */
	public static void BackGround() {
		Log("Plugins Request OnBackGround");
		UnityPlayer.UnitySendMessage(OSPlatform, "OnBackground", "");
	}

	/**
	 * 다른계정으로 로그인 요청했을때 게임 다시시작하라고 요청하는 부분
	 */
	public static void RestartGame(String Message) {
		UnityPlayer.UnitySendMessage(OSPlatform, "OnRequestRestart", Message);
	}

	public static void  GetAppVersion(String result) {
		UnityPlayer.UnitySendMessage(OSPlatform, "", "");
	}

	/**
	 * 유니티 쪽에서 로그 찍을때 사용.
	 */
	public static void Log(String Message) {
		UnityPlayer.UnitySendMessage(OSPlatform, "UnityLog", Message);
	}

	/**
	 * NetmarblePlatform 에서 오케이/노티스 버튼을 누른 이벤트를 전송함.
	 */
	public static void OnOkShowNotice(String Message) {
		UnityPlayer.UnitySendMessage(NetmarblePlatform, "OnOkShowNotice", Message);
	}

	/**
	 * NetmarblePlatform 에서 웹뷰 팝업창을 닫은 이벤트를 전송함.
	 */
	public static void OnCloseWebview(String Message) {
		UnityPlayer.UnitySendMessage(NetmarblePlatform, "OnCloseWebview", Message);
	}

	/**
	 * NetmarblePlatform 에서 종료 팝업창을 호출시 사용
	 */
	public static void OnShowExitPopup(String Message) {
		UnityPlayer.UnitySendMessage(NetmarblePlatform, "OnShowExitPopup", Message);
	}

	/**
	 * OSPlatform 에 애플리케이션 종료를 요청함.
	 */
	public static void CloseExitPopup(String Message) {
		UnityPlayer.UnitySendMessage(OSPlatform, "QuitApplication", Message);
	}

	/**
	 * NetmarblePlatform 에서 security 관련 무결성 체크 에러시 사용
	 */
	public static void OnSecurityInit(String Message) {
		UnityPlayer.UnitySendMessage(NetmarblePlatform, "OnSecurityInit", Message);
	}
}
