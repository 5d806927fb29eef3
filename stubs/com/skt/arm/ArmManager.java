// Stand-in for SKT's ARM (licence check) SDK (com.skt.arm), not the real one: the check always
// refuses (nNetState 20, a failure sResMsg), as no store vouches for the app; the listener is
// told on the main looper.
package com.skt.arm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ArmManager {
	public int nNetState = 0;
	public String sResMsg = "";
	private ArmListener listener;

	public ArmManager(Context context) {
	}

	public void setArmListener(ArmListener listener) {
		this.listener = listener;
	}

	public void ARM_Plugin_ExecuteARM(String aid) {
		nNetState = 20;
		sResMsg = "ARM check refused: no store licence for " + aid;
		final ArmListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onArmResult();
			}
		});
	}
}
