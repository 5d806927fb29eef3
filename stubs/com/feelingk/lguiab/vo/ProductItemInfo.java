// Stand-in for LG U+'s in-app purchase SDK (com.feelingk.lguiab), not the real one: a product's
// id, name and end date (yyyyMMdd); the stand-in store answers no query, so it makes none.
package com.feelingk.lguiab.vo;

public class ProductItemInfo {
	private String pid;
	private String productName;
	private String endDate;

	public String getPid() {
		return pid;
	}

	public String getProductName() {
		return productName;
	}

	public String getEndDate() {
		return endDate;
	}
}
