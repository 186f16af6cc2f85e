package com.ralnomex.chachacha.host;

import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's main (the host's part): runs ChachachaSession under Robolectric.
 */
public class ChachachaStart {
	public static void main(String[] args) throws Exception {
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		final boolean[] failed = { false };
		RunNotifier notifier = new RunNotifier();
		notifier.addListener(new RunListener() {
			@Override
			public void testFailure(Failure failure) {
				failed[0] = true;
				System.out.println(failure.getTrace());
			}
		});
		new RobolectricTestRunner(ChachachaSession.class).run(notifier);
		System.exit(failed[0] ? 1 : 0);
	}
}
