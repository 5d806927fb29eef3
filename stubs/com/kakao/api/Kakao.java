// Stand-in for the Kakao SDK's Kakao client (com.kakao.api), not the real SDK. Sign-in keeps plain
// local state instead of talking to Kakao's servers: login issues a fresh random token pair through
// the token listener, calls made without tokens answer onError, logout and unregister clear the
// tokens. The local user and friend list are built from that state (no friends unless a test adds
// them). Every answer is posted to the main looper, as a network answer would arrive.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Kakao {
	private static final String TAG = "Kakao";

	/** kakaoStatus of a successful answer. */
	public static final int STATUS_SUCCESS = 0;
	/** kakaoStatus of a call made without tokens, or of a refused login. */
	public static final int STATUS_NOT_AUTHORIZED = -401;

	public enum LogLevel {
		Debug,
		Info
	}

	/** Hears every token change made by login, logout and unregister (empty strings when cleared). */
	public interface KakaoTokenListener {
		void onSetTokens(String accessToken, String refreshToken);
	}

	// Test-only state, shared by every instance (KakaoManager keeps one instance for the process).
	private static boolean refuseNextLogin = false;
	private static final List<JSONObject> friends = new ArrayList<JSONObject>();

	private final String clientId;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private LogLevel logLevel = LogLevel.Info;
	private KakaoTokenListener tokenListener;
	private String accessToken;
	private String refreshToken;

	/** Null ids are accepted, as nothing is sent anywhere. */
	public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
		this.clientId = clientId;
	}

	public void setLogLevel(LogLevel level) {
		logLevel = level;
	}

	public void setTokenListener(KakaoTokenListener listener) {
		tokenListener = listener;
	}

	/** Keeps the tokens (null allowed). Does not call the token listener. */
	public void setTokens(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	public boolean hasTokens() {
		return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
	}

	/**
	 * Signs in without any external screen: issues a fresh random token pair, tells the token
	 * listener, then answers onComplete(200, 0, {status, access_token, refresh_token, user_id}).
	 * After testRefuseNextLogin it answers onError(401, STATUS_NOT_AUTHORIZED, ...) instead.
	 */
	public void login(Activity activity, final KakaoResponseHandler handler) {
		debug("login clientId:" + clientId);
		handler.onStart();
		mainHandler.post(new Runnable() {
			public void run() {
				if (refuseNextLogin) {
					refuseNextLogin = false;
					handler.onError(401, STATUS_NOT_AUTHORIZED, error(STATUS_NOT_AUTHORIZED, "login refused"));
					return;
				}
				String access = UUID.randomUUID().toString();
				String refresh = UUID.randomUUID().toString();
				changeTokens(access, refresh);
				JSONObject result = success();
				put(result, "access_token", access);
				put(result, "refresh_token", refresh);
				put(result, "user_id", userId());
				handler.onComplete(200, STATUS_SUCCESS, result);
			}
		});
	}

	/**
	 * login never opens an external screen here, so there is no pending result to take: this only
	 * logs and answers nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
		debug("onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode + " (nothing pending)");
	}

	/** Clears the tokens (the listener hears empty tokens) and answers onComplete. Needs tokens. */
	public void logout(final KakaoResponseHandler handler) {
		debug("logout");
		signOut(handler);
	}

	/** Same as logout here: the local account is forgotten with its tokens. Needs tokens. */
	public void unregister(final KakaoResponseHandler handler) {
		debug("unregister");
		signOut(handler);
	}

	/**
	 * Answers {status, user_id, nickname, profile_image_url}: the user id is derived from the
	 * access token, nickname and profile image url are empty (no profile is kept locally).
	 */
	public void localUser(final KakaoResponseHandler handler) {
		debug("localUser");
		handler.onStart();
		mainHandler.post(new Runnable() {
			public void run() {
				if (!answerUnauthorized(handler)) {
					JSONObject result = success();
					put(result, "user_id", userId());
					put(result, "nickname", "");
					put(result, "profile_image_url", "");
					handler.onComplete(200, STATUS_SUCCESS, result);
				}
			}
		});
	}

	/**
	 * Answers {status, friends: [{user_id, nickname, profile_image_url}, ...]}: empty unless a test
	 * added friends with testAddFriend.
	 */
	public void friends(final KakaoResponseHandler handler) {
		debug("friends");
		handler.onStart();
		mainHandler.post(new Runnable() {
			public void run() {
				if (!answerUnauthorized(handler)) {
					JSONArray list = new JSONArray();
					synchronized (friends) {
						for (JSONObject friend : friends) {
							list.put(friend);
						}
					}
					JSONObject result = success();
					put(result, "friends", list);
					handler.onComplete(200, STATUS_SUCCESS, result);
				}
			}
		});
	}

	/**
	 * Nothing is delivered anywhere: when signed in it answers onComplete echoing
	 * {status, receiver_id, room, message, metainfo}.
	 */
	public void sendMessage(Context context, final KakaoResponseHandler handler, final String id, final boolean room,
			final String msg, final ArrayList<Map<String, String>> metaInfo) {
		debug("sendMessage id:" + id + ", room:" + room);
		handler.onStart();
		mainHandler.post(new Runnable() {
			public void run() {
				if (!answerUnauthorized(handler)) {
					JSONArray meta = new JSONArray();
					if (metaInfo != null) {
						for (Map<String, String> entry : metaInfo) {
							meta.put(new JSONObject(entry));
						}
					}
					JSONObject result = success();
					put(result, "receiver_id", id);
					put(result, "room", room);
					put(result, "message", msg);
					put(result, "metainfo", meta);
					handler.onComplete(200, STATUS_SUCCESS, result);
				}
			}
		});
	}

	// ---- test-only hooks ----

	/** Test-only: the next login answers onError instead of signing in. */
	public static void testRefuseNextLogin() {
		refuseNextLogin = true;
	}

	/** Test-only: adds a friend to the list that friends() answers. */
	public static void testAddFriend(String userId, String nickname) {
		JSONObject friend = new JSONObject();
		put(friend, "user_id", userId);
		put(friend, "nickname", nickname);
		put(friend, "profile_image_url", "");
		synchronized (friends) {
			friends.add(friend);
		}
	}

	/** Test-only: forgets the refusal flag and the friends added by tests. */
	public static void testReset() {
		refuseNextLogin = false;
		synchronized (friends) {
			friends.clear();
		}
	}

	// ---- local state ----

	private void signOut(final KakaoResponseHandler handler) {
		handler.onStart();
		mainHandler.post(new Runnable() {
			public void run() {
				if (!answerUnauthorized(handler)) {
					String userId = userId();
					changeTokens("", "");
					JSONObject result = success();
					put(result, "user_id", userId);
					handler.onComplete(200, STATUS_SUCCESS, result);
				}
			}
		});
	}

	private void changeTokens(String access, String refresh) {
		setTokens(access, refresh);
		if (tokenListener != null) {
			tokenListener.onSetTokens(access, refresh);
		}
	}

	/** Answers onError(401, STATUS_NOT_AUTHORIZED, ...) and returns true when there are no tokens. */
	private boolean answerUnauthorized(KakaoResponseHandler handler) {
		if (hasTokens()) {
			return false;
		}
		handler.onError(401, STATUS_NOT_AUTHORIZED, error(STATUS_NOT_AUTHORIZED, "not logged in (no tokens)"));
		return true;
	}

	/** A numeric id derived from the access token, so it stays the same for one session. */
	private String userId() {
		long bits = UUID.nameUUIDFromBytes(accessToken.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
		return Long.toString(bits & Long.MAX_VALUE);
	}

	private static JSONObject success() {
		JSONObject result = new JSONObject();
		put(result, "status", STATUS_SUCCESS);
		return result;
	}

	private static JSONObject error(int status, String message) {
		JSONObject result = new JSONObject();
		put(result, "status", status);
		put(result, "message", message);
		return result;
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void debug(String message) {
		if (logLevel == LogLevel.Debug) {
			Log.d(TAG, message);
		}
	}
}
