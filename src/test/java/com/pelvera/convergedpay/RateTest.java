/*
 * Checks the exchange rate kept under RATE as today's yyMMdd date, a comma and the rate. Signing
 * in fetches it when it is missing or carries an earlier date, and keeps it when it is dated
 * today. The amount screen then shows the typed amount times the rate with two decimals, e.g. 100
 * × 0.9235 = 92.35 and 100 × 1.5 = 150.00, and "--" for a lone point.
 */
package com.pelvera.convergedpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.pelvera.convergedpay.activity.EnterAmountActivity;
import com.pelvera.convergedpay.activity.MainActivity;
import com.pelvera.convergedpay.util.DateUtil;
import com.pelvera.convergedpay.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The exchange rate, fetched once a day at the start, converts the amount on the amount screen. */
public class RateTest extends AppTestCase {
	private static final String TODAY = DateUtil.getWholeTimeStr("yyMMdd");

	@Test
	public void startStoresTodaysRateAndAmountScreenShowsConvertedAmount() {
		MainActivity main = signedIn("001", "888888").get();
		// The fetch completes asynchronously, so the test polls for the stored value.
		waitFor(() -> SpUtil.getString(app, "RATE", "").equals(TODAY + ",0.9235"));
		assertEquals("92.35", aboutRmb(main, "100"));
		assertEquals("--", aboutRmb(main, "."));
	}

	@Test
	public void rateStoredTodayIsKeptAndAnOlderOneIsFetchedAgain() {
		SpUtil.putString(app, "RATE", TODAY + ",1.5");
		MainActivity main = signedIn("001", "888888").get();
		assertEquals(TODAY + ",1.5", SpUtil.getString(app, "RATE", ""));
		assertEquals("150.00", aboutRmb(main, "100"));

		// An earlier date makes the next MainActivity fetch again and overwrite the 1.5.
		SpUtil.putString(app, "RATE", "000101,1.5");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> SpUtil.getString(app, "RATE", "").equals(TODAY + ",0.9235"));
	}

	/** Opens the amount screen from "scan", types the amount on its keypad and reads the converted amount. */
	private String aboutRmb(MainActivity main, String amount) {
		main.findViewById(R.id.ll_scan).performClick();
		EnterAmountActivity enter = Robolectric.buildActivity(EnterAmountActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		key(enter, amount);
		return ((TextView) enter.findViewById(R.id.tv_about_rmb)).getText().toString();
	}
}
