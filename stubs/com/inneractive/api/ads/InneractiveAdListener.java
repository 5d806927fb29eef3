// Stand-in for the Inneractive SDK, not the real one: written from its callers in this project (CustomInnerActive, InneractiveListener).
package com.inneractive.api.ads;

public interface InneractiveAdListener {
	void onIaAdReceived();

	void onIaDefaultAdReceived();

	void onIaAdFailed();

	void onIaAdClicked();

	void onIaAdExpand();

	void onIaAdExpandClosed();

	void onIaAdResize();

	void onIaAdResizeClosed();
}
