/*
 * Empty type-0 ad view that reports event 4 after DelayedNotifyTask's default 20 ms delay.
 */
package com.garsazo.ads;

import android.content.Context;

class BlankAdView extends AMAAdView {

	BlankAdView(Context context) {
		super(context);
		super.setAdViewType(0);
		new DelayedNotifyTask().execute(new AMAAdView[] { this },
				new Integer[] { 4 });
	}

	@Override
	void unloadAMAAd() {
		this.removeAllViewsInLayout();
	}

}
