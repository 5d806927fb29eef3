/*
 * A collection of static helpers that the rest of the app calls for Android platform work. The
 * helpers cover device and network queries, blocking dialogs, phone-book export as JSON text or a
 * flat array, image and framebuffer conversion to raw bytes and bitmaps, vibration, and
 * full-screen video playback. Many of them reach the platform through GaApp._myActivity, so that
 * field must hold a live activity before they are called. Dialogs and view changes are posted with
 * runOnUiThread, so they run later on the UI thread, not inside the caller. Two groups share
 * static state: the screenshot methods pass a name and a result URI between calls, and the movie
 * methods pass the current VideoView and skip flag between playMovie and stopMovie.
 */
package com.syranor.EngineV4s.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.syranor.EngineV4s.GaApp;
import com.syranor.EngineV4s.GaJNI;
import com.syranor.EngineV4s.R;
import com.kakao.api.KakaoLink;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class GaUtil {

	public final static int IUTIL_PG_TYPE__PLAYSTORE = 2;
	public final static int IUTIL_PG_TYPE__TSTORE = 3;
	public final static int IUTIL_PG_TYPE__OLSTORE = 4;
	public final static int IUTIL_PG_TYPE__OZSTORE = 5;
	public final static int IUTIL_PG_TYPE__AMASTORE = 6;
	public final static int IUTIL_PG_TYPE__CUSTOMSTORE = -1;
	
	/**
	 * Only enableCallbackOnBackPressed writes this flag in this class; other code reads it to
	 * decide how a back press is handled.
	 */
	public static boolean _callbackBackPressed = false;
	
	static String				resMsgDlg;
	static String				resTitleDlg;
	static boolean 				resFinishDlg;
	
	/**
	 * Returns true only when the folder did not exist and creation was attempted, because the
	 * result of mkdirs is not checked. If the folder already exists, it logs the "failed" message
	 * and returns false, so false does not mean the folder is missing.
	 */
	public static boolean CreateFolder(String folderName)
	{
		boolean result = false;
		
        String dirPath = GaApp._myActivity.getFilesDir().getAbsolutePath() + File.separator + folderName;
        File projDir = new File(dirPath);
        if (!projDir.exists()) {
        	projDir.mkdirs();
        	Log.i("CJLEE", "create folder : " + dirPath); 
        	result = true;
        } else {
        	Log.i("CJLEE", "create folder failed : " + dirPath); 
        }

        return result;
	}
	
	//
	// getBatteryLevel
	//
	private static int mBatteryLevel = 65536;
	/**
	 * The filter matches the sticky battery broadcast. Passing a null receiver to registerReceiver
	 * with this filter just returns the last such intent and registers nothing, which is why
	 * releaseCheckBattery has nothing to undo.
	 */
	private static IntentFilter mBatteryIntentFilter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
	/**
	 * If registerReceiver returns null, the last computed value is returned, or the initial 65536
	 * (full) if no intent has been seen yet.
	 */
	public static int getBatteryLevel() {
		
		// scale 1~65536
		Intent batteryStatus = GaApp._myActivity.registerReceiver(null, mBatteryIntentFilter );
		if( batteryStatus != null ) {
			// The extras are read into floats so the division below is fractional rather than
			// integer division.
			float level = batteryStatus.getIntExtra( BatteryManager.EXTRA_LEVEL, -1 );
			float scale = batteryStatus.getIntExtra( BatteryManager.EXTRA_SCALE, -1 );
			// Example: level 40 with scale 100 gives 0.4 * 65536 = 26214. If both extras are
			// missing, -1 / -1 gives 1.0, so the result is 65536.
			mBatteryLevel = (int)( (level / scale) * 65536.0f);
		}
		return mBatteryLevel;
	}
	public static int getBatteryMaxScale() {
		return 65536;
	}
	public static void releaseCheckBattery() {
		
	}
	
	//
	// System
	//
	
	public static void enableCallbackOnBackPressed( int enable ) {
		// Takes an int rather than a boolean; any nonzero value turns the callback on.
		if( enable == 0 ) {
			_callbackBackPressed = false;	
		} else {
			_callbackBackPressed = true;
		}
	}

	//
	// openDialog
	//
	
	public static void openDialog(String title, String msg, boolean finish) {

		// The arguments are also kept in these static fields, but the dialog built below reads the
		// parameters directly.
		resTitleDlg = title;
		resMsgDlg = msg;
		resFinishDlg = finish;

		// The call returns before the dialog appears, because construction and show() run later on
		// the UI thread.
		GaApp._myActivity.runOnUiThread(new Runnable() {

			public void run() {

				// The dialog is not cancelable and has a single OK button, so OK is the only way
				// to close it; when finish is true, OK also ends the activity.
				new AlertDialog.Builder(GaApp._myActivity).setIcon(R.drawable.alert_dialog_icon).setTitle(title).setMessage(msg).setCancelable(false)
						.setPositiveButton(GaApp._myActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								/* User clicked OK so do some stuff */
								if (finish) {
									GaApp._myActivity.finish();
								}
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {

							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

								// The dialog consumes menu, search and back key presses by
								// returning true, so none of those keys can dismiss it or reach
								// the activity.
								if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_BACK)) {
									return true;
								}

								return false;
							}
						})
				.show();

			}

		});
	}

	/**
	 * Asks the user to confirm quitting: Yes finishes the activity, No only closes the dialog, and
	 * the key listener blocks back, menu and search as in openDialog.
	 */
	public static void openClosePopup() {
		
		GaApp._myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(GaApp._myActivity)
				.setTitle(GaApp._myActivity.getString(R.string.quit_title))
				.setMessage(GaApp._myActivity.getString(R.string.quit))
				.setCancelable(false)
				.setPositiveButton(GaApp._myActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked OK so do some stuff */
						GaApp._myActivity.finish();
					}
				})
				.setNegativeButton(GaApp._myActivity.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						
						if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_BACK)) {
							return true;
						}
						
						return false;
					}
				}).show();
			}
			
		});
	}

	public static void ShowToast(Context context, String _text) {
		
		Toast toast = Toast.makeText(context, _text, Toast.LENGTH_LONG);

		toast.show();
	}

	//
	// getDisplayWidth
	//
	
	static public int getDisplayWidth() {
		// Reads the size from the default display through the deprecated Display getters, in
		// pixels.
		WindowManager wm = (WindowManager) GaApp._myActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	static public int getDisplayHeight() {
		WindowManager wm = (WindowManager) GaApp._myActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}

	//
	// DeviceInfo
	//

	static public String getDeviceUUID() {
		if (GaApp.debug) Log.i("WIFI", "getDeviceUUID");
		// Uses the stored activity as the context for the device ID.
		return getDeviceUUIDwithContext(GaApp._myActivity);
	}

	/**
	 * Builds a stable device ID by hashing four hardware and settings identifiers together.
	 * Because the result depends on all four, a change in any one of them (for example a new SIM)
	 * produces a different ID.
	 */
	static public String getDeviceUUIDwithContext(Context mContext) {

		if (GaApp.debug) Log.i("WIFI", "getDeviceUUIDwithContext");

		final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, tmMacAddress, androidId;

		// The leading "" + turns a null return into the text "null", so the concatenation below
		// never fails on a missing identifier.
		tmDevice = "" + tm.getDeviceId();

		tmSerial = "" + tm.getSimSerialNumber();

		tmMacAddress = "" + getMacaddress(mContext);

		androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		// nameUUIDFromBytes produces a name-based (MD5, version 3) UUID, so the same input string
		// always yields the same UUID. getBytes uses the platform default charset.
		UUID deviceUuid = UUID.nameUUIDFromBytes((tmDevice + tmSerial + tmMacAddress + androidId).getBytes());
		// The fixed "DUID1.0:" prefix is part of the returned ID, so any consumer must compare the
		// whole string, prefix included.
		String uniqueId = "DUID1.0:" + deviceUuid.toString();

		return uniqueId;
	}

	/**
	 * Returns the Wi-Fi MAC address, which is null when the address cannot be read.
	 */
	static public String getMacaddress(Context mContext) {

		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wi = wm.getConnectionInfo();
		String macAddr = wi.getMacAddress();

		// A missing MAC address opens a blocking error dialog with finish set to true, so pressing
		// OK ends the activity. The method still returns null to its caller right away.
		if (macAddr == null) {
			final Context fmContext = mContext;

			GaApp._myActivity.runOnUiThread(new Runnable() {

				public void run() {
					// openDialog posts its own work to the UI thread again, so the dialog appears
					// one more UI-thread turn later.
					openDialog(fmContext.getString(R.string.identify_error_title), fmContext.getString(R.string.identify_error__cannot_read_mac_address),
							true);
				}
			});
		}

		if (GaApp.debug) Log.i("WIFI", "macAddr:" + macAddr);

		return macAddr;
	}

	// 폰번호
	public static String getPhoneNo() {

		// The value is read twice through getLine1Number, once for the debug log and once for the
		// return.
		final TelephonyManager tm = (TelephonyManager) GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);

		if (GaApp.debug) Log.i("SH", "getPhoneNo : " + tm.getLine1Number());

		return tm.getLine1Number();
	}

	// imei
	public static String getIMEI() {

		final TelephonyManager tm = (TelephonyManager) GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);

		if (GaApp.debug) Log.i("SH", "getIMEI : " + tm.getDeviceId());

		return tm.getDeviceId();
	}

	// 국기
	public static String getLocale() {

		// The log shows the full default locale, its language and its country; the method returns
		// only the country code, such as "KR" for a Korean locale.
		if (GaApp.debug) Log.i("SH", " getLocale : [" + Locale.getDefault() + "]" + " [" + Locale.getDefault().getLanguage() + "]" + " ["
				+ Locale.getDefault().getCountry() + "]");

		return Locale.getDefault().getCountry();
	}

	// 언어
	public static String getLanguage() {

		if (GaApp.debug) Log.i("SH", " getLanguage : [" + Locale.getDefault() + "]" + " [" + Locale.getDefault().getLanguage() + "]" + " ["
				+ Locale.getDefault().getCountry() + "]");

		return Locale.getDefault().getLanguage();
	}

	// 네트워크명
	public static String getNetworkOperator() {
		final TelephonyManager tm = (TelephonyManager) GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);

		String s = tm.getNetworkOperatorName();

		// One specific operator display name is replaced with a fixed label; all other names are
		// returned unchanged.
		if (s.equals("로밍 표시기 사용 안함")) {
			s = "LG U+";
		}

		return s;
	}

	// 국가
	public static String getNetworkSimCountryIso() {

		final TelephonyManager tm = (TelephonyManager) GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getSimCountryIso();
	}

	// 폰지문
	public static String getFingerprint() {

		return Build.FINGERPRINT;
	}

	// 안드로이드 버전
	public static String getOSInfo() {

		return Build.VERSION.RELEASE;
	}

	// 모델명
	public static String getModelInfo() {

		return Build.MODEL;
	}

	public static void logAllDeviceInfo() {

		if (GaApp.debug) {
			Log.d("SH", "BOARD  " + Build.BOARD);
			Log.d("SH", "BRAND  " + Build.BRAND);
			Log.d("SH", "CPU_ABI  " + Build.CPU_ABI);
			Log.d("SH", "DEVICE  " + Build.DEVICE);
			Log.d("SH", "DISPLAY  " + Build.DISPLAY);
			Log.d("SH", "FINGERPRINT  " + Build.FINGERPRINT);
			Log.d("SH", "HOST  " + Build.HOST);
			Log.d("SH", "ID  " + Build.ID);
			Log.d("SH", "MANUFACTURER  " + Build.MANUFACTURER);
			Log.d("SH", "MODEL  " + Build.MODEL);
			Log.d("SH", "PRODUCT  " + Build.PRODUCT);
			Log.d("SH", "TAGS  " + Build.TAGS);
			Log.d("SH", "TYPE  " + Build.TYPE);
			Log.d("SH", "USER  " + Build.USER);
		}
	}

	public static String getAndroidID() {

		return android.provider.Settings.Secure.getString(GaApp._myActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceID() {

		final TelephonyManager tm = (TelephonyManager) GaApp._myActivity.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getDeviceId();
	}

	/**
	 * The country comes from the SIM's ISO code, not from the device locale that getLocale uses,
	 * so the two can differ, for example when roaming or when the SIM is set to another region.
	 */
	public static String getCountry() {

		return getNetworkSimCountryIso();
	}

	//
	// isWifiEnable
	//
	public static boolean isWifiEnable() {
		
		final WifiManager wifiManager = (WifiManager)GaApp._myActivity.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	//
	// is3GEnable
	//
	public static boolean is3GEnable() {
		
		boolean bConnect = false;
		
		// Returns true only when mobile data is both available and connected. The result is false
		// in every other case, including when there is no connectivity manager.
		ConnectivityManager m_NetConnectMgr = (ConnectivityManager) GaApp._myActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if( m_NetConnectMgr != null ) {
			try {
				// getNetworkInfo can return null, for example on devices without mobile
				// networking; the following isAvailable call then throws, and the catch turns that
				// into false.
				NetworkInfo mobileNet = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// Mobile 네트워크 상태 ( 인터넷 사용 가능여부 )
				if( mobileNet.isAvailable() ) {
		        // Mobile 네트워크 연결 유무
					if( mobileNet.isConnected() ) {
						bConnect = true;
					} else {
						bConnect = false;
					}
				}
		    } catch( Exception e ) {
		    	bConnect = false;
		    }
		}
		
		return bConnect;
	}
	
	//
	// getFreeSpaceSize
	//
	@SuppressWarnings("deprecation")
	public static long getFreeSpaceSize() {

		// Returns -1 only when the data directory is null; otherwise it returns the bytes
		// available on that partition.
		long size = -1;

		File internalMemPath = Environment.getDataDirectory();

		if (internalMemPath != null) {
			StatFs fs = new StatFs(internalMemPath.getPath());

			// The deprecated getters return int, but assigning them to long variables first makes
			// the multiplication below use long arithmetic, so large partitions do not overflow.
			// For example, 4096 bytes * 3,000,000 blocks = 12,288,000,000 bytes.
			long blockSize = fs.getBlockSize();
			long availableBlockSize = fs.getAvailableBlocks();
			size = blockSize * availableBlockSize;
		}

		return size;
	}
	
	//
	// PhoneBook
	//

	public static int getPhoneBookCount() {

		// The -1 result is kept when the query throws or returns null, because the following
		// moveToFirst then throws and is caught.
		int row = -1;

		Cursor phoneCursor = null;

		try {
			// 특정 정렬 순서로 표시할 목록을 파라미터로 정해줍니다.
			// display_name 으로 변경시 가나다순으로 나옵니다.
			Uri uContactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String strProjection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

			// Query arguments, in order: all columns, no filter, no selection arguments, and
			// sorting by display name.
			phoneCursor = GaApp._myActivity.getContentResolver().query(uContactsUri, null, null, null, strProjection);
			phoneCursor.moveToFirst();

			row = phoneCursor.getCount();
		} catch( Exception exc ) {
			if( GaApp.debug ) Log.i( "SH", exc.toString() );
		} finally {
			if(phoneCursor != null) {
				phoneCursor.close();
			}
		}

		return row;
	}

	/**
	 * Returns one page of contacts as JSON text. Callers must check which shape they received: a
	 * full page has the keys total, offset, count and phone_book; an empty contact list returns
	 * "{[]}"; an exception returns an object with the key list.
	 */
	public static String getPhoneBook( int offset, int count ) {

		String result = null;

		Cursor phoneCursor = null;

		try {
			// 특정 정렬 순서로 표시할 목록을 파라미터로 정해줍니다.
			// display_name 으로 변경시 가나다순으로 나옵니다.
			Uri uContactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String strProjection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

				phoneCursor = GaApp._myActivity.getContentResolver().query( uContactsUri, null, null, null, strProjection );

				// A fresh cursor sits before the first row (position -1), so moving forward offset
				// + 1 places it on the row with index offset.
				phoneCursor.move( offset + 1 );
				
				int row = phoneCursor.getCount();
				int column = phoneCursor.getColumnCount();

				if( GaApp.debug ) Log.i("SH", "row=" + row + " column=" + column );
				
				// This check comes after the move; on an empty result the move only leaves the
				// cursor past the end, and no row is read.
				if( row == 0 || column == 0 ) {
					result = "{[]}";
					return result;
				}

				// paging controll
				if( (offset + count) > row ) {
					// The requested page is clamped to the rows that remain. Example: row 10,
					// offset 8 and count 5 give count 2, so rows 8 and 9 are returned.
					count = row - offset;
				}
				
				// The count is zero or less when offset is at or past the end, for example offset
				// 12 of 10 rows. The empty page then reports offset 0 rather than the offset that
				// was requested.
				if( count <= 0 ) {
					result = "{\"total\":0,\"offset\":0,\"count\":0,\"phone_book\":[]}";
					return result;
				}
				
				// json
				// catch the row and column's indices
				String phoneBook = new String( "{" );
				
				// total is the number of phone rows in the whole table, not the size of this page.
				phoneBook += "\"total\":" + row + ",";
				phoneBook += "\"offset\":" + offset + ",";
				phoneBook += "\"count\":" + count + ",";
				phoneBook += "\"phone_book\":[";
				int nameColumn = phoneCursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME );
				int phoneColumn = phoneCursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER );
				
				// Rows are read starting from the position set by move, so the cursor must already
				// be on row offset when the loop begins.
				for (int i = 0; i < count; i++) {
					if( i > 0 ) {
						phoneBook += ",";
					}
					String name = phoneCursor.getString( nameColumn );
					String phoneNumber = phoneCursor.getString( phoneColumn );
					// Name and number are quoted and escaped as JSON strings.
					phoneBook += "{\"name\":" + JSONObject.quote(name) + ",\"phone\":" + JSONObject.quote(phoneNumber) +"}";

					// The cursor advances once per entry, and the clamp above keeps it within the
					// table for all count iterations.
					phoneCursor.moveToNext();
				}
				phoneBook += "]}";
				
				result = phoneBook;
				return result;
			
		} catch( Exception exc ) {
			if( GaApp.debug ) Log.i( "SH", exc.toString() );
		} finally {
			if(phoneCursor != null) {
				phoneCursor.close();
			}
		}

		// Reached only after an exception, because every successful path returns inside the try;
		// the finally block still closes the cursor first.
		return "{\"offset\":0,\"count\":0,\"list\":[]}";
	}

	/**
	 * Returns all contacts as a flat array with name at even indexes and number at odd ones, so 3
	 * phone rows give 6 entries. It returns null for an empty table.
	 */
	public static String[] getPhoneBookAll() {
		
		String[] phoneIndex = null;
		
		int row = 0;
		int column = 0;
		
		Cursor phoneCursor = null;
		
		try {
			// 특정 정렬 순서로 표시할 목록을 파라미터로 정해줍니다.
			// display_name 으로 변경시 가나다순으로 나옵니다.
			Uri uContactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String strProjection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
			
			phoneCursor = GaApp._myActivity.getContentResolver().query( uContactsUri, null, null, null, strProjection );
			phoneCursor.moveToFirst();
			
			row = phoneCursor.getCount();
			column = phoneCursor.getColumnCount();
			
			if( GaApp.debug ) Log.i("SH", "row=" + row + " column=" + column );
			
			// Returning here still runs the finally block, so the cursor is closed on this path
			// too.
			if( row == 0 || column == 0 ) {
				return null;
			}
			
			// name and number pairs
			phoneIndex = new String[row * 2];
			
			// catch the row and column's indices
			int nameColumn = phoneCursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME );
			int phoneColumn = phoneCursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER );
			
			// The loop runs once per phone row, ordered by display name, and contacts with several
			// numbers appear once per number.
			for( int i = 0; i < row; i++ ) {
				
				String name = phoneCursor.getString( nameColumn );
				String phoneNumber = phoneCursor.getString( phoneColumn );
				
				phoneIndex[i * 2] = name;
				phoneIndex[i * 2 + 1] = phoneNumber;
				
				phoneCursor.moveToNext();
			}
			
			return phoneIndex;
			
		} catch( Exception exc ) {
			if( GaApp.debug ) Log.i( "SH", exc.toString() );
			// On an exception, any array already allocated is returned with the entries filled so
			// far; unfilled slots stay null.
			return phoneIndex;
		} finally {
			if(phoneCursor != null) {
				phoneCursor.close();
			}
		}
	}
	
	//
	// Returns the string's UTF-8 bytes
	//
	public static byte[] ConvertCP949toUTF8( String cp949 ) {
		
		byte[] utf8Bytes = null;
		try {
			// Returns null only if the runtime lacks UTF-8, since the exception is swallowed.
			utf8Bytes = cp949.getBytes( "UTF8" );
			
		} catch (UnsupportedEncodingException e) {
			e.fillInStackTrace();
		}
		
		return utf8Bytes;
	}
	
	//
	// Returns the string's EUC-KR bytes
	//
	public static byte[] ConvertUTF8toCP949( String utf8 ) {
		
		byte[] cp949Bytes = null;

		try {
			// Returns null if EUC-KR is not supported on the device.
			cp949Bytes = utf8.getBytes( "EUC-KR" );

		} catch (UnsupportedEncodingException e) {
			e.fillInStackTrace();
		}
		
		return cp949Bytes;
	}
	
	
	//
	// String Stream
	//
    public static String convertStreamToString(InputStream inputStream) {
    	
        // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
        BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream ) );
        StringBuilder sb = new StringBuilder();
     
        String line = null;
        try {
            while( (line = reader.readLine()) != null) {
                // readLine strips line terminators, so "\r\n" and "\r" both come out as "\n", and
                // any non-empty result ends with a newline.
                sb.append( line + "\n" );
            }
        } catch( IOException e ) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here whether or not reading succeeded, so callers must not
                // use it afterwards.
                inputStream.close();
            } catch( IOException e ) {
                e.printStackTrace();
            }    
        }
     
        return sb.toString();
    }
    
    public static boolean isNull( String str ) {

    	// Whitespace-only strings count as null, so "  " returns true.
    	return (str == null || str.trim().length() == 0);
    }
  
    //
    // KakaoLink
    //
    public static boolean isAvailableIntentKakaoLink() {
    	boolean result = true;

		// Returns true only when the library reports that an app can handle its link intent.
		KakaoLink kakaoLink = KakaoLink.getLink( GaApp._myActivity.getApplicationContext() );
        if (!kakaoLink.isAvailableIntent()) {
        	result = false;
        }
    	
    	return result;
    }
    
    /**
     * Sends an app link through the KakaoLink library. It returns false when no handler is
     * available or when this app's own package info cannot be read; otherwise it returns true.
     */
    public static boolean openKakaoLink( final String appURI, final String appName, final String msg, String excuteURI, String installURI_android, String installURI_ios ) {
    	
    	boolean result = true;
    	
    	final ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>(); 
    	
        // A platform entry is added only when its install URI is non-blank. Both entries share the
        // same execute URI, and if both URIs are blank the metadata list is empty.
        if( !isNull( installURI_android ) ) {
        	
        	Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
            metaInfoAndroid.put( "os", "android" );
            metaInfoAndroid.put( "devicetype", "phone" );
            metaInfoAndroid.put( "installurl", installURI_android );
            metaInfoAndroid.put( "executeurl", excuteURI );
        	
            metaInfoArray.add( metaInfoAndroid );
        }
        
        if( !isNull( installURI_ios ) ) {
        	
        	Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
        	metaInfoIOS.put( "os", "ios" );
        	metaInfoIOS.put( "devicetype", "phone" );
        	metaInfoIOS.put( "installurl", installURI_ios );
        	metaInfoIOS.put( "executeurl", excuteURI );
        
        	metaInfoArray.add( metaInfoIOS );
        }


        // Availability is checked only after the metadata is built, so that work is wasted when no
        // handler exists.
        final KakaoLink kakaoLink = KakaoLink.getLink( GaApp._myActivity.getApplicationContext() );
        if (!kakaoLink.isAvailableIntent()) {
        	return false;
        }
        
        try {
            // The app's own package name and versionName are passed as link metadata. The text
            // encoding is fixed to UTF-8.
            kakaoLink.openKakaoAppLink( GaApp._myActivity, appURI, msg, GaApp._myActivity.getPackageName(), GaApp._myActivity.getPackageManager().getPackageInfo( GaApp._myActivity.getPackageName(), 0 ).versionName,
                    appName, "UTF-8", metaInfoArray );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
			return false;
        }
        
    	return result;
    }
    
    public static void shareKakaoTalk_Msg(String subject, String msg) {
    	
    	// A plain-text ACTION_SEND share limited to one package, so it opens that app directly
    	// instead of showing a chooser; the package must be installed for the intent to resolve.
    	Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	
    	intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    	intent.putExtra(Intent.EXTRA_TEXT, msg);
    	
    	intent.setPackage("com.kakao.talk");
    	GaApp._myActivity.startActivity(intent);
    }
    
    public static void shareKakaoTalk_Image(String imageURI) {
    	
    	Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_SEND);

    	// The type is always image/png whatever the URI points to, and the URI string is parsed
    	// unchanged into EXTRA_STREAM.
    	intent.setType("image/png");

    	intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageURI));

    	intent.setPackage("com.kakao.talk");
    	GaApp._myActivity.startActivity(intent);
    }
    
    //
    // LoadGaImage
    // .png => .ga
    public static byte[] LoadGaImage(String fileName) {
    	
    	// Stays null when the file does not exist or is no image, so callers must treat null as
    	// "no image".
    	byte[] image = null;
    	
		// The file name is resolved inside the app's private files directory.
		String fileFullPath = "" + GaApp._myActivity.getFilesDir() + File.separator + fileName; 
    	Log.e("LoadGaImage","check exist - " + fileFullPath);
		File imgFile = new File(fileFullPath);
		
    	if (imgFile.exists()) {
    		Bitmap bitmap = BitmapFactory.decodeFile(fileFullPath);
    		// decodeFile returns null for unreadable or non-image data, and this method then
    		// returns null.
    		if (bitmap == null) return image;

    		int i = 0;
    		
    		final int w = bitmap.getWidth();
    		final int h = bitmap.getHeight();
    		// Layout: an 8-byte header followed by 4 bytes per pixel. For example, 2x2 pixels
    		// gives (4 + 2) * 4 = 24 bytes, which is 8 for the header and 16 for the pixels.
    		image = new byte[ (w * h + 2) * 4 ];
    		// Width and then height are each written little-endian. For example, w = 300 (0x12C)
    		// is stored as 0x2C, 0x01, 0x00, 0x00.
    		image[i++] = (byte) ((w & 0x000000FF) >> 0);
    		image[i++] = (byte) ((w & 0x0000FF00) >> 8);
    		image[i++] = (byte) ((w & 0x00FF0000) >> 16);
    		image[i++] = (byte) ((w & 0xFF000000) >> 24);

    		image[i++] = (byte) ((h & 0x000000FF) >> 0);
    		image[i++] = (byte) ((h & 0x0000FF00) >> 8);
    		image[i++] = (byte) ((h & 0x00FF0000) >> 16);
    		image[i++] = (byte) ((h & 0xFF000000) >> 24);
    		
    		// Pixels go in row-major order from the top row down, each stored as R, G, B, A, with
    		// alpha as read from the bitmap.
    		for ( int y = 0; y < h; ++y ) {
    			for ( int x = 0; x < w; ++x ) {
    				int pixel = bitmap.getPixel( x, y );
    				image[i++] = (byte) Color.red( pixel );
    				image[i++] = (byte) Color.green( pixel );
    				image[i++] = (byte) Color.blue( pixel );
    				image[i++] = (byte) Color.alpha( pixel );
    			}
    		}
    	}
    	
    	return image;
    	
    }
    
    // get Framebuffer
    public static Bitmap getFrameBuffer( int width, int height, GL10 gl ) {
    	// Needs a current GL context on the calling thread, because glReadPixels reads from the
    	// bound framebuffer.
    	int[] pixels = new int[width * height];
    	IntBuffer ib = IntBuffer.wrap( pixels );
    	ib.position( 0 );
    	// glReadPixels writes R, G, B, A bytes in memory. On little-endian Android devices each
    	// int then reads as 0xAABBGGRR, while Bitmap expects 0xAARRGGBB.
    	gl.glReadPixels( 0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib );
    	Bitmap glbitmap = Bitmap.createBitmap( pixels, width, height, Bitmap.Config.ARGB_4444 );
    	Paint paint = new Paint();
    	// The color matrix swaps the red and blue channels while drawing, which turns the GL byte
    	// order into the bitmap's ARGB order. ARGB_4444 keeps only 4 bits per channel.
    	paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
    			0, 0, 1, 0, 0,
    			0, 1, 0, 0, 0,
    			1, 0, 0, 0, 0,
    			0, 0, 0, 1, 0 })));
    	Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_4444 );
    	new Canvas( bitmap ).drawBitmap( glbitmap, 0, 0, paint );
    	Matrix matrix = new Matrix();
    	// GL rows start at the bottom, so the image is flipped vertically to make the first row
    	// the top of the picture.
    	matrix.preScale(1.0f, -1.0f);
    	return Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );
    }
    
    /**
     * The two fields below form a handshake. QuerySaveFrameBuffer reserves a name, saveFrameBuffer
     * captures the image and publishes a URI, and GetSaveFrameBufferURI reads that URI.
     */
    public static String _screenShotName = null;
    public static String _screenShotURI = null;
    
    // SaveFrameBuffer
    public static boolean QuerySaveFrameBuffer( String name ) {

    	// SaveFrameBuffer Busy
    	if( _screenShotName != null ) {
    		// A non-null name means a capture was requested and not yet saved, so a second request
    		// is refused.
    		return false;
    	}
    	
    	_screenShotName = name;
    	// The old URI is cleared so a caller that polls sees null until this capture is stored.
    	_screenShotURI = null;
    	
    	return true;
    }
    
    public static void saveFrameBuffer( GL10 gl ) {
    	
    	// The capture size is the GL view's current size.
    	Bitmap screenshot = getFrameBuffer( GaApp.mGLView.getWidth(), GaApp.mGLView.getHeight(), gl );
        // insertImage returns null when the store fails, and that null becomes the published URI.
        _screenShotURI = MediaStore.Images.Media.insertImage( GaApp._myActivity.getContentResolver(), screenshot, _screenShotName, "screenshot from : " + GaApp._myActivity.getPackageName() );
        
    	// Clearing the name releases the busy state, which lets the next QuerySaveFrameBuffer
    	// succeed.
    	_screenShotName = null;
    }
    
    public static String GetSaveFrameBufferURI() {
    	return _screenShotURI;
    }
    
    //
    // Vibration
    //
    public static void playVib(int millisec) {

    	// Vibration happens only when GaApp.vibration is set; stopVib cancels without checking
    	// that flag.
    	if( GaApp.vibration ) {
    		if( GaApp.debug ) Log.i("SH", " =================== playVib : " + millisec + " ===================");
    		
    		Vibrator v = (Vibrator) GaApp._myActivity.getSystemService(Context.VIBRATOR_SERVICE);
    		v.vibrate(millisec);
    	}
    }
    
    public static void stopVib() {
    	Vibrator v = (Vibrator) GaApp._myActivity.getSystemService(Context.VIBRATOR_SERVICE);
    	v.cancel();
    }
    
    //
    // Movie
    //
    public static boolean canSkip;
    /**
     * Holds the raw resource name read by the UI-thread runnable in playMovie; canSkip is set
     * alongside it.
     */
    public static String moviePath;
    /**
     * Non-null while a movie is shown; isStopMovie, pauseMovie and resumeMovie depend on this.
     */
    public static VideoView mVideoView = null;
    
    /**
     * The work is posted to the UI thread, so mVideoView is still null right after this returns,
     * and isStopMovie reports true until the runnable has run.
     */
    public static void playMovie( String path, boolean bCanSkip ) {
    	
    	if( GaApp.debug ) Log.i("CJLEE", "playMovie : " + path);
    	
    	// The parameters are copied into static fields, which the posted runnable and touch
    	// listener read later; a second call before the first runnable runs overwrites them.
    	canSkip = bCanSkip;
    	moviePath = new String( path );
    	
    	GaApp._myActivity.runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			
				// The path is used as a name under res/raw of this package, so it must be a
				// resource name, not a file path.
				String uriPath = "android.resource://" + GaApp._myActivity.getPackageName() + "/raw/" + moviePath;
				Uri uri = Uri.parse( uriPath );

				mVideoView = new VideoView( GaApp._myActivity );
				mVideoView.setVideoURI( uri );
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared( MediaPlayer mp) {
						// Layout parameters are applied once the video is prepared, which centers
						// it at its own size.
						FrameLayout.LayoutParams mVideoVieLP = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER );
						mVideoView.setLayoutParams( mVideoVieLP );
					}
				});
				mVideoView.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						// A touch ends the movie only when skipping was allowed; otherwise touches
						// are ignored and playback continues until completion.
						if( canSkip ) {
							if( GaApp.debug ) Log.i("CJLEE", "stopMovie : onTouch");
							stopMovie();
						}
						// Returning false leaves the touch unconsumed; each touch event can then
						// call stopMovie again.
						return false;
					}
				});
				mVideoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion( MediaPlayer mp) {

						if( GaApp.debug ) Log.i("CJLEE", "stopMovie : onCompletion");
						stopMovie();
					}
				});

				mVideoView.start();

				// The native engine is paused before the video replaces the GL view; stopMovie
				// resumes it.
				GaJNI.nativePause();
				// Setting the video as the content view removes the GL surface and IME view, which
				// is why stopMovie builds new ones.
				GaApp._myActivity.setContentView( mVideoView );
			}
		});    	
    }
    
	/**
	 * Restores the game view after a movie. It can be called from any thread, because the work is
	 * posted to the UI thread.
	 */
	public static void stopMovie() {

		if( GaApp.debug ) Log.i("CJLEE", "stopMovie");

    	GaApp._myActivity.runOnUiThread(new Runnable() {

    		@Override
    		public void run() {
				// New GL and IME views are created instead of reusing the ones removed by
				// setContentView, and GaApp's references are replaced with them.
				GaApp.mGLView = new GaGLSurfaceView( GaApp._myActivity.getApplicationContext() );
				GaApp.mImeEditText = new GaIME( GaApp._myActivity );
	    		GaApp._myActivity.setContentView( GaApp.mGLView );
	    		// The IME view is added at 1x1 pixels alongside the GL view.
	    		GaApp._myActivity.addContentView( GaApp.mImeEditText, new LinearLayout.LayoutParams( 1, 1 ) );
				GaJNI.nativeResume();

				// The null check covers calls made when no movie is showing; clearing the field
				// makes isStopMovie return true.
				if( mVideoView != null ) {
					mVideoView.stopPlayback();
					mVideoView = null;
				}
			}
		});
	}

	/**
	 * Does nothing when no movie view exists; resumeMovie follows the same rule.
	 */
	public static void pauseMovie() {

		if( mVideoView != null )
			mVideoView.pause();
	}

	public static void resumeMovie() {

		if( mVideoView != null )
			mVideoView.start();
	}

	/**
	 * True both before a movie has started and after stopMovie's UI-thread work has finished.
	 */
	public static boolean isStopMovie() {

		return (mVideoView == null);
	}

}
