package com.android.vending.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play store's in-app billing service (IInAppBillingService, API 3), which can't
 * be had here. It answers unpaid: it lists every SKU it is asked about at one price, and a
 * purchase request ends without payment, so the account owns nothing. Only a test's call to
 * setPaying(true) makes purchases go through.
 */
public class BillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	// Keys of the purchase screen's result, as the store names them
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	public static final String PRICE = "$0.99";
	public static final long PRICE_AMOUNT_MICROS = 990000;

	private static boolean paying = false;
	// purchase token -> purchase data of the items owned and not consumed
	private static final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();

	/**
	 * For tests only: whether purchase requests are paid. Nothing in the app calls it.
	 */
	public static synchronized void setPaying(boolean pay) {
		paying = pay;
	}

	public int isBillingSupported(String packageName) {
		return RESULT_OK;
	}

	/**
	 * The details of each SKU asked about, as JSON.
	 */
	public List<String> getSkuDetails(String packageName, List<String> skus) throws JSONException {
		List<String> details = new ArrayList<String>();
		for (String sku : skus) {
			details.add(new JSONObject().put("productId", sku).put("type", "inapp").put("price", PRICE)
					.put("price_amount_micros", PRICE_AMOUNT_MICROS).put("price_currency_code", "USD")
					.put("title", sku).put("description", sku).toString());
		}
		return details;
	}

	/**
	 * The purchase data of the items the account owns, as JSON.
	 */
	public synchronized List<String> getPurchases(String packageName) {
		List<String> purchases = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) {
			if (packageName.equals(purchase.optString("packageName"))) {
				purchases.add(purchase.toString());
			}
		}
		return purchases;
	}

	/**
	 * What the store's purchase screen returns: the response code and, when paid, the purchase
	 * data.
	 */
	public synchronized Intent buy(String packageName, String sku, String developerPayload) throws JSONException {
		Intent result = new Intent();
		if (!paying) {
			return result.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
		}
		for (JSONObject purchase : owned.values()) {
			if (sku.equals(purchase.getString("productId")) && packageName.equals(purchase.getString("packageName"))) {
				return result.putExtra(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
			}
		}
		String token = UUID.randomUUID().toString();
		JSONObject purchase = new JSONObject().put("orderId", "GPA." + token).put("packageName", packageName)
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", developerPayload).put("purchaseToken", token);
		owned.put(token, purchase);
		return result.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(INAPP_PURCHASE_DATA, purchase.toString());
	}

	public synchronized int consumePurchase(String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
