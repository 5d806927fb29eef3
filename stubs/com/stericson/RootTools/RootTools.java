// Stand-in for the RootTools library (com.stericson.RootTools), not the real one: a small
// working replacement for the two checks GaApp.CheckRooted makes. isRootAvailable looks for an
// executable `su` on PATH; isAccessGiven runs that `su -c id` and looks for uid=0 in its output.
// Test hook: `path` (the folders searched, PATH by default) lets a test play a device without su.
package com.stericson.RootTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class RootTools {
	/** Kept for the caller; this stand-in logs nothing either way. */
	public static boolean debugMode = false;
	/** Test hook: the folders searched for su (File.pathSeparator between them). */
	public static String path = System.getenv("PATH");

	/** True when an executable file named su is in a folder of path. */
	public static boolean isRootAvailable() {
		return findSu() != null;
	}

	private static File findSu() {
		if (path == null)
			return null;
		for (String dir : path.split(File.pathSeparator)) {
			if (dir.length() == 0)
				continue;
			File su = new File(dir, "su");
			if (su.isFile() && su.canExecute())
				return su;
		}
		return null;
	}

	/** True when the su found on path answers `su -c id` (within 5 seconds) with uid=0. */
	public static boolean isAccessGiven() {
		File su = findSu();
		if (su == null)
			return false;
		Process p = null;
		try {
			ProcessBuilder pb = new ProcessBuilder(su.getPath(), "-c", "id");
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
