/*
 * Runs each purchase step that arrives as a started-service Intent: the action picks one request
 * object, which copies the current user, builds a JSON body and hands it to an IAPurchaseTask
 * together with its own Handler. The task posts the server response back to that Handler, which
 * parses it, runs the request's completion step or reports INVALID_SERVER_DATA, and then stops the
 * service for that start id. State shared between steps lives behind IAPurchase.get(). Every
 * parsed response stores the new one-time token there, and the nonce requests store the nonce that
 * the confirm and cancel requests later read back. A nonce request must therefore complete before
 * a confirm or cancel for the same purchase.
 */
package com.ralnomex.netmarble.raven;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralnomex.netmarble.raven.data.ErrorData;
import com.ralnomex.netmarble.raven.data.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPurchaseService extends Service {
	private static final String TAG = "IAPurchaseService";

	/**
	 * Returning null means clients cannot bind, so work only arrives through started intents.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * The startId is carried into the request so its Handler can later stop the service for
	 * exactly this start.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on the caller's thread and returns at once, because each request's run() only launches
	 * an asynchronous task. An action that matches none of the five constants creates no request.
	 */
	public void handleCommand(Intent intent, int startId) {
		// A null intent stops the whole service, since no start id is tracked for it.
		if (intent == null) {
			System.out.println("[IAPurchaseService] get null intent");
			stopSelf();
			return;
		}

		String action = intent.getAction();

		User user = IAPurchase.get().getUserData();
		if (user == null)
			return;

		if (action.equals(IAPConsts.RAVEN_ACTION_GET_NONCE)) {
			String itemId = intent.getStringExtra(IAPConsts.PARAM_MARKET_ITEMID);
			GetNonce getNonce = new GetNonce(startId, user, itemId);
			getNonce.run();
		} else if (action.equals(IAPConsts.RAVEN_ACTION_PRESENT)) {
			String itemId = intent.getStringExtra(IAPConsts.PARAM_MARKET_ITEMID);
			// When the extra is absent, the receiver account defaults to 0.
			long targetAccountSeq = intent.getLongExtra(IAPConsts.PARAM_RECEIVER_ACCOUNTSEQ, 0);
			GetNonceForPresent getNonce = new GetNonceForPresent(startId, user,
					itemId, targetAccountSeq);
			getNonce.run();
		} else if (action.equals(IAPConsts.RAVEN_ACTION_CONFIRM)) {
			String signedData = intent.getStringExtra(IAPConsts.PARAM_SIGNED_DATA);
			String signature = intent.getStringExtra(IAPConsts.PARAM_SIGNATURE);
			// This is the nonce that the GetNonce or GetNonceForPresent parseResult stored in
			// shared state, so that request must have finished first.
			long nonce = IAPurchase.get().getNonce();
			ConfirmTransaction confirm = new ConfirmTransaction(startId, user,
					nonce, signedData, signature);
			confirm.run();
		} else if (action.equals(IAPConsts.RAVEN_ACTION_RECONFIRM)) {
			List<String> purchasedDataList = intent
					.getStringArrayListExtra(IAPConsts.PARAM_PURCHASED_DATA_LIST);
			List<String> signatureList = intent
					.getStringArrayListExtra(IAPConsts.PARAM_SIGNATURE_LIST);
			ReConfirmTransaction confirm = new ReConfirmTransaction(startId,
					user, purchasedDataList, signatureList);
			confirm.run();
		} else if (action.equals(IAPConsts.RAVEN_ACTION_CANCEL)) {
			// The cancel reads the same shared nonce as the confirm path.
			long nonce = IAPurchase.get().getNonce();
			CancelTransaction cancel = new CancelTransaction(startId, user,
					nonce);
			cancel.run();
		}
	}

	/**
	 * Base class for the request objects. run() starts the network call, parseResult() fills
	 * success, errorCode and any subclass fields from the response, and requestFinished() acts on
	 * them. success starts false, and errorCode is set only when the server reports a failure.
	 */
	abstract class PurchaseRequest {
		int startId;
		User user;
		Handler handler;
		String errorCode;
		boolean success = false;

		public PurchaseRequest(int startId, User user) {
			this.startId = startId;
			// Builds a separate User from the caller's fields, so the token overwrite in
			// parseResult changes this request's object and not the one passed in.
			this.user = new User(user.token, user.accountSeq, user.billingAccount);
			this.handler = getRequestHandler();
		}

		/**
		 * A Handler built without an explicit Looper binds to the current thread's Looper. It is
		 * created from the constructor, so responses are handled on the thread that ran
		 * handleCommand.
		 */
		protected Handler getRequestHandler() {
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					Bundle tmp = msg.getData();
					String responseBody = tmp.getString("Result");
					IAPurchase.get().log(IAPurchaseService.TAG,
							"Response Body" + responseBody);
					// A null body is what the task delivers when the HTTP call failed or threw.
					if (responseBody == null) {
						IAPurchase.get().throwError(IAPurchaseError.INVALID_SERVER_DATA);
					} else {
						// parseResult returns true for any well-formed reply, including one where
						// the server says success is false; requestFinished decides what that
						// means.
						if (parseResult(responseBody)) {
							requestFinished();
						} else {
							IAPurchase.get().throwError(IAPurchaseError.INVALID_SERVER_DATA);
						}
					}
					// This runs after both the success and error paths. stopSelfResult stops the
					// service only if startId is the latest start, so a command that arrived later
					// keeps it alive.
					stopSelfResult(startId);
				}

			};
			return handler;
		}

		/**
		 * Returns -1 when there is no handler and 0 once the task has been launched.
		 */
		protected abstract long run();

		protected abstract boolean parseResult(String jsonData);

		protected abstract void requestFinished();
	}

	/**
	 * Asks the server for a nonce for one item, then starts the store purchase with a payload that
	 * carries that nonce.
	 */
	class GetNonce extends PurchaseRequest {
		String itemId;
		long nonce;

		public GetNonce(int startId, User user, String itemId) {
			super(startId, user);
			this.itemId = itemId;
		}

		/**
		 * A reply is accepted only with both a token and a success flag. If success is true, the
		 * result object must contain a nonce; if it is false, an error code must be present. The
		 * token is stored before these checks, so a reply such as token 5 with success false and
		 * no error code still saves token 5 but returns false, which leads to INVALID_SERVER_DATA.
		 */
		protected boolean parseResult(String jsonData) {
			boolean isSuccess = false;
			if (jsonData != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonData);
					if (jsonObj.has(IAPConsts.PARAM_TOKEN)) {
						user.token = jsonObj.getLong(IAPConsts.PARAM_TOKEN);

						IAPurchase.get().setOneTimeToken(user.token);
						if (jsonObj.has(IAPConsts.PARAM_SUCCESS)) {
							success = jsonObj.getBoolean(IAPConsts.PARAM_SUCCESS);
							if (success) {
								if (jsonObj.has(IAPConsts.PARAM_RESULT)) {
									JSONObject obj = jsonObj
											.getJSONObject(IAPConsts.PARAM_RESULT);
									if (obj.has(IAPConsts.PARAM_NONCE)) {
										nonce = obj.getLong(IAPConsts.PARAM_NONCE);
										IAPurchase.get().setNonce(nonce);
									} else {
										// isSuccess is still false here, so any missing field
										// rejects the reply.
										return isSuccess;
									}
								} else {
									return isSuccess;
								}
							} else {
								if (jsonObj.has(IAPConsts.PARAM_ERROR_CODE)) {
									errorCode = jsonObj.getString(IAPConsts.PARAM_ERROR_CODE);
								} else {
									return isSuccess;
								}
							}
							isSuccess = true;
						}
					}
				} catch (JSONException e) {
					// A JSON error falls through and returns false, as a missing field does.
					e.printStackTrace();
				}
			}

			return isSuccess;
		}

		/**
		 * The request fields are nested under PURCHASE_CONTENT_KEY rather than placed at the top
		 * level.
		 */
		protected String makePurchaseContent() {
			JSONObject obj = new JSONObject();
			try {
				JSONObject purchaseReq = new JSONObject();
				purchaseReq.put(IAPConsts.PARAM_TOKEN, user.token);
				purchaseReq.put(IAPConsts.PARAM_ACCOUNTSEQ, user.accountSeq);
				purchaseReq.put(IAPConsts.PARAM_BILLING_ACCOUNT, user.billingAccount);
				purchaseReq.put(IAPConsts.PARAM_MARKET_ITEMID, itemId);
				obj.put(IAPConsts.PURCHASE_CONTENT_KEY, purchaseReq);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return obj.toString();
		}

		@Override
		protected long run() {
			if (handler == null) {
				return -1L;
			}

			IAPurchaseTask purchaseTask = new IAPurchaseTask();

			String url = IAPurchase.get().getUrl(IAPConsts.RAVEN_URL_GET_NONCE);

			purchaseTask.setUrl(url);
			purchaseTask.setResponseHandler(handler);
			String content = makePurchaseContent();
			purchaseTask.execute(content);

			return 0;
		}

		/**
		 * The payload holds the nonce and an isPresent flag of false, and it goes to
		 * purchaseGooglePlay together with the item id.
		 */
		private String makeDeveloperPayload() {
			JSONObject obj = new JSONObject();
			try {
				obj.put(IAPConsts.PARAM_NONCE, nonce);
				obj.put(IAPConsts.PARAM_ISPRESENT, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return obj.toString();
		}

		@Override
		protected void requestFinished() {
			IAPurchase.get().log(IAPurchaseService.TAG, "Result success: " + success + " nonce: "
					+ nonce);

			// On a server-reported failure, the error code string is wrapped in ErrorData with
			// code 1.
			if (success) {
				String developerPayload = makeDeveloperPayload();
				IAPurchase.get().purchaseGooglePlay(itemId, developerPayload);
			} else {
				ErrorData errorData = new ErrorData(1, errorCode);
				IAPurchase.get().throwError(errorData);
			}
		}
	}

	/**
	 * Follows the same sequence as GetNonce. It posts to the present URL, adds the receiver
	 * account to the request body, and marks the payload as a present that carries the receiver.
	 */
	class GetNonceForPresent extends PurchaseRequest {
		String itemId;
		long receiverAccountSeq;
		long nonce;

		public GetNonceForPresent(int startId, User user, String itemId, long receiverAccountSeq) {
			super(startId, user);
			this.itemId = itemId;
			this.receiverAccountSeq = receiverAccountSeq;
		}

		protected boolean parseResult(String jsonData) {
			boolean isSuccess = false;
			if (jsonData != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonData);
					if (jsonObj.has(IAPConsts.PARAM_TOKEN)) {
						user.token = jsonObj.getLong(IAPConsts.PARAM_TOKEN);

						IAPurchase.get().setOneTimeToken(user.token);
						if (jsonObj.has(IAPConsts.PARAM_SUCCESS)) {
							success = jsonObj.getBoolean(IAPConsts.PARAM_SUCCESS);
							if (success) {
								if (jsonObj.has(IAPConsts.PARAM_RESULT)) {
									JSONObject obj = jsonObj
											.getJSONObject(IAPConsts.PARAM_RESULT);
									if (obj.has(IAPConsts.PARAM_NONCE)) {
										nonce = obj.getLong(IAPConsts.PARAM_NONCE);
										IAPurchase.get().setNonce(nonce);
									} else {
										return isSuccess;
									}
								} else {
									return isSuccess;
								}
							} else {
								if (jsonObj.has(IAPConsts.PARAM_ERROR_CODE)) {
									errorCode = jsonObj.getString(IAPConsts.PARAM_ERROR_CODE);
								} else {
									return isSuccess;
								}
							}
							isSuccess = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return isSuccess;
		}

		protected String makePurchaseContent() {
			JSONObject obj = new JSONObject();
			try {
				JSONObject purchaseReq = new JSONObject();
				purchaseReq.put(IAPConsts.PARAM_TOKEN, user.token);
				purchaseReq.put(IAPConsts.PARAM_ACCOUNTSEQ, user.accountSeq);
				purchaseReq.put(IAPConsts.PARAM_BILLING_ACCOUNT, user.billingAccount);
				purchaseReq.put(IAPConsts.PARAM_MARKET_ITEMID, itemId);
				purchaseReq.put(IAPConsts.PARAM_RECEIVER_ACCOUNTSEQ, receiverAccountSeq);
				obj.put(IAPConsts.PURCHASE_CONTENT_KEY, purchaseReq);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return obj.toString();
		}

		@Override
		protected long run() {
			if (handler == null) {
				return -1L;
			}

			IAPurchaseTask purchaseTask = new IAPurchaseTask();

			String url = IAPurchase.get().getUrl(IAPConsts.RAVEN_URL_PRESENT);

			purchaseTask.setUrl(url);
			purchaseTask.setResponseHandler(handler);
			String content = makePurchaseContent();
			purchaseTask.execute(content);

			return 0;
		}

		private String makeDeveloperPayload() {
			JSONObject obj = new JSONObject();
			try {
				obj.put(IAPConsts.PARAM_NONCE, nonce);
				// The receiver account is repeated in the payload, so the data sent with the
				// purchase names its recipient as well.
				obj.put(IAPConsts.PARAM_ISPRESENT, true);
				obj.put(IAPConsts.PARAM_RECEIVER_ACCOUNTSEQ, receiverAccountSeq);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return obj.toString();
		}

		@Override
		protected void requestFinished() {
			IAPurchase.get().log(IAPurchaseService.TAG, "Result success: " + success + " nonce: "
					+ nonce);

			if (success) {
				String developerPayload = makeDeveloperPayload();
				IAPurchase.get().purchaseGooglePlay(itemId, developerPayload);
			} else {
				ErrorData errorData = new ErrorData(1, errorCode);
				IAPurchase.get().throwError(errorData);
			}
		}
	}

	/**
	 * Sends the store's signed purchase data and signature along with the shared nonce for server
	 * verification. Unlike the nonce requests, a successful reply needs no result object.
	 */
	class ConfirmTransaction extends PurchaseRequest {
		long nonce;
		String signedData;
		String signature;

		public ConfirmTransaction(int startId, User user, long nonce,
				String signedData, String signature) {
			super(startId, user);
			this.nonce = nonce;
			this.signedData = signedData;
			this.signature = signature;
		}

		protected boolean parseResult(String jsonData) {
			boolean isSuccess = false;
			if (jsonData != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonData);
					if (jsonObj.has(IAPConsts.PARAM_TOKEN)) {
						user.token = jsonObj.getLong(IAPConsts.PARAM_TOKEN);

						IAPurchase.get().setOneTimeToken(user.token);
						if (jsonObj.has(IAPConsts.PARAM_SUCCESS)) {
							success = jsonObj.getBoolean(IAPConsts.PARAM_SUCCESS);
							if (!success) {
								if (jsonObj.has(IAPConsts.PARAM_ERROR_CODE)) {
									errorCode = jsonObj.getString(IAPConsts.PARAM_ERROR_CODE);
								} else {
									return isSuccess;
								}
							}
							isSuccess = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return isSuccess;
		}

		@Override
		protected void requestFinished() {
			IAPurchase.get().log(IAPurchaseService.TAG, "Result success: " + success + " errorCode: "
					+ errorCode);

			// The application context is used so the consume call does not depend on this service
			// instance.
			Context context = IAPurchaseService.this.getApplicationContext();

			// The consume is sent before the branch, so it happens whether the server accepted the
			// purchase or not.
			IAPurchase.get().sendConsumePurchase(context);

			if (success) {
				// Passes the token that parseResult has just refreshed from the reply.
				IAPurchase.get().purchaseComplete(user.token);
			} else {
				IAPurchase.get().throwError(IAPurchaseError.PURCHASE_INCOMPLETE);
			}
		}

		protected String makePurchaseContent() {
			JSONObject obj = new JSONObject();
			try {
				JSONObject purchaseReq = new JSONObject();
				purchaseReq.put(IAPConsts.PARAM_TOKEN, user.token);
				purchaseReq.put(IAPConsts.PARAM_ACCOUNTSEQ, user.accountSeq);
				purchaseReq.put(IAPConsts.PARAM_NONCE, nonce);
				purchaseReq.put(IAPConsts.PARAM_SIGNED_DATA, signedData);
				purchaseReq.put(IAPConsts.PARAM_SIGNATURE, signature);
				obj.put(IAPConsts.PURCHASE_CONTENT_KEY, purchaseReq);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return obj.toString();
		}

		@Override
		protected long run() {
			IAPurchase.get().log(IAPurchaseService.TAG, "ConfirmTransaction");

			if (handler == null) {
				return -1L;
			}

			IAPurchaseTask purchaseTask = new IAPurchaseTask();

			String url = IAPurchase.get().getUrl(IAPConsts.RAVEN_URL_CONFIRM);

			purchaseTask.setUrl(url);
			purchaseTask.setResponseHandler(handler);
			String content = makePurchaseContent();
			purchaseTask.execute(content);

			return 0;

		}
	}

	/**
	 * Tells the server to drop the pending nonce. Its completion only logs, so the lasting effect
	 * is the token update in parseResult.
	 */
	class CancelTransaction extends PurchaseRequest {
		long nonce;

		public CancelTransaction(int startId, User user, long nonce) {
			super(startId, user);
			this.nonce = nonce;
		}

		protected boolean parseResult(String jsonData) {
			boolean isSuccess = false;
			if (jsonData != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonData);
					if (jsonObj.has(IAPConsts.PARAM_TOKEN)) {
						user.token = jsonObj.getLong(IAPConsts.PARAM_TOKEN);

						IAPurchase.get().setOneTimeToken(user.token);
						if (jsonObj.has(IAPConsts.PARAM_SUCCESS)) {
							success = jsonObj.getBoolean(IAPConsts.PARAM_SUCCESS);
							if (!success) {
								if (jsonObj.has(IAPConsts.PARAM_ERROR_CODE)) {
									errorCode = jsonObj.getString(IAPConsts.PARAM_ERROR_CODE);
								} else {
									return isSuccess;
								}
							}
							isSuccess = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return isSuccess;
		}

		@Override
		protected void requestFinished() {
			IAPurchase.get().log(IAPurchaseService.TAG, "Cancel Result success: " + success
					+ " errorCode: " + errorCode);
		}

		protected String makePurchaseContent() {
			JSONObject obj = new JSONObject();
			try {
				JSONObject purchaseReq = new JSONObject();
				purchaseReq.put(IAPConsts.PARAM_TOKEN, user.token);
				purchaseReq.put(IAPConsts.PARAM_ACCOUNTSEQ, user.accountSeq);
				purchaseReq.put(IAPConsts.PARAM_NONCE, nonce);
				obj.put(IAPConsts.PURCHASE_CONTENT_KEY, purchaseReq);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return obj.toString();
		}

		@Override
		protected long run() {
			IAPurchase.get().log(IAPurchaseService.TAG, "CancelTransaction");

			if (handler == null) {
				return -1L;
			}

			IAPurchaseTask purchaseTask = new IAPurchaseTask();

			String url = IAPurchase.get().getUrl(IAPConsts.RAVEN_URL_CANCEL);

			purchaseTask.setUrl(url);
			purchaseTask.setResponseHandler(handler);
			String content = makePurchaseContent();
			purchaseTask.execute(content);

			return 0;

		}
	}

	/**
	 * Verifies several earlier purchases in one call. results has one slot per purchase, defaults
	 * to false, and is filled from the server's per-item success flags.
	 */
	class ReConfirmTransaction extends PurchaseRequest {
		List<String> purchaseDataList = new ArrayList<String>();
		List<String> signatureList = new ArrayList<String>();
		boolean[] results;

		public ReConfirmTransaction(int startId, User user,
				List<String> purchasedDataList, List<String> signatureList) {
			super(startId, user);
			this.purchaseDataList = purchasedDataList;
			this.signatureList = signatureList;

			// The array length follows purchasedDataList, so the signature list is expected to be
			// the same size and in the same order.
			int count = purchasedDataList.size();
			results = new boolean[count];
		}

		protected boolean parseResult(String jsonData) {
			boolean isSuccess = false;
			if (jsonData != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonData);
					if (jsonObj.has(IAPConsts.PARAM_TOKEN)) {
						user.token = jsonObj.getLong(IAPConsts.PARAM_TOKEN);

						IAPurchase.get().setOneTimeToken(user.token);
						if (jsonObj.has(IAPConsts.PARAM_SUCCESS)) {
							success = jsonObj.getBoolean(IAPConsts.PARAM_SUCCESS);
							if (!success) {
								if (jsonObj.has(IAPConsts.PARAM_ERROR_CODE)) {
									errorCode = jsonObj.getString(IAPConsts.PARAM_ERROR_CODE);
								} else {
									return isSuccess;
								}
							} else {
								if (jsonObj.has(IAPConsts.PARAM_RESULT)) {
									// one result entry per purchase, in request order
									JSONArray array = jsonObj
											.getJSONArray(IAPConsts.PARAM_RESULT);
									for (int i = 0; i < array.length(); ++i) {
										JSONObject obj = (JSONObject) array
												.get(i);
										// An entry without its own success flag leaves its slot
										// false.
										if (obj.has(IAPConsts.PARAM_SUCCESS)) {
											results[i] = obj
													.getBoolean(IAPConsts.PARAM_SUCCESS);
										}
									}
								} else {
									return isSuccess;
								}
							}
							isSuccess = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return isSuccess;
		}

		@Override
		protected void requestFinished() {
			Context context = IAPurchaseService.this.getApplicationContext();

			// Passes the original lists with the per-item outcomes, so index i in results refers
			// to purchase i and signature i.
			IAPurchase.get().reConfirmCompleted(context, purchaseDataList,
					signatureList, results);
		}

		/**
		 * Sends the purchases and signatures as two parallel JSON arrays in list order, nested
		 * under PURCHASES_CONTENT_KEY rather than the single-purchase key.
		 */
		protected String makePurchaseContent() {
			JSONObject obj = new JSONObject();
			try {
				JSONObject purchaseReq = new JSONObject();
				purchaseReq.put(IAPConsts.PARAM_TOKEN, user.token);
				purchaseReq.put(IAPConsts.PARAM_ACCOUNTSEQ, user.accountSeq);

				String mem;
				Iterator<String> iter = purchaseDataList.iterator();
				JSONArray dataListJson = new JSONArray();
				while (iter.hasNext()) {
					mem = iter.next();
					dataListJson.put(mem);
				}
				purchaseReq.put(IAPConsts.PARAM_PURCHASED_DATA_LIST, dataListJson);

				iter = signatureList.iterator();
				JSONArray signatureListJson = new JSONArray();
				while (iter.hasNext()) {
					mem = iter.next();
					signatureListJson.put(mem);
				}
				purchaseReq.put(IAPConsts.PARAM_SIGNATURE_LIST, signatureListJson);

				obj.put(IAPConsts.PURCHASES_CONTENT_KEY, purchaseReq);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return obj.toString();
		}

		@Override
		protected long run() {
			IAPurchase.get().log(IAPurchaseService.TAG, "ReConfirmTransaction");

			if (handler == null) {
				return -1L;
			}

			IAPurchaseTask purchaseTask = new IAPurchaseTask();

			String url = IAPurchase.get().getUrl(IAPConsts.RAVEN_URL_RECONFIRM);

			purchaseTask.setUrl(url);
			purchaseTask.setResponseHandler(handler);
			String content = makePurchaseContent();
			purchaseTask.execute(content);

			return 0;

		}
	}
}
