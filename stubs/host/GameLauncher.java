/*
 * Stand-in for Android's part in starting the app (not part of the game): under Robolectric it
 * reads the game's configuration from stubs/host/game.properties, resolves the launcher activity
 * from the manifest (or the store activity named by -Dstore=GaApp_tstore, say), takes it through
 * create/start/resume, prints what is on screen (content views, dialogs, toasts) and the app's
 * log, then pauses, stops and destroys it as when the user leaves.
 * Run: mvn -q test -Dtest=GameLauncher [-Dstore=GaApp_tstore]
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.AdServerSetting;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	/**
	 * Sets each configured static field (an int[] from drawable names), each "engine." key as a
	 * system property, and each "mediation." key as that ad unit's list of custom event classes.
	 */
	public static void configure(String file) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		for (String key : p.stringPropertyNames()) {
			String value = p.getProperty(key);
			if (key.startsWith("engine.")) {
				System.setProperty(key, value);
				continue;
			}
			if (key.startsWith("mediation.")) {
				String[] classes = value.split(",");
				String[][] events = new String[classes.length][];
				for (int i = 0; i < classes.length; i++) {
					events[i] = new String[] { classes[i].substring(classes[i].lastIndexOf('.') + 1), classes[i] };
				}
				AdServerSetting.setMediation(key.substring("mediation.".length()), events);
				continue;
			}
			int dot = key.lastIndexOf('.');
			Field f = Class.forName(key.substring(0, dot)).getDeclaredField(key.substring(dot + 1));
			f.setAccessible(true);
			Class<?> t = f.getType();
			f.set(null, t == boolean.class ? Boolean.valueOf(value) : t == int.class ? Integer.valueOf(value)
					: t == String[].class ? value.split(",") : t == int[].class ? drawables(value.split(",")) : value);
		}
	}

	@Test
	public void launch() throws Exception {
		configure("stubs/host/game.properties");
		String store = System.getProperty("store");
		Intent intent = store == null || store.isEmpty()
				? RuntimeEnvironment.getApplication().getPackageManager()
						.getLaunchIntentForPackage("com.syranor.EngineV4s")
				: new Intent().setClassName("com.syranor.EngineV4s", "com.syranor.EngineV4s." + store);
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("== starting " + cls.getName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		ShadowLooper.idleMainLooper();
		Activity activity = controller.get();
		System.out.println("== on screen");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			System.out.println("  dialog: " + text(d.getWindow().getDecorView()));
		}
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("  toasts: " + ShadowToast.shownToastCount() + ", the latest: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("== the user leaves");
		controller.pause().stop().destroy();
		System.out.println("== log");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println("  " + item.tag + ": " + item.msg);
		}
	}

	private static int[] drawables(String[] names) {
		int[] ids = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			ids[i] = RuntimeEnvironment.getApplication().getResources().getIdentifier(names[i], "drawable", "com.syranor.EngineV4s");
		}
		return ids;
	}

	private static void print(View v, String indent) {
		System.out.println(indent + v.getClass().getName() + " " + v.getWidth() + "x" + v.getHeight()
				+ (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String text(View v) {
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			return t.length() > 0 ? "[" + t + "] " : "";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
