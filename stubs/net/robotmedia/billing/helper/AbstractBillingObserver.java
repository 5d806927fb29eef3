// Stand-in for robotmedia's Android billing library (net.robotmedia.billing), not the real one:
// the observer the stand-in BillingController answers; it remembers whether transactions were
// restored.
package net.robotmedia.billing.helper;

import android.app.Activity;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public abstract class AbstractBillingObserver {
	/**
	 * This stub keeps the flag only in memory, unlike the real library, which persists it.
	 */
	private boolean transactionsRestored = false;

	public AbstractBillingObserver(Activity activity) {
	}

	public boolean isTransactionsRestored() {
		return transactionsRestored;
	}

	/** Called by BillingController once restoreTransactions is done. */
	public void onTransactionsRestored() {
		transactionsRestored = true;
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onSubscriptionChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);
}
