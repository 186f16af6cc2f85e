package com.ralnomex.chachacha.host;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;

import com.android.vending.billing.GooglePlayBilling;
import com.google.android.gcm.GCMRegistrar;
import com.ralnomex.chachacha.CustomUnityPlayerActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part (stands in for the device and Android's own work; used by the start and by the
 * tests): sets up the device (the manifest's permissions granted, one Google account, Google
 * Play's billing stand-in bound for the billing intent, the game's servers running), starts
 * CustomUnityPlayerActivity, and after each step lets the app finish what it set going.
 */
public class Device {
	public final Application app = RuntimeEnvironment.getApplication();
	public final GooglePlayBilling googlePlay = new GooglePlayBilling(app);
	public ActivityController<CustomUnityPlayerActivity> controller;
	private final Set<Thread> idleThreads;
	private final AtomicInteger asyncTasks = new AtomicInteger();
	private int startId;

	public Device() throws Exception {
		GameServers.start();
		PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(self.requestedPermissions);
		shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
		Intent billing = new Intent(GooglePlayBilling.BIND_ACTION).setPackage(GooglePlayBilling.PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName(GooglePlayBilling.PACKAGE, "InAppBillingService"), googlePlay);
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			asyncTasks.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					asyncTasks.decrementAndGet();
				}
			});
		});
		idleThreads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	public CustomUnityPlayerActivity start() throws Exception {
		controller = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
		pump();
		return controller.get();
	}

	/**
	 * Runs the main looper and its delayed posts, hands each service that the app started to that
	 * service, and waits for background threads and their replies, until nothing is left.
	 */
	public void pump() throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			main.idle();
			Intent started = shadowOf(app).getNextStartedService();
			if (started != null && started.getComponent() == null) {
				continue; // a bind to another app's service: the stand-ins answer those
			} else if (started != null) {
				Class<?> service = Class.forName(started.getComponent().getClassName());
				Robolectric.buildService(service.asSubclass(Service.class), started).create().startCommand(0, ++startId);
			} else if (backgroundWork()) {
				Thread.sleep(5);
			} else if (main.getNextScheduledTaskTime().toMillis() > 0) {
				main.runToNextTask();
			} else {
				return;
			}
		}
		System.out.println("(host: the app is still busy after 30 s)");
	}

	/** An AsyncTask not yet done, or a thread that the app started and that is running or sleeping. */
	private boolean backgroundWork() {
		if (asyncTasks.get() > 0) {
			return true;
		}
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			Thread t = thread.getKey();
			if (idleThreads.contains(t) || t == Thread.currentThread()) {
				continue;
			}
			if (t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().equals("java.lang.Thread") && frame.getMethodName().equals("sleep")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The dialog that shows on top, or null. */
	public AlertDialog showingDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** A person taps the showing dialog's positive ("ok") or negative ("cancel") button, or Back. */
	public void press(String which) throws Exception {
		AlertDialog dialog = showingDialog();
		if (dialog == null) {
			throw new IllegalStateException("no dialog shows");
		}
		if (which.equals("back")) {
			dialog.onBackPressed();
		} else {
			Button button = dialog.getButton(which.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
			if (button == null || !button.isShown()) {
				throw new IllegalStateException("the dialog has no " + which + " button");
			}
			button.performClick();
		}
		pump();
	}

	/** An app is installed, its process named after its package. */
	public void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.processName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** GCM delivers a message whose title and alert are URL-encoded, as GCM sends them. */
	public void push(String title, String alert) throws Exception {
		app.startService(GCMRegistrar.messageIntent(app, title, alert));
		pump();
	}
}
