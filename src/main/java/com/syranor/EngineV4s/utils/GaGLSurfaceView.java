package com.syranor.EngineV4s.utils;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's screen. Its renderer hands the GL callbacks to the native engine, and while the
 * activity is paused a background thread may keep the engine running when it asks for that.
 */
public class GaGLSurfaceView extends GLSurfaceView {
	/** Milliseconds slept after each frame, set by the engine through GaJNI.SetSleepTime. */
	public static int mSleepTime = 0;
	/** Renders with pause=true while the activity is paused; null when no background run. */
	public static Thread mBackgroundThread = null;

	public GaGLSurfaceView(Context context) {
		super(context);
		// The config is 8 bits each for RGBA, a 16-bit depth buffer and no stencil.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setRenderer(new GaRenderer(context));
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// One call per pointer, each with the action of the whole event.
		for (int i = 0; i < event.getPointerCount(); i++) {
			GaJNI.nativeTouch(event.getActionMasked(), event.getPointerId(i), event.getX(i), event.getY(i));
		}
		return true;
	}

	@Override
	public void onPause() {
		// super.onPause waits for the GL thread to pause, so the background nativeRender never
		// runs alongside the renderer.
		super.onPause();
		if (GaJNI.isBackgroundRun()) {
			// The value is at least 1, so 1000 / frameRate cannot divide by zero. At 30 the thread
			// sleeps 33 ms per frame.
			final int frameRate = Math.max(1, GaJNI.getBackgroundRunFrameRate());
			// The deadline is fixed when onPause runs. A timeout of 0 or less renders no frame.
			final long end = System.currentTimeMillis() + GaJNI.getBackgroundRunTimeout();
			mBackgroundThread = new Thread() {
				public void run() {
					// Renders until the engine's timeout (milliseconds) passes or the thread is stopped.
					while (!isInterrupted() && System.currentTimeMillis() < end) {
						GaJNI.nativeRender(true);
						try {
							Thread.sleep(1000 / frameRate);
						} catch (InterruptedException e) {
							break;
						}
					}
					// The field is cleared only if it still holds this thread, so a thread started
					// by a later onPause is not lost.
					synchronized (GaGLSurfaceView.class) {
						if (mBackgroundThread == this) mBackgroundThread = null;
					}
				}
			};
			mBackgroundThread.start();
		}
	}

	@Override
	public void onResume() {
		// The background thread is stopped and joined before super.onResume restarts the GL
		// thread, so the two never render at once.
		stopBackground();
		super.onResume();
	}

	public void stopBackground() {
		Thread thread;
		// The field is taken and cleared under the same lock the thread uses, so both cannot clear
		// it.
		synchronized (GaGLSurfaceView.class) {
			thread = mBackgroundThread;
			mBackgroundThread = null;
		}
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				// The interrupt flag is restored, since the join was cut short.
				Thread.currentThread().interrupt();
			}
		}
	}

	static class GaRenderer implements GLSurfaceView.Renderer {
		private final Context mContext;

		GaRenderer(Context context) {
			mContext = context;
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			if (GaApp.debug) Log.i("SH", "onSurfaceCreated");
			// This runs on every surface creation, including after the GL context has been lost.
			GaJNI.nativeInit(mContext.getApplicationInfo().nativeLibraryDir,
					Environment.getExternalStorageDirectory().getAbsolutePath(),
					mContext.getFilesDir().getAbsolutePath(),
					mContext.getApplicationInfo().sourceDir,
					mContext.getResources().getDisplayMetrics().widthPixels,
					mContext.getResources().getDisplayMetrics().heightPixels, 32);
		}

		public void onSurfaceChanged(GL10 gl, int w, int h) {
			GaJNI.nativeResize(w, h, mContext.getResources().getConfiguration().orientation);
		}

		public void onDrawFrame(GL10 gl) {
			GaJNI.nativeRender(false);
			// The screenshot is taken on the GL thread right after the frame is rendered, while
			// the frame buffer still holds it.
			if (GaUtil._screenShotName != null) {
				GaUtil.saveFrameBuffer(gl);
			}
			if (mSleepTime > 0) {
				try {
					// Sleeping on the GL thread throttles the frame rate. An interrupt here ends
					// this sleep only.
					Thread.sleep(mSleepTime);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
