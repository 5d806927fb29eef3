/*
 * Plays background music and sound effects through shared static players. Background music uses
 * one MediaPlayer that is loaded by loadMedia and driven by playBGM, pauseBGM, resumeBGM and
 * stopBGM. Effects take one of two paths: a single MediaPlayer (loadSound, playSound, stopSound)
 * or a SoundPool (loadSound_Pool, playSound_Pool, stopSound_Pool). The SoundPool path keeps maps
 * from file name to sound id and from sound id to its latest stream. initSounds must run first to
 * set the Context, and cleanup releases everything and drops the singleton. Errors are logged and
 * swallowed, and the pool methods return 0 on failure.
 */
package com.syranor.EngineV4s.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.syranor.EngineV4s.GaApp;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * Integer-keyed HashMaps are used instead of SparseArray, so that lint warning is suppressed.
 */
@SuppressLint("UseSparseArrays")
public class GaSoundManager {

	/**
	 * -1 marks a sound that has no playing stream yet.
	 */
	private final static int INVALID_STREAM_ID = -1;
	private final static int INVALID_SOUND_ID = -1;
	private final static int SOUND_PRIORITY = 1;
	private final static int SOUND_QUALITY = 5;
	private final static float SOUND_RATE = 1.0f;

	/**
	 * When a pool sample finishes loading successfully (status 0), it is played once at full
	 * volume at once and its stream is recorded. So the first load of a file also sounds it.
	 */
	private static SoundPool.OnLoadCompleteListener mListener = new SoundPool.OnLoadCompleteListener() {

		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			if (status != 0) // If not "success", return
				return;

			int stream = soundPool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
			mSoundIdStreamIdMap.put(sampleId, stream);
		}
	};

	/**
	 * The pool mixes at most 5 streams at once.
	 */
	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;

	// Singleton
	private static Context mContext;
	/**
	 * Sound id to the stream of its latest play, or -1 before any play.
	 */
	private static HashMap<Integer, Integer> mSoundIdStreamIdMap = new HashMap<Integer, Integer>();
	/**
	 * File name to sound id, so the same asset is loaded into the pool only once.
	 */
	private static HashMap<String, Integer> mPathSoundIDMap = new HashMap<String, Integer>();
	private static GaSoundManager _instance = null;
	private static MediaPlayer mMediaPlayer_BGM = null;
	private static SoundPool mSoundPool_FX     = null;
	private static MediaPlayer mMediaPlayer_FX = null;

	//----------------------------------------------------------------------------------------------
	// Function
	//----------------------------------------------------------------------------------------------

	private GaSoundManager() {
		if (GaApp.debug) Log.d("SOUND", "[GaSoundManager]");
	}

	/**
	 * All state is static, so every caller shares the same players whichever instance it holds.
	 */
	public static synchronized GaSoundManager getInstance() {
		if (GaApp.debug) Log.d("SOUND", "[getInstance]");
		
		if (_instance == null) {
			_instance = new GaSoundManager();
		}
		return _instance;
	}

	//----------------------------------------------------------------------------------------------
	// initSounds
	//----------------------------------------------------------------------------------------------
	public static void initSounds(Context theContext) {
		if (GaApp.debug) Log.d("SOUND", "[initSounds]");

		// Must run before any load or play call, because they all read mContext. Players of an
		// earlier start are released first.
		getInstance().cleanup();
		// The Context serves asset opening, the files directory and the audio service.
		mContext = theContext;
	}


	//----------------------------------------------------------------------------------------------
	// loadMedia
	//----------------------------------------------------------------------------------------------
	public void loadMedia(String _filename, int _startOffset, int _length) {
		if(GaApp.debug)Log.d("SOUND", "[loadMedia] offset:" + _startOffset + ", len:" + _length);
		try{
			if( mMediaPlayer_BGM == null ) {
				mMediaPlayer_BGM = new MediaPlayer();
			}
			
			if( _startOffset == 0 ) {
				if(GaApp.debug)Log.d("SOUND", "[loadMedia] AssetFile");

				// reset returns the player to idle, so setDataSource is accepted even when a track
				// was loaded before.
				mMediaPlayer_BGM.reset();
				// The descriptor is closed once prepare() returns or throws, since the player has
				// already taken the data source.
				try (AssetFileDescriptor afd = mContext.getAssets().openFd(_filename)) {
					mMediaPlayer_BGM.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
					mMediaPlayer_BGM.prepare();
				}
			}
			else {
				if(GaApp.debug)Log.d("SOUND", "[loadMedia] File");

				mMediaPlayer_BGM.reset();
				try (FileInputStream fis = new FileInputStream(mContext.getFilesDir().getAbsolutePath() + "/" + _filename )) {
					FileDescriptor fd = fis.getFD(); 
					mMediaPlayer_BGM.setDataSource( fd, _startOffset, _length );
					mMediaPlayer_BGM.prepare(); 
				}
			}

		}catch(Exception e){
			if(GaApp.debug)Log.d("SOUND", "[loadMedia] exception:" + e.getMessage());
		}
		if(GaApp.debug)Log.d("SOUND", "[loadMedia] end:" + _filename);
	}

	//----------------------------------------------------------------------------------------------
	// playBGM
	//----------------------------------------------------------------------------------------------
	public void playBGM(boolean _isLoop, float _volume)
	{
		if(GaApp.debug)Log.d("SOUND", "[playBGM]");
		try{
			AudioManager mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
			float streamVolumeMax     = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
			// The system music volume scales the requested one; e.g. level 6 of 15 with _volume
			// 0.5 gives 0.4 × 0.5 = 0.2.
			float streamVolume = streamVolumeCurrent / streamVolumeMax * _volume;     
			
			// A track that is already playing restarts from the beginning. If loadMedia never ran,
			// the player is null and the catch only logs.
			if( mMediaPlayer_BGM.isPlaying() ) {
				mMediaPlayer_BGM.seekTo(0);
			}
			
			// A zero result, from a muted stream or _volume 0, is raised to full volume 1.0.
			if( streamVolume <= 0.0f) streamVolume = 1.0f;
			
			mMediaPlayer_BGM.setVolume(streamVolume, streamVolume);
			mMediaPlayer_BGM.setLooping(_isLoop);
			mMediaPlayer_BGM.start();
			if(GaApp.debug)Log.d("SOUND", "[playBGM] vol:" + _volume);
		}catch(Exception e){
			if(GaApp.debug)Log.d("SOUND", "[playBGM] exception:" + e.getMessage());
		}
		if(GaApp.debug)Log.d("SOUND", "[playBGM] end");
	}


	//----------------------------------------------------------------------------------------------
	// pauseBGM
	//----------------------------------------------------------------------------------------------
	public void pauseBGM()
	{
		if(GaApp.debug) Log.d("SOUND", "[pauseBGM]");

		if( mMediaPlayer_BGM != null )
		{
			if( mMediaPlayer_BGM.isPlaying() ) {
				mMediaPlayer_BGM.pause();
				if(GaApp.debug)Log.d("SOUND", "[pauseBGM]");
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	// resumeBGM
	//----------------------------------------------------------------------------------------------
	public void resumeBGM()
	{
		if(GaApp.debug)Log.d("SOUND", "[resumeBGM]");

		if( mMediaPlayer_BGM != null )
		{
			if( !mMediaPlayer_BGM.isPlaying() ) {

				// The seek goes back 59 ms; e.g. a position of 10000 resumes at 9941.
				int currentPos = mMediaPlayer_BGM.getCurrentPosition();
				if(GaApp.debug)Log.d("SOUND", "[resumeBGM] currentPos:" + currentPos);

				// 조금 되감는다.
				mMediaPlayer_BGM.seekTo( currentPos - 59 );
				mMediaPlayer_BGM.start();
			}
		}
		if(GaApp.debug)Log.d("SOUND", "[resumeBGM] end");
	}


	//----------------------------------------------------------------------------------------------
	// stopBGM
	//----------------------------------------------------------------------------------------------
	public void stopBGM()
	{
		if(GaApp.debug)Log.d("SOUND", "[stopBGM]");
		if (mMediaPlayer_BGM != null) {
			if(GaApp.debug)Log.d("SOUND", "[stopBGM] 1");
			try {	
				mMediaPlayer_BGM.pause();
				mMediaPlayer_BGM.stop();
				mMediaPlayer_BGM.release();
				// Nulling makes pauseBGM, resumeBGM and setVolume skip, and the next loadMedia
				// creates a new player.
				mMediaPlayer_BGM = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	//----------------------------------------------------------------------------------------------
	// loadSound
	//----------------------------------------------------------------------------------------------
	public void loadSound(String _filename) {
		if(GaApp.debug)Log.d("SOUND", "[loadSound]");
		// The effect player holds one asset at a time; a new load replaces the previous one.
		try{
			if( mMediaPlayer_FX != null ) {
				mMediaPlayer_FX.release();
			}
			mMediaPlayer_FX = new MediaPlayer();
			try (AssetFileDescriptor afd = mContext.getAssets().openFd(_filename)) {
				mMediaPlayer_FX.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
				mMediaPlayer_FX.prepare();
			}
		}catch(Exception e){
			if(GaApp.debug)Log.d("SOUND", "[loadSound] exception:" + e.getMessage());
		}
	}

	//----------------------------------------------------------------------------------------------
	// loadSound_Pool
	//----------------------------------------------------------------------------------------------
	public int loadSound_Pool(String _filename)
	{
		if(GaApp.debug)Log.d("SOUND", "[loadSound_Pool] _filename:" + _filename);
		int id = 0;

		try{
			//리스너가 등록된 SoundPool 생성.
			if( mSoundPool_FX == null ) {
				mSoundPool_FX = new SoundPool( MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
				mSoundPool_FX.setOnLoadCompleteListener( mListener );
			}

			Integer getId = null;
			// A cached file returns its earlier id without loading again, so the load listener
			// does not play it a second time.
			if( (getId = mPathSoundIDMap.get(_filename)) != null ) {
				id = getId.intValue();
				Log.d("SOUND", "[loadSound_Pool] in mPathSoundIDMap id:" + id );
			}
			else {
				AssetFileDescriptor afd = mContext.getAssets().openFd(_filename);
				id = mSoundPool_FX.load( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), SOUND_PRIORITY );
				afd.close();

				if(GaApp.debug) Log.d("SOUND", "[loadSound_Pool] id:" + id );

				if( id != INVALID_SOUND_ID ) {
					// A new id starts without a stream, so the first playSound_Pool stops nothing;
					// the listener overwrites this once loading completes.
					mSoundIdStreamIdMap.put( id, INVALID_STREAM_ID );
					mPathSoundIDMap.put( _filename, id );
				}
			}
		}catch(Exception e){
			if(GaApp.debug)Log.d("SOUND", "[loadSound_Pool] exception:" + e.getMessage());
			if(GaApp.debug)Log.d("SOUND", "[loadSound_Pool] end:" + _filename);
			// Any exception, e.g. a missing asset, returns 0.
			id = 0;
		}

		return id;
	}


	//----------------------------------------------------------------------------------------------
	// playSound
	//----------------------------------------------------------------------------------------------
	public void playSound(int id, float _volume)
	{
		if(GaApp.debug)Log.d("SOUND", "[loadSound_Pool]");
		try{
			AudioManager mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
			float streamVolumeMax     = mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
			// The volume is derived as in playBGM, and zero is again raised to 1.0.
			float streamVolume = streamVolumeCurrent / streamVolumeMax * _volume;
			
			if( streamVolume <= 0.0f) streamVolume = 1.0f;			
			// Plays what loadSound loaded; without a loaded sound the catch only logs.
			mMediaPlayer_FX.setVolume(streamVolume, streamVolume);
			mMediaPlayer_FX.setLooping(false);
			mMediaPlayer_FX.start();
			if(GaApp.debug)Log.d("SOUND", "[playSound] vol:" + _volume);
		}catch(Exception e){
			if(GaApp.debug)Log.d("SOUND", "[playSound] exception:" + e.getMessage());
		}
		if(GaApp.debug)Log.d("SOUND", "[playSound] end");
	}

	//----------------------------------------------------------------------------------------------
	// playSound_Pool
	//----------------------------------------------------------------------------------------------
	public int playSound_Pool(int id, float _volume )
	{
		if(GaApp.debug)Log.d("SOUND", "[playSound_Pool]" );
		int streamId = 0;
		
		try{
			if(GaApp.debug)Log.d("SOUND", "[playSound_Pool] id:" + id );
			final Integer lStreamId = mSoundIdStreamIdMap.get(id);

			// The sound's previous stream is stopped first, so one sound never overlaps itself;
			// e.g. id 3 last played on stream 7 stops 7, and then the new stream is stored.
			if(lStreamId != null && lStreamId.intValue() != INVALID_STREAM_ID) {
				mSoundPool_FX.stop(lStreamId);
				Log.d("SOUND", "[playSound_Pool] stop stream:" + lStreamId.intValue() );
			}		

			// A loop count of 0 plays the sample once. A return of 0 means the pool could not
			// start it.
			streamId = mSoundPool_FX.play( id, _volume, _volume, SOUND_PRIORITY, 0, SOUND_RATE);
			Log.d("SOUND", "[playSound_Pool] play stream:" + streamId );

			mSoundIdStreamIdMap.put( id, streamId );
		}catch(Exception e){
			if(GaApp.debug)Log.d("SOUND", "[playSound_Pool] exception:" + e.getMessage());
			if(GaApp.debug)Log.d("SOUND", "[playSound_Pool] end" );
			streamId = 0;
		}
		return streamId;
	}

	//----------------------------------------------------------------------------------------------
	// stopSound
	//----------------------------------------------------------------------------------------------
	public void stopSound(int key)
	{
		if(GaApp.debug)Log.d("SOUND", "[stopSound]");
		try{
			// The effect player is torn down here, so loadSound must run again before playSound;
			// key is not read.
			mMediaPlayer_FX.pause();
			mMediaPlayer_FX.stop();
			mMediaPlayer_FX.prepare();
			mMediaPlayer_FX.release();
			mMediaPlayer_FX = null;
		}catch(Exception e){

		}
		if(GaApp.debug)Log.d("SOUND", "[stopSound] end");
	}

	//----------------------------------------------------------------------------------------------
	// stopSound_Pool
	//----------------------------------------------------------------------------------------------
	public void stopSound_Pool(int key)
	{
		if(GaApp.debug)Log.d("SOUND", "[stopSound_Pool]");
		try{
			// key is a stream id, such as one returned by playSound_Pool, not a sound id.
			mSoundPool_FX.stop( key );
		}catch(Exception e){}
		if(GaApp.debug)Log.d("SOUND", "[stopSound_Pool end");
	}	

	//----------------------------------------------------------------------------------------------
	// setVolume
	//----------------------------------------------------------------------------------------------
	public void setVolume(int channel, float volume)
	{
		if(GaApp.debug)Log.d("SOUND", "[setVolume] channel:" + channel + "volume:" + volume);
		// Channel 0 is the background music, any other the effect player.
		MediaPlayer player = (channel == 0) ? mMediaPlayer_BGM : mMediaPlayer_FX;
		if( player != null ) {
			// The volume is applied as given, without the system-volume scaling of playBGM.
			player.setVolume(volume, volume);
		}
	}	


	//----------------------------------------------------------------------------------------------
	// cleanup
	//----------------------------------------------------------------------------------------------
	public void cleanup()
	{
		if(GaApp.debug)Log.d("SOUND", "[cleanup]");
		if(mMediaPlayer_BGM != null) {
			// Each player is released before its reference is dropped, which frees its native
			// resources.
			mMediaPlayer_BGM.release();
			mMediaPlayer_BGM = null;
		}	

		if(mMediaPlayer_FX != null) {
			mMediaPlayer_FX.release();
			mMediaPlayer_FX = null;
		}	

		if(mSoundPool_FX != null) {
			mSoundPool_FX.release();
			mSoundPool_FX = null;
		}
		// The ids belonged to the released pool, so a later load starts afresh.
		mSoundIdStreamIdMap.clear();
		mPathSoundIDMap.clear();
		// Clearing the singleton lets getInstance create a new instance.
		_instance = null;
	}	


} // public class GaSoundManager{
