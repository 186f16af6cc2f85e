/*
 * Runs in-app billing for a game client on top of IabHelper. initialize checks its arguments,
 * loads five server URLs and a debug flag from a raw properties resource, builds cipher options,
 * and starts helper setup. Setup then queries the inventory. Any owned purchases go to
 * IAPurchaseService for reconfirmation and are then consumed, and onInitialize fires only at the
 * end of that chain. purchase and sendPresent record the user, item and Google account, then hand
 * the flow to the service through intent actions. Callers reach one shared instance through get(),
 * and failures reach the stored listener's onError through throwError.
 */
package com.ralnomex.netmarble.raven;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.ralnomex.netmarble.raven.crypto.CipherOption;
import com.ralnomex.netmarble.raven.data.ErrorData;
import com.ralnomex.netmarble.raven.data.User;
import com.ralnomex.netmarble.raven.googleplay.IabHelper;
import com.ralnomex.netmarble.raven.googleplay.IabResult;
import com.ralnomex.netmarble.raven.googleplay.Inventory;
import com.ralnomex.netmarble.raven.googleplay.Purchase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPurchase {
	// request code for the purchase flow
	private static final int RC_REQUEST = 10001;

	private static final String TAG = "IAPurchase";
	public static final String REQUEST_INITIALIZE = "initialize";
	public static final String REQUEST_PURCHASE = "purchase";
	
	/**
	 * Shared instance for all threads, created lazily under lock in get(); perThreadInstance
	 * caches it per thread so later calls from the same thread skip the lock.
	 */
	static IAPurchase theInstance;
	static final ThreadLocal<IAPurchase> perThreadInstance = new ThreadLocal<IAPurchase>();
	static final Object lock = new Object();

	/**
	 * Grows with every setLogData call and is never trimmed; each entry is appended on a new line
	 * as "[tag]: msg".
	 */
	private String logData = "";
    public void setLogData(String tag, String msg) {
		logData += "\n["+tag+"]: "+msg;
	}
	public String getLogData() {
		return logData;
	}
	
    /**
     * Writes only when debuggable is set. That flag is read by getProperties inside initialize, so
     * nothing is logged before a successful properties load.
     */
    public void log(String tag, String msg) {
		if (debuggable) {
			Log.d("RAVEN", "["+tag+"] "+msg);
		}
	}
	
	/** Member variable. **/
	private User userData = null;
	/**
	 * SKU reported by purchaseComplete: set by purchase or sendPresent, and overwritten per
	 * confirmed purchase in reConfirmCompleted.
	 */
	private String itemId = null;
	/**
	 * Used only when isPresent is true; parsingPayload may replace it from a purchase payload.
	 */
	private long receiverAccountSeq = 0;
	private long nonce = 0;
	/**
	 * Set true only where onInitialize is called: after a failed inventory query, after an empty
	 * inventory, or after multi-consumption ends. onDestroy clears it, and purchase, sendPresent
	 * and handleActivityResult refuse to run while it is false.
	 */
	private boolean isInitialize = false;
	/**
	 * Chooses onSendPresent over onPurchase in purchaseComplete; purchase clears it, sendPresent
	 * sets it, reconfirmation takes it from each payload.
	 */
	private boolean isPresent = false;
	private onIAPurchaseListener iAPListener = null;
	/**
	 * Context used to start IAPurchaseService and to launch the purchase flow; replaced by each
	 * initialize, purchase and sendPresent call.
	 */
	private Activity purchaseActivity = null;
	/**
	 * The five URLs are filled by getProperties and looked up by property key through getUrl.
	 */
	private String urlGetNonce = null;
	private String urlReConfirm = null;
	private String urlConfirm = null;
	private String urlPresent = null;
	private String urlCancel = null;
	private boolean debuggable = false;
	/**
	 * Built in initialize and read by IAPurchaseResponseHandler to decrypt server responses.
	 */
	private CipherOption cryptoOptions = null;
	
	/** IabHelper Member variable. **/
	IabHelper mHelper;
	/**
	 * Startup inventory, kept so that reconfirmation and the later consumption work on the same
	 * purchases.
	 */
	Inventory queryInventory;
	/**
	 * Set through setPurchaseData and consumed by sendConsumePurchase.
	 */
	Purchase purchasedItem;
	
	/**
	 * Ends the startup chain after reconfirmation; the per-purchase results are ignored, so
	 * initialization completes even if some consumptions failed.
	 */
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {        	
        	if (iAPListener != null) {
				isInitialize = true;
				iAPListener.onInitialize();
			}
			
			log(TAG, "End consumption flow.");
        }
	};
	/**
	 * Consumption of a single purchase only logs its outcome.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
	    	
	    	log(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
		}
	};
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            log(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
            	// A failed query still ends initialization, so purchases stay possible with
            	// nothing reconfirmed.
            	System.out.println("Failed to query inventory: " + result);
            	if (iAPListener != null) {
    				isInitialize = true;
    				iAPListener.onInitialize();
    			}
            	
                return;
            }
            
            // Owned purchases are sent to the server for reconfirmation.
            int count = inventory.getPurchasesListSize();
            // With owned purchases, onInitialize is deferred until reconfirmation and consumption
            // finish in mConsumeMultiFinishedListener.
            if (count > 0) {
            	queryInventory = inventory;
            	sendReConfirm();
            } else {
                if (iAPListener != null) {
                	isInitialize = true;
    				iAPListener.onInitialize();
    			}
            }

            log(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            log(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // On success this callback only logs; completion is reported by separate
            // purchaseComplete and sendConsumePurchase calls.
            if (result.isFailure()) {
            	log(TAG, "Purchase fail.");
            	throwErrorOnPurchase(result);
                return;
            }
            else {
            	log(TAG, "Purchase successful.");
            }
        }
    };
    
    private void throwErrorOnPurchase(IabResult result) {
    	// The helper's response code picks the error: 1 and IABHELPER_USER_CANCELLED both give
    	// PURCHASE_CANCELD, 7 gives ALREADY_OWNED_ITEM, 4 ITEM_UNAVAILABLE, 5 DEVELOPER_ERROR, and
    	// anything else PURCHASE_INCOMPLETE. For example, response 7 reports ALREADY_OWNED_ITEM
    	// and then sends the cancel.
    	int res = result.getResponse();
    	if (res == 1) {
    		throwError(IAPurchaseError.PURCHASE_CANCELD);
    	} else if (res == IabHelper.IABHELPER_USER_CANCELLED) {
    		throwError(IAPurchaseError.PURCHASE_CANCELD);
    	} else if (res == 7) {
    		throwError(IAPurchaseError.ALREADY_OWNED_ITEM);
    	} else if (res == 4) {
    		throwError(IAPurchaseError.ITEM_UNAVAILABLE);
    	} else if (res == 5) {
    		throwError(IAPurchaseError.DEVELOPER_ERROR);
    	} else {
    		throwError(IAPurchaseError.PURCHASE_INCOMPLETE);	
    	}
    	
    	// Whatever the code, a failed purchase also sends the cancel action to the service, after
    	// onError has been called.
    	sendCancelPurchase();
    }

	public String getVersion() {
		return IAPConsts.RAVEN_VERSION;
	}
	
	/**
	 * Looks up the raw resource raven_config by name; an id of 0 means it is absent and false is
	 * returned. All five URLs are required, and the first missing one returns false with the
	 * earlier ones already assigned.
	 */
	private boolean getProperties(Context context) {
		
		Resources resources = context.getResources();
		int id = resources.getIdentifier("raw/raven_config", null, context.getPackageName());
		if (id != 0) {
			InputStream in = resources.openRawResource(id);
			Properties properties = new Properties();
			try {
				properties.load(in);
			} catch (IOException e) {
				return false;
			}

			urlGetNonce = properties.getProperty(IAPConsts.RAVEN_URL_GET_NONCE, null);
			if (urlGetNonce == null) return false;

			urlReConfirm = properties.getProperty(IAPConsts.RAVEN_URL_RECONFIRM, null);
			if (urlReConfirm == null) return false;

			urlConfirm = properties.getProperty(IAPConsts.RAVEN_URL_CONFIRM, null);
			if (urlConfirm == null) return false;

			urlCancel = properties.getProperty(IAPConsts.RAVEN_URL_CANCEL, null);
			if (urlCancel == null) return false;

			urlPresent = properties.getProperty(IAPConsts.RAVEN_URL_PRESENT, null);
			if (urlPresent == null) return false;

			// debuggable is true only for the value "true" in any letter case; an absent or other
			// value turns it off.
			String tmpProperty = properties.getProperty(IAPConsts.RAVEN_DEBUGGABLE, null);
			if (tmpProperty == null) {
				debuggable = false;
			} else if (tmpProperty.equalsIgnoreCase("true")) {
				debuggable = true;
			} else {
				debuggable = false;
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Takes one of the property key constants, not a URL, and returns the value loaded for it; an
	 * unknown key gives null.
	 */
	protected String getUrl(String url) {
		if (url.equals(IAPConsts.RAVEN_URL_GET_NONCE))
			return urlGetNonce;
		else if (url.equals(IAPConsts.RAVEN_URL_RECONFIRM))
			return urlReConfirm;
		else if (url.equals(IAPConsts.RAVEN_URL_CONFIRM))
			return urlConfirm;
		else if (url.equals(IAPConsts.RAVEN_URL_CANCEL))
			return urlCancel;
		else if (url.equals(IAPConsts.RAVEN_URL_PRESENT))
			return urlPresent;
		else return null;
	}
	
	public CipherOption getCryptoOption() {
		return this.cryptoOptions;
	}
	public long getNonce() {
		return nonce;
	}
	protected void setNonce(long nonce) {
		this.nonce = nonce;
	}
	public User getUserData() {
		return userData;
	}
	/**
	 * Needs userData, which initialize, purchase or sendPresent create.
	 */
	protected void setOneTimeToken(long token) {
		userData.token = token;
	}
	public void setPurchaseData(Purchase purchaseData) {
		this.purchasedItem = purchaseData;
	}
	/**
	 * Returns the name of the first "com.google" account the AccountManager lists, or null when
	 * there is none.
	 */
	private static String getEmail(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = getAccount(accountManager);

        if (account == null) {
          return null;
        } else {
          return account.name;
        }
      }

      private static Account getAccount(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account;
        if (accounts.length > 0) {
          account = accounts[0];
        } else {
          account = null;
        }
        return account;
      }
      
	/**
	 * Validation runs before the new listener is stored, so these errors go to a listener kept
	 * from an earlier call, if any.
	 */
	public void initialize (final Activity activity, final long token, final long accountSeq, final String cryptoKey, final String initialVector, final onIAPurchaseListener listener) {
		
		log(TAG, "initialize");
		
		if (activity == null) {
			log(TAG, "Activity is null. throw Initialize Fail.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}

		if (listener == null) {
			log(TAG, "onIAPurchaseListener is null. throw Initialize Fail.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}

		if (0 >= token) {
			log(TAG, "token is empty. throw Initialize Fail.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}
		
		if (0 >= accountSeq) {
			log(TAG, "accountSeq is small than 0. throw parameter data invalidate.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}
		
		if (cryptoKey == null) {
			log(TAG, "cryptoKey is null. throw Initialize Fail.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}
		
		if (cryptoKey.length() == 0) {
			log(TAG, "cryptoKey is empty. throw Initialize Fail.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}
		
		if (initialVector == null) {
			log(TAG, "initialVector is null. throw Initialize Fail.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}
		
		if (initialVector.length() == 0) {
			log(TAG, "initialVector is empty. throw Initialize Fail.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}
		
	    this.purchaseActivity = activity;
		this.iAPListener = listener;
		// Disposes the previous helper first, so a repeated initialize leaves only one live
		// helper.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		mHelper = new IabHelper(activity);
		// An existing User is updated rather than replaced, keeping the billingAccount recorded by
		// an earlier purchase.
		if (userData == null) userData = new User(token, accountSeq);
		else {
			userData.token = token;
			userData.accountSeq = accountSeq;
		}
		// Without the configured URLs no billing setup is started and INVALID_PROPERTIES is
		// reported.
		if(!getProperties(activity)) {
			throwError(IAPurchaseError.INVALID_PROPERTIES);
			return;
		}
		// The caller's key and IV strings are kept with an AES/CBC/PKCS7 transformation for
		// decrypting responses later.
		String algorithm = "AES/CBC/PKCS7Padding";
		cryptoOptions = new CipherOption(algorithm, cryptoKey, initialVector);
		log(TAG, "Starting setup.");
        // Setup is asynchronous. On failure BILLING_UNSUPPORTED is reported and isInitialize stays
        // false; on success the inventory query continues the chain in mGotInventoryListener.
        mHelper.startSetup(activity, new IabHelper.OnIabSetupFinishedListener() {
        	public void onIabSetupFinished(IabResult result) {
        		log(TAG, "Setup finished.");
                
             	// Is setup successful?
                if (!result.isSuccess()) {
                    log(TAG, "Problem setting up in-app billing: " + result);
                	throwError(IAPurchaseError.BILLING_UNSUPPORTED);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                log(TAG, "Setup successful. Querying inventory.");
                
                mHelper.queryInventoryAsync(activity, mGotInventoryListener);
            }
        });
	}
	
	/**
	 * Starts the purchase UI from the stored activity, passing the payload unchanged; the outcome
	 * arrives in mPurchaseFinishedListener.
	 */
	protected void purchaseGooglePlay(String itemId, String payload) {

		if (purchaseActivity != null) {
			/** call google play purchase.**/
			mHelper.launchPurchaseFlow(purchaseActivity, itemId, RC_REQUEST,
					payload, mPurchaseFinishedListener);
		} else {
			if (null != iAPListener) {
				log(TAG, "iAPListener is null. can't call your callback function.");
				throwError(IAPurchaseError.PURCHASE_INCOMPLETE);
			}
		}
	};

	/**
	 * isPresent is cleared before any check, so even a rejected call leaves the instance in normal
	 * purchase mode.
	 */
	public void purchase (final Activity activity, long token, long accountSeq, final String itemId) {
		
		log(TAG, "purchase");
		isPresent = false;
		if(isInitialize == false) {
			log(TAG, "call this before initialize. Initialize first.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}
		if (activity == null) {
			log(TAG, "Activity is null. throw parameter data invalidate.");
			throwError(IAPurchaseError.INTENT_DATA_INVALIDATE);
			return;
		}
		if (0 >= token) {
			log(TAG, "token is small than 0. throw parameter data invalidate.");
			throwError(IAPurchaseError.INTENT_DATA_INVALIDATE);
			return;
		}
		if (0 >= accountSeq) {
			log(TAG, "accountSeq is small than 0. throw parameter data invalidate.");
			throwError(IAPurchaseError.INTENT_DATA_INVALIDATE);
			return;
		}
		if (itemId == null) {
			log(TAG, "itemId is null. throw parameter data invalidate.");
			throwError(IAPurchaseError.INTENT_DATA_INVALIDATE);
			return;
		}
		if (itemId.length() == 0) {
			log(TAG, "itemId is empty. throw parameter data invalidate.");
			throwError(IAPurchaseError.INTENT_DATA_INVALIDATE);
			return;
		}

		// The activity is stored before the account lookup, so it is kept even when that lookup
		// fails.
		this.purchaseActivity = activity;

		/** get google play account info. **/
		String account = getEmail(activity);
		if (account == null) {
			log(TAG, "Billing account is null. throw initilize fail.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}
		if (account.length() == 0) {
			log(TAG, "Billing account is empty. throw initilize fail.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}
		log(TAG, "account : " + account);
		// The account is recorded only after every check has passed.
		if (userData == null) userData = new User(token, accountSeq, account);
		else {
			userData.token = token;
			userData.accountSeq = accountSeq;
			userData.billingAccount = account;
		}
		this.itemId = itemId;
		
		// The flow continues in the service with the get-nonce action and the item id.
		Intent intent = new Intent(IAPConsts.RAVEN_ACTION_GET_NONCE);
		intent.setClass(activity, IAPurchaseService.class);
		intent.putExtra(IAPConsts.PARAM_MARKET_ITEMID, itemId);
		activity.startService(intent);
	}
	
	/**
	 * Mirrors purchase, but sets isPresent and also validates, stores and forwards
	 * receiverAccountSeq.
	 */
	public void sendPresent(final Activity activity, long token, long accountSeq, final String itemId, final long receiverAccountSeq) {
		
		log(TAG, "purchase");
		isPresent = true;
		if (!isInitialize) {
			log(TAG, "call this before initialize. Initialize first.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}
		if (activity == null) {
			log(TAG, "Activity is null. throw parameter data invalidate.");
			throwError(IAPurchaseError.INTENT_DATA_INVALIDATE);
			return;
		}
		if (0 >= token) {
			log(TAG, "token is small than 0. throw parameter data invalidate.");
			throwError(IAPurchaseError.INTENT_DATA_INVALIDATE);
			return;
		}
		if (0 >= accountSeq) {
			log(TAG, "accountSeq is small than 0. throw parameter data invalidate.");
			throwError(IAPurchaseError.INTENT_DATA_INVALIDATE);
			return;
		}
		if (0 >= receiverAccountSeq) {
			log(TAG, "receiverAccountSeq is small than 0. throw parameter data invalidate.");
			throwError(IAPurchaseError.INTENT_DATA_INVALIDATE);
			return;
		}
		if (itemId == null) {
			log(TAG, "itemId is null. throw parameter data invalidate.");
			throwError(IAPurchaseError.INTENT_DATA_INVALIDATE);
			return;
		}
		if (itemId.length() == 0) {
			log(TAG, "itemId is empty. throw parameter data invalidate.");
			throwError(IAPurchaseError.INTENT_DATA_INVALIDATE);
			return;
		}

		this.purchaseActivity = activity;
		
		/** get google play account info. **/
		String account = getEmail(activity);
		if (account == null) {
			log(TAG, "Billing account is null. throw initilize fail.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}
		if (account.length() == 0) {
			log(TAG, "Billing account is empty. throw initilize fail.");
			throwError(IAPurchaseError.INITIALIZE_FAIL);
			return;
		}
		log(TAG, "account : " + account);
		if (userData == null) userData = new User(token, accountSeq, account);
		else {
			userData.token = token;
			userData.accountSeq = accountSeq;
			userData.billingAccount = account;
		}
		
		this.itemId = itemId;
		this.receiverAccountSeq = receiverAccountSeq;
		
		// Uses the present action instead of get-nonce, with the receiver's sequence number added.
		Intent intent = new Intent(IAPConsts.RAVEN_ACTION_PRESENT);
		intent.setClass(activity, IAPurchaseService.class);
		intent.putExtra(IAPConsts.PARAM_MARKET_ITEMID, itemId);
		intent.putExtra(IAPConsts.PARAM_RECEIVER_ACCOUNTSEQ, receiverAccountSeq);
		activity.startService(intent);
	}
	
	/**
	 * Returns false for a null context or data, before initialization, or without a helper;
	 * otherwise it returns whatever the helper reports for this activity result.
	 */
	public boolean handleActivityResult(Context context, int requestCode, int resultCode,
			Intent data) {
		log(TAG, "handleActivityResult");
		boolean result = false;
		
		if (context == null) {
			log(TAG, "context is null. return false.");
		}
		else if (data == null) {
			log(TAG, "data is null. return false.");
		}
		else if (false == isInitialize) {
			log(TAG, "call before initialize. return false.");
		}
		else if (mHelper == null) {
			log(TAG, "mHelper is null. can not run here. return false.");
		}
		else result = mHelper.handleActivityResult(context, requestCode, resultCode, data);
		
		return result;
	}
	
	/**
	 * Sends the cancel action with no extras; without a stored activity it only logs.
	 */
	private void sendCancelPurchase() {
		
		log(TAG, "sendCancelPurchase");
		
		if (null != purchaseActivity) {
			Intent intent = new Intent(IAPConsts.RAVEN_ACTION_CANCEL);
			intent.setClass(purchaseActivity, IAPurchaseService.class);
			purchaseActivity.startService(intent);
		} else {
			log(TAG, "[sendCancelPurchase] purchse activity "
					+ "is invalid.");
		}
	}
	
	/**
	 * Ships the purchase data and signature lists of the startup inventory, index-aligned, with
	 * the current itemId, which may still be null at startup. The casts require those lists to be
	 * ArrayLists, or a ClassCastException is thrown.
	 */
	private void sendReConfirm() {
		
		if (null != purchaseActivity) {
			Intent intent = new Intent(IAPConsts.RAVEN_ACTION_RECONFIRM);
			intent.setClass(purchaseActivity, IAPurchaseService.class);
			intent.putExtra(IAPConsts.PARAM_MARKET_ITEMID, itemId);
			intent.putStringArrayListExtra(IAPConsts.PARAM_PURCHASED_DATA_LIST, (ArrayList<String>) queryInventory.getPurchasesDataList());
			intent.putStringArrayListExtra(IAPConsts.PARAM_SIGNATURE_LIST, (ArrayList<String>) queryInventory.getSignatureList());
			purchaseActivity.startService(intent);
		} else {
			log(TAG, "[sendCancelPurchase] purchse activity "
					+ "is invalid.");
		}
	}
	
	/**
	 * Returns the payload's PARAM_ISPRESENT flag. An absent flag or malformed JSON gives false.
	 * When the flag is true, receiverAccountSeq is taken from the payload if present; otherwise
	 * the previous value is kept.
	 */
	private boolean parsingPayload(String developerPayload) {
		try {
			JSONObject json = new JSONObject(developerPayload);
			boolean isPresent = false;
			if (json.has(IAPConsts.PARAM_ISPRESENT))
				isPresent = json.getBoolean(IAPConsts.PARAM_ISPRESENT);
			if (isPresent) {
				if (json.has(IAPConsts.PARAM_RECEIVER_ACCOUNTSEQ))
					receiverAccountSeq = json.getLong(IAPConsts.PARAM_RECEIVER_ACCOUNTSEQ);
				return true;
			} else {
				return false;
			}
		} catch (JSONException e) {
		}
		return false;
	}
	
	/**
	 * result[i] belongs to the i-th purchase data and signature, so both lists must be at least as
	 * long as result. For example, with {true, false} only the first purchase is rebuilt and
	 * reported through purchaseComplete with the current token. An entry whose data cannot be
	 * parsed is skipped.
	 */
	public void reConfirmCompleted(Context context, 
								   List<String> purchasedDataList, 
								   List<String> signatureList, 
								   boolean result[]) {
		
		for (int i = 0; i < result.length; i++) {
			if(result[i]){
				try {
					Purchase purchase = new Purchase(purchasedDataList.get(i), signatureList.get(i));
					String itemId = purchase.getSku();
					String developerPayload = purchase.getDeveloperPayload();
					log(TAG, "reConfirmCompleted item id: " + itemId);
					this.itemId = itemId;
					isPresent = parsingPayload(developerPayload);
					long token = userData.token;
					this.purchaseComplete(token);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Every purchase in the startup inventory is consumed, confirmed or not, and the callback
		// then completes initialization.
		mHelper.consumeAsync(context, queryInventory.getAllPurchases(), mConsumeMultiFinishedListener);
	}

	
	/**
	 * Does nothing when no helper exists, for example after onDestroy.
	 */
	public void sendConsumePurchase(Context context) {
		
		if (mHelper != null) {
			mHelper.consumeAsync(context, purchasedItem, mConsumeFinishedListener);
		}
	}
	
	protected void purchaseComplete(long token) {
		
		if (iAPListener != null) {
			// isPresent set just before this call decides which callback receives itemId.
			if(!isPresent) 
				iAPListener.onPurchase(token, itemId);
			else 
				iAPListener.onSendPresent(token, itemId, receiverAccountSeq);
		}
	}
	
	public void throwError(IAPurchaseError errorCode) {
		ErrorData errorData = errorCode.getErrorData();
		throwError(errorData);
	}
	
	/**
	 * Reports with the current user token; errors are dropped when no listener is stored.
	 */
	protected void throwError(ErrorData errorData) {
		
		if (iAPListener != null) {
			iAPListener.onError(userData.token, errorData);
		}
	}

	public void onStart() {
	}

	public void onStop() {
	}

	/**
	 * After this, purchase and sendPresent are refused until initialize runs again.
	 */
	public void onDestroy() {
		
		log(TAG, "Destroying helper.");
		isInitialize = false;
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}
	
	/**
	 * Checks the per-thread cache first and takes the lock only on a thread's first call. Every
	 * thread ends up with the same instance.
	 */
	public static IAPurchase get() {
		  IAPurchase theIAPurchase;

		  theIAPurchase = perThreadInstance.get();
		  if (theIAPurchase == null) {
			  synchronized (lock) {
				  theIAPurchase = theInstance;
				  if (theIAPurchase == null) {
					  theIAPurchase = new IAPurchase();
					  theInstance = theIAPurchase;
				  }
			  }
			  perThreadInstance.set(theIAPurchase);    
		  }

		  return theIAPurchase;
	}
}
