// Stand-in for LG U+'s ARM (licence check) SDK (com.lgt.arm), not the real one: the check always
// refuses (netState 2, a failure resMsg), as no store vouches for the app; the listener is told
// on the main looper.
package com.lgt.arm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LGUArmManager {
	public int netState = 0;
	public int resCode = 0;
	public String resMsg = "";
	private LGUArmListener listener;

	public LGUArmManager(Context context) {
	}

	public void setArmListener(LGUArmListener listener) {
		this.listener = listener;
	}

	public void ARM_Plugin_ExecuteARM(String aid) {
		netState = 2;
		resCode = -1;
		resMsg = "ARM check refused: no store licence for " + aid;
		final LGUArmListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onArmResult();
			}
		});
	}
}
