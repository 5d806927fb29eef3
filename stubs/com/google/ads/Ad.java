// Stand-in for the AdMob SDK (com.google.ads) of that era, not the real one: written from its callers in this project.
package com.google.ads;

public interface Ad {
	void stopLoading();
}
