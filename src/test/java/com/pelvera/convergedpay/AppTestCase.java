package com.pelvera.convergedpay;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.pelvera.convergedpay.activity.LoginActivity;
import com.pelvera.convergedpay.activity.MainActivity;
import com.pelvera.convergedpay.base.BaseApplication;
import com.pelvera.convergedpay.common.AppFlags;
import com.pelvera.convergedpay.common.AppGlobal;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.stubhost.StubHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The app against the stand-in host, started in-process for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/** A terminal and merchant that the stand-in host knows (stubs/host/terminals.properties). */
	protected static final String TERM_ID = "10000001", MER_ID = "898440300000001";

	protected Application app;
	protected StubHost host;

	@Before
	public void startHost() throws Exception {
		AppFlags.isAndroidPos = false;
		AppFlags.isDownloadTmk = false;
		AppFlags.isDownloadWorkKey = false;
		AppFlags.isPrint = false;
		AppGlobal.flags = 0;
		AppGlobal.appAction = 0;
		AppGlobal.refundAmount = "";
		app = RuntimeEnvironment.getApplication();
		host = StubHost.start();
	}

	@After
	public void stopHost() {
		host.stop();
	}

	/** Starts the app from its launcher and logs in on the LoginActivity it opens. */
	protected ActivityController<MainActivity> launchAndLogIn(String account, String psw) {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		Intent login = org.robolectric.Shadows.shadowOf(main.get()).getNextStartedActivity();
		StartAndLoginTest.enter(Robolectric.buildActivity(LoginActivity.class, login).setup().get(), account, psw);
		return main;
	}

	/**
	 * With the terminal and merchant ids set earlier, starts the app, logs in and waits until
	 * MainActivity has downloaded the master key and signed in by itself.
	 */
	protected ActivityController<MainActivity> signedIn(String account, String psw) {
		SpUtil.putString(app, "TERM_ID", TERM_ID);
		SpUtil.putString(app, "MER_ID", MER_ID);
		ActivityController<MainActivity> main = launchAndLogIn(account, psw);
		main.pause().resume();
		waitFor(() -> AppFlags.isDownloadWorkKey);
		return main;
	}

	/** Runs the main looper until the condition holds; fails after 10 seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected BaseApplication baseApp() {
		return (BaseApplication) app;
	}
}
