/*
 * Drives the app from its launch intent through the login screen under Robolectric. Starting
 * MainActivity must hand over to LoginActivity. A wrong password must raise the user_isnot_exists
 * toast and leave no userId stored. The right password must finish the login screen, store a
 * positive userId and leave the accounts database in the app's own database folder.
 */
package com.pelvera.convergedpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.pelvera.convergedpay.activity.LoginActivity;
import com.pelvera.convergedpay.activity.MainActivity;
import com.pelvera.convergedpay.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The app starts from its launcher, asks for a login, and logs in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	@Test
	public void launcherOpensLoginWhereWrongPasswordIsRefusedAndOperatorLogsIn() {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher intent is passed so MainActivity is started with the same action and
		// categories as a start from the home screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// getNextStartedActivity takes the first intent MainActivity started during setup, which
		// must name LoginActivity.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		enter(login, "001", "123456");
		assertEquals(app.getString(R.string.user_isnot_exists), ShadowToast.getTextOfLatestToast());
		// -1 is passed as the fallback, so this expects that the refused login stored no userId.
		assertEquals(-1, SpUtil.getInt(app, "userId", -1));

		enter(login, "001", "888888");
		assertTrue(login.isFinishing());
		assertTrue(SpUtil.getInt(app, "userId", -1) > 0);
		// the accounts are kept in the app's private folder, not on shared storage
		assertTrue(app.getDatabasePath("convergedpay.db").exists());
	}

	static void enter(LoginActivity login, String account, String psw) {
		((EditText) login.findViewById(R.id.et_login_telephone)).setText(account);
		((EditText) login.findViewById(R.id.et_login_psw)).setText(psw);
		login.findViewById(R.id.btn_login).performClick();
		// idleMainLooper runs the work the click posted to the main looper, here the toast, finish
		// and preference writes, before the caller asserts.
		ShadowLooper.idleMainLooper();
	}
}
