// Stand-in for the RootTools library (com.stericson.RootTools), not the real one: a small
// working replacement for the two checks GaApp.CheckRooted makes. isRootAvailable looks for an
// executable `su` on PATH; isAccessGiven runs `su -c id` and looks for uid=0 in its output.
package com.stericson.RootTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class RootTools {
	/** Kept for the caller; this stand-in logs nothing either way. */
	public static boolean debugMode = false;

	/** True when an executable file named su is in a folder of PATH. */
	public static boolean isRootAvailable() {
		String path = System.getenv("PATH");
		if (path == null)
			return false;
		for (String dir : path.split(File.pathSeparator)) {
			if (dir.length() == 0)
				continue;
			File su = new File(dir, "su");
			if (su.isFile() && su.canExecute())
				return true;
		}
		return false;
	}

	/** True when `su -c id` answers (within 5 seconds) with uid=0. */
	public static boolean isAccessGiven() {
		Process p = null;
		try {
			ProcessBuilder pb = new ProcessBuilder("su", "-c", "id");
			pb.redirectErrorStream(true);
			pb.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
			p = pb.start();
			StringBuilder out = new StringBuilder();
			final Process proc = p;
			Thread reader = new Thread(new Runnable() {
				public void run() {
					try (BufferedReader r = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
						String line;
						while ((line = r.readLine()) != null) {
							synchronized (out) {
								out.append(line).append('\n');
							}
						}
					} catch (Exception e) {
						// the process went away; what was read stands
					}
				}
			});
			reader.setDaemon(true);
			reader.start();
			if (!p.waitFor(5, TimeUnit.SECONDS))
				return false;
			reader.join(1000);
			synchronized (out) {
				return out.indexOf("uid=0") >= 0;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (p != null)
				p.destroy();
		}
	}
}
