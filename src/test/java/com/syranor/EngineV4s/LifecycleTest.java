/*
 * Robolectric tests of the main activity's lifecycle and its bridges to the native engine:
 * rendering, touch, pause and background run, sensors, the back key, movies, screenshots and the
 * store activities' market types. Native calls show up as messages under the "EngineV4s" log tag;
 * log() joins them with "|" and clears them, so each check sees only calls made since the last
 * read. Tests reach the renderer through reflection on GLSurfaceView's private mRenderer, and gl()
 * builds GL10 proxies whose behaviour the test supplies.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.hardware.*;
import android.net.Uri;
import android.opengl.*;
import android.os.*;
import android.telephony.*;
import android.view.*;
import android.view.MotionEvent.*;
import android.widget.*;
import com.syranor.EngineV4s.utils.*;
import java.io.*;
import java.lang.reflect.*;
import java.nio.*;
import javax.microedition.khronos.opengles.GL10;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	/**
	 * One controller per test instance; setup() drives it through create, start and resume.
	 */
	ActivityController<GaApp_google> c = Robolectric.buildActivity(GaApp_google.class);
	GaApp_google a;

	/**
	 * Runs both before and after each test, clearing the pending screenshot name, the frame sleep
	 * time and the background-run property that tests change.
	 */
	@Before @After public void reset() {
		GaUtil._screenShotName = null;
		GaGLSurfaceView.mSleepTime = 0;
		System.clearProperty("engine.backgroundRun");
	}

	/**
	 * Startup messages are read and dropped, so tests begin with an empty log.
	 */
	void setup() { a = c.setup().get(); idle(); log(); }
	void back() { a.onBackPressed(); idle(); }
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
	static String log() {
		String s = "";
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("EngineV4s")) s += i.msg + "|";
		ShadowLog.clear();
		return s;
	}
	static Object get(Class<?> k, Object o, String f) throws Exception {
		// setAccessible is needed because the field read is private.
		Field x = k.getDeclaredField(f); x.setAccessible(true); return x.get(o);
	}
	GLSurfaceView.Renderer gr() throws Exception { return (GLSurfaceView.Renderer) get(GLSurfaceView.class, GaApp.mGLView, "mRenderer"); }
	ViewGroup content() { return a.findViewById(android.R.id.content); }
	static GL10 gl(InvocationHandler h) { return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, h); }
	@Test public void rendererJoinsEngine() throws Exception {
		setup();
		// Fixes the library directory so nativeInit's first argument is known.
		a.getApplicationInfo().nativeLibraryDir = "/lib";
		gr().onSurfaceCreated(null, null); gr().onSurfaceChanged(null, 640, 480);
		// Each frame then sleeps at least 150 ms, which the timing below checks.
		GaJNI.SetSleepTime(150);
		long t = System.currentTimeMillis();
		gr().onDrawFrame(null);
		assertTrue(System.currentTimeMillis() - t >= 150);
		// Queues a screenshot; the next frame, drawn with a GL proxy, takes it.
		GaUtil.QuerySaveFrameBuffer("shot");
		gr().onDrawFrame(gl((p, m, x) -> null));
		// A new request is accepted because the frame consumed the pending one; a second request
		// while one is pending answers false.
		assertTrue(GaUtil.QuerySaveFrameBuffer("next"));
		var d = a.getResources().getDisplayMetrics();
		// nativeInit receives the library, external storage, files and APK paths plus the screen
		// size; nativeResize receives the surface size and orientation, and each frame logs
		// nativeRender false.
		assertEquals("nativeInit /lib " + Environment.getExternalStorageDirectory() + " " + a.getFilesDir() + " " + a.getApplicationInfo().sourceDir
				+ " " + d.widthPixels + " " + d.heightPixels + " 32|nativeResize 640 480 " + a.getResources().getConfiguration().orientation
				+ "|nativeRender false|nativeRender false|", log());
	}
	@Test public void touchPerPointer() {
		setup();
		PointerProperties[] p = {new PointerProperties(), new PointerProperties()};
		PointerCoords[] q = {new PointerCoords(), new PointerCoords()};
		p[0].id = 3; p[1].id = 4; q[0].x = 10; q[1].x = 110; q[0].y = q[1].y = 20.5f;
		// Action 0 is a down for pointer id 3; 0x105 is a pointer-down (5) with pointer index 1 in
		// bits 8 to 15.
		GaApp.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 1, p, q, 0, 0, 1, 1, 0, 0, 0, 0));
		GaApp.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0x105, 2, p, q, 0, 0, 1, 1, 0, 0, 0, 0));
		// The native side gets one call per pointer with action, pointer id, x and y, and the
		// masked action 5 is sent for both pointers.
		assertEquals("nativeTouch 0 3 10 20.5|nativeTouch 5 3 10 20.5|nativeTouch 5 4 110 20.5|", log());
	}
	@Test public void pauseAndBackgroundRun() throws Exception {
		setup();
		c.pause();
		// Without background run, pausing only logs nativePause.
		assertFalse(GaJNI.isBackground());
		c.resume();
		assertEquals("nativePause|nativeResume|", log());
		// Background run at 50 frames per second with a 500 ms timeout: pausing enters the
		// background, renders frames with nativeRender true, and leaves by itself once the timeout
		// passes.
		System.setProperty("engine.backgroundRun", "true");
		System.setProperty("engine.backgroundFrameRate", "50");
		System.setProperty("engine.backgroundTimeout", "500");
		c.pause();
		assertTrue(GaJNI.isBackground());
		for (long end = System.currentTimeMillis() + 5000; GaJNI.isBackground() && System.currentTimeMillis() < end; ) Thread.sleep(10);
		assertFalse(GaJNI.isBackground());
		assertTrue(log().startsWith("nativePause|nativeRender true|nativeRender true|"));
		// With a long timeout, each resume leaves the background and each pause enters it again.
		System.setProperty("engine.backgroundTimeout", "60000");
		for (int i = 0; i < 2; i++) {
			c.resume();
			assertFalse(GaJNI.isBackground());
			c.pause();
			assertTrue(GaJNI.isBackground());
		}
		// Stop and destroy end the background run, and nativeDone is the last call logged.
		c.stop().destroy();
		assertFalse(GaJNI.isBackground());
		assertTrue(log().endsWith("|nativeDone|"));
	}
	@Test public void sensorsWhileStarted() {
		var m = shadowOf((SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE));
		var g = GaApp_google.app;
		// Sensor types 1 and 3 are the accelerometer and orientation; they are added before setup
		// so the activity finds them when it starts.
		Sensor acc = ShadowSensor.newInstance(1), ori = ShadowSensor.newInstance(3);
		m.addSensor(acc); m.addSensor(ori); setup();
		for (Sensor s : new Sensor[] {acc, ori, ShadowSensor.newInstance(4)})
			g.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[] {1, 2.5f, 10}).build());
		// Accelerometer values are scaled by 0.8 (1, 2.5, 10 become 0.8, 2, 8), orientation values
		// pass through unchanged, and type 4 is ignored.
		assertEquals("nativeUpdateAccelerometer 0.8 2 8|nativeUpdateOrientation 1 2.5 10|", log());
		assertTrue(m.hasListener(g, acc) && m.hasListener(g, ori));
		c.pause().stop();
		// Pause and stop unregister both listeners.
		assertFalse(m.hasListener(g, acc) || m.hasListener(g, ori));
	}
	@Test public void backKey() {
		setup();
		// With the callback on, Back goes to the native nativeOnBackPressed.
		GaUtil.enableCallbackOnBackPressed(1);
		back();
		assertEquals("nativeOnBackPressed|", log());
		GaUtil.enableCallbackOnBackPressed(0);
		// With the callback off, Back first closes an open web view popup without asking to quit.
		GaJNI.openWebViewPopupWithPostParam("http://127.0.0.1:9/", "", 9, 9, false);
		idle();
		back();
		assertFalse(GaJNI.IsActiveWebViewPopup());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// After that, Back asks to quit: the negative button leaves the activity running and the
		// positive one finishes it.
		for (int b : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			assertFalse(a.isFinishing());
			back();
			var d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.quit), shadowOf(d).getMessage());
			d.getButton(b).performClick();
			idle();
		}
		assertTrue(a.isFinishing());
	}
	@Test public void movies() {
		setup();
		var tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		// Four ways a movie ends: completion, touch when touch-to-stop is set, a ringing call, or
		// stopMovie.
		for (int way = 0; way < 4; way++) {
			GaUtil.playMovie("intro", way == 1);
			idle();
			// playMovie puts a VideoView for the raw resource first in the content view and pauses
			// the engine.
			var v = (VideoView) content().getChildAt(0);
			var s = shadowOf(v);
			assertEquals("android.resource://com.syranor.EngineV4s/raw/intro", s.getVideoURIString());
			assertEquals("nativePause|", log());
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 5, 5, 0));
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "1");
			idle();
			// A touch stops the movie only when it was started with touch-to-stop; an off-hook
			// call never stops it.
			assertEquals(way == 1, GaUtil.isStopMovie());
			if (way == 0) {
				assertTrue(v.isPlaying());
				GaUtil.pauseMovie();
				assertFalse(v.isPlaying());
				GaUtil.resumeMovie();
				assertTrue(v.isPlaying());
				s.getOnCompletionListener().onCompletion(null);
			}
			if (way == 2) shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
			if (way == 3) GaUtil.stopMovie();
			idle();
			// Each way leaves the video stopped, puts the GL view and the IME edit text back as
			// the first two children, and resumes the engine.
			assertTrue(GaUtil.isStopMovie());
			assertEquals(ShadowVideoView.STOP, s.getCurrentVideoState());
			assertSame(GaApp.mGLView, content().getChildAt(0));
			assertSame(GaApp.mImeEditText, content().getChildAt(1));
			assertEquals("nativeResume|", log());
		}
	}
	// Native graphics: own sandbox, where GaJNI's library can't load
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test public void screenshotFlippedAndSwapped() {
		// A plain Activity and a 40 by 40 GL view are enough for saveFrameBuffer here.
		GaApp._myActivity = Robolectric.buildActivity(Activity.class).setup().get();
		GaApp.mGLView = new GaGLSurfaceView(GaApp._myActivity);
		GaApp.mGLView.layout(0, 0, 40, 40);
		var out = new ByteArrayOutputStream();
		var u = "content://media/external/images/media/1";
		// The encoded image written to this media URI is captured in out.
		shadowOf(GaApp._myActivity.getContentResolver()).registerOutputStream(Uri.parse(u), out);
		assertTrue(GaUtil.QuerySaveFrameBuffer("shot"));
		assertFalse(GaUtil.QuerySaveFrameBuffer("other"));
		GaUtil.saveFrameBuffer(gl((p, m, x) -> {
			IntBuffer b = (IntBuffer) x[6]; // RGBA, bottom row first: bottom half red, top half blue
			// 1600 pixels fill the 40 by 40 view; the first 800 are its bottom 20 rows.
			for (int i = 0; i < 1600; i++) b.put(i < 800 ? 0xFF0000FF : 0xFFFF0000);
			return null;
		}));
		assertEquals(u, GaUtil.GetSaveFrameBufferURI());
		var b = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
		// The saved bitmap has its top row first, so y=5 must read blue and y=35 red, with
		// channels read in Android's color order.
		int top = b.getPixel(5, 5), bottom = b.getPixel(5, 35);
		assertTrue(Color.blue(top) > 200 && Color.red(top) < 50 && Color.red(bottom) > 200 && Color.blue(bottom) < 50);
	}
	@Test public void marketTypeAndFinish() {
		// An empty item list, so the AMA activity starts with no items to ask about.
		GaApp_ama.itemsId = new String[0];
		Class<?>[] k = {GaApp_google.class, GaApp_tstore.class, GaApp_olstore.class, GaApp_ozstore.class, GaApp_ama.class};
		for (int i = 0; i < 5; i++) {
			var s = Robolectric.buildActivity(k[i].asSubclass(Activity.class)).setup().get();
			idle();
			// Market types run 2 to 6 in this array's order.
			assertEquals(i + 2, GaJNI.getMarketType());
			GaJNI.activityFinish();
			assertTrue(s.isFinishing());
		}
	}
}
