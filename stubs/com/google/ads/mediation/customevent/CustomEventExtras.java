// Stand-in for the AdMob SDK (com.google.ads.mediation.customevent) of that era, not the real one: written from its callers in this project.
package com.google.ads.mediation.customevent;

import java.util.HashMap;

public class CustomEventExtras {
	private final HashMap<String, Object> extras = new HashMap<String, Object>();

	public CustomEventExtras addExtra(String label, Object value) {
		extras.put(label, value);
		return this;
	}

	public Object getExtra(String label) {
		return extras.get(label);
	}
}
