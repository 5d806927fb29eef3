// Stand-in for the SponsorPay SDK, not the real one: written from its caller in this project (GaApp_ama).
package com.sponsorpay.sdk.android.publisher.currency;

public interface SPCurrencyServerListener {
	void onSPCurrencyServerError(CurrencyServerAbstractResponse response);

	void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse deltaOfCoins);
}
