// Stand-in for the AdMob SDK (com.google.ads) of that era, not the real one: written from its callers in this project.
// Not an SDK class: it stands in for the ad server's mediation configuration. Each ad unit id
// has an ordered list of custom events {label, fully qualified class name, server parameter};
// a unit without a list has no fill. The game's launcher or a test sets it.
package com.google.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServerSetting {
	private static final Map<String, List<String[]>> mediation = new HashMap<String, List<String[]>>();

	/** Sets the unit's mediation list; each event is {label, class name, server parameter}. */
	public static synchronized void setMediation(String adUnitId, String[]... events) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] event : events) {
			list.add(event);
		}
		mediation.put(adUnitId, list);
	}

	public static synchronized void clear() {
		mediation.clear();
	}

	static synchronized List<String[]> getMediation(String adUnitId) {
		List<String[]> list = mediation.get(adUnitId);
		return list == null ? new ArrayList<String[]>() : new ArrayList<String[]>(list);
	}
}
