/*
 * Bridges Unity calls to the IAPurchase SDK and sends the SDK's results back through
 * DispatcherToClient. Initialize, Purchase and PurchaseSendPresent each post their SDK call onto
 * the shared layout's queue, so they return to Unity before the work runs. The inner listener
 * turns SDK callbacks into Unity messages. It ignores them until onInitialize has fired, so
 * Initialize must come before any purchase. The static rcvAcountSeq is shared state: purchases set
 * it to 0 and presents set it to the receiver, and onError reads it to choose which failure to
 * report.
 */
package com.ralnomex.chachacha;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.ralnomex.netmarble.raven.IAPurchase;
import com.ralnomex.netmarble.raven.data.ErrorData;
import com.ralnomex.netmarble.raven.onIAPurchaseListener;

public class BillingPlatformPlugins {
	/**
	 * Static, yet reassigned by every constructor call, so the posted runnables use the most
	 * recently passed activity.
	 */
	static private Activity mActivity;
	RelativeLayout layout;
	int appid = 0;


	IAPListener iapListener;
	String msg = null;

	private static final String tag = "Unity3D_Plugin";

	// 플랫폼 로그인 되었는지 확인
	static boolean isSignIn = false;
	static boolean isPurchase = false;
	static String itemID = null;
	static long rcvAcountSeq = 0;
	static String myCn;

	int transactionid = 0;
	String productid = null;
	int amount_ = 0;


	public BillingPlatformPlugins(Activity currentActivity, RelativeLayout inlayout) {
		Log("BillingPlatformPlugins called ");
		this.mActivity = currentActivity;
		this.layout = inlayout;
		// Looks up the resource id of a string by name; getIdentifier gives 0 when no such
		// resource exists.
		appid = mActivity.getResources().getIdentifier("qihoo_sdk_appid", "string", mActivity.getPackageName());

		// productid 와 amount 를 Java 단에서 하드코딩 하고 있음.

		// 테스트를 위해 productid 를 test.360 으로 셋팅.
		productid = "test.360";

		amount_ = 400;  //테스트 400원.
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
		// Fetches the custom_main container afresh from the activity's view hierarchy rather than
		// returning the stored layout; findViewById gives null if the id is absent.
		return (RelativeLayout) mActivity.findViewById(
				mActivity.getResources().getIdentifier("custom_main", "id", mActivity.getPackageName()));
	}

	/**
	 * Unity Message Method
	 */
	public void Initialize(final long token, final long accountSeq, final String cryptoKey, final String initialVector) {
		Log("BillingPlatformPlugins.java Billing Initialize");

		// Posting to the view's queue runs the SDK initialization later on the UI thread.
		layout.post(new Runnable() {
			@Override
			public void run() {

				// Reused across repeated Initialize calls, so its isInit flag stays true once the
				// first onInitialize arrives.
				if(iapListener == null) {
					iapListener = new IAPListener();
				}
				IAPurchase.get().initialize(mActivity, token, accountSeq, cryptoKey, initialVector, iapListener);
			}
		});
	}

	/**
	 * Unity Message Method
	 */
	public void Purchase(final long token, final long accountSeq, final String finalItemID) {
		Log("BillingPlatformPlugins.java Billing Purchase");
		Log("token =" + token + "accontSeq = " + accountSeq + "itemId =" + finalItemID);

		// Setting the receiver to 0 marks this as a plain purchase, so a later onError reports
		// FailPurchase.
		isPurchase = true;
		BillingPlatformPlugins.rcvAcountSeq = 0;
		layout.post(new Runnable() {
			@Override
			public void run() {
				IAPurchase.get().purchase(mActivity, token, accountSeq, finalItemID);
			}
		});
	}

	/**
	 * Unity Message Method
	 */
	public void PurchaseSendPresent(final long token, final long accountSeq, final String finalItemID, final long rcvAcountSeq) {
		isPurchase = false;
		// A nonzero receiver makes a later onError report FailSendPresent. If the caller passes 0,
		// errors are reported as purchase failures instead.
		BillingPlatformPlugins.rcvAcountSeq = rcvAcountSeq;
		layout.post(new Runnable() {
			@Override
			public void run() {
				// 결제 후 선물하는 함수
				IAPurchase.get().sendPresent(mActivity, token, accountSeq, finalItemID, rcvAcountSeq);
			}
		});
	}

	class IAPListener implements onIAPurchaseListener {
		/**
		 * Until onInitialize sets this, errors are only logged and purchase results are dropped,
		 * so an initialization error sends Unity nothing from here.
		 */
		private boolean isInit = false;

		@Override
		public void onError( long token, ErrorData error ) {
			Log("IAP::OnError =" + error.toString());
			Log("IAP::OnError code =" + error.code);
			Log("IAP::OnError type =" + error.type);

			if( isInit ) {
				DispatcherToClient.Log(error.toString());
				DispatcherToClient.Log(Long.toString(BillingPlatformPlugins.rcvAcountSeq));
				// 받는 사람이 없으면 결제 실패, 있으면 선물 실패로 보냄
				if(BillingPlatformPlugins.rcvAcountSeq == 0) {
					Log("Purhcase fail send failPurchase");
					DispatcherToClient.FailPurchase(error.code);

				} else{
					DispatcherToClient.FailSendPresent(error.code);
				}
			}
			else {
				Log("isInit is false");
			}
		}

		@Override
		public void onInitialize() {
			// Unity receives an empty string as the success payload.
			DispatcherToClient.SuccessInitializedIAP("");
			isInit = true;
			Log("IAP::OnInitialize");
		}

		@Override
		public void onPurchase(long token, String itemId) {
			Log("IAP::OnPurchase isInit =" + isInit);

			if(isInit) {
				Log("OnPurchase : SendMessage.SucceedPurchase");
				DispatcherToClient.SucceedPurchase(itemId);
			}

		}

		@Override
		public void onSendPresent(long token, String itemId, long rcvAcountSeq) {
			Log("IAP::OnSendPresent");

			if(isInit) {
				// Hand-built JSON using the receiver from the callback, not the static field:
				// itemId "gem10" and receiver 42 give {"itemId" : "gem10", "receiverAccountSeq" :
				// 42}.
				String returnValue = "{" + "\"itemId\"" + " : " + "\"" + itemId + "\"" + ", \"receiverAccountSeq\"" + " : " + rcvAcountSeq + "}";

				DispatcherToClient.SucceedSendPresent(returnValue);
			}
		}
	}
}
