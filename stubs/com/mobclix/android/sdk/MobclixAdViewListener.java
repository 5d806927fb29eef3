// Stand-in for the Mobclix SDK, not the real one: written from its callers in this project (CustomMobclix, MobclixListener).
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	String keywords();

	String query();

	void onSuccessfulLoad(MobclixAdView view);

	void onFailedLoad(MobclixAdView view, int errorCode);

	boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode);

	void onAdClick(MobclixAdView view);

	void onCustomAdTouchThrough(MobclixAdView view, String string);
}
