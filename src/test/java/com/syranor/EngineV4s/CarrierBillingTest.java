/*
 * Runs the three carrier store activities against fake payment libraries and checks the result
 * each reports, its toasts and the receipt requests posted to a local TestServer. Each helper
 * queues or omits a fake payment answer, opens the payment with onPgOpen, waits with settle() and
 * reads getPurchaseResult, where 0 means paid and 2 failed in these tests. GaApp config fields are
 * static, so reset() restores them after every test.
 */
package com.syranor.EngineV4s;

import static com.syranor.EngineV4s.GoogleAmaBillingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.showedToast;

import android.app.Activity;
import android.content.Intent;

import com.feelingk.lguiab.LguIAPLib;
import com.feelingk.lguiab.vo.IAPLibSetting;
import com.kt.olleh.inapp.KTInAppActivity;
import com.skplanet.dodo.IapPlugin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarrierBillingTest {
	/**
	 * A paid answer with code 0000, transaction TX and receipt RC; a test swaps RC out to make the
	 * server reject it.
	 */
	static final String PAID = "{\"result\":{\"code\":\"0000\",\"txid\":\"TX\",\"receipt\":\"RC\"}}";

	@After
	public void reset() {
		GaApp.checkARM = false;
		GaApp.URI = "";
		GaApp.AID = "";
		GaApp.BP_IP = "";
	}

	static int tstore(String answer, String uri) throws InterruptedException {
		IapPlugin.testAnswerNextPayment(answer);
		GaApp_tstore.onPgOpen("p1", "", "t1", "d", uri);
		settle();
		return GaApp_tstore.getPurchaseResult();
	}

	@Test
	public void tstorePurchase() throws Exception {
		GaApp.AID = "A1";
		start(GaApp_tstore.class);
		// The server accepts a body only if it carries the receipt RC; otherwise it answers error
		// 77.
		try (TestServer s = new TestServer(r -> r.contains("RC") ? "{\"err\":\"0000\"}" : "{\"err\":\"77\"}")) {
			String uri = s.url("/r");
			// A null answer fails with code 9999 in the toast; the final count of two requests
			// shows that neither it nor the empty answer reached the server.
			assertEquals(2, tstore(null, uri));
			assertEquals("appid=A1&product_id=p1&tid=t1&bpinfo=" + uri, IapPlugin.testLastRequest());
			assertTrue(showedToast("결제 중 오류가 발생했습니다. 9999"));
			assertEquals(0, tstore(PAID, uri));
			// signed_data is the URL-encoded JSON of app id, transaction id and receipt, posted
			// after the product data.
			assertEquals("POST /r data=d&signed_data=" + URLEncoder.encode(
					"{\"appid\":\"A1\",\"txid\":\"TX\",\"signdata\":\"RC\"}", StandardCharsets.UTF_8), s.requests.get(0));
			assertEquals(2, tstore(PAID.replace("RC", "XX"), uri));
			assertTrue(showedToast("결제에 실패 했습니다. 에러코드:77"));
			assertEquals(2, tstore("", uri));
			assertTrue(showedToast("전송 데이터가 없습니다."));
			assertEquals(2, s.requests.size());
		}
	}

	static int olleh(String uri) throws InterruptedException {
		GaApp_olstore.onPgOpen("p1", "", "t", "d", uri);
		settle();
		return GaApp_olstore.getPurchaseResult();
	}

	@Test
	public void ollehPurchase() throws Exception {
		GaApp.AID = "A1";
		start(GaApp_olstore.class);
		// With no payment queued the fake cancels, so the purchase fails with the cancel toast.
		assertEquals(2, olleh(""));
		assertArrayEquals(new String[] { "A1", "p1" }, KTInAppActivity.testLastPurchase());
		assertTrue(showedToast("The purchase was cancelled."));
		KTInAppActivity.testPayNextPurchase("tr", "di");
		// With an empty receipt URI a paid purchase counts as success.
		assertEquals(0, olleh(""));
		try (TestServer s = new TestServer(r -> "{\"err\":\"5\"}")) {
			KTInAppActivity.testPayNextPurchase("tr", "di");
			assertEquals(2, olleh(s.url("/r")));
			assertEquals(List.of("POST /r data=d"), s.requests); // no signature: left out
		}
	}

	@Test
	public void receiptServerErrorToastsAndFailsOnce() throws Exception {
		start(GaApp_olstore.class);
		try (TestServer s = new TestServer(r -> "{\"err\":\"0000\"}")) {
			s.status = 503;
			KTInAppActivity.testPayNextPurchase("tr", "di");
			assertEquals(2, olleh(s.url("/r")));
			// The failure is reported once: a second read gives 1.
			assertEquals(1, GaApp_olstore.getPurchaseResult());
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals("서버 에러입니다. 에러코드:503", ShadowToast.getTextOfLatestToast());
		}
	}

	static int uplus(String uri) throws InterruptedException {
		GaApp_ozstore.onPgOpen("p1", "", "t", null, uri);
		settle();
		return GaApp_ozstore.getPurchaseResult();
	}

	@Test
	public void uplusPurchase() throws Exception {
		GaApp.AID = "A1";
		GaApp.BP_IP = "127.0.0.1";
		GaApp.BP_Port = 9;
		start(GaApp_ozstore.class);
		// Nothing is queued, so this purchase fails, but the library settings are still recorded,
		// with AID, BP address and port taken from the GaApp fields.
		assertEquals(2, uplus(""));
		IAPLibSetting set = LguIAPLib.testLastSetting();
		assertEquals("A1 127.0.0.1 9", set.getAid() + " " + set.getBpIp() + " " + set.getBpPort());
		LguIAPLib.testFailNextPurchase(3, 4);
		// A purchase failed with codes 3 and 4 also ends in 2.
		assertEquals(2, uplus(""));
		LguIAPLib.testPayNextPurchase();
		assertEquals(0, uplus(""));
		try (TestServer s = new TestServer(r -> "{\"err\":\"5\"}")) {
			LguIAPLib.testPayNextPurchase();
			assertEquals(2, uplus(s.url("/r")));
			assertEquals(List.of("POST /r "), s.requests); // no data, no signature: empty form
		}
	}

	@Test
	public void armRefusalFinishesAndActivityResultLocks() {
		GaApp.checkARM = true;
		for (Class<? extends Activity> c : List.of(GaApp_tstore.class, GaApp_olstore.class, GaApp_ozstore.class)) {
			Activity a = start(c);
			assertOkFinishes(a, "ARM 인증 결과");
			GaApp.bLock = false;
			Intent pay = new Intent("pay");
			a.startActivityForResult(pay, 1);
			shadowOf(a).receiveResult(pay, Activity.RESULT_OK, null);
			// An OK activity result must set the global bLock; the class name in the message tells
			// which store failed.
			assertTrue(c.getSimpleName(), GaApp.bLock);
		}
	}
}
