package com.syranor.EngineV4s.utils;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;

/**
 * Web pages for the engine: the browser, and one popup WebView over the game. A page sends a
 * command to the engine by loading a "command://" URL; the rest of the URL reaches
 * GaJNI.nativeWebviewCommandCB as bytes.
 */
public class GaWebView {
	public static final String COMMAND_PREFIX = "command://";
	public static WebView webView = null;

	public static void openWebPage(String url) {
		// No chooser is shown. If no app handles the URL, startActivity throws
		// ActivityNotFoundException.
		GaApp._myActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void openWebViewPopupWithPostParam(final String url, final String param, final int w, final int h, final boolean wait) {
		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				// On the UI thread runOnUiThread runs at once, so the old popup is gone before the
				// new one is made.
				if (webView != null) closeWebViewPopup();
				WebView view = new WebView(GaApp._myActivity);
				view.getSettings().setJavaScriptEnabled(true);
				view.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView v, String link) {
						if (!link.startsWith(COMMAND_PREFIX)) return false; // an ordinary link stays in the popup
						GaJNI.nativeWebviewCommandCB(Uri.decode(link.substring(COMMAND_PREFIX.length())).getBytes());
						return true;
					}
				});
				// With wait the popup stays hidden until ShowWebView.
				view.setVisibility(wait ? View.INVISIBLE : View.VISIBLE);
				// w and h are pixels, and the popup is centered over the game.
				GaApp._myActivity.addContentView(view, new FrameLayout.LayoutParams(w, h, Gravity.CENTER));
				// The page is loaded by a POST. A null param sends an empty body.
				view.postUrl(url, param == null ? new byte[0] : param.getBytes());
				// webView is set only once this runnable has run, so IsActiveWebViewPopup called
				// right after opening may still be false.
				webView = view;
			}
		});
	}

	public static void closeWebViewPopup() {
		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (webView == null) return;
				if (webView.getParent() != null) ((ViewGroup) webView.getParent()).removeView(webView);
				webView.destroy();
				webView = null;
			}
		});
	}

	public static boolean IsActiveWebViewPopup() {
		return webView != null;
	}

	public static boolean IsShowWebViewPopup() {
		return webView != null && webView.getVisibility() == View.VISIBLE;
	}

	public static boolean ShowWebView() {
		// The first null check runs on the caller's thread. The runnable checks again, since a
		// close may run before it.
		if (webView == null) return false;
		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (webView != null) webView.setVisibility(View.VISIBLE);
			}
		});
		return true;
	}
}
