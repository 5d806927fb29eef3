// Stand-in for the Kakao SDK's KakaoLink (com.kakao.api), not the real SDK. It checks whether an
// installed app handles the "kakaolink://sendurl" VIEW intent, and builds and starts that intent
// with the message, url, app data and meta info in the URI query.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class KakaoLink {
	/** The link every KakaoLink intent opens (ACTION_VIEW); the query carries the message. */
	public static final String LINK_URI = "kakaolink://sendurl";

	private final Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/** Whether any activity handles an ACTION_VIEW intent for LINK_URI. */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_URI));
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Starts ACTION_VIEW on LINK_URI?msg=..&url=..&appid=..&appver=..&appname=..&metainfo=.., each
	 * value encoded with the given encoding; metainfo is the list as a JSON array.
	 */
	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		JSONArray metaInfo = new JSONArray();
		if (metaInfoArray != null) {
			for (Map<String, String> entry : metaInfoArray) {
				metaInfo.put(new JSONObject(entry));
			}
		}
		StringBuilder link = new StringBuilder(LINK_URI);
		link.append("?msg=").append(encode(message, encoding));
		link.append("&url=").append(encode(url, encoding));
		link.append("&appid=").append(encode(appId, encoding));
		link.append("&appver=").append(encode(appVer, encoding));
		link.append("&appname=").append(encode(appName, encoding));
		link.append("&metainfo=").append(encode(metaInfo.toString(), encoding));
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.toString())));
	}

	private static String encode(String value, String encoding) {
		try {
			return URLEncoder.encode(value == null ? "" : value, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("unsupported encoding " + encoding, e);
		}
	}
}
