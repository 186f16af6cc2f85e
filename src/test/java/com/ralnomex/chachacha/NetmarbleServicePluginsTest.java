/*
 * Tests for the Netmarble service plug-in that CustomUnityPlayerActivity exposes as
 * netmarbleService, run on the host Device set up by HostedApp. Each test starts the activity,
 * calls plug-in methods as the game would, then calls device.pump() so posted and background work
 * finishes. Only then does it check log lines, the showing dialog or the messages recorded for the
 * game. The notice, the plain exit view and achievements are expected only after SetUserId, and
 * withUser also logs in through the social plug-in first.
 */
package com.ralnomex.chachacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class NetmarbleServicePluginsTest extends HostedApp {
	/**
	 * Starting the activity also clears the game messages recorded so far, so the counts in each
	 * test begin at zero; the plug-in is then read from the activity's static field.
	 */
	private NetmarbleServicePlugins service() throws Exception {
		start();
		return CustomUnityPlayerActivity.netmarbleService;
	}

	/** A Kakao login, then the game's user id. */
	private NetmarbleServicePlugins withUser(String userId) throws Exception {
		NetmarbleServicePlugins service = service();
		// Each step is pumped before the next, so initialisation has finished before Login and the
		// login before the user id is set; achievementsNeedTheUserAndTheLogin relies on both.
		CustomUnityPlayerActivity.socialPlatform.Initialize();
		device.pump();
		CustomUnityPlayerActivity.socialPlatform.Login();
		device.pump();
		service.SetUserId(userId);
		device.pump();
		return service;
	}

	/**
	 * Sets the display rotation through Robolectric, opens the exit popup and reads its message.
	 * Pressing ok then closes it, which the tests expect to send one QuitApplication message with
	 * an empty argument.
	 */
	private String exitView(int rotation) throws Exception {
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
		CustomUnityPlayerActivity.netmarbleService.ShowExitPopup();
		device.pump();
		String message = shadowOf(device.showingDialog()).getMessage().toString();
		device.press("ok");
		return message;
	}

	@Test
	public void setUserIdCreatesMarblePopForTheUser() throws Exception {
		withUser("player-7");
		assertTrue(logged("userKey=player-7"));
		assertTrue(logged("gameCode=chachacha"));
		assertTrue(logged("GetAccessToken() set"));
		assertTrue(logged("MarblePop.create success!! 2"));
		// A null id is expected to be logged as a MarblePop creation failure for a missing
		// userKey.
		CustomUnityPlayerActivity.netmarbleService.SetUserId(null);
		device.pump();
		assertTrue(logged("MarblePop.create fail!! =missing userKey"));
	}

	@Test
	public void theExitPopupFollowsRotationAndMarblePop() throws Exception {
		service();
		// Without a user id the popup is expected in its FULL_SCREEN form; rotations 0 and 180
		// give PORTRAIT, 90 and 270 LANDSCAPE.
		assertEquals("FULL_SCREEN exit view, PORTRAIT", exitView(Surface.ROTATION_0));
		assertEquals("FULL_SCREEN exit view, LANDSCAPE", exitView(Surface.ROTATION_90));
		assertEquals(Arrays.asList("", ""), sent("QuitApplication"));
		CustomUnityPlayerActivity.netmarbleService.SetUserId("player-7");
		device.pump();
		assertEquals("exit view, LANDSCAPE", exitView(Surface.ROTATION_270));
		assertEquals("exit view, PORTRAIT", exitView(Surface.ROTATION_180));
		// Two ok presses before SetUserId and two after give 4 QuitApplication messages; the
		// cancel below must leave the count at 4.
		assertEquals(4, sent("QuitApplication").size());
		CustomUnityPlayerActivity.netmarbleService.ShowExitPopup();
		device.pump();
		device.press("cancel");
		assertEquals(4, sent("QuitApplication").size());
	}

	@Test
	public void closingTheNoticeAndTheWebViewReachesTheGame() throws Exception {
		NetmarbleServicePlugins service = service();
		service.ShowNotice();
		device.pump();
		// Without a user id the notice is expected to show no dialog at all.
		assertNull(device.showingDialog());
		service.SetUserId("player-7");
		device.pump();
		service.ShowNotice();
		device.pump();
		// Cancelling the notice is still expected to send OnOkShowNotice once, as the last
		// assertions check.
		device.press("cancel");
		service.Webview(true);
		device.pump();
		assertEquals(Collections.emptyList(), sent("OnCloseWebview"));
		// The web view also shows as a dialog, and only closing it sends OnCloseWebview.
		device.press("cancel");
		assertEquals(Arrays.asList(""), sent("OnOkShowNotice"));
		assertEquals(Arrays.asList(""), sent("OnCloseWebview"));
	}

	@Test
	public void securityCallsReachTheEngine() throws Exception {
		NetmarbleServicePlugins service = service();
		service.SetUserId("player-7");
		// The value is expected to be the same for the same token and user, and to change when
		// either the token or the user changes.
		String value = service.SecurityInit("tok-1");
		assertTrue(value.startsWith("NMSS-"));
		assertEquals(value, service.SecurityInit("tok-1"));
		assertNotEquals(value, service.SecurityInit("tok-2"));
		service.SetUserId("player-8");
		assertNotEquals(value, service.SecurityInit("tok-1"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// SendSecurityResult prints its report, so System.out is swapped for a buffer. The finally
		// block restores it even if the call throws, keeping later output visible.
		System.setOut(new PrintStream(printed, true));
		try {
			service.SendSecurityResult();
		} finally {
			System.setOut(out);
		}
		// The report names player-8, the user set last, not the one set first.
		assertTrue(printed.toString().startsWith("NMSS apk integrity log sent: user=player-8"));
		device.pump();
	}

	@Test
	public void theEnginesDetectionShowsTheNetmarbleAlert() throws Exception {
		NetmarbleServicePlugins service = service();
		device.install("com.example.gamekiller.app");
		service.SetUserId("player-7");
		device.pump();
		AlertDialog alert = device.showingDialog();
		assertEquals("Netmarble", shadowOf(alert).getTitle().toString());
		// The message is the installed package name followed by code 101, exactly as asserted.
		assertEquals("com.example.gamekiller.app(code : 101)", shadowOf(alert).getMessage().toString());
		device.press("back");
		// Back is expected to leave this alert showing.
		assertTrue(alert.isShowing());
	}

	@Test
	public void achievementsNeedTheUserAndTheLogin() throws Exception {
		service().ShowAchievement("ignored");
		// Without SetUserId the report fails for a missing userId; withUser supplies both the user
		// id and the Kakao login.
		assertTrue(logged("reportAchievement is false =missing userId"));
		assertFalse(logged("reportAchievement is success"));
		withUser("player-7").ShowAchievement("ignored");
		assertTrue(logged("reportAchievement is success"));
	}
}
