// Stand-in for robotmedia's Android billing library (net.robotmedia.billing), not the real one.
// Billing and subscriptions are supported; nothing is owned; every purchase request is answered
// RESULT_USER_CANCELED, unless a test called testPayNextPurchase first. Every answer is posted
// to the main looper, like a store's answer arriving later.
package net.robotmedia.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;
import net.robotmedia.billing.security.ISignatureValidator;

public class BillingController {
	private static final List<AbstractBillingObserver> observers = new CopyOnWriteArrayList<AbstractBillingObserver>();
	private static final List<Transaction> transactions = new ArrayList<Transaction>();
	private static ISignatureValidator validator = null;
	private static String[] payNext = null;

	/**
	 * Test-only hook: makes the NEXT requestPurchase a paid one. The observers get
	 * onRequestPurchaseResponse(RESULT_OK) at once; then the signature validator (when one is
	 * set; none set counts as valid) checks signedData/signature on a background thread. Valid:
	 * the transaction is recorded PURCHASED and the observers get
	 * onPurchaseStateChanged(itemId, PURCHASED); otherwise onPurchaseStateChanged(itemId,
	 * CANCELLED). Both arrive on the main looper.
	 */
	public static synchronized void testPayNextPurchase(String signedData, String signature) {
		payNext = new String[] { signedData, signature };
	}

	/** Test-only hook: forgets observers, validator, transactions and a pending testPayNextPurchase. */
	public static synchronized void testReset() {
		observers.clear();
		synchronized (transactions) {
			transactions.clear();
		}
		validator = null;
		payNext = null;
	}

	public static void registerObserver(AbstractBillingObserver observer) {
		if (observer != null && !observers.contains(observer))
			observers.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Always answers true without asking the store, unlike the library, which asks the Market
	 * billing service and can answer false.
	 */
	public static void checkBillingSupported(Context context) {
		post(new Runnable() {
			public void run() {
				for (AbstractBillingObserver o : observers)
					o.onBillingChecked(true);
			}
		});
	}

	public static void checkSubscriptionSupported(Context context) {
		post(new Runnable() {
			public void run() {
				for (AbstractBillingObserver o : observers)
					o.onSubscriptionChecked(true);
			}
		});
	}

	public static synchronized void setSignatureValidator(ISignatureValidator v) {
		validator = v;
	}

	/**
	 * confirm and developerPayload are ignored here; the library sends the payload to the store
	 * with the request.
	 */
	public static void requestPurchase(Context context, final String itemId, boolean confirm, String developerPayload) {
		final String[] paid;
		final ISignatureValidator v;
		synchronized (BillingController.class) {
			paid = payNext;
			payNext = null;
			v = validator;
		}
		if (paid == null) {
			post(new Runnable() {
				public void run() {
					for (AbstractBillingObserver o : observers)
						o.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_USER_CANCELED);
				}
			});
			return;
		}
		post(new Runnable() {
			public void run() {
				for (AbstractBillingObserver o : observers)
					o.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_OK);
			}
		});
		// The validator may ask a server, so it runs off the main thread.
		new Thread(new Runnable() {
			public void run() {
				boolean valid;
				try {
					valid = v == null || v.validate(paid[0], paid[1]);
				} catch (RuntimeException e) {
					valid = false;
				}
				final Transaction.PurchaseState state = valid ? Transaction.PurchaseState.PURCHASED
						: Transaction.PurchaseState.CANCELLED;
				post(new Runnable() {
					public void run() {
						if (state == Transaction.PurchaseState.PURCHASED) {
							synchronized (transactions) {
								transactions.add(new Transaction(itemId, state));
							}
						}
						for (AbstractBillingObserver o : observers)
							o.onPurchaseStateChanged(itemId, state);
					}
				});
			}
		}, "BillingController-validate").start();
	}

	public static void restoreTransactions(Context context) {
		post(new Runnable() {
			public void run() {
				for (AbstractBillingObserver o : observers)
					o.onTransactionsRestored();
			}
		});
	}

	/**
	 * The context is ignored: transactions live only in memory here, while the library keeps them
	 * in a local database.
	 */
	public static List<Transaction> getTransactions(Context context) {
		synchronized (transactions) {
			return new ArrayList<Transaction>(transactions);
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
