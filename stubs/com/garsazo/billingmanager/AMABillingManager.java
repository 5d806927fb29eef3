// Stand-in for the maker's own billing library (com.garsazo.billingmanager), not the real one.
// init succeeds; the store knows no item details and nothing is owned; every purchase answers
// PAYMENT_STATUS_CANCELED unless a test called testNextPurchaseStatus first. Answers are posted
// through the Handler given to init (the main looper when none); none after dispose.
package com.garsazo.billingmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AMABillingManager {
	private static final AMABillingManager instance = new AMABillingManager();
	private static AMAPaymentStatus nextStatus = null;
	private static ArrayList<String> lastDetailsAsked = null;
	private static int[] lastActivityResult = null;

	private Handler handler;
	private AMABillingObserver observer;
	/** Items paid through testNextPurchaseStatus(PAYMENT_STATUS_SUCCEEDED) and not yet consumed. */
	private final ArrayList<String> owned = new ArrayList<String>();

	/**
	 * Test-only hook: the NEXT requestPurchase answers this status instead of
	 * PAYMENT_STATUS_CANCELED. PAYMENT_STATUS_SUCCEEDED also makes the item owned until consumed.
	 */
	public static synchronized void testNextPurchaseStatus(AMAPaymentStatus status) {
		nextStatus = status;
	}

	/** Test-only hook: the skus the last getItemsDetails asked for (null before any). */
	public static synchronized ArrayList<String> testLastDetailsAsked() {
		return lastDetailsAsked;
	}

	/** Test-only hook: {requestCode, resultCode} of the last handleActivityResult (null before any). */
	public static synchronized int[] testLastActivityResult() {
		return lastActivityResult;
	}

	public static AMABillingManager getInstance() {
		return instance;
	}

	public void init(Activity activity, Handler handler, AMABillingObserver observer) {
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
		this.observer = observer;
		answer(new Answer() {
			public void to(AMABillingObserver o) {
				o.onInitializationFinished(AMAInitializationStatus.INITIALIZATION_STATUS_SUCCEEDED);
			}
		});
	}

	public void dispose() {
		observer = null;
	}

	public void requestPurchase(Activity activity, final String sku) {
		final AMAPaymentStatus status;
		synchronized (AMABillingManager.class) {
			status = nextStatus != null ? nextStatus : AMAPaymentStatus.PAYMENT_STATUS_CANCELED;
			nextStatus = null;
		}
		answer(new Answer() {
			public void to(AMABillingObserver o) {
				if (status == AMAPaymentStatus.PAYMENT_STATUS_SUCCEEDED && !owned.contains(sku))
					owned.add(sku);
				o.onPurchaseStateChanged(status, sku);
			}
		});
	}

	public void consume(final String sku) {
		answer(new Answer() {
			public void to(AMABillingObserver o) {
				AMAConsumptionStatus status = owned.remove(sku) ? AMAConsumptionStatus.CONSUMPTION_STATUS_SUCCEEDED
						: AMAConsumptionStatus.CONSUMPTION_STATUS_FAILED;
				o.onConsumedFinished(status, sku, AMABillingChannel.BILLING_CHANNEL_STAND_IN);
			}
		});
	}

	public void getOwnedItems() {
		answer(new Answer() {
			public void to(AMABillingObserver o) {
				o.onRetrieveItemsOwned(AMARetrieveItemsStatus.RETRIEVE_STATUS_OWNED_ITEMS_SUCCEEDED,
						new ArrayList<String>(owned), AMABillingChannel.BILLING_CHANNEL_STAND_IN);
			}
		});
	}

	public void getItemsDetails(ArrayList<String> itemsSku) {
		synchronized (AMABillingManager.class) {
			lastDetailsAsked = new ArrayList<String>(itemsSku);
		}
		answer(new Answer() {
			public void to(AMABillingObserver o) {
				o.onRetrieveItemsDetails(AMARetrieveItemsStatus.RETRIEVE_STATUS_ALL_ITEMS_SUCCEEDED,
						new ArrayList<AMAItem>(), AMABillingChannel.BILLING_CHANNEL_STAND_IN);
			}
		});
	}

	/** The stand-in starts no store activity, so no result is ever its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		synchronized (AMABillingManager.class) {
			lastActivityResult = new int[] { requestCode, resultCode };
		}
		return false;
	}

	private interface Answer {
		void to(AMABillingObserver o);
	}

	private void answer(final Answer a) {
		final AMABillingObserver o = observer;
		if (o == null || handler == null)
			return;
		handler.post(new Runnable() {
			public void run() {
				// dropped when dispose (or a new init) came in between
				if (observer == o)
					a.to(o);
			}
		});
	}
}
