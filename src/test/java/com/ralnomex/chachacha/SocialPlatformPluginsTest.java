/*
 * Tests for the Kakao social plug-in that CustomUnityPlayerActivity exposes as socialPlatform.
 * social() starts the activity and runs Initialize, and loggedIn() adds Login, each step pumped.
 * Results are read from the messages sent to the game and from the push server's record for this
 * device.
 */
package com.ralnomex.chachacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnomex.chachacha.host.GameServers;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class SocialPlatformPluginsTest extends HostedApp {
	private SocialPlatformPlugins social() throws Exception {
		start();
		CustomUnityPlayerActivity.socialPlatform.Initialize();
		device.pump();
		return CustomUnityPlayerActivity.socialPlatform;
	}

	private SocialPlatformPlugins loggedIn() throws Exception {
		SocialPlatformPlugins social = social();
		social.Login();
		device.pump();
		return social;
	}

	@Test
	public void initializeAsksForALoginUntilOneIsSaved() throws Exception {
		SocialPlatformPlugins social = social();
		// Before any login has been saved, Initialize asks the game to log in.
		assertEquals(Arrays.asList(""), sent("DoLogin"));
		social.Login();
		device.pump();
		// SucceedLogin carries JSON whose access_token must equal what GetAccessToken returns.
		String accessToken = new JSONObject(sent("SucceedLogin").get(0)).getString("access_token");
		assertEquals(accessToken, SocialPlatformPlugins.GetAccessToken());
		social.Initialize();
		device.pump();
		// Once a login is saved, Initialize is expected to send AreadyLogin, spelled as the game's
		// method.
		assertEquals(Arrays.asList(""), sent("AreadyLogin"));
	}

	@Test
	public void requestsWithoutLoginAskForARestart() throws Exception {
		social().GetLocalUser();
		device.pump();
		assertEquals(1, sent("OnRequestRestart").size());
		// A request made without a login is expected to send one restart request containing -400
		// and no user info.
		assertTrue(sent("OnRequestRestart").get(0).contains("-400"));
		assertEquals(Collections.emptyList(), sent("SucceedGetUserInfo"));
	}

	@Test
	public void onlyANewKakaoUserIsSentToThePushServer() throws Exception {
		SocialPlatformPlugins social = loggedIn();
		String key = deviceKey();
		social.GetLocalUser();
		device.pump();
		assertEquals("88123456", new JSONObject(sent("SucceedGetUserInfo").get(0)).getString("user_id"));
		assertEquals("88123456", GameServers.pushDevices.get(key).getString("userKey"));
		// Changing the server's record checks that the second call does not write to it again, so
		// whether a user is new is not read back from the server.
		GameServers.pushDevices.get(key).put("userKey", "someone-else");
		social.GetLocalUser();
		device.pump();
		assertEquals(2, sent("SucceedGetUserInfo").size());
		assertEquals("someone-else", GameServers.pushDevices.get(key).getString("userKey"));
	}

	@Test
	public void friendsAndMessages() throws Exception {
		SocialPlatformPlugins social = loggedIn();
		social.GetAppFriendList();
		social.SendMessage("Hi", "88200001");
		// 88200001 is expected to be an app friend and 99999999 not, so one send succeeds and one
		// fails.
		social.SendMessage("Hi", "99999999");
		device.pump();
		assertEquals(2, new JSONObject(sent("SuccessAppFriendList").get(0)).getJSONArray("app_friends_info").length());
		assertEquals(1, sent("SuccessSendMessage").size());
		assertEquals(1, sent("FailSendMessage").size());
		assertEquals(Collections.emptyList(), sent("OnRequestRestart"));
	}

	@Test
	public void logoutAndUnregisterDropTheTokens() throws Exception {
		SocialPlatformPlugins social = loggedIn();
		social.Logout();
		device.pump();
		assertEquals(1, sent("SucceedLogout").size());
		assertNull(SocialPlatformPlugins.GetAccessToken());
		social.Login();
		// Login and Unregister are queued without a pump between them and then run by one pump.
		social.Unregister();
		device.pump();
		assertEquals(1, sent("SuccessUnregister").size());
		assertNull(SocialPlatformPlugins.GetAccessToken());
	}

	@Test
	public void aLoginLeftUnfinishedAfterFocusFails() throws Exception {
		SocialPlatformPlugins social = social();
		social.Login();
		activity.onWindowFocusChanged(true);
		// The result is checked before any pump, after 1.3 s of real time.
		Thread.sleep(1300);
		assertEquals(Arrays.asList(""), sent("FailedLogin"));
		device.pump();
		social.Login();
		device.pump();
		// After a login that was pumped to completion, regaining focus is expected to add no
		// second FailedLogin.
		activity.onWindowFocusChanged(true);
		device.pump();
		assertEquals(Arrays.asList(""), sent("FailedLogin"));
	}
}
