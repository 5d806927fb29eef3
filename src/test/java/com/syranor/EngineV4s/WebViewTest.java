package com.syranor.EngineV4s;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syranor.EngineV4s.utils.GaWebView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** GaJNI's web calls: the browser and the popup over the game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewTest.PostShadow.class)
public class WebViewTest {
	/** Robolectric's WebView drops postUrl; this keeps what was posted. */
	@Implements(WebView.class)
	public static class PostShadow extends ShadowWebView {
		String url;
		byte[] data;

		@Implementation
		protected void postUrl(String u, byte[] d) { url = u; data = d; }
	}

	GaApp_google activity;

	@Before
	public void start() {
		// GaWebView.webView is static, so a popup left by an earlier test would otherwise carry
		// over into this one.
		GaWebView.webView = null;
		activity = Robolectric.buildActivity(GaApp_google.class).setup().get();
	}

	/**
	 * Opens a 300x200 popup that posts id=7&n=a; with wait true it stays hidden until
	 * GaJNI.ShowWebView. Returns the view GaWebView now holds statically.
	 */
	static WebView popup(boolean wait) {
		GaJNI.openWebViewPopupWithPostParam("http://127.0.0.1/page", "id=7&n=a", 300, 200, wait);
		return GaWebView.webView;
	}

	@Test
	public void openWebPageStartsBrowserOnUrl() {
		GaJNI.openWebPage("http://127.0.0.1/news");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/news", intent.getDataString());
	}

	@Test
	public void popupPostsParamOverGameAndWaitsForShowWebView() {
		// With no popup pending, ShowWebView reports false.
		assertFalse(GaJNI.ShowWebView());
		WebView view = popup(true);
		PostShadow post = (PostShadow) shadowOf(view);
		assertEquals("http://127.0.0.1/page", post.url);
		assertEquals("id=7&n=a", new String(post.data));
		assertSame(activity.findViewById(android.R.id.content), view.getParent());
		assertEquals(300, view.getLayoutParams().width);
		assertEquals(200, view.getLayoutParams().height);
		assertTrue(GaJNI.IsActiveWebViewPopup());
		assertFalse(GaJNI.IsShowWebViewPopup());
		assertTrue(GaJNI.ShowWebView());
		assertTrue(GaJNI.IsShowWebViewPopup());
		// without wait a new popup shows at once and replaces the old one
		assertTrue(popup(false) != view && GaJNI.IsShowWebViewPopup());
		assertNull(view.getParent());
	}

	@Test
	public void closeRemovesPopup() {
		WebView view = popup(false);
		GaJNI.closeWebViewPopup();
		assertNull(GaWebView.webView);
		assertNull(view.getParent());
		assertFalse(GaJNI.IsActiveWebViewPopup() || GaJNI.IsShowWebViewPopup());
	}

	@Test
	public void pageCommandReachesEngineAndLinksStayInPopup() {
		WebView view = popup(false);
		WebViewClient client = shadowOf(view).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(view, "command://buy%20gem?n=1"));
		assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/next"));
		// Only log lines starting with nativeWebview count, so the http link must have produced
		// none.
		List<String> sent = ShadowLog.getLogsForTag("EngineV4s").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("nativeWebview")).collect(Collectors.toList());
		assertEquals(List.of("nativeWebviewCommandCB buy gem?n=1"), sent);
	}
}
