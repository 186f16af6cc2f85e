/*
 * Checks the activity's start, its lifecycle and its push registration. The push state lives in
 * two preference files: the GCM library's regId, and the app's PushRegisted flag and
 * GCMRegisterId. The app's file is the one KakaoManager uses. The tests seed these files, start
 * the activity, and read GameServers.pushDevices under deviceKey() to see what the push server
 * received.
 */
package com.ralnomex.chachacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;
import com.ralnomex.chachacha.host.GameServers;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class CustomUnityPlayerActivityTest extends HostedApp {
	private SharedPreferences pref() {
		// Same preference name as KakaoManager's, so the push state shares a file with the Kakao
		// tokens.
		return device.app.getSharedPreferences("chachacha.kakao.auth.pref.key", Context.MODE_PRIVATE);
	}

	/** The start finds this GCM id, and the push registration state given. */
	private void givenGcmId(String regId, boolean registered, String savedId) {
		device.app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
		// registered and savedId describe what the app believes it last sent to the push server.
		pref().edit().putBoolean("PushRegisted", registered)
				.putString("GCMRegisterId", savedId).commit();
	}

	@Test
	public void startShowsTheUnityViewAndCreatesThePlugins() throws Exception {
		start();
		RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.custom_main);
		assertTrue(main.getChildAt(0) instanceof UnityPlayer);
		assertEquals("resumed", ((UnityPlayer) main.getChildAt(0)).state);
		assertNotNull(CustomUnityPlayerActivity.billingPlatform);
		assertNotNull(CustomUnityPlayerActivity.netmarbleService);
		assertNotNull(CustomUnityPlayerActivity.osPlatform);
		assertNotNull(CustomUnityPlayerActivity.socialPlatform);
	}

	@Test
	public void theLifecycleReachesTheGameAndUnity() throws Exception {
		start();
		UnityPlayer unity = (UnityPlayer) ((RelativeLayout) activity.findViewById(R.id.custom_main)).getChildAt(0);
		device.controller.pause();
		// Pausing sends PressedPauseButton to the game and pauses Unity; resuming sends OnResum
		// and resumes it.
		assertEquals(Arrays.asList(""), sent("PressedPauseButton"));
		assertEquals("paused", unity.state);
		device.controller.resume();
		assertEquals(Arrays.asList(""), sent("OnResum"));
		assertEquals("resumed", unity.state);
		// Unity quits and the static plugin references become null only at destroy.
		device.controller.pause().stop().destroy();
		assertEquals("quit", unity.state);
		assertNull(CustomUnityPlayerActivity.osPlatform);
		assertNull(CustomUnityPlayerActivity.billingPlatform);
	}

	@Test
	public void withoutGcmIdTheStartRegistersWithGcmAndThePushServer() throws Exception {
		start();
		String regId = GCMRegistrar.getRegistrationId(activity);
		// With no stored id, the start obtains one from GCM, saves it and sets PushRegisted, and
		// the push server holds it under the device key.
		assertTrue(regId.startsWith("gcm-"));
		assertEquals(regId, pref().getString("GCMRegisterId", ""));
		assertTrue(pref().getBoolean("PushRegisted", false));
		assertEquals(regId, GameServers.pushDevices.get(deviceKey()).getString("pushRegistrationID"));
	}

	@Test
	public void aGcmIdNotYetRegisteredIsSentToThePushServer() throws Exception {
		// An id with PushRegisted false still reaches the push server and is saved as
		// GCMRegisterId.
		givenGcmId("gcm-unsent", false, "");
		start();
		assertEquals("gcm-unsent", pref().getString("GCMRegisterId", ""));
		assertEquals("gcm-unsent", GameServers.pushDevices.get(deviceKey()).getString("pushRegistrationID"));
	}

	@Test
	public void aNewGcmIdUpdatesThePushServer() throws Exception {
		// The server starts with gcm-old. A saved id that differs from the current one makes the
		// start replace it with gcm-new.
		GameServers.pushDevices.put(deviceKey(), new JSONObject().put("pushRegistrationID", "gcm-old"));
		givenGcmId("gcm-new", true, "gcm-old");
		start();
		assertEquals("gcm-new", pref().getString("GCMRegisterId", ""));
		assertEquals("gcm-new", GameServers.pushDevices.get(deviceKey()).getString("pushRegistrationID"));
	}

	@Test
	public void theSameGcmIdSendsNothing() throws Exception {
		// The entry is removed first, so any request from the start would make the key reappear.
		GameServers.pushDevices.remove(deviceKey());
		givenGcmId("gcm-same", true, "gcm-same");
		start();
		assertFalse(GameServers.pushDevices.containsKey(deviceKey()));
	}
}
