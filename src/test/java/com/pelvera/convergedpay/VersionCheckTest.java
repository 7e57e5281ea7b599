/*
 * Checks the app's version check against the HTTP part of StubHost. When a newer latest version is
 * set, the dialog shown after login or from About leads to a download. That download ends either
 * in an install intent for the saved package or, when the hash is spoilt, in the
 * download_file_mistake toast with nothing started. External storage is marked mounted before each
 * test, because the package is saved there.
 */
package com.pelvera.convergedpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.pelvera.convergedpay.activity.MainActivity;
import com.pelvera.convergedpay.setting.AboutMeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The version check at the start and in About, UpdateManager's download, hash check and install. */
public class VersionCheckTest extends AppTestCase {

	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void startOffersNewerVersionThenDownloadsChecksItAndAsksToInstall() throws Exception {
		// Setting 1.1 before launch makes the check at start find a newer version.
		host.setLatestVersion("1.1");
		MainActivity main = launchAndLogIn("001", "888888").get();
		AlertDialog notice = waitForDialog();
		assertEquals(app.getString(R.string.check_new_version), shadowOf(notice).getMessage());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent install = waitForStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data is a file URI, so its path names the saved package.
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "convergedPay/temp.apk"), apk);
		// The saved file's content names version 1.1, so it is the package that was served.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).contains("convergedpay 1.1"));
	}

	@Test
	public void aboutSaysLatestVersionAndRefusesADownloadWithAWrongHash() {
		AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		about.findViewById(R.id.btn_check_version).performClick();
		waitFor(() -> app.getString(R.string.has_install_new_version).equals(ShadowToast.getTextOfLatestToast()));
		// Before setLatestVersion is called, the check ends with the toast alone and no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		host.setLatestVersion("1.1");
		// breakNextHash spoils only the next version reply, so the download that follows fails its
		// hash check.
		host.breakNextHash();
		about.findViewById(R.id.btn_check_version).performClick();
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> app.getString(R.string.download_file_mistake).equals(ShadowToast.getTextOfLatestToast()));
		// After a bad hash, no install intent may be started.
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	static AlertDialog waitForDialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static Intent waitForStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns from the queue, so the assignment
		// inside the condition keeps the one that ended the wait.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
