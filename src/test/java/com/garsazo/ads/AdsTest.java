/*
 * Robolectric tests that drive the ad layer through the game activity GaApp_ama. Each test sets
 * AMAAdMobConfig ids, the custom-event order that AdServerSetting.setMediation gives an ad unit
 * id, and the fill switches of the ad SDKs. It then opens banners or popups and checks which views
 * show, which activities finish and which custom events the mediation asked. The ad layer keeps
 * its state in statics, so reset clears placements, lastLoadTime, mediation, fills and config
 * after every test.
 */
package com.garsazo.ads;

import static com.syranor.EngineV4s.MainLooper.until;
import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appflood.AppFlood;
import com.chartboost.sdk.ChartBoost;
import com.garsazo.GMGActivity;
import com.google.ads.AdServerSetting;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.inneractive.api.ads.InneractiveAd;
import com.mobclix.android.sdk.MobclixAdView;
import com.revmob.ads.fullscreen.Fullscreen;
import com.syranor.EngineV4s.GaApp_ama;
import com.syranor.EngineV4s.R;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	ActivityController<GaApp_ama> c;
	GaApp_ama a;
	ViewGroup h;

	@Before
	public void start() throws Exception {
		// The private static itemsId is set by reflection to an empty array before setup builds
		// the activity; useBanner is set true likewise, so the game starts with banners allowed.
		Field f = GaApp_ama.class.getDeclaredField("itemsId");
		f.setAccessible(true);
		f.set(null, new String[0]);
		GaApp_ama.useBanner = true;
		c = buildActivity(GaApp_ama.class).setup();
		a = c.get();
		h = a.findViewById(R.id.webviewBanner);
		// Ad unit ids "b" and "i" are the keys the tests give setMediation for the banner and
		// interstitial orders.
		AMAAdMobConfig.adMobBannerID = "b";
		AMAAdMobConfig.adMobInterstitialID = "i";
	}

	@After
	public void reset() throws Exception {
		// AMAAdMob.destroy empties all five slots and sets lastLoadTime back to 0, so no cached ad
		// reaches the next test.
		AMAAdMob.destroy();
		AdServerSetting.clear();
		ChartBoost.testFill(false);
		Fullscreen.testFill(false);
		AppFlood.testFill(false);
		InneractiveAd.testFill(false);
		MobclixAdView.testFill(false);
		GaApp_ama.useBanner = false;
		// Each public field of AMAAdMobConfig holds a reference, so null sets every id, image list
		// and link list back to unset.
		for (Field f : AMAAdMobConfig.class.getFields()) f.set(null, null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}


	AMAAdMobInterstitialActivity popup(int kind) {
		// The game starts the popup through an Intent; Robolectric records it, and building the
		// activity from it runs onCreate, which asks for the ad of the kind.
		GaApp_ama.openAMAAdMobPopup(kind);
		return buildActivity(AMAAdMobInterstitialActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	static String[] ev(String name) {
		// A mediation entry for one custom event: its label, its class in this package and the
		// server parameter "p".
		return new String[] { name, "com.garsazo.ads." + name, "p" };
	}

	static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(toList());
	}

	/** The custom events AdMob's mediation asked, in order. */
	static List<String> asked() {
		// Keeps the third word of each AdMobStandIn log line: a line whose words are A B
		// CustomMobclix gives CustomMobclix.
		return log("AdMobStandIn").stream().map(m -> m.split(" ")[2]).collect(toList());
	}

	@Test
	public void bannerShowsOnResumeLeavesOnPauseAndFallsBackToHouseBanner() {
		// With useBanner off, kinds 1 and 2 neither add a banner to h nor start a popup.
		GaApp_ama.useBanner = false;
		GaApp_ama.openAMAAdMobPopup(1);
		GaApp_ama.openAMAAdMobPopup(2);
		assertEquals(0, h.getChildCount());
		assertNull(shadowOf(a).getNextStartedActivity());
		GaApp_ama.useBanner = true;
		AMAAdMobConfig.customGMGBannerIds = new int[] { R.drawable.alert_dialog_icon };
		GaApp_ama.openAMAAdMobPopup(1);
		// Kind 1 puts an AdMob banner (type 6) into h at once; after the looper runs, its failure
		// has replaced it with the house banner in the same place, so h still holds one child.
		assertTrue(h.getChildAt(0) instanceof AdMobBannerView);
		idle(); // AdMob has no fill
		assertEquals(1, h.getChildCount());
		assertTrue(h.getChildAt(0) instanceof GmgBannerView);
		ShadowLog.clear();
		// A down event (action 0) at 160,100 over the banner reaches the engine only as one
		// nativeTouch for pointer 0, since GaGLSurfaceView sends one call per pointer.
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 160, 100, 0));
		assertEquals(asList("nativeTouch 0 0 160 100"), log("EngineV4s")); // the banner leaves the game the rest
		c.pause();
		assertEquals(0, h.getChildCount());
		c.resume();
		assertEquals(1, h.getChildCount());
		c.pause(); // AdMob's answer for this banner comes after the game has left
		idle();
		c.resume();
		idle();
		assertTrue(h.getChildAt(0) instanceof GmgBannerView);
		AMAAdMobConfig.customGMGBannerIds = new int[] { android.R.drawable.ic_menu_add, R.drawable.alert_dialog_icon };
		c.pause().resume();
		idle(); // the next fallback shows the other house image
		ImageView first = (ImageView) ((ViewGroup) h.getChildAt(0)).getChildAt(0);
		c.pause().resume();
		idle();
		ImageView second = (ImageView) ((ViewGroup) h.getChildAt(0)).getChildAt(0);
		// Two fallbacks in a row must show images from different drawable ids, as the house
		// banners are shown in turn.
		assertNotEquals(shadowOf(first.getDrawable()).getCreatedFromResId(), shadowOf(second.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void destroyDestroysTheAds() {
		GaApp_ama.openAMAAdMobPopup(1);
		assertNotNull(AMAAdMob.adMobPlacemets[1]);
		c.pause().stop().destroy();
		// Destroying the game activity must leave all five placement slots null; an array of five
		// nulls is the expected value.
		assertEquals(asList(new AMAAdView[5]), asList(AMAAdMob.adMobPlacemets));
	}

	@Test
	public void gmgPopupShowsHouseBannersInTurnWithLinksAndSkip() throws Exception {
		int[] images = { android.R.drawable.ic_menu_add, R.drawable.alert_dialog_icon };
		AMAAdMobConfig.customGMGBannerIds = images;
		AMAAdMobConfig.customGMGLinks = new String[] { "http://one", null };
		// bannerIndex is reset so the images come in turn from the first: popup n shows images[n %
		// 2], that is 0, 1, 0.
		GmgBannerView.bannerIndex = 0;
		for (int n = 0; n < 3; n++) {
			GaApp_ama.openGMGPopup();
			GMGActivity g = buildActivity(GMGActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
			ViewGroup root = (ViewGroup) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
			GmgBannerView b = (GmgBannerView) root.getChildAt(0);
			until(5, b::isAdReady);
			ImageView image = (ImageView) b.getChildAt(0);
			assertEquals(images[n % 2], shadowOf(image.getDrawable()).getCreatedFromResId());
			image.performClick();
			assertEquals(n == 1 ? b.storeUrl : "http://one", shadowOf(g).getNextStartedActivity().getDataString());
			assertFalse(g.isFinishing());
			b.getChildAt(1).performClick(); // Skip
			assertTrue(g.isFinishing());
			AMAAdMob.lastLoadTime = 1; // long ago: the next popup gets a new banner
		}
		AMAAdMobConfig.customGMGBannerIds = null;
		for (int n = 0; n < 2; n++) { // without images it fails (event 4) each time
			GaApp_ama.openGMGPopup();
			GMGActivity g = buildActivity(GMGActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
			until(5, g::isFinishing);
		}
	}

	@Test
	public void interstitialAsksSponsorPayShowsFillAndFinishesOnDismissOrLeave() {
		AdServerSetting.setMediation("i", ev("CustomRevMob"));
		AMAAdMobConfig.revMobAppID = "r";
		AMAAdMobConfig.revMobPlacementID = "p";
		Fullscreen.testFill(true);
		// Only CustomRevMob is in the "i" order and RevMob has a fill, so kind 2's interstitial
		// loads; with SponsorPay ids still unset the CJLEE log holds only an SDK exception line.
		AMAAdMobInterstitialActivity i = popup(2);
		assertEquals(asList("SponsorPay SDK Exception: "), log("CJLEE"));
		assertEquals(View.INVISIBLE, i.holderLayout.getVisibility());
		assertFalse(i.isFinishing());
		Fullscreen.testDismiss(); // reaches the fullscreen only if it was shown
		assertTrue(i.isFinishing());
		AMAAdMobConfig.sponsorPayAppID = "a";
		AMAAdMobConfig.sponsorPaySecretKey = "s";
		// With SponsorPay ids set, kind 3 logs a currency server error as the second CJLEE line
		// instead.
		i = popup(3);
		assertEquals("onSPCurrencyServerError() No currency server is reachable", log("CJLEE").get(1));
		assertFalse(i.isFinishing());
		((AdMobInterstitialView) i.banner).onLeaveApplication(null); // as AdMob tells of a click
		assertTrue(i.isFinishing());
	}

	@Test
	public void noFillFallsBackToHouseBannerCarryingTheListeners() throws Exception {
		// With no mediation order and no house images, kind 2 finds no fill, its house banner
		// fallback fails as well, and the popup closes.
		AMAAdMobInterstitialActivity i = popup(2);
		until(5, i::isFinishing); // house banner without images fails too
		AMAAdMobConfig.customGMGBannerIds = new int[] { R.drawable.alert_dialog_icon };
		for (int n = 0; n < 2; n++) { // the second time the cached house banner is made anew
			AMAAdMobInterstitialActivity j = popup(2);
			until(5, () -> j.banner instanceof GmgBannerView && j.holderLayout.getVisibility() == View.INVISIBLE);
			assertFalse(j.isFinishing());
			j.onBackPressed();
			assertTrue(j.isFinishing());
		}
		AMAAdMobInterstitialActivity k = popup(3); // kind 3 finishes on its failure
		until(5, k::isFinishing);
		AdServerSetting.setMediation("b", ev("CustomMobclix"));
		AMAAdMobConfig.mobclixAppID = "m";
		MobclixAdView.testFill(true);
		GaApp_ama.openAMAAdMobPopup(1);
		idle();
		AMAAdView banner = (AMAAdView) h.getChildAt(0);
		AMAAdMobInterstitialActivity m = popup(3); // with the game's banner loaded, it shows that
		until(5, () -> m.banner == banner);
		assertEquals(View.VISIBLE, m.skip.getVisibility());
		m.skip.performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	public void customEventsAreAskedInTurnAndAFillIsShown() {
		AMAAdMobConfig.appFloodAppKey = "k";
		AMAAdMobConfig.appFloodSecretKey = "s";
		AMAAdMobConfig.chartBoostAppID = "c";
		AMAAdMobConfig.chartBoostAppSignature = "s";
		ChartBoost.testFill(true);
		AdServerSetting.setMediation("i", ev("CustomRevMob"), ev("CustomAppFlood"), ev("CustomChartBoost"));
		AMAAdMobInterstitialActivity i = popup(2); // RevMob has no ids; AppFlood waits for its preload
		i.onBackPressed();
		assertFalse(i.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // AdMob gives up on an event that does not answer
		assertEquals(asList("CustomRevMob", "CustomAppFlood", "CustomChartBoost"), asked());
		assertTrue(i.canPressBackKey);
		i.onBackPressed();
		assertTrue(i.isFinishing());
		AppFlood.testFill(true);
		AdServerSetting.setMediation("i", ev("CustomAppFlood"));
		i = popup(2);
		AppFlood.testClose(); // reaches the ad only if it was shown
		assertTrue(i.isFinishing());

		AMAAdMobConfig.inneractiveAppID = "a";
		AMAAdMobConfig.mobclixAppID = "m";
		MobclixAdView.testFill(true);
		AdServerSetting.setMediation("b", ev("CustomInnerActive"), ev("CustomMobclix"));
		GaApp_ama.openAMAAdMobPopup(1);
		idle();
		ViewGroup ad = (ViewGroup) h.getChildAt(0);
		// The mediated banner sits two levels down: the AMA ad's first child holds the SDK view;
		// Inneractive has no fill, so Mobclix's view is there.
		assertTrue(((ViewGroup) ad.getChildAt(0)).getChildAt(0) instanceof MobclixAdView);
		MobclixAdView.testFill(false);
		InneractiveAd.testFill(true);
		AdServerSetting.setMediation("b", ev("CustomMobclix"), ev("CustomInnerActive"));
		AMAAdMob.lastLoadTime = 1; // long ago: the banner is loaded anew on resume
		c.pause().resume();
		idle();
		ad = (ViewGroup) h.getChildAt(0);
		assertTrue(((ViewGroup) ad.getChildAt(0)).getChildAt(0) instanceof InneractiveAd);
		// The first four asked entries come from the two interstitial popups, so entries 4 to 7
		// are the two banner rounds: Inneractive then Mobclix, then Mobclix then Inneractive.
		assertEquals(asList("CustomInnerActive", "CustomMobclix", "CustomMobclix", "CustomInnerActive"), asked().subList(4, 8));
	}

	@Test
	public void revMobOrChartBoostNoFillStopsItsRequestAndTheNextIsAsked() throws Exception {
		AMAAdMobConfig.revMobAppID = "r";
		AMAAdMobConfig.revMobPlacementID = "p";
		AMAAdMobConfig.chartBoostAppID = "c";
		AMAAdMobConfig.chartBoostAppSignature = "s";
		AMAAdMobConfig.appFloodAppKey = "k";
		AMAAdMobConfig.appFloodSecretKey = "s";
		AppFlood.testFill(true);
		// RevMob has ids but no fill here, so AppFlood, which has a fill, must be asked after it.
		AdServerSetting.setMediation("i", ev("CustomRevMob"), ev("CustomAppFlood"));
		// RevMob answers during its request (its log line runs the looper): its adObject is set by then
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String s) {
				if (s.contains("RevMob stand-in")) idle();
			}
		};
		AMAAdMobInterstitialActivity i = popup(2);
		ShadowLog.stream = null;
		AdServerSetting.setMediation("i", ev("CustomChartBoost"), ev("CustomAppFlood"));
		AMAAdMobInterstitialActivity j = popup(2);
		until(5, () -> i.canPressBackKey && j.canPressBackKey);
		assertEquals(asList("CustomRevMob", "CustomAppFlood", "CustomChartBoost", "CustomAppFlood"), asked());
		assertFalse(log("AMAAdMob CustomRevMob").toString().contains("adObject is null"));
	}

	@Test
	public void revMobShowsItsOwnFullscreenAfterAnotherEventIsDestroyed() {
		AMAAdMobConfig.revMobAppID = "r";
		AMAAdMobConfig.revMobPlacementID = "p";
		List<String> heard = new ArrayList<>();
		// A proxy listener that records only the name of each call, shared by both events so that
		// their calls land in one list.
		CustomEventInterstitialListener l = (CustomEventInterstitialListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CustomEventInterstitialListener.class }, (p, m, args) -> { heard.add(m.getName()); return null; });
		CustomRevMob loaded = new CustomRevMob(), other = new CustomRevMob();
		Fullscreen.testFill(true);
		// The first event gets a fill and reports onReceivedAd; the second gets none once the fill
		// is switched off.
		loaded.requestInterstitialAd(l, a, "CustomRevMob", "p", null, null);
		idle();
		Fullscreen.testFill(false);
		other.requestInterstitialAd(l, a, "CustomRevMob", "p", null, null);
		idle(); // no fill: the mediation destroys that event
		other.destroy();
		loaded.showInterstitial();
		Fullscreen.testDismiss(); // reaches the fullscreen only if it was shown
		// The final onDismissScreen shows that loaded's fullscreen was shown after other was
		// destroyed.
		assertEquals(asList("onReceivedAd", "onPresentScreen", "onFailedToReceiveAd", "onDismissScreen"), heard);
	}
}
