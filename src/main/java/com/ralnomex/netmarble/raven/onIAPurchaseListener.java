/*
 * Callbacks for purchase events, each carrying a token except initialization.
 */
package com.ralnomex.netmarble.raven;

import com.ralnomex.netmarble.raven.data.ErrorData;

public interface onIAPurchaseListener {
	void onInitialize();
	void onPurchase(long token, String marketItemId);
	void onSendPresent(long token, String marketItemId, long targetAccountSeq);
	void onError(long token, ErrorData error);
}
