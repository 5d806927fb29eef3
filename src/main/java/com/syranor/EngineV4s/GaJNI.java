/*
 * A static bridge between the native engine library and Android-side services. Loading the library
 * in the static initializer binds the `native` declarations, which are implemented in that
 * library. The plain static methods keep no state of their own. Each one forwards in a single call
 * to the sound manager, `GaUtil`, the IME edit text held by `GaApp`, the web view helper, the push
 * service, the HTTP helper or `KakaoManager`. Results are returned unchanged.
 */
package com.syranor.EngineV4s;

import com.syranor.EngineV4s.utils.GaGCMIntentService;
import com.syranor.EngineV4s.utils.GaGLSurfaceView;
import com.syranor.EngineV4s.utils.GaHTTP;
import com.syranor.EngineV4s.utils.GaSoundManager;
import com.syranor.EngineV4s.utils.GaUtil;
import com.syranor.EngineV4s.utils.GaWebView;
import com.kakao.api.KakaoManager;

public class GaJNI {
	static { System.loadLibrary("EngineV4s"); }

	/**
	 * Each `native` method is declared here but implemented in the loaded library. Java only
	 * supplies the arguments, and any return value comes back from native code.
	 */
	public static native void nativeInit(String LibPath, String MediaPath, String UserPath, String BundlePath, int width, int height, int bpp);
	public static native void nativeTouch(int event, int id, float x, float y);
	public static native void nativeUpdateAccelerometer(float _gx, float _gy, float _gl);
	public static native void nativeUpdateOrientation(float _subjectZ, float _subjectX, float _subjectY);
	public static native void nativeDone();
	public static native int nativeRender(boolean pause);
	public static native void nativePause();
	public static native void nativeResume();
	public static native void nativeResize(int w, int h, int orientation);
	public static native String nativegetAppInfo(String key);
	public static native boolean nativePushCB(String arg);
	public static native void nativeKakaoCB(String arg);
	public static native void nativeSetKakaoToken(String token, String refresh_token);
	public static native void nativeLog(byte[] text);
	public static native boolean isBackgroundRun();
	public static native int getBackgroundRunFrameRate();
	public static native int getBackgroundRunTimeout();
	public static native void nativeOnBackPressed();
	public static native String nativegetWord();
	public static native void nativeWebviewCommandCB(byte[] command);

	/**
	 * All sound wrappers fetch the sound manager's shared instance on every call and pass the
	 * arguments through unchanged, returning its ids where it returns one.
	 */
	public static void playBGM(boolean _isLoop, float _volume)
	{
		GaSoundManager.getInstance().playBGM(_isLoop, _volume);
	}

	public static void pauseBGM()
	{
		GaSoundManager.getInstance().pauseBGM();
	}

	public static void resumeBGM()
	{
		GaSoundManager.getInstance().resumeBGM();
	}

	public static void stopBGM()
	{
		GaSoundManager.getInstance().stopBGM();
	}

	public static void loadMedia(String _filename, int _startOffset, int _length)
	{
		GaSoundManager.getInstance().loadMedia(_filename, _startOffset, _length);
	}
	public static void loadSound(String _filename)
	{
		GaSoundManager.getInstance().loadSound(_filename);
	}

	public static int loadSound_Pool(String _filename)
	{
		return GaSoundManager.getInstance().loadSound_Pool(_filename);
	}

	public static void playSound(int id, float _volume)
	{
		GaSoundManager.getInstance().playSound(id, _volume);
	}

	public static int playSound_Pool(int id, float _volume)
	{
		return GaSoundManager.getInstance().playSound_Pool(id, _volume);
	}

	public static void stopSound(int key)
	{
		GaSoundManager.getInstance().stopSound(key);
	}

	public static void stopSound_Pool(int key)
	{
		GaSoundManager.getInstance().stopSound_Pool(key);
	}

	public static void setVolume(int channel, float volume)
	{		
		GaSoundManager.getInstance().setVolume(channel, volume);
	}
	
	/**
	 * Vibration control goes through `GaUtil`.
	 */
	public static void playVib(int millisec){
		GaUtil.playVib(millisec);
	}
	
	public static void stopVib(){
		GaUtil.stopVib();
	}
	
	public static boolean hasVibrator(){
		// Reports the `GaApp.vibration` flag rather than querying the device here.
		return GaApp.vibration;
	}
	
	public static void cleanup(){
		GaSoundManager.getInstance().cleanup();
	}
	
	/**
	 * All IME wrappers call `GaApp.mImeEditText`, so that field must be set before any of them
	 * runs, or the call fails with a null dereference.
	 */
	public static boolean IME_OPEN(int mode, byte[] text, int maxLength) {
		return GaApp.mImeEditText.IME_OPEN(mode, text, maxLength);
	}

	public static boolean IME_UPDATE() {
		return GaApp.mImeEditText.IME_UPDATE();
	}
	
	public static void IME_SETTEXT(String text) {
		GaApp.mImeEditText.IME_SETTEXT(text);
	}
	
	public static byte[] IME_GETTEXT(int size) {
		return GaApp.mImeEditText.IME_GETTEXT(size);
	}
	
	public static int IME_GetCursor(){
		return GaApp.mImeEditText.IME_GetCursor();
	}
	
	public static void IME_SetCursor(int cursor){
		GaApp.mImeEditText.IME_SetCursor(cursor);
	}
	
	public static void IME_CLOSE(){
		GaApp.mImeEditText.IME_CLOSE();
	}
	
	public static void SetSleepTime(int _sleepTime)
	{
		// Only stores the value in a static field of `GaGLSurfaceView`. Its effect depends on the
		// code that reads it.
		GaGLSurfaceView.mSleepTime = _sleepTime;
	}
	
	public static boolean isBackground()
	{
		// True exactly while `GaGLSurfaceView.mBackgroundThread` holds a thread.
		return GaGLSurfaceView.mBackgroundThread!=null;
	}
	
	public static void activityFinish() {
		// Ends the activity held in `GaApp._myActivity`.
		GaApp._myActivity.finish();
	}
	
	public static int getMarketType() {
		return GaApp.mMarketType;
	}
	
	public static void openWebPage(String url) {
		GaWebView.openWebPage(url);
	}
	
	public static void openWebViewPopupWithPostParam(String url, String param, int w, int h, boolean wait) {
		GaWebView.openWebViewPopupWithPostParam(url, param, w, h, wait);
	}
	
	public static void closeWebViewPopup() {
		GaWebView.closeWebViewPopup();
	}

	public static boolean IsActiveWebViewPopup() {
		return GaWebView.IsActiveWebViewPopup();
	}

	public static boolean IsShowWebViewPopup() {
		return GaWebView.IsShowWebViewPopup();
	}
	
	public static boolean ShowWebView() {
		return GaWebView.ShowWebView();
	}
	
	/**
	 * Push setup must go through here before `enableGCM` has any effect, because `enableGCM`
	 * returns early until `startGCM` has run.
	 */
	public static void startGCM(String appName, String gcmURI, String userID, String senderID) {
		GaGCMIntentService.startGCM(appName, gcmURI, userID, senderID);
	}
	
	public static void enableGCM(boolean v) {
		GaGCMIntentService.enableGCM(v);
	}
	
	public static int openHTTP(String url, int timeout){
		// `openHTTP` and `openHTTP_Wcf` differ only in the third argument passed to
		// `GaHTTP.openHTTP`: 0 here, 1 in the `_Wcf` variant.
		return GaHTTP.openHTTP(url, timeout, 0);
	}
	
	public static int openHTTP_Wcf(String url, int timeout){
		return GaHTTP.openHTTP(url, timeout, 1);
	}
	
	/**
	 * The HTTP wrappers below take an int request id, the same type `openHTTP` returns, and pass
	 * it straight to `GaHTTP`.
	 */
	public static void addPostDataHTTP(int requestId, String key, byte[] value){
		GaHTTP.addPostDataHTTP(requestId, key, value);
	}
	
	public static void requestHTTP(int requestId){
		GaHTTP.requestHTTP(requestId);
	}
	
	public static void requestSyncHTTP(int requestId){
		GaHTTP.requestSyncHTTP(requestId);
	}
	
	public static int updateHTTP(int requestId)
	{
		return GaHTTP.updateHTTP(requestId);
	}
	
	public static byte[] getHTTP(int requestId)
	{
		return GaHTTP.getHTTP(requestId);
	}
	
	public static int closeHTTP(int requestId)
	{
		return GaHTTP.closeHTTP(requestId);
	}
	
	/**
	 * The download wrapper hands the URL, target path, md5 string and timeout to `GaHTTP` and
	 * returns its int result unchanged.
	 */
	public static int downloadHTTP(String url, String savePath, String md5, int timeout)
	{
		return GaHTTP.downloadHTTP(url, savePath, md5, timeout);
	}

	/**
	 * Kakao wrappers forward to `KakaoManager`; `getKakaoLocaluser` maps to `getLocaluser` and
	 * `sendKakaoMessage` to `sendMessage`.
	 */
	public static boolean hasKakaoToken() {
		return KakaoManager.hasKakaoToken();
	}
	
	public static void loginKakao()
	{
		KakaoManager.loginKakao();
	}
	
	public static void logoutKakao()
	{
		KakaoManager.logoutKakao();
	}
	
	public static void unregisterKakao()
	{
		KakaoManager.unregisterKakao();
	}
	
	public static void getKakaoLocaluser()
	{
		KakaoManager.getLocaluser();
	}
	
	public static void getKakaoFriends()
	{
		KakaoManager.getFriends();
	}
	
	public static void sendKakaoMessage(boolean isRoom, String id, String msg)
	{
		KakaoManager.sendMessage(isRoom, id, msg);
	}
	
}
