// Stand-in for LG U+'s in-app purchase SDK (com.feelingk.lguiab), not the real one: a product's
// id, name and use count; the stand-in store answers no query, so it makes none.
package com.feelingk.lguiab.vo;

public class UseItemInfo {
	private String pid;
	private String productName;
	private int cnt;

	public String getPid() {
		return pid;
	}

	public String getProductName() {
		return productName;
	}

	public int getCnt() {
		return cnt;
	}
}
