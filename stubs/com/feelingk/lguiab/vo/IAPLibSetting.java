// Stand-in for LG U+'s in-app purchase SDK (com.feelingk.lguiab), not the real one: keeps the
// values the game sets up the store with.
package com.feelingk.lguiab.vo;

import android.content.Context;

import com.feelingk.lguiab.LguIAPLib;

public class IAPLibSetting {
	private final String aid;
	private final String bpIp;
	private final String bpPort;
	private final LguIAPLib.OnClientListener clientListener;

	public IAPLibSetting(Context context, String aid, String bpIp, String bpPort, boolean serverType,
			LguIAPLib.OnClientListener clientListener) {
		this.aid = aid;
		this.bpIp = bpIp;
		this.bpPort = bpPort;
		this.clientListener = clientListener;
	}

	public String getAid() {
		return aid;
	}

	public String getBpIp() {
		return bpIp;
	}

	public String getBpPort() {
		return bpPort;
	}

	public LguIAPLib.OnClientListener getClientListener() {
		return clientListener;
	}
}
