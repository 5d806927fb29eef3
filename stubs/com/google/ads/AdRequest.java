// Stand-in for the AdMob SDK (com.google.ads) of that era, not the real one: written from its callers in this project.
package com.google.ads;

import com.google.ads.mediation.customevent.CustomEventExtras;

public class AdRequest {
	public enum ErrorCode { NO_FILL }

	CustomEventExtras extras;

	public AdRequest setNetworkExtras(CustomEventExtras extras) {
		this.extras = extras;
		return this;
	}
}
