/*
 * Robolectric tests of the engine's audio calls on GaJNI: background music on one MediaPlayer,
 * effects on further MediaPlayers, and short sounds on a SoundPool, along with cleanup and the
 * activity's pause, resume and destroy. A create listener records every MediaPlayer in players, so
 * sp(i) reads the i-th player's shadow state. The Pool shadow numbers samples and streams and
 * records load, play, stop and release in a static list. start builds the activity, calls cleanup
 * and resets Pool, then sets music volume to 6, which scales requested gains by 6/15.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.content.Context;
import android.media.*;
import android.os.Looper;
import java.io.*;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundTest.Pool.class)
public class SoundTest {
	/** Robolectric answers sample id 0 for every SoundPool.load from a descriptor and ignores stop:
	 * this pool hands out ids and stream ids (0 for a sample it did not load) and records the calls. */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		/**
		 * Static, so calls from every pool instance land in one list; start clears it.
		 */
		static List<String> calls = new ArrayList<>();
		/**
		 * Shared counter for sample ids and stream ids: loading gives 1 (next=1), a play then
		 * returns 100+1=101 and moves next to 2, so the following play returns 102.
		 */
		static int next;
		Set<Integer> loaded = new HashSet<>();
		/**
		 * Records loaded ids per pool instance, so a fresh pool knows nothing loaded by a released
		 * one.
		 */
		@Implementation protected int _load(FileDescriptor fd, long off, long len, int pri) { loaded.add(++next); calls.add("load " + next); return next; }
		/**
		 * Playing an id this pool did not load returns 0 and leaves the counter unchanged.
		 */
		@Override @Implementation protected int _play(int id, float l, float r, int pri, int loop, float rate) { calls.add("play " + id + " " + l + " loop " + loop); return loaded.contains(id) ? 100 + next++ : 0; }
		@Implementation protected void stop(int s) { calls.add("stop " + s); }
		@Implementation protected void native_release() { calls.add("release"); }
	}

	List<MediaPlayer> players = new ArrayList<>();
	ActivityController<GaApp_google> app;

	@Before public void start() {
		ShadowMediaPlayer.setCreateListener((mp, s) -> players.add(mp));
		// Every source reports a 5000 ms duration.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// a data source is named by the 4 bytes at its offset in the descriptor
		DataSource.setFileDescriptorTransform((fd, off) -> { ByteBuffer b = ByteBuffer.allocate(4); try { new FileInputStream(fd).getChannel().read(b, off); } catch (IOException e) { } return new String(b.array()); });
		app = Robolectric.buildActivity(GaApp_google.class).setup();
		// Clears whatever the activity set up at start, so tests begin with no players or pool
		// entries.
		GaJNI.cleanup();
		Pool.calls.clear(); Pool.next = 0;
		((AudioManager) app.get().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0); // of 15
	}

	ShadowMediaPlayer sp(int i) { return shadowOf(players.get(i)); }
	static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

	@Test public void bgmPlaysPausesResumesStopsFromAssetOrFileSlice() throws Exception {
		GaJNI.loadMedia("silence.ogg", 0, 0);
		// The asset's first four bytes name its data source.
		assertEquals(DataSource.toDataSource("OggS"), sp(0).getDataSource());
		GaJNI.playBGM(true, 0.5f);
		assertEquals(STARTED, sp(0).getState());
		assertTrue(players.get(0).isLooping());
		assertEquals(0.2f, sp(0).getLeftVolume(), 1e-6); // 6/15 * 0.5
		// Advances the main looper clock by 1000 ms while the music plays.
		idle(1000);
		GaJNI.pauseBGM();
		assertEquals(PAUSED, sp(0).getState());
		GaJNI.resumeBGM(); idle(0);
		assertEquals(STARTED, sp(0).getState());
		assertEquals(941, players.get(0).getCurrentPosition());
		GaJNI.playBGM(false, 0f); idle(0); // playing: rewinds; volume 0 means full
		assertEquals(0, players.get(0).getCurrentPosition());
		assertEquals(1f, sp(0).getLeftVolume(), 0);
		assertFalse(players.get(0).isLooping());
		GaJNI.stopBGM();
		// Stopping music releases the player.
		assertEquals(END, sp(0).getState());
		try (FileOutputStream o = app.get().openFileOutput("pack.bin", 0)) { o.write("headDATAtail".getBytes()); }
		// Offset 4 and length 4 select "DATA" from "headDATAtail"; a new player is created and
		// prepared.
		GaJNI.loadMedia("pack.bin", 4, 4);
		assertEquals(2, players.size());
		assertEquals(DataSource.toDataSource("DATA"), sp(1).getDataSource());
		assertEquals(PREPARED, sp(1).getState());
		GaJNI.loadMedia("missing.ogg", 0, 0);
		// A failed load returns the music player to IDLE.
		assertEquals(IDLE, sp(1).getState());
	}

	@Test public void poolLoadsAPathOnceAndStopsTheSoundsPreviousStream() {
		int id = GaJNI.loadSound_Pool("silence.ogg");
		// The same path returns its cached id without a second load, and a missing path returns 0.
		assertEquals(id, GaJNI.loadSound_Pool("silence.ogg"));
		assertEquals(0, GaJNI.loadSound_Pool("missing.ogg"));
		assertEquals(101, GaJNI.playSound_Pool(id, 0.5f));
		assertEquals(102, GaJNI.playSound_Pool(id, 0.5f));
		// Playing a sound again stops its previous stream first (stop 101); stopSound_Pool stops
		// the stream given.
		GaJNI.stopSound_Pool(102);
		assertEquals("[load 1, play 1 0.5 loop 0, stop 101, play 1 0.5 loop 0, stop 102]", Pool.calls.toString());
	}

	@Test public void effectPlayerLoadsPlaysSetsVolumeAndStops() {
		GaJNI.loadSound("silence.ogg");
		assertEquals(DataSource.toDataSource("OggS"), sp(0).getDataSource());
		GaJNI.playSound(0, 0.5f);
		assertEquals(STARTED, sp(0).getState());
		assertEquals(0.2f, sp(0).getLeftVolume(), 1e-6);
		GaJNI.loadSound("silence.ogg");
		// Loading an effect again releases the previous effect player.
		assertEquals(END, sp(0).getState());
		GaJNI.loadMedia("silence.ogg", 0, 0);
		// Channel 1 is the effect player sp(1) and channel 0 the music player sp(2); these volumes
		// are set as given, without the 6/15 scaling.
		GaJNI.setVolume(1, 0.3f);
		GaJNI.setVolume(0, 0.7f);
		assertEquals(0.3f, sp(1).getRightVolume(), 0);
		assertEquals(0.7f, sp(2).getRightVolume(), 0);
		// Stopping effect 0 releases its player.
		GaJNI.stopSound(0);
		assertEquals(END, sp(1).getState());
	}

	@Test public void cleanupReleasesAllAndAReloadedSoundPlaysOnce() {
		GaJNI.loadMedia("silence.ogg", 0, 0);
		GaJNI.loadSound("silence.ogg");
		GaJNI.playSound_Pool(GaJNI.loadSound_Pool("silence.ogg"), 1f);
		// Cleanup ends both players and releases the pool, which also drops the path cache.
		GaJNI.cleanup();
		assertEquals(END, sp(0).getState());
		assertEquals(END, sp(1).getState());
		// The reload is a new load (id 3, since the earlier play advanced the counter to 2) and
		// its play returns 103.
		assertEquals(103, GaJNI.playSound_Pool(GaJNI.loadSound_Pool("silence.ogg"), 1f));
		assertEquals("[load 1, play 1 1.0 loop 0, release, load 3, play 3 1.0 loop 0]", Pool.calls.toString());
	}

	@Test public void activityPausesAndResumesBgmAndDestroyCleansUp() {
		GaJNI.loadMedia("silence.ogg", 0, 0);
		GaJNI.playBGM(true, 1f);
		GaJNI.loadSound_Pool("silence.ogg");
		// Pause pauses the music and resume restarts it; destroy ends the player and releases the
		// pool without any pool play.
		app.pause();
		assertEquals(PAUSED, sp(0).getState());
		app.resume();
		assertEquals(STARTED, sp(0).getState());
		app.pause().stop().destroy();
		assertEquals(END, sp(0).getState());
		assertEquals("[load 1, release]", Pool.calls.toString());
	}
}
