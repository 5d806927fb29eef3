/*
 * Robolectric tests of the Google and AMA store activities' purchase flow. Each test starts an
 * activity with start, opens a purchase through the static onPgOpen entry point, and reads the
 * outcome by polling updatePurchaseResult and getPurchaseResult. Static settings on GaApp and
 * BillingController's test state outlive a single test, so reset restores them after each one.
 * Paid Google purchases are judged by a local TestServer receipt endpoint, while the AMA test
 * walks every AMAPaymentStatus value and checks the toast, result code and owned-item list each
 * one leaves.
 */
package com.syranor.EngineV4s;

import static com.syranor.EngineV4s.MainLooper.until;
import static com.garsazo.billingmanager.AMAPaymentStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;

import com.garsazo.billingmanager.AMABillingManager;
import com.garsazo.billingmanager.AMAPaymentStatus;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.robotmedia.billing.BillingController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleAmaBillingTest {
	@After
	public void reset() {
		// These static fields survive the activity; a test that turns checkARM on would otherwise
		// make start's dialog assertion fail in every later test.
		GaApp.checkARM = false;
		GaApp.URI = "";
		GaApp.AID = "";
		// Returns BillingController's test state to its starting point between tests.
		BillingController.testReset();
	}

	static void idle() {
		// Robolectric's main looper runs posted work only when told to, so this runs everything
		// already queued on it.
		shadowOf(Looper.getMainLooper()).idle();
	}


	/** Delivers the stand-in's answer, then waits until the receipt check it started is done. */
	static void settle() throws InterruptedException {
		idle();
		AtomicBoolean done = new AtomicBoolean();
		// AsyncTask.execute uses the serial executor, so this task runs only after the receipt
		// check queued earlier has finished, and done flips only then.
		AsyncTask.execute(() -> done.set(true));
		until(10, done::get);
		// Delivers whatever the finished background work posted back to the main thread.
		idle();
	}

	/** Starts a store activity; a dialog is up exactly when the ARM check is on. */
	static <T extends Activity> T start(Class<T> c) {
		// Clears earlier dialogs so getLatestAlertDialog can only see one raised by this activity.
		ShadowAlertDialog.reset();
		T a = buildActivity(c).setup().get();
		idle();
		assertEquals(GaApp.checkARM, ShadowAlertDialog.getLatestAlertDialog() != null);
		return a;
	}

	static void assertOkFinishes(Activity a, String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle());
		assertFalse(a.isFinishing());
		// The click's effects are posted, so the looper must idle before isFinishing can turn
		// true.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void googleCancelGivesFailureOnce() {
		start(GaApp_google.class);
		// No paid purchase is queued with testPayNextPurchase, so this purchase ends without
		// payment.
		GaApp_google.onPgOpen("gem", "Gem", "t", "{}", "");
		assertEquals(1, GaApp_google.getPurchaseResult());
		assertEquals(1, GaApp_google.updatePurchaseResult());
		// The store's answer is only delivered when the main looper runs; until then both calls
		// read 1.
		idle();
		assertEquals(2, GaApp_google.updatePurchaseResult());
		assertEquals(2, GaApp_google.updatePurchaseResult());
		assertEquals(2, GaApp_google.getPurchaseResult());
		// The final result is handed out once: the first read gives 2 and the next read falls back
		// to 1.
		assertEquals(1, GaApp_google.getPurchaseResult());
	}

	/**
	 * Queues a paid answer with signed data "sd" and the given signature, opens a purchase with
	 * the receipt URI, and waits for state 2; the result is 0 when accepted and 2 when refused.
	 */
	static int googlePaid(String signature, String uri) throws InterruptedException {
		BillingController.testPayNextPurchase("sd", signature);
		GaApp_google.onPgOpen("gem", "Gem", "t", "{}", uri);
		until(10, () -> GaApp_google.updatePurchaseResult() == 2);
		return GaApp_google.getPurchaseResult();
	}

	@Test
	public void googlePaidPurchaseIsDecidedByReceiptServer() throws Exception {
		start(GaApp_google.class);
		// Answers err "9" when the form body ends with signature=bad and "0000" otherwise.
		try (TestServer s = new TestServer(r -> r.endsWith("=bad") ? "{\"err\":\"9\"}" : "{\"err\":\"0000\"}")) {
			assertEquals(0, googlePaid("ok", s.url("/v")));
			// The posted form carries the purchase's "{}" URL-encoded as data, together with the
			// signed data and signature.
			assertEquals("POST /v data=%7B%7D&signed_data=sd&signature=ok", s.requests.get(0));
			assertEquals(2, googlePaid("bad", s.url("/v")));
			// An HTTP error refuses the purchase even though the body would have said "0000".
			s.status = 500;
			assertEquals(2, googlePaid("ok", s.url("/v")));
			assertEquals(0, googlePaid("bad", "")); // no URI: the store's answer stands
			// Only three requests reached the server, because the purchase with no URI sent none.
			assertEquals(3, s.requests.size());
		}
	}

	@Test
	public void googleLicenceRefusalDialogFinishes() {
		// With the check on, start asserts a dialog is raised; pressing OK must finish the
		// activity.
		GaApp.checkARM = true;
		assertOkFinishes(start(GaApp_google.class), "Google Play Licensing");
	}

	@Test
	public void amaBilling() throws Exception {
		// Set before start because the activity asks for these items' details while starting.
		GaApp_ama.itemsId = new String[] { "gem", "coin" };
		GaApp_ama a = start(GaApp_ama.class);
		assertEquals(List.of("gem", "coin"), AMABillingManager.testLastDetailsAsked());
		assertEquals(List.of(), a.mItemsOwned);
		// the engine's thread asks; the purchase is requested on the UI thread
		Thread t = new Thread(() -> GaApp_ama.onPgOpen("gem", "Gem", "t", "d", ""));
		t.start();
		t.join();
		// join has already returned, yet nothing is logged for the gem, which shows the request
		// was posted rather than run on the calling thread.
		assertTrue(ShadowLog.getLogsForTag("GaApp_ama").stream().noneMatch(l -> l.msg.equals("itemsId:gem")));
		idle();
		// With no status queued, the answer is a cancel, which yields result 2.
		assertTrue(ShadowToast.showedToast("Payment Canceled"));
		assertEquals(2, GaApp_ama.getPurchaseResult());
		// Indexed by ordinal, so this list must follow the declaration order of AMAPaymentStatus.
		String[] toasts = { "Undefined Status", "Payment Succeeded", "Payment Canceled", "Payment Failed",
				"Item already bought", "Invalid Item", "The payment service has died unexpectedly. Try again" };
		for (AMAPaymentStatus st : AMAPaymentStatus.values()) {
			// Nulled so the assertion below can tell whether this status made the activity ask
			// again for owned items.
			a.mItemsOwned = null;
			AMABillingManager.testNextPurchaseStatus(st);
			GaApp_ama.onPgOpen("gem", "Gem", "t", "d", "");
			idle();
			assertTrue(st.name(), ShadowToast.showedToast(toasts[st.ordinal()]));
			assertEquals(st.name(), st == PAYMENT_STATUS_SUCCEEDED ? 0 : 2, GaApp_ama.getPurchaseResult());
			// a dead service initialises again and asks what is owned: the paid gem was consumed
			assertEquals(st == PAYMENT_STATUS_SERVICE_HAS_DIED ? List.of() : null, a.mItemsOwned);
		}
		// onActivityResult passes the request code and result code on to the billing manager.
		a.onActivityResult(7, Activity.RESULT_OK, null);
		assertArrayEquals(new int[] { 7, Activity.RESULT_OK }, AMABillingManager.testLastActivityResult());
	}
}
