/*
 * Builds an in-house banner of type 4 from the image resources in AMAAdMobConfig, cycling through
 * them across instances with the static bannerIndex. When images exist it adds a full-size image
 * that opens a store link through GmgLinkClickListener, plus a Skip button that reports event 6,
 * and announces event 1. With no images it stays a gray, empty view and announces event 4. Either
 * event goes out through DelayedNotifyTask after its default delay.
 */
package com.garsazo.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class GmgBannerView extends AMAAdView {
	static int bannerIndex = 0;
	/** Index of the image this banner shows. */
	int imageIndex;
	String storeUrl;
	{
		storeUrl = "https://play.google.com/store/apps/developer?id=SampleStudio";
	}

	GmgBannerView(Context context) {
		super(context);
		int event = 4;
		super.setAdViewType(4);
		this.setBackgroundColor(Color.GRAY);
		if (AMAAdMobConfig.getCustomGMGBannerIds() != null
				&& AMAAdMobConfig.getCustomGMGBannerIds().length > 0) {
			// Wraps to the first image when the index has reached the end of the list or the list
			// has shrunk; with 3 images, successive banners show 0, 1, 2, 0.
			if (bannerIndex >= AMAAdMobConfig.getCustomGMGBannerIds().length) {
				bannerIndex = 0;
			}
			ImageView iv = new ImageView(context);
			iv.setImageResource(AMAAdMobConfig.getCustomGMGBannerIds()[bannerIndex]);
			iv.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			imageIndex = bannerIndex++;

			iv.setOnClickListener(new GmgLinkClickListener(this, context));
			this.addView(iv);
			RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnParams.setMargins(0, 0, 10, 10);
			Button btn = new Button(context);

			// Alpha 200 out of 255 makes the button slightly transparent; mutate keeps it off the
			// drawable state that other buttons share.
			btn.getBackground().mutate().setAlpha(200);
			btn.setText("Skip");
			btn.setLayoutParams(btnParams);
			this.addView(btn);
			event = 1;
			btn.setOnClickListener(new SkipClickListener(this));

		}

		new DelayedNotifyTask().execute(new AMAAdView[] { this },
				new Integer[] { event });
	}

	@Override
	void unloadAMAAd() {
		this.removeAllViewsInLayout();
	}
}
