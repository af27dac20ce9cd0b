/*
 * Parses the store's purchase JSON: productId and purchaseToken are required, so either missing
 * throws JSONException, while a missing developerPayload becomes an empty string through
 * optString.
 */
package com.zalveren.poker.android.inapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the store's purchase data.
 */
public class Purchase {
	private final String sku;
	private final String token;
	private final String developerPayload;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject o = new JSONObject(purchaseData);
		sku = o.getString("productId");
		token = o.getString("purchaseToken");
		developerPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
