/*
 * Checks the root-only restore popup in SetSystemActivity, with two one-byte files placed in
 * convergedPay on mounted external storage. The last-package choice starts an install of
 * ConvergedPay.apk and deletes temp.apk. The download choice asks for a version, saves the host's
 * reply into temp.apk and starts an install of that file.
 */
package com.pelvera.convergedpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.pelvera.convergedpay.setting.SetSystemActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** System > restore (root): reinstall the last package, or download a named version. */
public class RestoreTest extends AppTestCase {

	@Test
	public void rootReinstallsLastPackageOrDownloadsANamedVersion() throws Exception {
		// Marks external storage as mounted so the files below can be reached through Environment.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "convergedPay");
		dir.mkdirs();
		File last = new File(dir, "ConvergedPay.apk"), temp = new File(dir, "temp.apk");
		Files.write(last.toPath(), new byte[] {1});
		Files.write(temp.toPath(), new byte[] {2});
		launchAndLogIn("000111", "666666");
		SetSystemActivity system = Robolectric.buildActivity(SetSystemActivity.class).setup().get();

		system.findViewById(R.id.btn_restore).performClick();
		popup().getContentView().findViewById(R.id.pop_restore_last_apk).performClick();
		assertFalse(popup().isShowing());
		Intent install = VersionCheckTest.waitForStarted(system);
		assertEquals(last, new File(install.getData().getPath()));
		// Reinstalling the last package removes any leftover download.
		assertFalse(temp.exists());

		system.findViewById(R.id.btn_restore).performClick();
		popup().getContentView().findViewById(R.id.pop_download_new_apk).performClick();
		AlertDialog ask = VersionCheckTest.waitForDialog();
		((EditText) shadowOf(ask).getView()).setText("1.1");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		install = VersionCheckTest.waitForStarted(system);
		assertEquals(temp, new File(install.getData().getPath()));
		// The downloaded body carries the requested version text, which ties the saved file to
		// this request.
		assertTrue(new String(Files.readAllBytes(temp.toPath()), StandardCharsets.UTF_8).contains("convergedpay 1.1"));
	}

	/**
	 * Reads the application's latest popup on each call, so after the second restore click it
	 * returns the new popup.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
