/*
 * Tests for the OS plug-in that CustomUnityPlayerActivity exposes as osPlatform, with Aes and the
 * GCM push path. Push state is held in two places that the tests compare: the GCMRegisterId
 * preference and the push server's record in GameServers.pushDevices, under deviceKey(). Every
 * call that posts work is followed by device.pump() before any assertion. alert() drives
 * SystemAlertDialog, and device.press() then closes the dialog that shows.
 */
package com.ralnomex.chachacha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;
import com.ralnomex.chachacha.host.GameServers;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

public class OSPlatformPluginsTest extends HostedApp {
	private OSPlatformPlugins os() throws Exception {
		start();
		return CustomUnityPlayerActivity.osPlatform;
	}

	/**
	 * The GCM registration id that the app saved, or "" when none is saved.
	 */
	private String savedPushId() {
		return device.app.getSharedPreferences("chachacha.kakao.auth.pref.key", Context.MODE_PRIVATE).getString("GCMRegisterId", "");
	}

	@Test
	public void deviceValuesStayTheSame() throws Exception {
		OSPlatformPlugins os = os();
		// A second plug-in on the same activity is expected to give the same UUID, so the UUID
		// does not depend on the instance.
		assertEquals(os.getUUID(), new OSPlatformPlugins(activity, null).getUUID());
		assertEquals("1.0", os.GetAppVersion());
		assertEquals("1.0", CustomUnityPlayerActivity.netmarbleService.GetAppVersion());
		assertEquals(20, os.GetSystemSecretKey().length);
		assertArrayEquals(os.GetSystemSecretKey(), os.GetSystemSecretKey());
		((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).removeSystemService(Context.TELEPHONY_SERVICE);
		OSPlatformPlugins withoutPhone = new OSPlatformPlugins(activity, null);
		assertEquals(os.getUUID(), withoutPhone.getUUID());
		withoutPhone.SendPushRegistration("gcm-without-phone");
		device.pump();
		// The record is expected under the same deviceKey, carrying the id passed in.
		assertEquals("gcm-without-phone", GameServers.pushDevices.get(deviceKey()).getString("pushRegistrationID"));
	}

	@Test
	public void checkHackNamesAListedApp() throws Exception {
		OSPlatformPlugins os = os();
		// With no listed package installed the check returns ""; after installing one it returns a
		// short name, "gamekiller" here.
		assertEquals("", os.CheckHack());
		device.install("com.example.gamekiller.app");
		assertEquals("gamekiller", os.CheckHack());
	}

	@Test
	public void pixelsAndDpConvertByDensity() throws Exception {
		os();
		// hdpi has a density of 1.5, so 100 dp gives 150 px and 301 px gives 200.67 dp. The test
		// expects 200, so the value is truncated, not rounded.
		RuntimeEnvironment.setQualifiers("+hdpi");
		assertEquals(200, OSPlatformPlugins.DPFromPixel(301));
		assertEquals(150, OSPlatformPlugins.PixelFromDP(100));
	}

	@Test
	public void webViewsAreCreatedWhereAskedAndDestroyedByUrl() throws Exception {
		OSPlatformPlugins os = os();
		os.CreateWebView(10, 20, 300, 200, "http://127.0.0.1:9/page", null);
		os.CreateWebView(0, 250, 300, 100, "http://127.0.0.1:9/form", "a=1");
		device.pump();
		ViewGroup main = (ViewGroup) activity.findViewById(R.id.custom_main);
		// The first web view is expected at index 1 of custom_main, with the second argument as
		// its top margin and the third as its width.
		WebView page = (WebView) main.getChildAt(1);
		assertEquals("http://127.0.0.1:9/page", shadowOf(page).getLastLoadedUrl());
		assertEquals(20, ((ViewGroup.MarginLayoutParams) page.getLayoutParams()).topMargin);
		assertEquals(300, page.getLayoutParams().width);
		os.DestroyWebView("http://127.0.0.1:9/page");
		device.pump();
		// Destroying by the first URL leaves 2 children, and the WebView still at index 1 is the
		// second one.
		assertEquals(2, main.getChildCount());
		assertTrue(main.getChildAt(1) instanceof WebView);
	}

	@Test
	public void marketLinksLeaveForAnotherActivity() throws Exception {
		os().CreateWebView(0, 0, 100, 100, "http://127.0.0.1:9/page", null);
		device.pump();
		WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.custom_main)).getChildAt(1);
		// Both URLs are handled by the client: an http URL loads in the same web view and starts
		// no activity.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:9/next"));
		assertEquals("http://127.0.0.1:9/next", shadowOf(page).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=x"));
		// A market: URL is handed to an ACTION_VIEW intent instead and leaves the last loaded URL
		// unchanged.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=x", market.getDataString());
		assertEquals("http://127.0.0.1:9/next", shadowOf(page).getLastLoadedUrl());
	}

	private void alert(String cancelLabel) throws Exception {
		// Each button's label is paired with the game object and method that should get its
		// message; the cancel label comes from the parameter.
		CustomUnityPlayerActivity.osPlatform.SystemAlertDialog("Title", "Body", "Yes", "Player", "OnYes", cancelLabel, "Player", "OnNo");
		device.pump();
	}

	@Test
	public void eachWayOutOfTheAlertReportsOnce() throws Exception {
		os();
		alert("No");
		device.press("ok");
		assertEquals(Arrays.asList(""), sent("OnYes"));
		assertEquals(Collections.emptyList(), sent("OnNo"));
		alert("No");
		device.press("cancel");
		assertEquals(Arrays.asList(""), sent("OnNo"));
		alert("No");
		device.press("back");
		// Back is expected to report like cancel, through OnNo.
		assertEquals(Arrays.asList("", ""), sent("OnNo"));
		alert("");
		AlertDialog dialog = device.showingDialog();
		// An empty cancel label hides the negative button, yet Back still sends OnNo.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		device.press("back");
		assertEquals(Arrays.asList("", "", ""), sent("OnNo"));
		assertEquals(Arrays.asList(""), sent("OnYes"));
		CustomUnityPlayerActivity.osPlatform.SystemAlertDialog("Title", "Body", "Yes", null, null, "No", "Player", "OnNo");
		device.pump();
		device.press("ok");
		// With no receiver for the positive button, ok is expected to add nothing to OnNo.
		assertEquals(Arrays.asList("", "", ""), sent("OnNo"));
	}

	@Test
	public void aesRoundTripsAndLeavesEmptyTextAlone() throws Exception {
		os();
		Aes aes = new Aes();
		// Korean text checks that characters outside ASCII survive. Decrypting with a new instance
		// checks that one instance's state is not needed.
		String secret = aes.Encrypt("kakao-token 한글");
		assertFalse(secret.contains("kakao-token"));
		assertEquals("kakao-token 한글", new Aes().Decrypt(secret));
		// Empty text is expected to give null both ways instead of an encrypted empty string.
		assertNull(aes.Encrypt(""));
		assertNull(aes.Decrypt(""));
	}

	@Test
	public void anUpdateWithNoIdSendsNothing() throws Exception {
		OSPlatformPlugins os = os();
		String key = deviceKey();
		// start() is expected to have registered this device already, otherwise get would return
		// null here.
		String registered = GameServers.pushDevices.get(key).toString();
		device.app.getSharedPreferences("chachacha.kakao.auth.pref.key", Context.MODE_PRIVATE).edit().remove("GCMRegisterId").commit();
		// A null id is expected to fall back to the saved one; with that removed, nothing is sent
		// and the record stays unchanged.
		os.SendUpdatePushInfo("kakao-42", null);
		device.pump();
		assertEquals(registered, GameServers.pushDevices.get(key).toString());
	}

	@Test
	public void anUpdateRefusedByTheServerLeavesThePreferences() throws Exception {
		OSPlatformPlugins os = os();
		String key = deviceKey();
		String saved = savedPushId();
		// Removing the record makes the server refuse the update with 404, and the refused id must
		// not replace the saved one.
		GameServers.pushDevices.remove(key);
		os.SendUpdatePushInfo("kakao-42", "gcm-other");
		device.pump();
		assertEquals(saved, savedPushId());
		assertTrue(logged("Failed to update pushinfo : 404"));
	}

	@Test
	public void anUpdateCarriesTheUserKey() throws Exception {
		OSPlatformPlugins os = os();
		String key = deviceKey();
		os.SendUpdatePushInfo("kakao-42", null);
		device.pump();
		assertEquals("kakao-42", GameServers.pushDevices.get(key).getString("userKey"));
		// With a null id, the record is expected to carry the id saved in the preferences.
		assertEquals(savedPushId(), GameServers.pushDevices.get(key).getString("pushRegistrationID"));
	}

	@Test
	public void aPushMessageBecomesANotificationThatOpensTheGame() throws Exception {
		os();
		// Title and alert are URL-encoded, as GCM sends them; the notification is read back by the
		// id 340 that the test uses.
		device.push("Hello%20there", "Gift%20waiting");
		NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(340);
		assertEquals("Hello there", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Gift waiting", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(CustomUnityPlayerActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// "50%" is not valid URL encoding, so the title is expected to be "" while the alert still
		// decodes.
		device.push("50%", "Gift%20waiting");
		notification = shadowOf(manager).getNotification(340);
		assertEquals("", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Gift waiting", notification.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void gcmErrorAndUnregistrationAreLogged() throws Exception {
		os();
		// Both REGISTRATION intents are started before one pump, which hands each started service
		// its intent in turn.
		device.app.startService(GCMRegistrar.intentServiceIntent(device.app, "com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("error", "SERVICE_NOT_AVAILABLE"));
		device.app.startService(GCMRegistrar.intentServiceIntent(device.app, "com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("unregistered", "com.ralnomex.chachacha"));
		device.pump();
		assertTrue(logged("onError, errorid : SERVICE_NOT_AVAILABLE"));
		assertTrue(logged("onUnregistered"));
	}
}
