/*
 * Opens the clicked GMG banner's link in a browser: the configured link at the banner's imageIndex
 * when a non-null one exists, otherwise the banner's storeUrl. FLAG_ACTIVITY_NEW_TASK lets
 * startActivity run from a context that may not be an activity.
 */
package com.garsazo.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class GmgLinkClickListener implements View.OnClickListener {
	final GmgBannerView owner;
	final Context context;

	GmgLinkClickListener(GmgBannerView owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void onClick(View v) {

		String url = owner.storeUrl;

		// The link has the index of the image this banner shows, even when newer banners were made.
		if (AMAAdMobConfig.getCustomGMGLinks() != null
				&& AMAAdMobConfig.getCustomGMGLinks().length > owner.imageIndex
				&& AMAAdMobConfig.getCustomGMGLinks()[owner.imageIndex] != null) {
			url = AMAAdMobConfig.getCustomGMGLinks()[owner.imageIndex];
		}
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(launchBrowser);
	}

}
