/*
 * Holds one in-app purchase offer: the store's SkuDetails together with local data, namely a
 * product id, a long value, a resource id, and flags for best deal, promotion and consumability.
 * Values come from the constructor or setters and are read back as stored, while the public text
 * fields and price multiple are accessed directly.
 */
package com.zalveren.poker.android;

import com.zalveren.poker.android.inapp.utils.SkuDetails;

public class MWSkuDetails {

	private String sku = "";

	private long value = 0L;
	private boolean bestDeal = false;
	private int resId = 0;
	private boolean consumable = true;
	public String abbr = "";
	public String title = "";
	public String short_desc = "";
	public double real_price_multiple = 1;
	public boolean promoted = false;

	/**
	 * Store details; null until given to the constructor or setSkuDetails.
	 */
	private SkuDetails skuDetails = null;

	public MWSkuDetails() {

	}

	public MWSkuDetails(SkuDetails skuDetails, String sku, long value, int resId, boolean bestDeal) {
		this.skuDetails = skuDetails;
		this.value = value;
		this.resId = resId;
		this.bestDeal = bestDeal;
	}

	public boolean consumable() {
		return this.consumable;
	}

	public String getSku() {
		return sku;
	}

	public boolean bestDeal() {
		return this.bestDeal;
	}

	public int getResId() {
		return resId;
	}

	public long getValue() {
		return value;
	}

	public SkuDetails getSkuDetails() {
		return skuDetails;
	}

	public void setConsumable(boolean value) {
		this.consumable = value;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setBestDeal(boolean bestDeal) {
		this.bestDeal = bestDeal;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public void setSkuDetails(SkuDetails skuDetails) {
		this.skuDetails = skuDetails;
	}

}
