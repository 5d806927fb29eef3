// Stand-in for LG U+'s in-app purchase SDK (com.feelingk.lguiab), not the real one: a product's
// id, name and end date (yyyyMMdd); the stand-in store answers no query, so it makes none.
package com.feelingk.lguiab.vo;

public class ProductItemInfo {
	private final String pid;
	private final String productName;
	private final String endDate;

	public ProductItemInfo(String pid, String productName, String endDate) {
		this.pid = pid;
		this.productName = productName;
		this.endDate = endDate;
	}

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
