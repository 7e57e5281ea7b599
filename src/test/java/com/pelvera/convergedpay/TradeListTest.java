/*
 * Exercises TradeListActivity against the trades recorded by StubHost. Each test signs in through
 * AppTestCase helpers, makes scan payments (and in one test an unpaid order), opens the list from
 * MainActivity's ll_trans entry, and then checks rows, totals, the item dialog, printing,
 * pull-to-refresh paging, the type filter popup and the date pickers. The private helpers reach
 * into the view tree. rows counts the adapter wrapped by the list's HeaderViewListAdapter, pull
 * fakes a drag with touch events, and calendar, flip and clickDay drive the KCalendar in the
 * latest popup window. Results that arrive later are checked through waitFor conditions rather
 * than at once.
 */
package com.pelvera.convergedpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvera.convergedpay.activity.MainActivity;
import com.pelvera.convergedpay.activity.TradeListActivity;
import com.pelvera.convergedpay.http.PosTransUtil;
import com.pelvera.convergedpay.pulltorefresh.PullToRefreshListView;
import com.pelvera.convergedpay.util.DateUtil;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.convergedpay.view.KCalendar;
import com.pelvera.stubhost.StubHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The trade list of the host's HTTP part, its paging, type filter and date rules. */
public class TradeListTest extends AppTestCase {

	@Test
	public void listShowsTodaysTradesWithItemDialogReprintAndSummaryPrint() {
		// The device model and the isPrint preference are set before the app is started, because
		// the reprint and summary print checks below read printed().
		ShadowBuild.setModel("A90");
		SpUtil.putBoolean(app, "isPrint", true);
		MainActivity main = signedIn("001", "888888").get();
		paidByScan(main, "12.3");
		// Only the second payment's record is kept, because its ref is what the item dialog and
		// the reprinted ticket must show.
		StubHost.Rec last = paidByScan(main, "4.5");

		TradeListActivity list = open(main);
		waitFor(() -> rows(list) == 2);
		assertEquals(DateUtil.getCurrentDate(), text(list, R.id.tv_start_data));
		// 12.3 + 4.5 = 16.8, the total of the two trades made today.
		assertEquals("16.8", text(list, R.id.tv_total_amt));

		// Position 0 of the ListView is the header row. The test expects position 1 to open the
		// latest payment (4.5), so the list shows the newest trade first.
		listView(list).performItemClick(null, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// (?s) lets .* cross line breaks. The amount line must hold the txt_trans_amout label,
		// then optionally one non-space token and a space (a currency sign, for example), then 4.5
		// and a line break.
		assertTrue(message, message.contains(last.ref)
				&& message.matches("(?s).*" + app.getString(R.string.txt_trans_amout) + "(\\S+ )?4\\.5\n.*"));
		// printed() keeps growing as tickets are printed, so its length before the click marks
		// where this ticket's text starts.
		int from = printed().length();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		String ticket = printed().substring(from);
		// The ticket shows the amount with two decimals (4.50), while the dialog shows 4.5.
		assertTrue(ticket, ticket.contains(last.ref) && ticket.contains("4.50"));

		from = printed().length();
		// No looper idle follows this click, so the test expects the summary to be printed within
		// the click itself.
		list.findViewById(R.id.btn_print_trade).performClick();
		ticket = printed().substring(from);
		assertTrue(ticket, ticket.contains("16.8") && ticket.contains(DateUtil.getCurrentDate()));
	}

	@Test
	public void pullUpAppendsNextPageUntilNoMoreDataAndPullDownReloadsFirstPage() {
		MainActivity main = signedIn("001", "888888").get();
		// Eleven payments are one more than a first page of ten rows, so the second page holds
		// exactly one row.
		for (int i = 1; i <= 11; i++) {
			paidByScan(main, String.valueOf(i));
		}
		TradeListActivity list = open(main);
		waitFor(() -> rows(list) == 10);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the pull-up is refused with the please_check_network toast. The
		// saved NetworkInfo is put back right after.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(list, false);
		assertEquals(app.getString(R.string.please_check_network), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		// the page that could not be asked for is asked for by the next pull
		pull(list, false);
		// 10 rows from the first page plus the 1 row of page two gives 11.
		waitFor(() -> rows(list) == 11);
		// A third pull finds no page three. The test expects the no_more_data toast and an
		// unchanged count of 11.
		pull(list, false);
		waitFor(() -> app.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(list));

		// A pull-down reloads from page one, so the count drops back to 10.
		pull(list, true);
		waitFor(() -> rows(list) == 10);

		// a failed pull up, a new trade, then the empty view's retry: the rows open their own trades
		host.failNextHttp();
		// After failNextHttp, this pull-up gets status 500. The test expects the list to end up
		// with its empty view visible.
		pull(list, false);
		waitFor(() -> listView(list).getEmptyView() != null && listView(list).getEmptyView().getVisibility() == View.VISIBLE);
		View empty = listView(list).getEmptyView();
		// The new payment is made before the retry, so the reloaded first page must begin with it.
		StubHost.Rec newest = paidByScan(main, "12");
		empty.findViewById(R.id.buttonEmpty).performClick();
		waitFor(() -> rows(list) == 10);
		listView(list).performItemClick(null, 1, 0);
		// As in the first test, position 1 is the first data row, and it must now open the newest
		// trade.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(newest.ref));
	}

	@Test
	public void filterMenuAsksForOneTypeAndEmptyViewRetriesWithAll() {
		MainActivity main = signedIn("001", "888888").get();
		paidByScan(main, "1");
		paidByScan(main, "2");
		// order() adds an unpaid order, so the list holds three trades: two scans and one order.
		order("3.00");
		TradeListActivity list = open(main);
		waitFor(() -> rows(list) == 3);

		list.findViewById(R.id.simple_iv_right).performClick();
		// Each filter choice needs a fresh click on simple_iv_right first, because popup() returns
		// the latest popup window that was shown.
		popup().getContentView().findViewById(R.id.pop_trade_order).performClick();
		// The order filter leaves only the one order, and the scan filter below leaves the two
		// scans.
		waitFor(() -> rows(list) == 1);
		list.findViewById(R.id.simple_iv_right).performClick();
		popup().getContentView().findViewById(R.id.pop_trade_scan).performClick();
		waitFor(() -> rows(list) == 2);

		list.findViewById(R.id.simple_iv_right).performClick();
		popup().getContentView().findViewById(R.id.pop_trade_cancel).performClick();
		// No trade was cancelled, so the cancel filter yields no rows and the empty view shows.
		waitFor(() -> rows(list) == 0);
		View empty = listView(list).getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		// The empty view's retry asks for all types again. All three rows come back and the empty
		// view is hidden.
		empty.findViewById(R.id.buttonEmpty).performClick();
		waitFor(() -> rows(list) == 3);
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void datePickersRefuseFutureDaysAndEndBeforeStart() {
		MainActivity main = signedIn("001", "888888").get();
		paidByScan(main, "1");
		TradeListActivity list = open(main);
		waitFor(() -> rows(list) == 1);
		// the rows go with the records they open, while a query is under way and after a reset
		list.findViewById(R.id.btn_check_trade).performClick();
		// Right after the query button the rows are already cleared, before the reload brings the
		// one trade back.
		assertEquals(0, rows(list));
		waitFor(() -> rows(list) == 1);
		// 1.0 is the single payment of 1, shown with one decimal.
		assertEquals("1.0", text(list, R.id.tv_total_amt));
		list.findViewById(R.id.btn_check_reset).performClick();
		assertEquals(0, rows(list));
		String today = DateUtil.getCurrentDate();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		// lastMonth is a yyyy-MM- prefix. Appending a day such as 15 gives the text the start and
		// end date views are expected to show.
		String lastMonth = new SimpleDateFormat("yyyy-MM-").format(c.getTime());

		KCalendar calendar = calendar(list, R.id.ll_start_data);
		// The month after the current one lies wholly in the future, so its day 15 is refused with
		// date_limit. The popup stays open and the start date stays today.
		flip(calendar, true);
		clickDay(calendar, 15);
		assertEquals(app.getString(R.string.date_limit), ShadowToast.getTextOfLatestToast());
		assertTrue(popup().isShowing());
		assertEquals(today, text(list, R.id.tv_start_data));
		// Two steps back from next month reach last month, where day 15 is accepted and closes the
		// popup.
		flip(calendar, false);
		flip(calendar, false);
		clickDay(calendar, 15);
		assertFalse(popup().isShowing());
		assertEquals(lastMonth + "15", text(list, R.id.tv_start_data));

		calendar = calendar(list, R.id.ll_end_data);
		// One step back from where the end picker opens is expected to reach last month. There,
		// day 10 is before the start (the 15th) and is refused, while day 20 is accepted.
		flip(calendar, false);
		clickDay(calendar, 10);
		assertEquals(app.getString(R.string.end_date_less_start_date), ShadowToast.getTextOfLatestToast());
		assertEquals(today, text(list, R.id.tv_end_data));
		clickDay(calendar, 20);
		assertEquals(lastMonth + "20", text(list, R.id.tv_end_data));

		list.findViewById(R.id.btn_check_trade).performClick();
		// The range from last month's 15th to its 20th holds no trade made today, so the list
		// comes back empty with a total of 0.0.
		waitFor(() -> rows(list) == 0 && listView(list).getEmptyView() != null);
		assertEquals("0.0", text(list, R.id.tv_total_amt));

		calendar = calendar(list, R.id.ll_start_data);
		flip(calendar, false);
		clickDay(calendar, 25);
		// Resetting the toasts clears any toast the pick itself raised, so the toast checked next
		// can only come from the query button.
		ShadowToast.reset();
		list.findViewById(R.id.btn_check_trade).performClick();
		assertEquals(app.getString(R.string.end_date_less_start_date), ShadowToast.getTextOfLatestToast());
	}

	private TradeListActivity open(MainActivity main) {
		main.findViewById(R.id.ll_trans).performClick();
		// The intent started by the ll_trans click is used to build the activity, so the list gets
		// whatever extras MainActivity put in it.
		return Robolectric.buildActivity(TradeListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** An unpaid order through the app's PosTransUtil, off the main thread as EnterAmountActivity makes it. */
	private void order(String amount) {
		// A one-element array lets the handler on the main looper pass the reply code back to the
		// lambda in waitFor. 0 stands for no reply yet.
		final int[] what = {0};
		PosTransUtil pos = new PosTransUtil(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		});
		new Thread(() -> pos.wxOrder(amount, "344")).start();
		waitFor(() -> what[0] != 0);
		// A single reply is awaited, and it must be WX_ORDER_SUCCESS rather than a failure code.
		assertEquals(PosTransUtil.WX_ORDER_SUCCESS, what[0]);
	}

	private static ListView listView(TradeListActivity list) {
		// The pull-to-refresh view wraps the ListView that the other helpers read and click.
		return ((PullToRefreshListView) list.findViewById(R.id.plv_trade_list)).getRefreshableView();
	}

	private static int rows(TradeListActivity list) {
		// Unwrapping the HeaderViewListAdapter counts trade rows only, leaving out the header and
		// footer views.
		return ((HeaderViewListAdapter) listView(list).getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(TradeListActivity list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	private static PopupWindow popup() {
		// A popup window is not part of the activity's view tree, so it is found through the
		// application's latest PopupWindow.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static KCalendar calendar(TradeListActivity list, int dateView) {
		// Clicking the date view opens the popup that holds the calendar.
		list.findViewById(dateView).performClick();
		return (KCalendar) popup().getContentView().findViewById(R.id.kc_calendar);
	}

	/** Taps the calendar's next or previous month arrow. */
	private static void flip(KCalendar calendar, boolean next) {
		((ViewGroup) calendar.getChildAt(0)).getChildAt(next ? 2 : 0).performClick();
	}

	/** Taps the given day of the month the calendar shows. */
	private static void clickDay(KCalendar calendar, int day) {
		// The search starts at row 2; row 0 holds the month arrows that flip uses.
		for (int row = 2; row < calendar.getChildCount(); row++) {
			ViewGroup week = (ViewGroup) calendar.getChildAt(row);
			for (int col = 0; col < week.getChildCount(); col++) {
				TextView cell = (TextView) week.getChildAt(col);
				// Only cells drawn in black are taken, so the same number in another colour is
				// passed over. The first black match is clicked.
				if (cell.getCurrentTextColor() == Color.BLACK && cell.getText().toString().equals(String.valueOf(day))) {
					cell.performClick();
					ShadowLooper.idleMainLooper();
					return;
				}
			}
		}
		// When no black cell shows the day, the test fails here instead of going on with an
		// unchanged date.
		throw new AssertionError("no day " + day);
	}

	/** Pulls the list down from its top, or up from its bottom, far enough to refresh. */
	private static void pull(TradeListActivity list, boolean down) {
		PullToRefreshListView plv = (PullToRefreshListView) list.findViewById(R.id.plv_trade_list);
		ListView lv = plv.getRefreshableView();
		// The list is scrolled to the end the pull must start from: row 0 for a pull-down, or the
		// row before last for a pull-up.
		lv.setSelection(down ? 0 : lv.getCount() - 2);
		ShadowLooper.idleMainLooper();
		// The drag starts at mid-height and moves 600 pixels, down for a pull-down or up for a
		// pull-up. For example, a height of 800 gives y = 400 and to = 1000 or -200.
		float y = plv.getHeight() / 2f, to = y + (down ? 600 : -600);
		long t = SystemClock.uptimeMillis();
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The first move covers a tenth of the way (60 pixels) and the second reaches the end
		// point, so the view receives the drag in two steps before the release.
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + (to - y) / 10, 0));
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
		// No looper idle follows the release, so callers check the outcome through waitFor or the
		// latest toast.
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
	}
}
