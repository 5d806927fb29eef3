// Stand-in for the SponsorPay SDK, not the real one: written from its caller in this project (GaApp_ama).
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerDeltaOfCoinsResponse extends CurrencyServerAbstractResponse {
	private final double deltaOfCoins;

	public CurrencyServerDeltaOfCoinsResponse(double deltaOfCoins) {
		super(null);
		this.deltaOfCoins = deltaOfCoins;
	}

	public double getDeltaOfCoins() {
		return deltaOfCoins;
	}
}
