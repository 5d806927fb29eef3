/*
 * Checks the GaUtil device helpers against Robolectric shadows: identity and locale facts,
 * battery, storage and network state, the contacts book, files, images, text encodings, dialogs,
 * toasts, vibration and the root and malware guards. Each test starts from a fresh GaApp_google
 * activity, and end() resets the static GaApp flags and RootTools.path both before and after it.
 * Book acts as the contacts provider, serving whatever rows a test puts in its static list.
 */
package com.syranor.EngineV4s;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static com.syranor.EngineV4s.utils.GaUtil.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.net.*;
import android.net.wifi.*;
import android.os.*;
import android.provider.*;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.Toast;
import com.stericson.RootTools.RootTools;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	Activity a;
	/** Contacts provider (Robolectric has none) serving its rows. */
	public static class Book extends ContentProvider {
		/**
		 * Static so tests can fill it without reaching the provider instance; it outlives each
		 * test and must be cleared before use.
		 */
		static List<String[]> rows = new ArrayList<>();
		public boolean onCreate() { return true; }
		/**
		 * Projection, selection and sort order are ignored: every row is returned in list order
		 * under the name and number columns.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] sa, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			rows.forEach(c::addRow);
			return c;
		}
		public Uri insert(Uri u, ContentValues v) { return null; }
		public String getType(Uri u) { return null; }
		public int delete(Uri u, String s, String[] sa) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] sa) { return 0; }
	}
	/**
	 * Calling end() first also clears flags left by another test class before the activity is
	 * built, since the guard tests show these fields are read at start.
	 */
	@Before public void start() { end(); a = Robolectric.buildActivity(GaApp_google.class).setup().get(); }
	@After public void end() { GaApp.checkRooting = false; GaApp.vibration = true; RootTools.path = System.getenv("PATH"); }
	static String q(String s) { return s.replace('\'', '"'); }
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
	static String msg(Dialog d) { return shadowOf((AlertDialog) d).getMessage().toString(); }
	/**
	 * Idles the main looper first so posted dialogs are shown; the list holds every dialog shown
	 * so far in the test.
	 */
	List<Dialog> dialogs() { idle(); return ShadowDialog.getShownDialogs(); }
	@Test
	@Config(qualifiers = "ko-rKR-w400dp-h700dp")
	public void deviceFactsComeFromTheDevice() {
		var t = shadowOf(a.getSystemService(android.telephony.TelephonyManager.class));
		t.setDeviceId("IMEI1"); t.setSimSerialNumber("SIM1"); t.setLine1Number("0101"); t.setSimCountryIso("kr");
		t.setNetworkOperatorName("로밍 표시기 사용 안함");
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "aid9");
		var wm = a.getSystemService(WifiManager.class);
		var wi = wm.getConnectionInfo();
		shadowOf(wm).setConnectionInfo(wi);
		shadowOf(wi).setMacAddress("aa:bb");
		ShadowBuild.setFingerprint("fp"); ShadowBuild.setModel("SHV"); ShadowBuild.setVersionRelease("4.1");
		String id = getDeviceUUID();
		// The UUID is name-based on IMEI, SIM serial, MAC address and Android ID joined in that
		// order, and repeated calls give the same value.
		assertEquals("DUID1.0:" + UUID.nameUUIDFromBytes("IMEI1SIM1aa:bbaid9".getBytes()), id);
		assertEquals(id, getDeviceUUID());
		// The qualifiers give locale KR, language ko and the 400 by 700 display; the Korean
		// operator name set above is reported as LG U+, while "olleh" next comes back as set.
		assertEquals("IMEI1 IMEI1 0101 aid9 aa:bb KR ko LG U+ kr kr fp 4.1 SHV 400x700", String.join(" ", getIMEI(),
				getDeviceID(), getPhoneNo(), getAndroidID(), getMacaddress(a), getLocale(),
				getLanguage(), getNetworkOperator(), getNetworkSimCountryIso(), getCountry(),
				getFingerprint(), getOSInfo(), getModelInfo(), getDisplayWidth() + "x" + getDisplayHeight()));
		t.setNetworkOperatorName("olleh");
		assertEquals("olleh", getNetworkOperator());
		assertTrue(dialogs().isEmpty());
		// A null MAC makes getMacaddress return null and show the cannot-read error dialog.
		shadowOf(wi).setMacAddress(null);
		assertNull(getMacaddress(a));
		assertEquals(a.getString(R.string.identify_error__cannot_read_mac_address), msg(dialogs().get(0)));
	}
	@Test
	public void batteryFreeSpaceWifiAnd3G() {
		a.getApplicationContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 120));
		// Level 30 of scale 120 is a quarter, reported as 16384, a quarter of 65536.
		assertEquals(16384, getBatteryLevel());
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
		assertEquals(40960, getFreeSpaceSize()); // 10 available blocks of 4096
		var wm = a.getSystemService(WifiManager.class);
		wm.setWifiEnabled(false);
		boolean off = isWifiEnable();
		wm.setWifiEnabled(true);
		assertTrue(!off && isWifiEnable());
		var c = shadowOf(a.getSystemService(ConnectivityManager.class));
		String r = "";
		for (int i = 0; i < 3; i++) {
			// Type 0 is the mobile network; i=0 is available but disconnected, i=1 available and
			// connected, i=2 connected but unavailable, so only i=1 gives true, and no network
			// info gives false.
			c.setNetworkInfo(0, ShadowNetworkInfo.newInstance(null, 0, 0, i < 2, i > 0 ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
			r += is3GEnable() + " ";
		}
		c.setNetworkInfo(0, null);
		assertEquals("false true false false", r + is3GEnable());
	}
	@Test
	public void phoneBookPagesContactsByName() throws Exception {
		assertEquals(-1, getPhoneBookCount());
		// Without a contacts provider the count is -1 and the page uses a different, empty shape.
		assertEquals(q("{'offset':0,'count':0,'list':[]}"), getPhoneBook(0, 5));
		Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
		Book.rows.clear();
		assertEquals(0, getPhoneBookCount());
		assertEquals("{[]}", getPhoneBook(0, 5));
		assertNull(getPhoneBookAll());
		for (String n : "Ann 2,Kim 1,Lee 3".split(",")) Book.rows.add(n.split(" "));
		assertEquals(3, getPhoneBookCount());
		String ann = "{'name':'Ann','phone':'2'}", kim = "{'name':'Kim','phone':'1'}";
		assertEquals(q("{'total':3,'offset':0,'count':2,'phone_book':[" + ann + "," + kim + "]}"), getPhoneBook(0, 2));
		// A page from offset 1 asking for 5 is cut to the 2 rows left.
		assertEquals(q("{'total':3,'offset':1,'count':2,'phone_book':[" + kim + ",{'name':'Lee','phone':'3'}]}"), getPhoneBook(1, 5));
		assertEquals(q("{'total':0,'offset':0,'count':0,'phone_book':[]}"), getPhoneBook(3, 1));
		assertArrayEquals(new String[] { "Ann", "2", "Kim", "1", "Lee", "3" }, getPhoneBookAll());
		Book.rows.add(new String[] { "Jo \"J\" \\", "4" });
		// Quotes and backslashes in a name are escaped, so the page still parses as JSON and
		// returns the name intact.
		assertEquals("Jo \"J\" \\", new org.json.JSONObject(getPhoneBook(3, 1)).getJSONArray("phone_book").getJSONObject(0).getString("name"));
	}
	@Test
	public void foldersImagesAndText() throws Exception {
		assertTrue(CreateFolder("d/e") && !CreateFolder("d/e") && new File(a.getFilesDir(), "d/e").isDirectory());
		Bitmap bm = Bitmap.createBitmap(257, 2, Bitmap.Config.ARGB_8888);
		bm.setPixel(1, 0, Color.rgb(1, 2, 3));
		bm.setPixel(0, 1, Color.rgb(4, 5, 6));
		try (OutputStream o = new FileOutputStream(new File(a.getFilesDir(), "i.png"))) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		byte[] g = LoadGaImage("i.png");
		// Pixel (1,0) sits at bytes 12 to 15 and row 1 starts after the first 8 bytes plus 257
		// four-byte pixels; each set pixel ends with alpha 255, seen as the signed byte -1.
		assertArrayEquals(new byte[] { 1, 1, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, -1 }, Arrays.copyOf(g, 16));
		assertArrayEquals(new byte[] { 4, 5, 6, -1 }, Arrays.copyOfRange(g, 8 + 257 * 4, 12 + 257 * 4));
		assertNull(LoadGaImage("none.png"));
		try (OutputStream o = new FileOutputStream(new File(a.getFilesDir(), "bad.png"))) { o.write("no image".getBytes()); }
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no image, no bitmap
		assertNull(LoadGaImage("bad.png"));
		assertArrayEquals(new byte[] { -57, -47, -79, -37 }, ConvertUTF8toCP949("한글"));
		assertArrayEquals(new byte[] { -19, -107, -100, -22, -72, -128 }, ConvertCP949toUTF8("한글"));
		boolean[] closed = { false };
		// Lines split on CRLF come back each ending in LF, the last included, and the overridden
		// close records that the stream was closed.
		assertEquals("a\nb\n", convertStreamToString(new ByteArrayInputStream("a\r\nb".getBytes()) { public void close() { closed[0] = true; } }));
		assertTrue(closed[0]);
		// isNull is true for null and whitespace-only text, false once any non-space appears.
		assertTrue(isNull(null) && isNull(" \t") && !isNull(" x "));
	}
	@Test
	public void dialogsKeepTheirOwnTextAndFinishFlag() {
		openDialog("A", "a", true);
		openDialog("B", "b", false);
		AlertDialog d1 = (AlertDialog) dialogs().get(0), d2 = (AlertDialog) dialogs().get(1);
		assertEquals("a b", msg(d1) + " " + msg(d2));
		DialogInterface.OnKeyListener k = ReflectionHelpers.getField(d1, "mOnKeyListener");
		String r = "";
		for (int c : new int[] { KEYCODE_BACK, KEYCODE_MENU, KEYCODE_SEARCH, KEYCODE_A }) r += k.onKey(d1, c, null) + " ";
		// Back, menu and search are consumed; other keys such as A are not.
		assertEquals("true true true false ", r);
		d2.getButton(-1).performClick(); // -1: BUTTON_POSITIVE
		idle();
		assertFalse(a.isFinishing());
		// Only the dialog opened with the finish flag set finishes the activity when confirmed.
		d1.getButton(-1).performClick();
		idle();
		assertTrue(a.isFinishing());
		ShowToast(a, "hi");
		assertTrue(ShadowToast.showedToast("hi") && ShadowToast.getLatestToast().getDuration() == Toast.LENGTH_LONG);
	}
	@Test
	public void vibratesOnlyWhileVibrationIsOn() {
		var v = shadowOf(a.getSystemService(Vibrator.class));
		assertTrue(GaJNI.hasVibrator());
		playVib(300);
		assertTrue(v.isVibrating() && v.getMilliseconds() == 300);
		// With vibration off, stopVib still stops it, a later playVib does nothing and hasVibrator
		// reports false.
		GaApp.vibration = false;
		stopVib();
		assertFalse(v.isVibrating());
		playVib(500);
		assertFalse(v.isVibrating() || GaJNI.hasVibrator());
	}
	@Test
	public void rootGuardShowsOnStartAndResumeOnlyWithSu() throws IOException {
		// A script answering uid=0, placed where RootTools.path will point, so the root check
		// finds an su.
		File su = new File(a.getCacheDir(), "su");
		try (Writer w = new FileWriter(su)) { w.write("#!/bin/sh\necho uid=0\n"); }
		su.setExecutable(true);
		RootTools.path = a.getCacheDir().getPath();
		GaApp.checkRooting = true;
		var c = Robolectric.buildActivity(GaApp_google.class).setup();
		// The guard runs at start and on resume, so setup gives two dialogs, the first with the
		// rooting message, and each further resume one more.
		assertEquals(2, dialogs().size());
		assertEquals(a.getString(R.string.guard_process__detect_rooing), msg(dialogs().get(0)));
		c.pause().resume();
		assertEquals(3, dialogs().size());
		su.delete();
		// With su gone, a fresh activity adds no dialog through start and resume.
		Robolectric.buildActivity(GaApp_google.class).setup().pause().resume();
		assertEquals(3, dialogs().size());
	}
	@Test
	public void everyGamecihProcessGetsAMalwareDialogOnStartAndResume() {
		var ps = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (String n : "com.a,org.GameCIH.x,gamecih,game.cih,GAMECIHX".split(",")) ps.add(new ActivityManager.RunningAppProcessInfo(n, 1, null));
		// The cache folder holds no su here, so only the process check can add dialogs.
		RootTools.path = a.getCacheDir().getPath();
		GaApp.checkRooting = true;
		var c = Robolectric.buildActivity(GaApp_google.class);
		// Processes must be set before setup, because the check runs while the activity starts.
		shadowOf(c.get().getSystemService(ActivityManager.class)).setProcesses(ps);
		c.setup();
		assertEquals(6, dialogs().size());
		assertEquals(a.getString(R.string.guard_process__detect_malware), msg(dialogs().get(5)));
	}
}
