/*
 * Walks the terminal's key setup. Root stores TERM_ID and MER_ID through a password-checked
 * screen; resuming MainActivity then downloads the master key (TMK) into the database and signs
 * in, writing work keys to a per-terminal properties file and the merchant name to preferences.
 * Later cases check that a fresh TMK from system settings leads to a new sign-in with new keys.
 * They also check that a stopped host, a broken check value or an unknown terminal id stores
 * nothing and keeps the old keys. Progress is followed through toasts, so each wait is preceded by
 * ShadowToast.reset().
 */
package com.pelvera.convergedpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.pelvera.convergedpay.activity.MainActivity;
import com.pelvera.convergedpay.base.BaseApplication;
import com.pelvera.convergedpay.common.AppFlags;
import com.pelvera.convergedpay.model.MerchantCodeManage;
import com.pelvera.convergedpay.setting.ResetActivity;
import com.pelvera.convergedpay.setting.SetSystemActivity;
import com.pelvera.convergedpay.setting.SettingActivity;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.stubhost.StubHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.Properties;

/** Terminal and merchant ids, master key (TMK) download and sign-in against the stand-in host. */
public class SignInTest extends AppTestCase {

	@Test
	public void rootSetsIdsThenMainActivityDownloadsTmkAndSignsInAndSystemDownloadsTmkAgain() throws Exception {
		// Root: SetSystemActivity shows the merchant row and the TMK button to root only.
		ActivityController<MainActivity> main = launchAndLogIn("000111", "666666");
		SetSystemActivity system = openSystemSettings(main.get());
		system.findViewById(R.id.cmv_set_merId).performClick();
		ResetActivity reset = next(system, ResetActivity.class);
		((EditText) reset.findViewById(R.id.et_reset_acount)).setText(TERM_ID);
		((EditText) reset.findViewById(R.id.et_reset_psw)).setText(MER_ID);
		// A wrong password leaves TERM_ID unset.
		confirmWithPassword(reset, "999999");
		assertEquals(app.getString(R.string.psw_wrong), ShadowToast.getTextOfLatestToast());
		assertEquals("", SpUtil.getString(app, "TERM_ID", ""));
		confirmWithPassword(reset, "666666");
		assertEquals(app.getString(R.string.has_reset), ShadowToast.getTextOfLatestToast());
		// Both screens finish after a delay, so half a second of looper time runs before the
		// check.
		shadowOf(reset.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(reset.isFinishing() && system.isFinishing());
		assertEquals(TERM_ID, SpUtil.getString(app, "TERM_ID", ""));
		assertEquals(MER_ID, SpUtil.getString(app, "MER_ID", ""));

		ShadowToast.reset();
		// Pausing and resuming makes MainActivity check again, now with the ids stored, which
		// starts the download and the sign-in.
		main.pause().resume();
		waitForToast(R.string.sign_success);
		// The TMK is stored in the database under the terminal and merchant ids.
		String tmk = MerchantCodeManage.getMerchantCodeByMerId(baseApp().dbManager, TERM_ID, MER_ID).getTmkStr();
		assertNotNull(tmk);
		Properties keys = keys();
		assertTrue(keys.containsKey("TPK") && keys.containsKey("TAK") && keys.containsKey("TEK"));
		assertEquals("Pelvera Demo Store", SpUtil.getString(app, "MerName", ""));

		main.pause();
		system = openSystemSettings(main.get());
		system.findViewById(R.id.tb_download_tmk).performClick();
		system.findViewById(R.id.btn_download_tmk).performClick();
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.download_success);
		assertNotEquals(tmk, MerchantCodeManage.getMerchantCodeByMerId(baseApp().dbManager, TERM_ID, MER_ID).getTmkStr());
		// The flag is cleared after the new TMK, so the next resume signs in again and produces
		// new keys.
		assertFalse(AppFlags.isDownloadWorkKey);

		system.finish();
		ShadowToast.reset();
		main.resume();
		waitForToast(R.string.sign_success);
		// keys still holds the first sign-in's values, so a changed TAK shows that the keys were
		// replaced.
		assertNotEquals(keys.getProperty("TAK"), keys().getProperty("TAK"));
		main.get().findViewById(R.id.simple_iv_right).performClick();
		// The pop menu's sign-in, right after a successful sign-in, reports that sign-in was
		// already done.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_sign_in).performClick();
		assertEquals(app.getString(R.string.has_sign_in), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedMasterKeyDownloadsStoreNothing() throws Exception {
		SpUtil.putString(app, "TERM_ID", TERM_ID);
		SpUtil.putString(app, "MER_ID", MER_ID);
		ActivityController<MainActivity> main = launchAndLogIn("001", "888888");
		// With the host down the download fails, and no merchant record is written.
		host.stop();
		ShadowToast.reset();
		main.pause().resume();
		waitForToast(R.string.apk_cannot_work);
		assertNull(MerchantCodeManage.getMerchantCodeByMerId(baseApp().dbManager, TERM_ID, MER_ID));

		// A new host replaces the field for the rest of the test.
		host = StubHost.start();
		host.breakNextCheckValue();
		ShadowToast.reset();
		main.pause().resume();
		waitForToast(R.string.apk_cannot_work);
		assertNull(MerchantCodeManage.getMerchantCodeByMerId(baseApp().dbManager, TERM_ID, MER_ID));

		// A terminal id other than the stored TERM_ID; the lookup with it shows that nothing was
		// stored for it either.
		BaseApplication.termId = "99999999";
		ShadowToast.reset();
		main.pause().resume();
		waitForToast(R.string.apk_cannot_work);
		assertNull(MerchantCodeManage.getMerchantCodeByMerId(baseApp().dbManager, "99999999", MER_ID));
		assertFalse(AppFlags.isDownloadTmk);
	}

	@Test
	public void failedSignInKeepsOldKeysAndMainActivityStopsRetryingAfterSecondFailure() throws Exception {
		ActivityController<MainActivity> main = signedIn("001", "888888");
		Properties keys = keys();
		// Cleared so that the resume below tries sign-in again.
		AppFlags.isDownloadWorkKey = false;
		host.breakNextCheckValue();
		ShadowToast.reset();
		main.pause().resume();
		waitForToast(R.string.sign_failed);
		// A failed sign-in leaves the properties file as it was.
		assertEquals(keys, keys());
		assertFalse(AppFlags.isDownloadWorkKey);

		// A new MainActivity with the TMK stored: sign-in fails, the TMK download it retries fails, then it stops.
		host.stop();
		ShadowToast.reset();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		waitForToast(R.string.apk_cannot_work);
		main.pause().resume();
		waitForToast(R.string.sign_failed);
		// Runs two seconds of looper time, waits briefly for any background thread and then drains
		// what it posted. Seeing only the two toasts above shows that no further attempt followed.
		shadowOf(main.get().getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(keys, keys());
	}

	private SetSystemActivity openSystemSettings(MainActivity main) {
		main.findViewById(R.id.simple_iv_right).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_setting).performClick();
		SettingActivity setting = next(main, SettingActivity.class);
		setting.findViewById(R.id.cmv_set_system).performClick();
		return next(setting, SetSystemActivity.class);
	}

	private void confirmWithPassword(ResetActivity reset, String psw) {
		reset.findViewById(R.id.btn_reset).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(psw);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for a toast shown since the last ShadowToast.reset(). */
	private void waitForToast(int resId) {
		final String text = app.getString(resId);
		waitFor(() -> ShadowToast.showedToast(text));
	}

	private Properties keys() throws Exception {
		Properties p = new Properties();
		// The file is named after TERM_ID and sits in the app's files directory.
		FileReader reader = new FileReader(new File(app.getFilesDir(), TERM_ID + ".properties"));
		p.load(reader);
		reader.close();
		// Dropping TRACE_NO lets comparisons look at the keys alone.
		p.remove("TRACE_NO");
		return p;
	}
}
