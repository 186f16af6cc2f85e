package com.ralnomex.chachacha;

import com.ralnomex.chachacha.host.Device;
import com.ralnomex.netmarble.push.NSP2HttpConnector;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The app on the host's device; each test starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedApp {
	protected Device device;
	protected CustomUnityPlayerActivity activity;

	@Before
	public void setUpDevice() throws Exception {
		device = new Device();
	}

	@After
	public void destroyActivity() {
		if (device.controller != null && !device.controller.get().isDestroyed()) {
			device.controller.pause().stop().destroy();
		}
	}

	/** Starts the activity; what it sent to the game so far is forgotten. */
	protected CustomUnityPlayerActivity start() throws Exception {
		activity = device.start();
		UnityPlayer.sentMessages.clear();
		return activity;
	}

	/** The key under which the push server keeps this device. */
	protected String deviceKey() {
		return NSP2HttpConnector.generateDeviceKey(device.app, NSP2HttpConnector.getMacAddress(device.app));
	}

	/** The messages sent to the game's method, each once per call. */
	protected static List<String> sent(String method) {
		List<String> messages = new ArrayList<String>();
		synchronized (UnityPlayer.sentMessages) {
			for (String line : UnityPlayer.sentMessages) {
				String[] parts = line.split(" ", 3);
				if (parts[1].equals(method)) {
					messages.add(parts[2]);
				}
			}
		}
		return messages;
	}

	protected static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
