/*
 * Robolectric tests for the entry points that other apps use: MainActivity started with a
 * bundle_data Intent for pay or refund, and three AIDL services for order pay, pay result and scan
 * pay. Each test signs in through AppTestCase.signedIn, then drives the screens or calls the
 * service stubs directly. It compares what the app hands back with StubHost's trade records.
 * Service callbacks arrive off the main thread, so results are collected in synchronized lists and
 * awaited with waitFor, which keeps the main looper running.
 */
package com.pelvera.convergedpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.mining.app.zxing.activity.MipcaActivityCapture;
import com.pelvera.convergedpay.activity.EnterAmountActivity;
import com.pelvera.convergedpay.activity.MainActivity;
import com.pelvera.convergedpay.activity.RefundActivity;
import com.pelvera.convergedpay.aidl.OrderPayCallBack;
import com.pelvera.convergedpay.aidl.OrderPayInterface;
import com.pelvera.convergedpay.aidl.OrderPayResult;
import com.pelvera.convergedpay.aidl.PayResultCallBack;
import com.pelvera.convergedpay.aidl.PayResultInterface;
import com.pelvera.convergedpay.aidl.ScanPayCallBack;
import com.pelvera.convergedpay.aidl.ScanPayInterface;
import com.pelvera.convergedpay.http.HttpTrades;
import com.pelvera.convergedpay.service.OrderPayService;
import com.pelvera.convergedpay.service.PayResultService;
import com.pelvera.convergedpay.service.ScanPayService;
import com.pelvera.stubhost.StubHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Other apps pay and refund through MainActivity's bundle_data and the AIDL services.
 * MainActivity.onActivityResult ends in System.exit, so the tests check the result that the
 * amount or refund screen hands back to it.
 */
public class OtherAppsTest extends AppTestCase {
	/**
	 * The payment code handed to the scanner, which the host accepts. "12345" is used further down
	 * as a code it refuses.
	 */
	private static final String PAY_CODE = "134567890123456789";

	/** MainActivity started by another app; returns the screen it opens, started for its result. */
	private Activity startedBy(int action, String amount, String extra, Class<? extends Activity> screen) {
		// These three keys form the contract with the calling app: which action to run, the fixed
		// amount, and the extra data a refund needs.
		Bundle bundle = new Bundle();
		bundle.putInt("action_data", action);
		bundle.putString("amount_data", amount);
		bundle.putString("extra_data", extra);
		Intent intent = new Intent(app, MainActivity.class).putExtra("bundle_data", bundle);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		// MainActivity must start the screen for a result, with the action itself as the request
		// code.
		assertEquals(action, next.requestCode);
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next.intent).setup().get();
	}

	/** Presses pay on the amount screen and answers the scanner with the code, or backs out of it. */
	private void scan(Activity amount, String code) {
		amount.findViewById(R.id.btn_to_pay).performClick();
		// The amount screen starts the scanner for a result, and that pending request is captured
		// here.
		IntentForResult scanner = shadowOf(amount).getNextStartedActivityForResult();
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scanner.intent).setup().get();
		if (code == null) {
			capture.onBackPressed();
		} else {
			((EditText) capture.findViewById(MipcaActivityCapture.ID_CODE)).setText(code);
			capture.findViewById(MipcaActivityCapture.ID_OK).performClick();
		}
		// The two activities are built separately, so the scanner's result code and Intent are
		// delivered to the amount screen by hand.
		shadowOf(amount).receiveResult(scanner.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	private Intent pay(String amountData) {
		Activity amount = startedBy(MainActivity.ACTION_PAY, amountData, null, EnterAmountActivity.class);
		// When the caller supplies the amount, the amount field is disabled so it cannot be
		// changed.
		assertFalse(amount.findViewById(R.id.et_amount).isEnabled());
		scan(amount, PAY_CODE);
		// Payment and the result query run asynchronously; the screen finishing marks the end of
		// the flow.
		waitFor(amount::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(amount).getResultCode());
		return shadowOf(amount).getResultIntent();
	}

	@Test
	public void payThroughBundleData() throws Exception {
		signedIn("001", "888888");
		Intent result = pay("1.00");
		StubHost.Rec rec = host.trades().get(0);
		// "1.00" is recorded by the host as 100, so the host counts whole cents.
		assertEquals(100, rec.amount);
		assertEquals("000", result.getStringExtra("payResult"));
		assertEquals(rec.ref, result.getStringExtra("referNum"));
		assertEquals(rec.orderNo, result.getStringExtra("orderNo"));
		// payData is built from the host's date field: its characters 4–5, a dash, then the rest.
		assertEquals(rec.date.substring(4, 6) + "-" + rec.date.substring(6), result.getStringExtra("payData"));
		// extraData carries the reference number as a JSON-style pair; refundThroughBundleData
		// hands it back unchanged as the refund's extra.
		assertTrue(result.getStringExtra("extraData").contains("\"referNum\":\"" + rec.ref + "\""));

		// Scanner cancelled: the screen closes with RESULT_CANCELED, which MainActivity turns into "222".
		Activity amount = startedBy(MainActivity.ACTION_PAY, "1.00", null, EnterAmountActivity.class);
		scan(amount, null);
		assertTrue(amount.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(amount).getResultCode());

		// The payment is reversed before the result query: "111".
		amount = startedBy(MainActivity.ACTION_PAY, "2.00", null, EnterAmountActivity.class);
		scan(amount, PAY_CODE);
		// This waits up to 10 seconds for the second trade to reach the host. Changing its status
		// then makes the following result query find the payment reversed.
		long end = System.currentTimeMillis() + 10000;
		while (host.trades().size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		host.trades().get(1).status = "reversed";
		waitFor(amount::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(amount).getResultCode());
		assertEquals("111", shadowOf(amount).getResultIntent().getStringExtra("payResult"));
	}

	private String refund(String extra, String amountData) {
		Activity refund = startedBy(MainActivity.ACTION_REFUND, amountData, extra, RefundActivity.class);
		assertFalse(refund.findViewById(R.id.et_refund_amount).isEnabled());
		refund.findViewById(R.id.btn_to_refund).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(refund::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(refund).getResultCode());
		return shadowOf(refund).getResultIntent().getStringExtra("payResult");
	}

	@Test
	public void refundThroughBundleData() {
		signedIn("001", "888888");
		String extra = pay("1.00").getStringExtra("extraData");
		// 0.60 of the 1.00 payment is refunded, and the host records 60.
		assertEquals("000", refund(extra, "0.60"));
		assertEquals(60, host.trades().get(0).refunded);
		// More than what is left of the payment.
		assertEquals("111", refund(extra, "0.60"));
		assertEquals(60, host.trades().get(0).refunded);
	}

	@Test
	public void orderPayServiceReportsTheOrder() throws Exception {
		signedIn("001", "888888");
		Intent intent = new Intent().setComponent(new ComponentName(app, OrderPayService.class));
		// resolveService confirms the service is declared for this explicit component. The test
		// then binds by calling onBind directly instead of going through bindService.
		assertNotNull(app.getPackageManager().resolveService(intent, 0));
		OrderPayInterface service = OrderPayInterface.Stub.asInterface(
				Robolectric.buildService(OrderPayService.class, intent).create().get().onBind(intent));
		final List<OrderPayResult> results = Collections.synchronizedList(new ArrayList<OrderPayResult>());
		service.registerListener(new OrderPayCallBack.Stub() {
			@Override
			public void result(OrderPayResult result) {
				results.add(result);
				holdFirst(results);
			}
		});
		// 12.34 becomes 1234 on the host. The second call is made while the first callback may
		// still be sleeping in holdFirst, and its own result is awaited at the end.
		service.orderPay(12.34, "344");
		waitFor(() -> !results.isEmpty());
		service.orderPay(1, "344");
		StubHost.Rec rec = host.trades().get(0);
		assertEquals(1234, rec.amount);
		// Nobody has paid the order, so it stays pending on the host.
		assertEquals("pending", rec.status);
		OrderPayResult result = results.get(0);
		assertEquals("0000", result.getResultCode());
		// The returned payment URL points at the local host with the trade's reference as the ref
		// parameter.
		assertTrue(result.getResultUrl().matches("http://127\\.0\\.0\\.1:\\d+/pay\\?ref=" + rec.ref));
		assertEquals(rec.ref, result.getReferNum());
		assertEquals(rec.date.substring(4, 6) + "-" + rec.date.substring(6), result.getPayDate());
		waitFor(() -> results.size() == 2);
	}

	/** Holds the first result's broadcast for a second, so that the next call's result comes while it runs. */
	private static void holdFirst(List<?> results) {
		// Only the first callback sleeps; later callbacks return at once.
		if (results.size() == 1) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void payResultServiceReportsPaidOnly() throws Exception {
		signedIn("001", "888888");
		Intent intent = new Intent().setComponent(new ComponentName(app, PayResultService.class));
		assertNotNull(app.getPackageManager().resolveService(intent, 0));
		PayResultInterface service = PayResultInterface.Stub.asInterface(
				Robolectric.buildService(PayResultService.class, intent).create().get().onBind(intent));
		final List<String> results = Collections.synchronizedList(new ArrayList<String>());
		service.registerListener(new PayResultCallBack.Stub() {
			@Override
			public void result(String resultCode, String orderNo) {
				results.add(resultCode + " " + orderNo);
				holdFirst(results);
			}
		});
		// An order is created directly through HttpTrades.wxOrder, and its reference is read from
		// field 37.
		String ref = HttpTrades.wxOrder(app, "5.00", "344").getFieldAscValue(37);
		service.payResult(ref, "344");
		waitFor(() -> results.size() == 1);
		assertTrue(host.payOrder(ref));
		// After host.payOrder marks the order paid, the same query reports "0000" with the order
		// number. Before that, and for an unknown reference, it reports "1111" with an empty order
		// number, as the list below expects.
		service.payResult(ref, "344");
		waitFor(() -> results.size() == 2);
		service.payResult("999999999999", "344");
		waitFor(() -> results.size() == 3);
		assertEquals(Arrays.asList("1111 ", "0000 " + host.trades().get(0).orderNo, "1111 "), results);
	}

	@Test
	public void scanPayServicePaysWithThePaymentCode() throws Exception {
		signedIn("001", "888888");
		Intent intent = new Intent().setComponent(new ComponentName(app, ScanPayService.class));
		assertNotNull(app.getPackageManager().resolveService(intent, 0));
		ScanPayInterface service = ScanPayInterface.Stub.asInterface(
				Robolectric.buildService(ScanPayService.class, intent).create().get().onBind(intent));
		final List<String[]> results = Collections.synchronizedList(new ArrayList<String[]>());
		service.registerListener(new ScanPayCallBack.Stub() {
			@Override
			public void result(String resultCode, String orderNo, String referNum, String payDate) {
				results.add(new String[]{resultCode, orderNo, referNum, payDate});
				holdFirst(results);
			}
		});
		// 3.5 becomes 350 on the host. The callback delivers the result code, order number,
		// reference and short date, in that order.
		service.payResult(3.5, PAY_CODE, "344");
		waitFor(() -> results.size() == 1);
		StubHost.Rec rec = host.trades().get(0);
		assertEquals(350, rec.amount);
		assertEquals(Arrays.asList("0000", rec.orderNo, rec.ref, rec.date.substring(4, 6) + "-" + rec.date.substring(6)),
				Arrays.asList(results.get(0)));
		// A payment code the wallet refuses.
		service.payResult(3.5, "12345", "344");
		waitFor(() -> results.size() == 2);
		assertEquals("1111", results.get(1)[0]);
		assertEquals(1, host.trades().size());
	}

	@Test
	public void resultQueryOfAPendingOrderRepeatsOnceASecond() throws Exception {
		signedIn("001", "888888");
		String ref = HttpTrades.wxOrder(app, "5.00", "344").getFieldAscValue(37);
		// A one-element array lets the lambda running on the query thread hand its result back.
		String[] code = new String[1];
		Thread query = new Thread(() -> code[0] = HttpTrades.wxQueryResult2(app, ref, "344").getFieldAscValue(39));
		query.start();
		Thread.sleep(1500);
		// wxQueryResult2 blocks while the order is unpaid. After 1.5 seconds, a query roughly once
		// a second allows at most 3 to be logged.
		assertTrue(queries() <= 3);
		assertTrue(host.payOrder(ref));
		query.join(5000);
		// Once the host marks the order paid, the blocking query returns "00" in field 39 within
		// the 5-second join.
		assertEquals("00", code[0]);
	}
}
