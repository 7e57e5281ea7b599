/*
 * Drives cancel, partial and whole refund, the finance refund form and reversal against StubHost,
 * reading its trade records to see the effect. open() follows the intent that a menu click queued,
 * types the reference into EnterReferNumActivity and builds the RefundActivity it starts after the
 * lookup. confirm() presses the action button, types a password into the dialog and waits for the
 * named toast. Records build up during a test, and index 0 stays the payment made first.
 */
package com.pelvera.convergedpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvera.convergedpay.activity.EnterReferNumActivity;
import com.pelvera.convergedpay.activity.FinanceRefundActivity;
import com.pelvera.convergedpay.activity.MainActivity;
import com.pelvera.convergedpay.activity.RefundActivity;
import com.pelvera.convergedpay.common.AppFlags;
import com.pelvera.stubhost.StubHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Cancel, refund (whole, partial, finance form) and reversal; and the rules they rest on. */
public class RefundTest extends AppTestCase {

	/** From the main menu entry (or EnterReferNumActivity started with action), looks ref up and opens RefundActivity. */
	private RefundActivity open(Activity from, String ref) {
		Intent next = shadowOf(from).getNextStartedActivity();
		EnterReferNumActivity refer = Robolectric.buildActivity(EnterReferNumActivity.class, next).setup().get();
		((EditText) refer.findViewById(R.id.et_referNum)).setText(ref);
		refer.findViewById(R.id.btn_to_action).performClick();
		// The lookup finishes asynchronously; peeking leaves the intent in place for
		// getNextStartedActivity below.
		waitFor(() -> shadowOf(refer).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(RefundActivity.class, shadowOf(refer).getNextStartedActivity()).setup().get();
	}

	/** Presses the screen's button and confirms the password dialog with psw; waits for the toast expected. */
	private void confirm(RefundActivity refund, String psw, int toast) {
		// Clearing first keeps an earlier toast with the same text from ending the wait at once.
		ShadowToast.reset();
		refund.findViewById(R.id.btn_to_refund).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(psw);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> refund.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cancelAsManagerAsksManagersPasswordAndPrints() {
		MainActivity main = signedIn("00", "99999999").get();
		// The flags are set directly instead of through settings, which puts the cancel on the
		// printing path checked at the end.
		AppFlags.isAndroidPos = true;
		AppFlags.isPrint = true;
		StubHost.Rec paid = paidByScan(main, "5");
		main.findViewById(R.id.ll_cancel).performClick();
		RefundActivity cancel = open(main, paid.ref);
		assertEquals("5.00", ((TextView) cancel.findViewById(R.id.et_refund_amount)).getText().toString());
		assertEquals(View.INVISIBLE, cancel.findViewById(R.id.table_num).getVisibility());

		// A wrong password adds no trade to the host, so only the payment is recorded.
		confirm(cancel, "666666", R.string.psw_wrong);
		assertEquals(1, host.trades().size());
		confirm(cancel, "99999999", R.string.cancel_success);
		assertTrue(cancel.isFinishing());
		assertTrue(host.trades().get(0).cancelled);
		// The cancel is recorded as a second trade, and the payment is marked cancelled.
		assertEquals(StubHost.CANCEL, host.trades().get(1).tranCode);
		assertTrue(printed().contains(app.getString(R.string.wx_cancel)));
	}

	@Test
	public void operatorRefundsPartOfPaymentThenTheRestButNeverMore() {
		MainActivity main = signedIn("001", "888888").get();
		StubHost.Rec paid = paidByScan(main, "10");
		main.findViewById(R.id.ll_refund).performClick();
		RefundActivity refund = open(main, paid.ref);
		TextView amount = (TextView) refund.findViewById(R.id.et_refund_amount);
		assertEquals("10.00", amount.getText().toString());
		key(refund, "ddddd12");
		refund.findViewById(R.id.btn_to_refund).performClick();
		assertEquals(app.getString(R.string.enter_amount_greater), ShadowToast.getTextOfLatestToast());
		// No dialog means the amount is refused before any password is asked for.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		key(refund, "dd4");
		// This user confirms with an empty password.
		confirm(refund, "", R.string.refund_success);
		// refunded counts hundredths: 4.00 is 400, and the whole payment of 10 would be 1000.
		assertEquals(400, host.trades().get(0).refunded);

		// the whole amount again would pass what was paid: the host declines
		main.findViewById(R.id.ll_refund).performClick();
		refund = open(main, paid.ref);
		// The screen again proposes the whole 10.00. With 4.00 already refunded the total would
		// pass 10.00, so the host declines and the screen stays open for another amount.
		confirm(refund, "", R.string.refund_failed);
		assertFalse(refund.isFinishing());
		key(refund, "ddddd6");
		confirm(refund, "", R.string.refund_success);
		// 400 + 600 = 1000, the whole payment, which is still accepted.
		assertEquals(1000, host.trades().get(0).refunded);

		// a refunded payment can't be cancelled
		main.findViewById(R.id.ll_cancel).performClick();
		confirm(open(main, paid.ref), "", R.string.cancel_failed);
	}

	@Test
	public void financeUserRefundsFromTheForm() {
		// This user's refund entry opens the finance form instead of the reference screen.
		MainActivity main = signedIn("099", "888888").get();
		StubHost.Rec paid = paidByScan(main, "9");
		main.findViewById(R.id.ll_refund).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		FinanceRefundActivity form = Robolectric.buildActivity(FinanceRefundActivity.class, next).setup().get();
		((EditText) form.findViewById(R.id.et_finance_refer_num)).setText(paid.ref);
		((EditText) form.findViewById(R.id.et_finance_batch_num)).setText(paid.batch);
		((EditText) form.findViewById(R.id.et_finance_term_trade_num)).setText("999999");
		((EditText) form.findViewById(R.id.et_finance_term_date)).setText(paid.date.substring(4));
		((EditText) form.findViewById(R.id.et_finance_trade_mer_id)).setText(MER_ID);
		((EditText) form.findViewById(R.id.et_finance_tradeAmt)).setText("9");
		// The terminal trade number 999999 does not match the payment's trace, so the host
		// declines; the date field takes paid.date from its fifth character on.
		form.findViewById(R.id.btn_finance_refund).performClick();
		waitFor(() -> app.getString(R.string.refund_failed).equals(ShadowToast.getTextOfLatestToast()));

		((EditText) form.findViewById(R.id.et_finance_term_trade_num)).setText(paid.trace);
		// Lets pending main-thread work from the failed attempt run before the second click.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		form.findViewById(R.id.btn_finance_refund).performClick();
		waitFor(form::isFinishing);
		assertEquals(app.getString(R.string.refund_success), ShadowToast.getTextOfLatestToast());
		assertEquals(900, host.trades().get(0).refunded);
	}

	@Test
	public void rootReversesPaymentOnce() {
		MainActivity main = signedIn("000111", "666666").get();
		StubHost.Rec paid = paidByScan(main, "2");
		// Started directly with action 4 rather than from a menu; open() then picks up the intent
		// this queued on main.
		EnterReferNumActivity.startEnterReferActivity(main, 4, null);
		RefundActivity reversal = open(main, paid.ref);
		confirm(reversal, "666666", R.string.balance_success);
		assertEquals("reversed", host.trades().get(0).status);
		// Reversing the same payment a second time fails.
		confirm(reversal, "666666", R.string.balance_failed);
	}
}
