/*
 * Tests user management and who may open the system settings. Each test starts the app with
 * AppTestCase's launchAndLogIn and walks the settings screens with SettingsTest's open, settings
 * and started helpers. Accounts are checked both on screen and in the database through UserManage
 * and baseApp().dbManager. The tests rely on the accounts present at start: manager 00, the three
 * operators 001 to 003, and 000111, which sees the root-only entries.
 */
package com.pelvera.convergedpay;

import static com.pelvera.convergedpay.SettingsTest.open;
import static com.pelvera.convergedpay.SettingsTest.settings;
import static com.pelvera.convergedpay.SettingsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvera.convergedpay.model.User;
import com.pelvera.convergedpay.model.UserManage;
import com.pelvera.convergedpay.setting.ResetActivity;
import com.pelvera.convergedpay.setting.ResetUserActivity;
import com.pelvera.convergedpay.setting.SetSystemActivity;
import com.pelvera.convergedpay.setting.SettingActivity;
import com.pelvera.convergedpay.setting.UserManagerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The users, and who may open which settings. */
public class UsersTest extends AppTestCase {

	@Test
	public void managerAddsDeletesAndChangesOperators() {
		SetSystemActivity system = open(settings(launchAndLogIn("00", "99999999").get()), R.id.cmv_set_system,
				SetSystemActivity.class);
		UserManagerActivity users = open(system, R.id.cmv_change_acount, UserManagerActivity.class);
		ListView list = (ListView) users.findViewById(R.id.userList);
		// The list starts with the three operator accounts. Manager 00 is not among them, since it
		// remains after the delete-all below.
		assertEquals(3, list.getAdapter().getCount());

		users.findViewById(R.id.simple_iv_back).performClick();
		// On this screen simple_iv_back opens the add-user dialog. The same dialog object is
		// filled again for every try below, so it must stay open after each refusal.
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		// Each row gives account, password and expected toast: both fields empty, a five-digit
		// password, an existing account, and 000111, which may not be added.
		String[][] refused = {{"", "", users.getString(R.string.account_and_psw_cannot_null)},
				{"004", "12345", users.getString(R.string.add_passWord)},
				{"001", "123456", users.getString(R.string.user_is_exists)},
				{"000111", "666666", users.getString(R.string.cannot_add_this_account)}};
		for (String[] r : refused) {
			fill(add, R.id.userAccount, r[0], R.id.userPassWord, r[1]);
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
			assertEquals(3, list.getAdapter().getCount());
		}
		fill(add, R.id.userAccount, "004", R.id.userPassWord, "123456");
		assertEquals(4, list.getAdapter().getCount());
		// A newly added account gets the operator type.
		assertEquals("operator", UserManage.getUserByAccount(baseApp().dbManager, "004").getUserType());

		// getView builds the row for position 1, which holds 002, and its checkbox marks that
		// account for deletion.
		list.getAdapter().getView(1, null, list).findViewById(R.id.cb).performClick();
		confirmDelete(users);
		assertNull(UserManage.getUserByAccount(baseApp().dbManager, "002"));
		assertEquals(3, list.getAdapter().getCount());

		User third = UserManage.getUserByAccount(baseApp().dbManager, "003");
		// With 002 gone, position 1 holds 003, whose reset screen then opens.
		list.performItemClick(null, 1, 0);
		ResetUserActivity reset = started(users, ResetUserActivity.class);
		assertEquals("003", ((EditText) reset.findViewById(R.id.et_reset_acount1)).getText().toString());
		((EditText) reset.findViewById(R.id.et_reset_psw1)).setText("777777");
		((EditText) reset.findViewById(R.id.et_reset_psw_again1)).setText("777778");
		reset.findViewById(R.id.btn_reset1).performClick();
		// 777777 and 777778 differ, so the reset is refused before any confirm dialog appears.
		assertEquals(reset.getString(R.string.twice_psw_isnot_same), ShadowToast.getTextOfLatestToast());
		((EditText) reset.findViewById(R.id.et_reset_psw_again1)).setText("777777");
		reset.findViewById(R.id.btn_reset1).performClick();
		// The new password is only saved once the positive button of the confirm dialog is
		// clicked.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("777777", UserManage.getUserById(baseApp().dbManager, third.getId()).getAccountPsw());

		users.findViewById(R.id.cbAll).performClick();
		confirmDelete(users);
		// cbAll marks every row, so the delete empties the list. getAll is then empty while 00 is
		// still found as manager, so getAll does not include the manager.
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(UserManage.getAll(baseApp().dbManager).isEmpty());
		assertEquals("manager", UserManage.getUserByAccount(baseApp().dbManager, "00").getUserType());
	}

	@Test
	public void resetActivityChangesTheManagerAccountOrAddsAnOperator() {
		SetSystemActivity system = open(settings(launchAndLogIn("00", "99999999").get()), R.id.cmv_set_system,
				SetSystemActivity.class);
		// CHANGE_ACCOUNT opens the reset screen for account changes, started directly from the
		// system screen.
		ResetActivity.startResetActivity(system, SetSystemActivity.CHANGE_ACCOUNT);
		ResetActivity reset = started(system, ResetActivity.class);
		reset.findViewById(R.id.btn_reset).performClick();
		assertEquals(reset.getString(R.string.account_and_psw_cannot_null), ShadowToast.getTextOfLatestToast());
		enter(reset, "01", "123456");
		// The positive button replaces the manager account: 00 disappears, 01 with 123456 becomes
		// manager, and the signed-in user becomes 01.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(UserManage.getUserByAccount(baseApp().dbManager, "00"));
		assertEquals("manager", UserManage.getUserByAccountAndPsw(baseApp().dbManager, "01", "123456").getUserType());
		assertEquals("01", baseApp().user.getAccountNum());
		// Idling for 500 ms runs delayed work, after which both the reset screen and the system
		// screen are expected to be finishing.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(reset.isFinishing() && system.isFinishing());

		ResetActivity.startResetActivity(system, SetSystemActivity.CHANGE_ACCOUNT);
		reset = started(system, ResetActivity.class);
		enter(reset, "005", "555555");
		// The negative button adds the entered account as an operator instead of changing the
		// manager.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(reset.getString(R.string.has_added), ShadowToast.getTextOfLatestToast());
		assertEquals("operator", UserManage.getUserByAccountAndPsw(baseApp().dbManager, "005", "555555").getUserType());
		// Adding 005 a second time is refused with user_is_exists.
		enter(reset, "005", "555555");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(reset.getString(R.string.user_is_exists), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void operatorsCannotOpenSystemAndOnlyRootSeesRootEntries() {
		SettingActivity settings = settings(launchAndLogIn("001", "888888").get());
		// Operator 001 does not get the system settings entry.
		assertEquals(View.GONE, settings.findViewById(R.id.cmv_set_system).getVisibility());

		SetSystemActivity system = open(settings(launchAndLogIn("00", "99999999").get()), R.id.cmv_set_system,
				SetSystemActivity.class);
		// These entries appear only for 000111. Manager 00 has them hidden but still sees the
		// change-account entry.
		int[] rootOnly = {R.id.cmv_set_currency_code, R.id.cmv_set_merId, R.id.btn_restore, R.id.btn_download_tmk,
				R.id.rl_download_tmk};
		for (int id : rootOnly) {
			assertEquals(View.GONE, system.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, system.findViewById(R.id.cmv_change_acount).getVisibility());
		system.findViewById(R.id.cmv_set_currency_code).performClick();
		// A click that reaches a hidden entry is still handled, and it answers with the cannot_set
		// toast.
		assertEquals(system.getString(R.string.cannot_set), ShadowToast.getTextOfLatestToast());

		system = open(settings(launchAndLogIn("000111", "666666").get()), R.id.cmv_set_system, SetSystemActivity.class);
		for (int id : rootOnly) {
			assertEquals(View.VISIBLE, system.findViewById(id).getVisibility());
		}
	}

	private static void fill(AlertDialog dialog, int id1, String text1, int id2, String text2) {
		((EditText) dialog.findViewById(id1)).setText(text1);
		((EditText) dialog.findViewById(id2)).setText(text2);
		// The two fields are filled first, because the positive button reads them.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private static void enter(ResetActivity reset, String account, String psw) {
		((EditText) reset.findViewById(R.id.et_reset_acount)).setText(account);
		((EditText) reset.findViewById(R.id.et_reset_psw)).setText(psw);
		((EditText) reset.findViewById(R.id.et_reset_psw_again)).setText(psw);
		// The password goes into both fields, so these entries never meet the twice_psw_isnot_same
		// refusal.
		reset.findViewById(R.id.btn_reset).performClick();
	}

	private static void confirmDelete(UserManagerActivity users) {
		users.findViewById(R.id.simple_iv_right).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	private static void click(AlertDialog dialog, int button) {
		// Checking for the dialog first turns a missing dialog into a clear assertion failure
		// instead of a NullPointerException from getButton.
		assertNotNull(dialog);
		dialog.getButton(button).performClick();
		// Idling runs the work the button posted before the caller checks toasts or the database.
		ShadowLooper.idleMainLooper();
	}
}
