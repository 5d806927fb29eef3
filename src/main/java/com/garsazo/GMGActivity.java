package com.garsazo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.garsazo.ads.AMAAdMob;
import com.garsazo.ads.AMAAdMobListener;
import com.garsazo.ads.AMAAdView;

/**
 * The "more games" screen: shows the house banner (ad kind 4) and closes on its Skip, or when
 * there is no house banner to show.
 */
public class GMGActivity extends Activity implements AMAAdMobListener {
	private AMAAdView banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(Color.BLACK);
		setContentView(root);
		// Kind 4 is the house banner. This activity is its listener, so a dismiss (Skip) or a
		// failed load finishes it.
		banner = AMAAdMob.addAMAAdView(4, root, this, this);
	}

	@Override
	protected void onDestroy() {
		// The banner stays cached in adMobPlacemets after this activity is gone, so its listener
		// is taken off before the view is detached.
		AMAAdMob.removeAMAAdMobListener(this);
		AMAAdMob.removeViewFromParent(banner);
		super.onDestroy();
	}

	@Override
	public void onDismissAMAAd() {
		finish();
	}

	@Override
	public void onFailedLoadAMAAd() {
		finish();
	}

	@Override
	public void onLoadAMAAd(AMAAdView view) {
	}

	@Override
	public void onFailedLoadBanner(AMAAdView view) {
	}

	@Override
	public void onFailedLoadInterstitial(AMAAdView view) {
	}

	@Override
	public void onLeaveAppAMAAd() {
	}
}
