/*
 * Launches the Google-store activity under Robolectric and checks its startup state. The content
 * view must hold exactly two children: the GL surface view first and the IME view stacked above it
 * at 1x1. The window must keep the screen on, and GaJNI must report market type 2.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.WindowManager;

import com.syranor.EngineV4s.utils.GaGLSurfaceView;
import com.syranor.EngineV4s.utils.GaIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void googleStoreShowsGameViewWithImeFieldOnTop() {
		GaApp_google activity = Robolectric.buildActivity(GaApp_google.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(2, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof GaGLSurfaceView);
		assertTrue(content.getChildAt(1) instanceof GaIME);
		// A 1x1 size keeps the input view in the hierarchy while it covers at most one pixel of
		// the game.
		assertEquals(1, content.getChildAt(1).getLayoutParams().width);
		assertEquals(1, content.getChildAt(1).getLayoutParams().height);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(2, GaJNI.getMarketType());
	}
}
