// Stand-in for the RevMob SDK, not the real one: written from its callers in this project (CustomRevMob, RevMobListener).
package com.revmob.ads;

public interface RevMobAdsListener {
	void onRevMobAdReceived();

	void onRevMobAdNotReceived(String message);

	void onRevMobAdDismiss();

	void onRevMobAdClicked();
}
