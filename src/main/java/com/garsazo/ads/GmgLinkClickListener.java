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

		// Falls back to the developer store page when no link is configured for the shown image.
		String url = owner.storeUrl;

		// bannerIndex - 1 is the image shown last. With 3 images and index 1, link 0 is used. This
		// reads shared static state, so it reflects the newest banner.
		if (AMAAdMobConfig.getCustomGMGLinks() != null
				&& AMAAdMobConfig.getCustomGMGLinks().length > GmgBannerView.bannerIndex - 1
				&& AMAAdMobConfig.getCustomGMGLinks()[GmgBannerView.bannerIndex - 1] != null) {
			url = AMAAdMobConfig.getCustomGMGLinks()[GmgBannerView.bannerIndex - 1];
		}
		Intent launchBrowser = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(url));
		// A new-task flag is needed because the context may not be an Activity.
		launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(launchBrowser);
	}

}
