/*
 * Drives the billing plugin end to end on HostedApp's device and its Google Play. Each test starts
 * the app, initializes billing for an account and makes purchases. It then checks which messages
 * the game received through sent, and how many purchases Play still lists as owned. Every step is
 * followed by device.pump before its results are checked.
 */
package com.ralnomex.chachacha;

import static com.ralnomex.chachacha.host.GameServers.IV;
import static com.ralnomex.chachacha.host.GameServers.KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

public class BillingPlatformPluginsTest extends HostedApp {
	/**
	 * paying is handed to device.googlePlay before Initialize, which must report exactly one empty
	 * SuccessInitialize.
	 */
	private BillingPlatformPlugins billing(long accountSeq, boolean paying) throws Exception {
		start();
		device.googlePlay.setPaying(paying);
		CustomUnityPlayerActivity.billingPlatform.Initialize(7, accountSeq, KEY, IV);
		device.pump();
		assertEquals(Arrays.asList(""), sent("SuccessInitialize"));
		return CustomUnityPlayerActivity.billingPlatform;
	}

	/** The person pays on Google Play's purchase screen: its result returns to the activity. */
	private void paid() throws Exception {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		// Returns the last buy intent's saved intent to the activity with RESULT_OK and the same
		// request code, so handleActivityResult takes it as a completed purchase.
		activity.onActivityResult(request.requestCode, Activity.RESULT_OK,
				shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent());
		device.pump();
	}

	private int owned() throws Exception {
		// Counts the purchases Play still lists as owned; a consumed purchase no longer counts.
		return device.googlePlay.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}

	@Test
	public void aPaidPurchaseIsConfirmedAndConsumed() throws Exception {
		billing(3001, true).Purchase(7, 3001, "gem_100");
		device.pump();
		// The purchase is owned as soon as the screen opens. Only after the paid result returns is
		// it confirmed and consumed, bringing the count back to 0.
		assertEquals(1, owned());
		paid();
		assertEquals(Arrays.asList("gem_100"), sent("SuccessPurchase"));
		assertEquals(0, owned());
	}

	@Test
	public void aPaidGiftReachesTheReceiver() throws Exception {
		billing(3002, true).PurchaseSendPresent(7, 3002, "gem_100", 2002);
		device.pump();
		paid();
		assertEquals(Arrays.asList("{\"itemId\" : \"gem_100\", \"receiverAccountSeq\" : 2002}"), sent("SuccessPurchaseSendPresent"));
		assertEquals(0, owned());
	}

	@Test
	public void anUnconfirmedPurchaseIsReconfirmedAtInitialize() throws Exception {
		BillingPlatformPlugins billing = billing(3003, true);
		billing.Purchase(7, 3003, "gem_100");
		device.pump();
		billing.Purchase(7, 3003, "gem_200");
		device.pump();
		// A second purchase while the first is unanswered fails with PURCHASE_IN_PROGRESS. The
		// next Initialize confirms the first one, which shows up as a second SuccessInitialize and
		// a SuccessPurchase for gem_100.
		assertEquals(Arrays.asList("PURCHASE_IN_PROGRESS"), sent("FailPurchase"));
		billing.Initialize(7, 3003, KEY, IV);
		device.pump();
		assertEquals(Arrays.asList("gem_100"), sent("SuccessPurchase"));
		assertEquals(2, sent("SuccessInitialize").size());
		assertEquals(0, owned());
	}

	@Test
	public void anUnpaidPurchaseIsCancelledWithTheServer() throws Exception {
		BillingPlatformPlugins billing = billing(3004, false);
		billing.Purchase(7, 3004, "gem_100");
		device.pump();
		billing.PurchaseSendPresent(7, 3004, "gem_100", 2002);
		device.pump();
		// With paying off, both kinds of purchase fail with R_2001 and nothing is left owned.
		assertEquals(Arrays.asList("R_2001"), sent("FailPurchase"));
		assertEquals(Arrays.asList("R_2001"), sent("FailPurchaseSendPresent"));
		assertEquals(0, owned());
	}

	@Test
	public void refusedPurchases() throws Exception {
		BillingPlatformPlugins billing = billing(3005, true);
		billing.Purchase(7, 3005, "");
		device.pump();
		billing.Initialize(7, 3005, "wrong-key-000000", IV);
		device.pump();
		billing.Purchase(7, 3005, "gem_100");
		device.pump();
		// The empty item id fails with R_1000. After re-initializing with a wrong key, the next
		// purchase fails with R_1004. Neither one reaches Play's purchase screen.
		assertEquals(Arrays.asList("R_1000", "R_1004"), sent("FailPurchase"));
		assertEquals(Collections.emptyList(), sent("SuccessPurchase"));
		assertTrue(shadowOf(activity).getLastIntentSenderRequest() == null);
	}
}
