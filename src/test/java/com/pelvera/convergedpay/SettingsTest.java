/*
 * Exercises the settings screens by clicking views and then starting whatever activity each click
 * queued, since Robolectric records starts rather than running them. settings() reaches
 * SettingActivity through MainActivity's pop menu, and open() clicks a view and calls started().
 * started() checks that the queued intent names the expected class before building it;
 * PrintingTest and SignOutTest reuse these. The tests cover language, currency and batch number
 * carried into the next payment, About's version, and the system row hidden when the stored user
 * is gone.
 */
package com.pelvera.convergedpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvera.convergedpay.activity.MainActivity;
import com.pelvera.convergedpay.setting.AboutMeActivity;
import com.pelvera.convergedpay.setting.ResetBatchIdActivity;
import com.pelvera.convergedpay.setting.SetCurrencyCodeActivity;
import com.pelvera.convergedpay.setting.SetLanguageActivity;
import com.pelvera.convergedpay.setting.SetSystemActivity;
import com.pelvera.convergedpay.setting.SettingActivity;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.stubhost.StubHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Language, trade currency, batch number and About, each from its screen. */
public class SettingsTest extends AppTestCase {

	@Test
	public void languageChoiceRestartsMainInThatLanguage() {
		SetLanguageActivity language = open(settings(launchAndLogIn("00", "99999999").get()),
				R.id.cmv_change_language, SetLanguageActivity.class);
		// Each pair is the stored LANGUAGE code and the scan entry's label expected in that
		// language.
		String[][] choices = {{"CN", "扫码支付"}, {"TW", "掃碼支付"}, {"en", "Scan payment"}};
		int[] buttons = {R.id.language_CN, R.id.language_TW, R.id.language_en};
		for (int i = 0; i < buttons.length; i++) {
			language.findViewById(buttons[i]).performClick();
			MainActivity main = open(language, R.id.change_language, MainActivity.class);
			assertEquals(choices[i][0], SpUtil.getString(app, "LANGUAGE", ""));
			// The label is the first child of the scan row.
			TextView scan = (TextView) ((ViewGroup) main.findViewById(R.id.ll_scan)).getChildAt(0);
			assertEquals(choices[i][1], scan.getText().toString());
		}
	}

	@Test
	public void currencyAndBatchGoIntoTheNextPaymentAndAboutShowsVersion() {
		MainActivity main = signedIn("000111", "666666").get();
		SetSystemActivity system = open(settings(main), R.id.cmv_set_system, SetSystemActivity.class);
		SetCurrencyCodeActivity currency = open(system, R.id.cmv_set_currency_code, SetCurrencyCodeActivity.class);
		currency.findViewById(R.id.currency_CNY).performClick();
		currency.findViewById(R.id.btn_set_currency).performClick();
		// The two screens finish after a delay, so half a second of looper time is run first.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(currency.isFinishing() && system.isFinishing());
		// 156 is the ISO 4217 numeric code for CNY.
		assertEquals("156", SpUtil.getString(app, "CURRENCY", ""));

		ResetBatchIdActivity batch = open(system, R.id.cmv_set_batch_id, ResetBatchIdActivity.class);
		batch.findViewById(R.id.btn_reset).performClick();
		assertEquals("批次号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) batch.findViewById(R.id.et_reset_batch_id)).setText("000123");
		batch.findViewById(R.id.btn_reset).performClick();
		assertEquals(batch.getString(R.string.set_batch_id_success), ShadowToast.getTextOfLatestToast());
		assertTrue(batch.isFinishing());

		StubHost.Rec paid = paidByScan(main, "1");
		// The next scan payment carries both settings to the host.
		assertEquals("156", paid.currency);
		assertEquals("000123", paid.batch);

		AboutMeActivity about = open(system, R.id.cmv_about_me, AboutMeActivity.class);
		assertEquals(about.getString(R.string.version_name) + "1.0",
				((TextView) about.findViewById(R.id.tv_me_version_name)).getText().toString());
	}

	@Test
	public void settingsHideSystemWhenTheStoredUserIsGone() {
		// A stored userId with no matching user; MainActivity is built without logging in.
		SpUtil.putInt(app, "userId", 99);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, settings(main).findViewById(R.id.cmv_set_system).getVisibility());
	}

	/** MainActivity's pop menu > settings. */
	static SettingActivity settings(MainActivity main) {
		main.findViewById(R.id.simple_iv_right).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_setting).performClick();
		return started(main, SettingActivity.class);
	}

	/** Clicks a view of the screen and starts the activity that the click asked for. */
	static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
		from.findViewById(viewId).performClick();
		return started(from, cls);
	}

	static <T extends Activity> T started(Activity from, Class<T> cls) {
		// Runs posted work so that any start triggered by the click has happened before the intent
		// is read.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Checking the class here makes a wrong screen fail with a clear message instead of
		// failing inside setup.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}
}
