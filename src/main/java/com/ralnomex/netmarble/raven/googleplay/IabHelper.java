/*
 * Wraps Google Play's billing service (API version 3, "inapp" items) behind callbacks. startSetup
 * binds the service, and the other calls use the bound service field directly, so they need a
 * completed setup. A purchase is split in two: launchPurchaseFlow stores the request code and
 * listener, and handleActivityResult, called from the activity's onActivityResult, finishes it and
 * starts IAPurchaseService to confirm it. Inventory queries and consumptions run on a new thread
 * and call their listeners through the main looper. dispose unbinds the service and drops the
 * pending listener.
 */
package com.ralnomex.netmarble.raven.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.ralnomex.netmarble.raven.IAPConsts;
import com.ralnomex.netmarble.raven.IAPurchase;
import com.ralnomex.netmarble.raven.IAPurchaseService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (version 3). Inventory queries and consumptions
 * run off the main thread and report on it.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * The negative codes are set by this helper itself, for failures on the device side: remote
	 * exceptions, bad JSON, a cancelled flow and a failed setup.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_SETUP_FAILED = -1011;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * Holds the application context, so keeping the helper does not keep an activity alive.
	 */
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService service;
	private ServiceConnection connection;
	/**
	 * requestCode and purchaseListener describe the one purchase in flight; a second successful
	 * launch overwrites them.
	 */
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public void startSetup(Context context, final OnIabSetupFinishedListener listener) {
		connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				int response = IABHELPER_SETUP_FAILED;
				try {
					if (service != null) {
						// Asks whether version 3 in-app billing works for this package; any
						// non-zero answer reaches the listener as a failure.
						response = service.isBillingSupported(3, IabHelper.this.context.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "In-app billing is not available."));
			}

			// After a disconnect the service is null until Android reconnects. The reconnect calls
			// onServiceConnected again, and with it the setup listener.
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		// Names Play's package explicitly, because Android rejects implicit intents for binding
		// services from version 5 on.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			// Nothing will connect after a failed bind, so the listener is told here. The
			// connection is cleared so that dispose does not unbind it.
			connection = null;
			listener.onIabSetupFinished(new IabResult(IABHELPER_SETUP_FAILED, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		if (connection != null) {
			context.unbindService(connection);
		}
		connection = null;
		service = null;
		purchaseListener = null;
	}

	public void queryInventoryAsync(Context context, final QueryInventoryFinishedListener listener) {
		background(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					// The continuation token is null, so this reads the first page of owned items.
					Bundle owned = service.getPurchases(3, IabHelper.this.context.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt("RESPONSE_CODE");
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The data and signature lists run in parallel, entry i of one matching
						// entry i of the other, and Inventory keeps that pairing.
						for (int i = 0; i < data.size(); i++) {
							inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
						}
						result = new IabResult(response, "Inventory refresh successful.");
					} else {
						result = new IabResult(response, "Error refreshing inventory.");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					// A purchase without productId or purchaseToken turns the whole query into
					// IABHELPER_BAD_RESPONSE. The listener still receives the purchases added
					// before it.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// Copied into a final local because the posted Runnable can only capture final
				// variables.
				final IabResult finished = result;
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finished, inventory);
					}
				});
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, String payload,
			OnIabPurchaseFinishedListener listener) {
		IabResult failure;
		try {
			// Runs on the calling thread, unlike query and consume. Play returns the payload later
			// as the purchase's developerPayload.
			Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = buy.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				// These are stored only after Play issues a buy intent, so a refused request
				// leaves an earlier pending purchase untouched.
				this.requestCode = requestCode;
				this.purchaseListener = listener;
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				// The result comes back to the activity's onActivityResult with this request code,
				// and the activity has to pass it on to handleActivityResult.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy item");
		} catch (Exception e) {
			// Every exception here, whether from the service or from sending the intent, is
			// reported as IABHELPER_REMOTE_EXCEPTION.
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent.");
		}
		listener.onIabPurchaseFinished(failure, null);
	}

	public boolean handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		// Returns false when the result belongs to someone else, and also when the code matches
		// but no purchase is pending.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before any listener call, so each purchase result is delivered once, even if the
		// listener starts another purchase.
		purchaseListener = null;
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// A missing response code counts as OK, so the outcome then rests on resultCode and on
		// both extras being present.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null && signature != null) {
			try {
				Purchase purchase = new Purchase(purchaseData, signature);
				// On success the purchase is recorded with IAPurchase and handed to
				// IAPurchaseService for confirmation before the listener hears of it.
				IAPurchase.get().setPurchaseData(purchase);
				context.startService(new Intent(IAPConsts.RAVEN_ACTION_CONFIRM).setClass(context, IAPurchaseService.class)
						.putExtra(IAPConsts.PARAM_SIGNED_DATA, purchaseData).putExtra(IAPConsts.PARAM_SIGNATURE, signature));
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			// For example, RESULT_OK with response 0 but no signature ends up here, as
			// IABHELPER_UNKNOWN_PURCHASE_RESPONSE rather than as a cancellation.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void consumeAsync(Context context, final Purchase purchase, final OnConsumeFinishedListener listener) {
		consume(Collections.singletonList(purchase), new OnConsumeMultiFinishedListener() {
			public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
				// The single-purchase form reuses the list path and reports the one result in that
				// list.
				listener.onConsumeFinished(purchase, results.get(0));
			}
		});
	}

	public void consumeAsync(Context context, List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consume(purchases, listener);
	}

	private void consume(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		background(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				// Purchases are consumed in turn, and a failure is recorded before the loop moves
				// on. results therefore holds one entry per purchase, in the same order.
				for (Purchase purchase : purchases) {
					try {
						int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
						results.add(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku()));
					} catch (RemoteException e) {
						results.add(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming."));
					}
				}
				mainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		});
	}

	private static void background(Runnable work) {
		// Each call starts a new thread named "IabHelper"; nothing queues or orders the work.
		new Thread(work, "IabHelper").start();
	}
}
