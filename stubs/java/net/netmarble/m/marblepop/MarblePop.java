package net.netmarble.m.marblepop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.Map;

import net.netmarble.m.common.Result;

/**
 * Stand-in for the MarblePop SDK (a notice and promotion service, not rebuilt here). Its exit
 * view, notice and web view are plain dialogs; the notice and the web view need create() first.
 */
public class MarblePop {
	public enum MarblePopType { FULL_SCREEN }

	public enum ExitType { PORTRAIT, LANDSCAPE }

	public enum WebViewLocation { GAME_MAIN }

	public enum WebViewType { FULL_SCREEN }

	public enum ViewType { TYPE_NOTICE, TYPE_WEBVIEW }

	private static Activity createdActivity;

	/**
	 * Creation only checks that the three params are present and non-empty; no server is
	 * contacted.
	 */
	public static void create(Activity activity, Map<String, String> params, MarblePopCreateListener listener) {
		Result result = Result.requiring(params, "userKey", "appId", "gameCode");
		if (result.isSuccess()) {
			createdActivity = activity;
		}
		listener.onCreate(result);
	}

	/** Created for an activity that is still alive. */
	public static boolean isCreated() {
		return createdActivity != null && !createdActivity.isDestroyed();
	}

	public static void showExit(Activity activity, MarblePopType popType, ExitType exitType, View.OnClickListener listener) {
		showExitView(activity, popType + " exit view, " + exitType, listener);
	}

	public static void showExit(ExitType exitType, View.OnClickListener listener) {
		showExitView(createdActivity, "exit view, " + exitType, listener);
	}

	private static void showExitView(Activity activity, String message, final View.OnClickListener listener) {
		new AlertDialog.Builder(activity).setTitle("Exit").setMessage(message)
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onClick(((AlertDialog) dialog).getButton(which));
					}
				}).setNegativeButton("Close", null).show();
	}

	public static void showNotice(CallbackMarblePop callback) {
		show("Notice", ViewType.TYPE_NOTICE, callback);
	}

	public static void showWebView(WebViewLocation location, WebViewType type, CallbackMarblePop callback) {
		show("Web view, " + location + ", " + type, ViewType.TYPE_WEBVIEW, callback);
	}

	private static void show(String title, final ViewType viewType, final CallbackMarblePop callback) {
		if (!isCreated()) {
			callback.onFailed(viewType);
			return;
		}
		// The notice and the web view both show this fixed text instead of content from the
		// service.
		new AlertDialog.Builder(createdActivity).setTitle(title).setMessage("No news today.")
				.setNegativeButton("Close", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						callback.onClosed(viewType);
					}
				}).show();
		callback.onOpened(viewType);
	}
}
