package com.pelvera.convergedpay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelvera.convergedpay.base.BaseApplication;
import com.pelvera.convergedpay.model.MerchantCodeManage;

import org.junit.Test;

public class SignInTest extends AppTestCase {
	@Test
	public void mainActivityDownloadsTmkAndSignsIn() {
		signedIn("001", "888888");
		assertNotNull(MerchantCodeManage.getMerchantCodeByMerId(baseApp().dbManager, TERM_ID, MER_ID));
		assertTrue(BaseApplication.termId.equals(TERM_ID));
	}
}
