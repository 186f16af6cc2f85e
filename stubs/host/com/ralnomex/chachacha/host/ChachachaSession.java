package com.ralnomex.chachacha.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.ralnomex.chachacha.CustomUnityPlayerActivity;
import com.ralnomex.chachacha.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start's session (the host's part): starts the app on the device and plays the game's part,
 * one standard input line at a time, printing what the app sends to the game and its log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ChachachaSession {
	private Device device;

	@Test
	public void session() throws Exception {
		ShadowLog.stream = System.out;
		device = new Device();
		device.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			List<String> words = words(line);
			if (words.isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			try {
				run(words);
			} catch (Throwable e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				System.out.println("! " + cause);
				device.pump();
			}
		}
	}

	private void run(List<String> words) throws Exception {
		String command = words.get(0);
		switch (command) {
		case "pause": device.controller.pause(); break;
		case "resume": device.controller.resume(); break;
		case "stop": device.controller.stop(); break;
		case "destroy": device.controller.destroy(); break;
		case "focus": device.controller.windowFocusChanged(true); break;
		case "push": device.push(words.get(1), words.get(2)); break;
		case "install": device.install(words.get(1)); break;
		case "press": device.press(words.get(1)); break;
		case "screen": System.out.print(screen()); break;
		default: call(command, words.subList(1, words.size()));
		}
		device.pump();
	}

	/** Calls a public method of one of the activity's plug-ins, as the game's scripts do. */
	private void call(String plugin, List<String> args) throws Exception {
		Object target = CustomUnityPlayerActivity.class.getField(plugin).get(null);
		if (target == null) {
			throw new IllegalStateException(plugin + " is null");
		}
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(args.get(0)) && method.getParameterCount() == args.size() - 1) {
				Class<?>[] types = method.getParameterTypes();
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String word = args.get(i + 1);
					values[i] = word.equals("null") ? null
							: types[i] == int.class ? Integer.valueOf(word)
							: types[i] == long.class ? Long.valueOf(word)
							: types[i] == boolean.class ? Boolean.valueOf(word) : word;
				}
				Object result = method.invoke(target, values);
				if (result instanceof byte[]) {
					StringBuilder hex = new StringBuilder();
					for (byte b : (byte[]) result) {
						hex.append(String.format("%02x", b));
					}
					result = hex;
				}
				if (method.getReturnType() != void.class) {
					System.out.println(result);
				}
				return;
			}
		}
		throw new NoSuchMethodException(plugin + "." + args.get(0) + " with " + (args.size() - 1) + " arguments");
	}

	/** The custom_main view tree, the showing dialog and the posted notifications. */
	private String screen() {
		StringBuilder out = new StringBuilder();
		describe(device.controller.get().findViewById(R.id.custom_main), "", out);
		AlertDialog dialog = device.showingDialog();
		if (dialog != null) {
			out.append("dialog: \"").append(shadowOf(dialog).getTitle()).append("\" \"").append(shadowOf(dialog).getMessage()).append("\"");
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				if (button != null && button.isShown()) {
					out.append(" [").append(button.getText()).append("]");
				}
			}
			out.append("\n");
		}
		NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			Notification notification = posted.getNotification();
			out.append("notification ").append(posted.getId()).append(": \"")
					.append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append("\" \"")
					.append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\" opens ")
					.append(shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName()).append("\n");
		}
		return out.toString();
	}

	private static void describe(View view, String indent, StringBuilder out) {
		int left = view.getLeft(), top = view.getTop(), right = view.getRight(), bottom = view.getBottom();
		if (view instanceof WebView) {
			// Robolectric's WebView keeps no frame: where its parent places it, by its margins and size.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			left = params.leftMargin;
			top = params.topMargin;
			right = left + view.getMeasuredWidth();
			bottom = top + view.getMeasuredHeight();
		}
		out.append(indent).append(view.getClass().getSimpleName()).append(" [").append(left).append(",").append(top)
				.append("][").append(right).append(",").append(bottom).append("]");
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
			out.append(" ").append(shadowOf((WebView) view).getLastLoadedUrl());
		}
		out.append("\n");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
			}
		}
	}

	/** The line's words: double quotes hold text with spaces. */
	private static List<String> words(String line) {
		List<String> words = new ArrayList<String>();
		Matcher word = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (word.find()) {
			words.add(word.group(1) != null ? word.group(1) : word.group(2));
		}
		return words;
	}
}
