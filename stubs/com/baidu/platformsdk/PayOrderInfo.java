/* Stand-in for the Baidu SDK's order (the SDK is not to be had here). */
package com.baidu.platformsdk;

/**
 * Stores each order field as set; toString prints all six for BDGameSDK.pay's log.
 */
public class PayOrderInfo {
	private String cpUid;
	private String serial;
	private String productName;
	private long totalPriceCent;
	private int ratio;
	private String extInfo;

	public void setCpUid(String cpUid) {
		this.cpUid = cpUid;
	}

	public void setCooperatorOrderSerial(String serial) {
		this.serial = serial;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setTotalPriceCent(long totalPriceCent) {
		this.totalPriceCent = totalPriceCent;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	@Override
	public String toString() {
		return "PayOrderInfo{cpUid=" + cpUid + ", serial=" + serial + ", productName=" + productName + ", totalPriceCent="
				+ totalPriceCent + ", ratio=" + ratio + ", extInfo=" + extInfo + "}";
	}
}
