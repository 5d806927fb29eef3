package com.garsazo.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Full-screen popup that shows the ad of kind bannerType (set by
 * AMAAdMob.startAMAAdInterstitialActivity). A "loading" view covers it until the ad loads; Back
 * works only after that, and Skip (shown for banner ads) closes it.
 */
public class AMAAdMobInterstitialActivity extends Activity {
	/** The kind asked for; once an ad loads, that ad's type. */
	static int bannerType;
	/** The caller's listener, added to the ad beside this activity's own. */
	static AMAAdMobListener callerListener;

	AMAAdView banner;
	boolean wasAdRequested = false;
	Button skip;
	RelativeLayout holderLayout;
	boolean canPressBackKey = false;
	private InterstitialActivityListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(Color.BLACK);
		RelativeLayout adLayout = new RelativeLayout(this);
		root.addView(adLayout, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		holderLayout = new RelativeLayout(this);
		holderLayout.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(this);
		// Id 1 is what the "Loading..." text's BELOW rule points to, so the two must change
		// together.
		progress.setId(1);
		holderLayout.addView(progress);
		TextView loading = new TextView(this);
		loading.setText("Loading...");
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.BELOW, 1);
		holderLayout.addView(loading, textParams);
		// holderLayout is added after adLayout, so it draws on top and covers the ad until it is
		// hidden.
		root.addView(holderLayout, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		skip = new Button(this);
		skip.setText("Skip");
		// Skip stays hidden until InterstitialActivityListener shows it for a banner ad.
		skip.setVisibility(View.INVISIBLE);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// setMargins takes pixels, so this is 10 px from the bottom-right corner, not 10 dp.
		skipParams.setMargins(0, 0, 10, 10);
		// Skip is added last, so it stays above both the ad and the loading view.
		root.addView(skip, skipParams);
		setContentView(root);

		listener = new InterstitialActivityListener(this);
		// This is set before addAMAAdView, which may call the listener at once when the cached ad
		// is already ready.
		wasAdRequested = true;
		banner = AMAAdMob.addAMAAdView(bannerType, adLayout, this, listener);
		// callerListener is added after the immediate notice, so it does not hear that load. A
		// null is ignored.
		banner.addAMAAdMobListener(callerListener);
	}

	@Override
	public void onBackPressed() {
		// Back does nothing until canPressBackKey is set, which happens once the ad has loaded.
		if (canPressBackKey) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Only this activity's own listener comes off the cached ads. callerListener is not
		// removed here.
		AMAAdMob.removeAMAAdMobListener(listener);
		AMAAdMob.removeViewFromParent(banner);
		super.onDestroy();
	}
}
