/*
 * Checks two ways of leaving the app. Signing out from the pop menu stores userId -1, finishes
 * MainActivity and starts LoginActivity, where another user's login starts MainActivity again.
 * Pressing back twice within two seconds exits; the test first lets the window lapse to show that
 * a late second press only repeats the toast.
 */
package com.pelvera.convergedpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvera.convergedpay.activity.LoginActivity;
import com.pelvera.convergedpay.activity.MainActivity;
import com.pelvera.convergedpay.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

/** Sign out, and leaving the app by pressing back twice. */
public class SignOutTest extends AppTestCase {

	@Test
	public void signOutReturnsToLoginWhichStartsMainAgain() {
		MainActivity main = launchAndLogIn("001", "888888").get();
		main.findViewById(R.id.simple_iv_right).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_sign_out).performClick();
		assertEquals(main.getString(R.string.sign_back), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, SpUtil.getInt(app, "userId", 0));
		assertTrue(main.isFinishing());

		LoginActivity login = SettingsTest.started(main, LoginActivity.class);
		// A different user, 002, logs in from the new login screen.
		StartAndLoginTest.enter(login, "002", "888888");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The second back calls System.exit: a security manager for this test turns it into an exception. */
	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() {
		MainActivity main = launchAndLogIn("001", "888888").get();
		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Two seconds pass, so the next press counts as a first press again.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ShadowToast.reset();
		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());

		// checkPermission allows everything else; only checkExit throws, and its message carries
		// the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onBackPressed();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so later tests run without it; pending work is then drained.
			System.setSecurityManager(null);
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		}
		// The exit attempt leaves MainActivity finishing.
		assertTrue(main.isFinishing());
	}
}
