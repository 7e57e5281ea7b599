package com.pelvera.convergedpay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pelvera.convergedpay.activity.EnterAmountActivity;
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

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app against the stand-in host, started in-process for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/** A terminal and merchant that the stand-in host knows (stubs/host/terminals.properties). */
	protected static final String TERM_ID = "10000001", MER_ID = "898440300000001";

	protected Application app;
	protected StubHost host;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream stdout;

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
		stdout = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				stdout.write(b);
			}
		}, true));
		host = StubHost.start();
	}

	@After
	public void stopHost() {
		System.setOut(stdout);
		host.stop();
	}

	/** What went to standard output in this test, the printer stand-in's tickets among it. */
	protected String printed() {
		return out.toString();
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

	/** Presses the keypad keys (btn_0..btn_9, btn_t for '.', btn_d for 'd') of an amount screen. */
	protected static void key(Activity screen, String keys) {
		int[] digits = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
		for (char c : keys.toCharArray()) {
			screen.findViewById(c == '.' ? R.id.btn_t : c == 'd' ? R.id.btn_d : digits[c - '0']).performClick();
		}
	}

	/** Pays amount by scan from MainActivity's "scan" entry (the scanner's result delivered) and returns the host's record. */
	protected StubHost.Rec paidByScan(MainActivity main, String amount) {
		main.findViewById(R.id.ll_scan).performClick();
		EnterAmountActivity enter = Robolectric.buildActivity(EnterAmountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		key(enter, amount);
		enter.findViewById(R.id.btn_to_pay).performClick();
		Intent scan = shadowOf(enter).getNextStartedActivity();
		shadowOf(enter).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "134567890123456789"));
		waitFor(enter::isFinishing);
		List<StubHost.Rec> trades = host.trades();
		return trades.get(trades.size() - 1);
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

	/** How many result queries (0200 380000) the stand-in host has answered in this test. */
	protected int queries() {
		return printed().split("0200 380000", -1).length - 1;
	}

	protected BaseApplication baseApp() {
		return (BaseApplication) app;
	}
}
