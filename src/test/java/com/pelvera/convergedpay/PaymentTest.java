/*
 * Robolectric tests of the main payment screens against StubHost. They cover scan pay from
 * MainActivity, the amount keypad with a declined code, order pay shown as a QR code and polled
 * until paid, lookup by reference with reprint, and that polling stops once the lookup screen
 * closes. Tickets are checked through printed(), the standard output that AppTestCase captures.
 * Polling is counted through queries(), which counts the logged result queries.
 */
package com.pelvera.convergedpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mining.app.zxing.activity.MipcaActivityCapture;
import com.pelvera.convergedpay.activity.EnterAmountActivity;
import com.pelvera.convergedpay.activity.EnterReferNumActivity;
import com.pelvera.convergedpay.activity.MainActivity;
import com.pelvera.convergedpay.activity.QRCodeActivity;
import com.pelvera.convergedpay.activity.TradeDetailActivity;
import com.pelvera.convergedpay.common.AppFlags;
import com.pelvera.convergedpay.http.HttpTrades;
import com.pelvera.stubhost.StubHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Scan pay, order (QR) pay, query by reference; and the rules they rest on. */
public class PaymentTest extends AppTestCase {

	/**
	 * Turns on the POS and print flags after sign-in so that tickets are written;
	 * AppTestCase.startHost resets these static flags before each test.
	 */
	private MainActivity onPos(MainActivity main) {
		AppFlags.isAndroidPos = true;
		AppFlags.isPrint = true;
		return main;
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void scanPayFromMainCompletesTradeAndPrintsTicket() {
		MainActivity main = onPos(signedIn("001", "888888").get());
		main.findViewById(R.id.ll_scan).performClick();
		EnterAmountActivity enter = Robolectric.buildActivity(EnterAmountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// "12.5" becomes 1250 on the host, as the assertion below expects.
		key(enter, "12.5");
		enter.findViewById(R.id.btn_to_pay).performClick();

		Intent scan = shadowOf(enter).getNextStartedActivity();
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		((EditText) scanner.findViewById(MipcaActivityCapture.ID_CODE)).setText("134567890123456789");
		scanner.findViewById(MipcaActivityCapture.ID_OK).performClick();
		// The scanner's result is delivered by hand to the amount screen, which then pays and runs
		// the result query.
		shadowOf(enter).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		waitFor(enter::isFinishing);

		assertEquals(app.getString(R.string.payment_success), toast());
		List<StubHost.Rec> trades = host.trades();
		StubHost.Rec paid = trades.get(0);
		assertEquals(1, trades.size());
		assertEquals(1250, paid.amount);
		assertEquals("paid", paid.status);
		// the ticket carries what the result query completed: reference and order number
		assertTrue(printed().contains("  " + paid.ref + "\n"));
		assertTrue(printed().contains("  " + paid.orderNo + "\n"));
	}

	@Test
	public void amountKeypadLimitsAndDeclinedPaymentCode() {
		MainActivity main = signedIn("001", "888888").get();
		main.findViewById(R.id.ll_scan).performClick();
		EnterAmountActivity enter = Robolectric.buildActivity(EnterAmountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView amount = (TextView) enter.findViewById(R.id.et_amount);
		// The second dot is ignored and the third decimal digit is dropped, so "12.3.45" shows
		// "12.34".
		key(enter, "12.3.45");
		assertEquals("12.34", amount.getText().toString());
		// Each 'd' deletes one character, so "dd" leaves "12.". The next "ddd" empties the field,
		// and pay is then disabled.
		key(enter, "dd");
		assertEquals("12.", amount.getText().toString());
		key(enter, "ddd");
		assertEquals("", amount.getText().toString());
		assertFalse(enter.findViewById(R.id.btn_to_pay).isEnabled());

		key(enter, "8");
		enter.findViewById(R.id.btn_to_pay).performClick();
		Intent scan = shadowOf(enter).getNextStartedActivity();
		// This code is one digit shorter than PAY_CODE. The host refuses it: a failure toast is
		// shown, the dialog is closed, no trade is recorded and the screen stays open.
		shadowOf(enter).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "13456789012345678"));
		waitFor(() -> app.getString(R.string.scan_payment_failure).equals(toast()));
		assertFalse(enter.cDialog2.isShowing());
		assertTrue(host.trades().isEmpty());
		assertFalse(enter.isFinishing());
	}

	@Test
	public void orderPayShowsQrAndQueriesEverySecondUntilPaid() throws Exception {
		MainActivity main = onPos(signedIn("001", "888888").get());
		EnterAmountActivity.startEnterAmountActivity(main, MainActivity.ORDER, null);
		EnterAmountActivity enter = Robolectric.buildActivity(EnterAmountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		key(enter, "30");
		enter.findViewById(R.id.btn_to_pay).performClick();
		// The test waits for both the order on the host and the QR screen's start request, because
		// the order is placed asynchronously.
		waitFor(() -> !host.trades().isEmpty() && shadowOf(enter).peekNextStartedActivity() != null);

		StubHost.Rec order = host.trades().get(0);
		assertEquals("pending", order.status);
		Intent qr = shadowOf(enter).getNextStartedActivity();
		String url = qr.getStringExtra("url_data");
		QRCodeActivity qrScreen = Robolectric.buildActivity(QRCodeActivity.class, qr).setup().get();
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qrScreen.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		// The QR image is decoded back from its pixels to confirm that it encodes exactly the
		// url_data extra.
		assertEquals(url, decode(bitmap));

		qrScreen.findViewById(R.id.btn_order_print).performClick();
		// unpaid: the query comes back with an empty field 62 and is sent again a second later
		for (int i = 0; i < 3; i++) {
			Thread.sleep(300);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertFalse(qrScreen.isFinishing());
		assertTrue(queries() >= 3);
		// After a plain GET of the order URL returns 200, polling is expected to end in a
		// payment-success toast and a printed ticket.
		HttpURLConnection visit = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, visit.getResponseCode());
		visit.disconnect();
		waitFor(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return app.getString(R.string.payment_success).equals(toast());
		});
		assertTrue(printed().contains("  " + host.trades().get(0).orderNo + "\n"));
	}

	@Test
	public void queryByReferenceShowsTradeAndReprints() {
		MainActivity main = onPos(signedIn("001", "888888").get());
		// A 7 payment made through the scan flow gives a real reference to look up later.
		StubHost.Rec paid = paidByScan(main, "7");
		main.findViewById(R.id.ll_query).performClick();
		EnterReferNumActivity refer = Robolectric.buildActivity(EnterReferNumActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) refer.findViewById(R.id.et_referNum)).setText("999999999999");
		refer.findViewById(R.id.btn_to_action).performClick();
		// An unknown reference ends in the payment-failure toast.
		waitFor(() -> app.getString(R.string.payment_failure).equals(toast()));

		// the reference scanned from a ticket's QR code
		refer.findViewById(R.id.iv_query).performClick();
		Intent scan = shadowOf(refer).getNextStartedActivity();
		// A ticket's QR content is JSON with a referNum key, and the screen copies that value into
		// the reference field.
		shadowOf(refer).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "{\"referNum\":\"" + paid.ref + "\"}"));
		assertEquals(paid.ref, ((EditText) refer.findViewById(R.id.et_referNum)).getText().toString());
		refer.findViewById(R.id.btn_to_action).performClick();
		waitFor(() -> shadowOf(refer).peekNextStartedActivity() != null);
		TradeDetailActivity detail = Robolectric.buildActivity(TradeDetailActivity.class, shadowOf(refer).getNextStartedActivity()).setup().get();
		assertEquals(paid.ref, ((TextView) detail.findViewById(R.id.tv_trade_no)).getText().toString());
		assertEquals(paid.orderNo, ((TextView) detail.findViewById(R.id.tv_order_no)).getText().toString());
		// split with limit -1 keeps trailing empty pieces, so the length is always occurrences +
		// 1. A growth of exactly 1 means the reprint added one more occurrence.
		int before = printed().split(paid.orderNo, -1).length;
		detail.findViewById(R.id.re_print).performClick();
		assertEquals(before + 1, printed().split(paid.orderNo, -1).length);
		assertTrue(printed().contains(app.getString(R.string.wx_pay_print)));
	}

	@Test
	public void queryOfUnpaidOrderRepeatsOnlyWhileItsScreenIsOpen() throws Exception {
		MainActivity main = signedIn("001", "888888").get();
		// An unpaid order is created directly, so the lookup keeps polling it.
		String ref = HttpTrades.wxOrder(app, "30.00", "344").getFieldAscValue(37);
		main.findViewById(R.id.ll_query).performClick();
		EnterReferNumActivity refer = Robolectric.buildActivity(EnterReferNumActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) refer.findViewById(R.id.et_referNum)).setText(ref);
		refer.findViewById(R.id.btn_to_action).performClick();
		waitFor(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return queries() >= 2;
		});
		refer.finish();
		int sent = queries();
		for (int i = 0; i < 4; i++) {
			Thread.sleep(300);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		// One query may already be scheduled when the screen finishes, so at most one more query
		// is allowed after that point.
		assertTrue(queries() <= sent + 1);
	}

	private static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// PURE_BARCODE tells the reader the image holds only the rendered code, with no photo
		// noise or rotation to search through.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
	}
}
