package com.syranor.EngineV4s;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Idles the main looper, where loopj, AsyncTask and stand-in answers arrive, until done holds. */
public class MainLooper {
	/**
	 * Fails after the given seconds. done is checked before the first idle, so a condition already
	 * true returns at once.
	 */
	public static void until(int seconds, BooleanSupplier done) throws InterruptedException {
		for (long end = System.nanoTime() + seconds * 1_000_000_000L; !done.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
