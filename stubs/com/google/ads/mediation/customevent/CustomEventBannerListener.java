// Stand-in for the AdMob SDK (com.google.ads.mediation.customevent) of that era, not the real one: written from its callers in this project.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
	void onReceivedAd(View view);

	void onFailedToReceiveAd();

	void onClick();

	void onDismissScreen();
}
