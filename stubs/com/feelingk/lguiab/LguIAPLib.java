// Stand-in for LG U+'s in-app purchase SDK (com.feelingk.lguiab), not the real one: an Activity
// whose purchase dialog answers the setting's listener with lguIABonDlgPurchaseCancel (the user
// cancelled), unless a test called testPayNextPurchase or testFailNextPurchase first. Answers
// are posted to the main looper.
package com.feelingk.lguiab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.util.List;

public class LguIAPLib extends Activity {
	public interface OnClientListener {
		boolean lguIABonItemQueryComplete();

		void lguIABonItemPurchaseComplete();

		void lguIABonError(int nResultCode, int Status);

		void lguIABonWholeQuery(List<ProductItemInfo> productList);

		void lguIABonItemUseQuery(UseItemInfo useItem);

		void lguIABonItemAuthInfo(ProductItemInfo productItem);

		void lguIABonDlgClick();

		void lguIABonDlgPurchaseCancel();
	}

	/** null: cancel; {}: complete; {code, status}: error. */
	private static int[] nextPurchase = null;
	private static IAPLibSetting lastSetting = null;
	private IAPLibSetting setting;

	/** Test-only hook: the NEXT purchase dialog completes (lguIABonItemPurchaseComplete). */
	public static synchronized void testPayNextPurchase() {
		nextPurchase = new int[0];
	}

	/** Test-only hook: the NEXT purchase dialog fails with lguIABonError(resultCode, status). */
	public static synchronized void testFailNextPurchase(int resultCode, int status) {
		nextPurchase = new int[] { resultCode, status };
	}

	/** Test-only hook: the setting the last purchase dialog was opened with (null before any). */
	public static synchronized IAPLibSetting testLastSetting() {
		return lastSetting;
	}

	public void LguIAPLibInit(IAPLibSetting setting) {
		this.setting = setting;
	}

	public void lguIABpopPurchaseDlg(Context context, String aid, String pid, String name, String data, IAPLibSetting setting) {
		final int[] next;
		synchronized (LguIAPLib.class) {
			next = nextPurchase;
			nextPurchase = null;
		}
		IAPLibSetting s = setting != null ? setting : this.setting;
		synchronized (LguIAPLib.class) {
			lastSetting = s;
		}
		final OnClientListener l = s != null ? s.getClientListener() : null;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (next == null)
					l.lguIABonDlgPurchaseCancel();
				else if (next.length == 0)
					l.lguIABonItemPurchaseComplete();
				else
					l.lguIABonError(next[0], next[1]);
			}
		});
	}
}
