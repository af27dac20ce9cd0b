/*
 * Parses a product listing from the store's JSON; productId, price and price_amount_micros are all
 * required, and a missing one throws JSONException, which IabHelper turns into a failed inventory
 * result.
 */
package com.zalveren.poker.android.inapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing in the store, read from the store's JSON.
 */
public class SkuDetails {
	private final String sku;
	private final String price;
	private final long priceAmountMicros;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		sku = o.getString("productId");
		price = o.getString("price");
		priceAmountMicros = o.getLong("price_amount_micros");
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}
}
