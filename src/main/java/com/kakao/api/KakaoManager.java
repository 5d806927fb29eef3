/*
 * Static bridge between native game code and the Kakao client. Native calls enter through the
 * public static methods, which share one client from getKakao and, for most requests, post the
 * work to the UI thread of GaApp._myActivity. Every response handler returns its result JSON to
 * native code through GaJNI.nativeKakaoCB, on success or error alike. Tokens are kept in private
 * shared preferences and also pushed to native code whenever the client sets them. A successful
 * login leads to getLocaluser, whose success then requests friends, so native code gets the login,
 * user and friends results in that order.
 */
package com.kakao.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KakaoManager {
	private final static String TAG = "KakaoApi";
	
	/**
	 * Name of the preferences file that keeps the token pair across app restarts.
	 */
	private static final String PREF_KEY = "test.kakao.auth.pref.key";

	/**
	 * Read only when the client is first created, so these must be assigned before the first
	 * getKakao call; later changes do not reach the existing client.
	 */
	public static String CLIENT_ID = null;
	public static String CLIENT_SECRET = null;
	public static String CLIENT_REDIRECT_URI = null;
	
	static Kakao kakao;
	
	/**
	 * Creates the instance lazily and returns it on every later call. Setup runs only on first
	 * creation, once even when the native and UI threads ask together.
	 */
	public static synchronized Kakao getKakao(Context context) {
		if (kakao != null) {
			return kakao;
		} else {
			try {
				kakao = new Kakao(context, CLIENT_ID, CLIENT_SECRET, CLIENT_REDIRECT_URI);
			} catch (Exception e) {
				e.printStackTrace();
			}
			kakao.setLogLevel(Kakao.LogLevel.Debug);
			final SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
			Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
				@Override
				public void onSetTokens(final String accessToken, final String refreshToken) {
					Log.i(TAG, "KakaoTokenListener onSetTokens");
					GaJNI.nativeSetKakaoToken(accessToken, refreshToken);
					// An empty or null value in either token removes both stored keys, so a
					// partial pair is never left in storage; otherwise both are written together.
					// Native code gets the new pair before storage in either case.
					if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
						pref.edit().remove("access_token").remove("refresh_token").commit();
					} else {
						pref.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit();
					}
				}
			};
			// Attached before the stored pair is restored below, so any listener call the client
			// makes from setTokens already reaches native code and preferences.
			kakao.setTokenListener(tokenListener);
			// On first run neither key exists, so both tokens are null.
			final String accessToken = pref.getString("access_token", null);
			final String refreshToken = pref.getString("refresh_token", null);
			kakao.setTokens(accessToken, refreshToken);
			
			// Per-platform metadata passed with every sendMessage call; each entry holds an os
			// name and an empty executeurl.
			metaInfo = new ArrayList<Map<String,String>>();
			Map<String, String> metaInfoAndroid = new HashMap<String, String>();
			metaInfoAndroid.put("os", "android");
			metaInfoAndroid.put("executeurl", "");
			metaInfo.add(metaInfoAndroid);
			Map<String, String> metaInfoIos = new HashMap<String, String>();
			metaInfoIos.put("os", "ios");
			metaInfoIos.put("executeurl", "");
			metaInfo.add(metaInfoIos);
			return kakao;
		}
	}
	
	/**
	 * Runs on the calling thread, unlike the request methods below, and creates the client if
	 * needed so that tokens restored from preferences are counted.
	 */
	public static boolean hasKakaoToken() {
		Log.i(TAG, "hasKakaoToken");
		kakao = getKakao(GaApp._myActivity.getApplicationContext());
		return kakao.hasTokens();
	}

	/**
	 * Creates the client here so it exists when KakaoLogin asks for it; the login itself runs
	 * inside that activity.
	 */
	public static void loginKakao() {
		Log.i(TAG, "loginKakao");
		kakao = getKakao(GaApp._myActivity.getApplicationContext());
		GaApp._myActivity.startActivity(new Intent(GaApp._myActivity, KakaoLogin.class));
	}

    public static void guestLogin() {
    }

	public static void logoutKakao() {
		Log.i(TAG, "logoutKakao");
		// The request is posted to the UI thread, so this returns at once and the result reaches
		// native code later through nativeKakaoCB.
		GaApp._myActivity.runOnUiThread(new Runnable() {
        	public void run() {
        		kakao = getKakao(GaApp._myActivity);
    			kakao.logout(new KakaoResponseHandler(GaApp._myActivity.getApplicationContext()) {
        			@Override
                	public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                		Log.i(TAG, "logout onComplete httpStatus:" + httpStatus + ", kakaoStatus:" + kakaoStatus + ", result:" + result);
                		GaJNI.nativeKakaoCB(result.toString());
                	}
                	@Override
                	public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                		Log.i(TAG, "logout onError httpStatus:" + httpStatus + ", kakaoStatus:" + kakaoStatus + ", result:" + result);
                		GaJNI.nativeKakaoCB(result.toString());
                	}
    			});
    		}
		});
	}
	
	/**
	 * Same pattern as logoutKakao, with the unregister request; both outcomes return the JSON to
	 * native code.
	 */
	public static void unregisterKakao() {
		Log.i(TAG, "unregisterKakao");
		GaApp._myActivity.runOnUiThread(new Runnable() {
        	public void run() {
        		kakao = getKakao(GaApp._myActivity);
        		kakao.unregister(new KakaoResponseHandler(GaApp._myActivity.getApplicationContext()) {
        			@Override
                	public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                		Log.i(TAG, "unregister onComplete httpStatus:" + httpStatus + ", kakaoStatus:" + kakaoStatus + ", result:" + result);
                		GaJNI.nativeKakaoCB(result.toString());
                	}
                	@Override
                	public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                		Log.i(TAG, "unregister onError httpStatus:" + httpStatus + ", kakaoStatus:" + kakaoStatus + ", result:" + result);
                		GaJNI.nativeKakaoCB(result.toString());
                	}
    			});
    		}
		});
	}
	
	/**
	 * Called after a successful login. On success it logs the user fields, sends the full JSON to
	 * native code, then chains to getFriends; on error the chain stops.
	 */
	public static void getLocaluser() {
		Log.i(TAG, "getLocaluser");
		GaApp._myActivity.runOnUiThread(new Runnable() {
        	public void run() {
        		kakao = getKakao(GaApp._myActivity);
        		kakao.localUser(new KakaoResponseHandler(GaApp._myActivity.getApplicationContext()) {
        			@Override
                	public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                		// optString gives an empty string for a missing key, so absent fields log
                		// as empty instead of throwing.
                		final String userId = result.optString("user_id");
                		final String nickname = result.optString("nickname");
                		final String profileImageUrl = result.optString("profile_image_url");
                		Log.i(TAG, "userId:" + userId);
                		Log.i(TAG, "nickname:" + nickname);
                		Log.i(TAG, "profileImageUrl:" + profileImageUrl);
                		Log.i(TAG, "localUser onComplete httpStatus:" + httpStatus + ", kakaoStatus:" + kakaoStatus + ", result:" + result);
                		GaJNI.nativeKakaoCB(result.toString());
                		getFriends();
                	}
                	@Override
                	public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                		Log.i(TAG, "localUser onError httpStatus:" + httpStatus + ", kakaoStatus:" + kakaoStatus + ", result:" + result);
                		GaJNI.nativeKakaoCB(result.toString());
                	}
    			});
    		}
		});
	}
	
	/**
	 * Posts a friends request; it is also the last step of the chain started by login.
	 */
	public static void getFriends() {
		Log.i(TAG, "getFriends");
		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				kakao = getKakao(GaApp._myActivity);
				kakao.friends(new KakaoResponseHandler(GaApp._myActivity.getApplicationContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						Log.i(TAG, "friends onComplete httpStatus:" + httpStatus + ", kakaoStatus:" + kakaoStatus + ", result:" + result);
						GaJNI.nativeKakaoCB(result.toString());
					}
					
					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						Log.i(TAG, "friends onError httpStatus:" + httpStatus + ", kakaoStatus:" + kakaoStatus + ", result:" + result);
						GaJNI.nativeKakaoCB(result.toString());
					}
				});
			}
		});
	}
	
	/**
	 * Filled in getKakao; sendMessage reads it after calling getKakao in the same Runnable, so it
	 * is set by then.
	 */
	static ArrayList<Map<String, String>> metaInfo;
	/**
	 * Hold the arguments of the latest sendMessage call; the shown code only writes them.
	 */
	static String msgId;
	static boolean msgForRoom;
	static String msgContent;
	
	/**
	 * Arguments are also copied into static fields; the posted Runnable sends its own call's
	 * values, so two calls that arrive before it runs each send their own message.
	 */
	public static void sendMessage(final boolean room, final String id, final String msg) {
		Log.i(TAG, "sendMessage");
		msgForRoom = room;
		msgId=id;
		msgContent = msg;
		GaApp._myActivity.runOnUiThread(new Runnable() {
			public void run() {
				kakao = getKakao(GaApp._myActivity);
				kakao.sendMessage(GaApp._myActivity.getApplicationContext(), new KakaoResponseHandler(GaApp._myActivity.getApplicationContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						Log.i(TAG, "sendMessage onComplete httpStatus:" + httpStatus + ", kakaoStatus:" + kakaoStatus + ", result:" + result);
						GaJNI.nativeKakaoCB(result.toString());
					}
					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						Log.i(TAG, "sendMessage onError httpStatus:" + httpStatus + ", kakaoStatus:" + kakaoStatus + ", result:" + result);
						GaJNI.nativeKakaoCB(result.toString());
					}
				}, id, room, msg, metaInfo);
			}
		});
	}

	enum KakaoLoginState {
		none,
		loggedin,
		loggedout,
		unredistered
	}
}
