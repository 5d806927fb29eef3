/*
 * Skip button handler: reports event 6 for the owning GMG banner.
 */
package com.garsazo.ads;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
	final GmgBannerView owner;

	SkipClickListener(GmgBannerView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.notifyAMAAdMobListener(6);
	}
}
