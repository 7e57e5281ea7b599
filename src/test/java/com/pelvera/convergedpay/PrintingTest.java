/*
 * Checks the print switch and count on a POS-model device, and what the app's printer output then
 * holds. Choosing two in the count dialog stores PRINT_COUNT 2 and isPrint true. A scan payment
 * then prints two tickets carrying its reference, and the trade list's print button prints two
 * summaries. tickets() counts the framed tickets in printed() that hold a given whole line.
 */
package com.pelvera.convergedpay;

import static com.pelvera.convergedpay.SettingsTest.open;
import static com.pelvera.convergedpay.SettingsTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ToggleButton;

import com.pelvera.convergedpay.activity.MainActivity;
import com.pelvera.convergedpay.activity.TradeListActivity;
import com.pelvera.convergedpay.setting.SettingActivity;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.stubhost.StubHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The print switch and count on a POS terminal, and what gets printed. */
public class PrintingTest extends AppTestCase {

	@Test
	public void onPosTheChosenCountOfEachTicketAndSummaryIsPrinted() {
		// The model is the only setup that differs from the off-POS test, so it is what lets the
		// switch turn on.
		ShadowBuild.setModel("A90");
		MainActivity main = signedIn("00", "99999999").get();
		SettingActivity settings = settings(main);
		settings.findViewById(R.id.tb_to_print).performClick();
		Dialog count = ShadowDialog.getLatestDialog();
		count.findViewById(R.id.print_count_two).performClick();
		count.findViewById(R.id.btn_choose_print_count).performClick();
		assertEquals(settings.getString(R.string.print_twice), ShadowToast.getTextOfLatestToast());
		assertEquals(2, SpUtil.getInt(app, "PRINT_COUNT", 0));
		assertTrue(SpUtil.getBoolean(app, "isPrint", false));

		StubHost.Rec paid = paidByScan(main, "1");
		// Runs the main looper for a second so printing posted to it finishes before the tickets
		// are counted.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, tickets("  " + paid.ref));
		TradeListActivity list = open(settings, R.id.cmv_trade_list, TradeListActivity.class);
		list.findViewById(R.id.btn_print_trade).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(2, tickets("日期(Date):"));
	}

	@Test
	public void offPosThePrintSwitchRefuses() {
		SettingActivity settings = settings(launchAndLogIn("00", "99999999").get());
		ToggleButton print = (ToggleButton) settings.findViewById(R.id.tb_to_print);
		print.performClick();
		assertFalse(print.isChecked());
		assertEquals(settings.getString(R.string.print_in_pos), ShadowToast.getTextOfLatestToast());
		// With a default of true, false here shows that a false value was stored.
		assertFalse(SpUtil.getBoolean(app, "isPrint", true));
	}

	/** The printed tickets (printer stand-in's output) that hold the line. */
	private int tickets(String line) {
		int n = 0;
		// Text after the last end marker also forms a chunk; the start-marker check keeps it out
		// of the count, and the newlines on both sides make only a whole line match.
		for (String ticket : printed().split("===== end of ticket")) {
			if (ticket.contains("===== printed ticket") && ticket.contains("\n" + line + "\n")) {
				n++;
			}
		}
		return n;
	}
}
