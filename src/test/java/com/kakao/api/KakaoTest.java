/*
 * Drives the Kakao integration through its GaJNI entry points under Robolectric and checks what
 * reaches the engine, which appears as "EngineV4s" log lines containing "Kakao". Each test starts
 * a game activity, drops the cached KakaoManager.kakao and resets the Kakao fake, so only the
 * prefs file can carry a token between steps. login() expects GaJNI.loginKakao to start KakaoLogin
 * and then runs that screen. engine() collects the callbacks, and json() parses the nativeKakaoCB
 * bodies.
 */
package com.kakao.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import com.syranor.EngineV4s.*;
import com.syranor.EngineV4s.utils.GaUtil;
import java.util.List;
import java.util.stream.Collectors;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KakaoTest {
	GaApp_google game;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(GaApp_google.class).setup().get();
		// Tokens are kept in this prefs file; tests read the saved access and refresh tokens from
		// it and expect it empty after logout.
		prefs = game.getSharedPreferences("test.kakao.auth.pref.key", 0);
		KakaoManager.kakao = null;
		Kakao.testReset();
	}

	/** The engine's Kakao calls since the last look, answers delivered first. */
	static List<String> engine() {
		// Answers are posted to the main looper, so idling it first delivers them before the log
		// is read; clearing afterwards makes each call return only lines logged since the previous
		// one.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> seen = ShadowLog.getLogsForTag("EngineV4s").stream().map(l -> l.msg).filter(m -> m.contains("Kakao")).collect(Collectors.toList());
		ShadowLog.clear();
		return seen;
	}

	static JSONObject json(String cb) throws JSONException {
		assertTrue(cb.startsWith("nativeKakaoCB "));
		// 14 is the length of "nativeKakaoCB " with its trailing space, so the rest is the JSON
		// body.
		return new JSONObject(cb.substring(14));
	}

	KakaoLogin login() {
		GaJNI.loginKakao();
		Intent i = shadowOf(game).getNextStartedActivity();
		assertEquals(KakaoLogin.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(KakaoLogin.class, i).setup().get();
	}

	@Test
	public void loginPassesTokensResultUserAndFriendsAndRefusalFinishesToo() throws Exception {
		Kakao.testAddFriend("77", "bob");
		KakaoLogin a = login();
		// A successful login yields four callbacks in order: the token pair, the login result, the
		// local user and the friend list holding the friend added above.
		List<String> seen = engine();
		assertEquals(4, seen.size());
		String access = prefs.getString("access_token", null);
		assertEquals("nativeSetKakaoToken " + access + " " + prefs.getString("refresh_token", null), seen.get(0));
		JSONObject r = json(seen.get(1));
		assertEquals(access, r.getString("access_token"));
		assertEquals(r.getString("user_id"), json(seen.get(2)).getString("user_id"));
		assertEquals("bob", json(seen.get(3)).getJSONArray("friends").getJSONObject(0).getString("nickname"));
		assertTrue(a.isFinishing());
		// After a refused login only a single not-authorized callback arrives, and the login
		// screen still finishes.
		Kakao.testRefuseNextLogin();
		a = login();
		seen = engine();
		assertEquals(1, seen.size());
		assertEquals(Kakao.STATUS_NOT_AUTHORIZED, json(seen.get(0)).getInt("status"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void hasTokenAfterSignInAndAfterRestartWithKeptTokens() {
		assertFalse(GaJNI.hasKakaoToken());
		login();
		engine();
		assertTrue(GaJNI.hasKakaoToken());
		// Dropping the cached manager acts as a restart; the token is still found because it is
		// read back from the prefs file.
		KakaoManager.kakao = null;
		assertTrue(GaJNI.hasKakaoToken());
	}

	@Test
	public void logoutAndUnregisterClearTokensAndCallsWithoutTokensAnswerErrors() throws Exception {
		for (int i = 0; i < 2; i++) {
			login();
			engine();
			// Pass 0 logs out and pass 1 unregisters; both must send an empty token pair, hence
			// the two spaces, answer success and empty the prefs.
			if (i == 0) GaJNI.logoutKakao(); else GaJNI.unregisterKakao();
			List<String> seen = engine();
			assertEquals(2, seen.size());
			assertEquals("nativeSetKakaoToken  ", seen.get(0));
			assertEquals(Kakao.STATUS_SUCCESS, json(seen.get(1)).getInt("status"));
			assertTrue(prefs.getAll().isEmpty());
			assertFalse(GaJNI.hasKakaoToken());
		}
		// With no token left, each of these five calls still answers, with not-authorized status.
		GaJNI.logoutKakao();
		GaJNI.unregisterKakao();
		GaJNI.getKakaoLocaluser();
		GaJNI.getKakaoFriends();
		GaJNI.sendKakaoMessage(false, "u9", "hi");
		List<String> seen = engine();
		assertEquals(5, seen.size());
		for (String cb : seen) assertEquals(Kakao.STATUS_NOT_AUTHORIZED, json(cb).getInt("status"));
	}

	@Test
	public void sendsMessageToUserAndToRoomFromEngineThread() throws Exception {
		login();
		engine();
		// The sends run off the main thread; their answers still arrive on the main looper, which
		// engine() idles.
		Thread t = new Thread(() -> {
			GaJNI.sendKakaoMessage(false, "u9", "hi");
			GaJNI.sendKakaoMessage(true, "r5", "yo");
		});
		t.start();
		t.join();
		List<String> seen = engine();
		assertEquals(2, seen.size());
		JSONObject a = json(seen.get(0)), b = json(seen.get(1));
		// A message to a user carries two metainfo entries; the room message's metainfo is not
		// checked.
		assertEquals("u9 false hi 2", a.getString("receiver_id") + " " + a.getBoolean("room") + " " + a.getString("message") + " " + a.getJSONArray("metainfo").length());
		assertEquals("r5 true yo", b.getString("receiver_id") + " " + b.getBoolean("room") + " " + b.getString("message"));
	}

	@Test
	public void kakaoLinkOpensOnlyWithHandlerAndSharesStartKakaoTalk() throws Exception {
		assertFalse(GaUtil.isAvailableIntentKakaoLink());
		assertFalse(GaUtil.openKakaoLink("http://g", "Game", "hello", "exec://run", "market://kt", "ios://kt"));
		assertNull(shadowOf(game).getNextStartedActivity());
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = ri.activityInfo.name = "com.kakao.talk";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(KakaoLink.LINK_URI)), ri);
		assertTrue(GaUtil.isAvailableIntentKakaoLink());
		// With the iOS URL blank, metainfo holds the single android entry.
		assertTrue(GaUtil.openKakaoLink("http://g", "Game", "hello", "exec://run", "market://kt", " "));
		Uri link = shadowOf(game).getNextStartedActivity().getData();
		assertEquals("hello Game", link.getQueryParameter("msg") + " " + link.getQueryParameter("appname"));
		JSONArray meta = new JSONArray(link.getQueryParameter("metainfo"));
		assertEquals(1, meta.length());
		JSONObject m = meta.getJSONObject(0);
		assertEquals("android market://kt exec://run", m.getString("os") + " " + m.getString("installurl") + " " + m.getString("executeurl"));
		GaUtil.shareKakaoTalk_Msg("subj", "body");
		GaUtil.shareKakaoTalk_Image("file:///sdcard/shot.png");
		// Started activities are popped newest first, so p is the image share and t the text
		// share.
		Intent p = shadowOf(game).getNextStartedActivity(), t = shadowOf(game).getNextStartedActivity();
		assertEquals("text/plain body", send(t) + t.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/png file:///sdcard/shot.png", send(p) + p.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	static String send(Intent i) {
		// Both shares must be ACTION_SEND aimed at the KakaoTalk package; the MIME type and a
		// space are returned to prefix the asserted payload.
		assertEquals(Intent.ACTION_SEND + " com.kakao.talk", i.getAction() + " " + i.getPackage());
		return i.getType() + " ";
	}
}
