/*
 * Wraps a BillingService so that setup, inventory queries, purchases and consumption each report
 * to a listener called on the main looper. startSetup must succeed first: it sets setupDone, and
 * the query, purchase and consume paths each check that flag and answer IABHELPER_NOT_SET_UP
 * without it. Service calls run synchronously on the caller's thread, and only the listener call
 * is deferred through post. A purchase stores its request code and listener, then feeds the buy
 * call's Intent back through handleActivityResult, which clears the listener so one flow is
 * answered at most once.
 */
package com.zalveren.poker.android.inapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing over the store's billing service: setup, inventory and product details, the
 * purchase flow and consumption. Every outcome reaches its listener on the main thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_NOT_SET_UP = -1008;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final String packageName;
	/**
	 * Bound to the main looper, so every listener runs on the main thread whichever thread made
	 * the call.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BillingService service;
	private boolean setupDone = false;
	private boolean disposed = false;
	/**
	 * State of the one tracked purchase flow: set by launchPurchaseFlow, cleared by
	 * handleActivityResult or dispose; a new launch overwrites both fields.
	 */
	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context) {
		packageName = context.getPackageName();
	}

	public boolean setUpDone() {
		return setupDone;
	}

	/**
	 * Nothing resets disposed, so afterwards startSetup does nothing and post drops new runnables.
	 */
	public void dispose() {
		disposed = true;
		setupDone = false;
		service = null;
		purchaseListener = null;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (disposed) {
			return;
		}
		service = new BillingService();
		int response = service.isBillingSupported(packageName);
		// Only response 0 counts as set up; any other code reaches the listener unchanged inside
		// the result.
		setupDone = response == BILLING_RESPONSE_RESULT_OK;
		final IabResult result = new IabResult(response, setupDone ? "Setup successful." : "Billing unavailable.");
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final QueryInventoryFinishedListener listener) {
		IabResult result;
		Inventory inv = null;
		if (!setupDone) {
			result = new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up.");
		} else {
			try {
				inv = new Inventory();
				// Inventory keys purchases by sku, so a later purchase of the same sku replaces an
				// earlier one.
				for (String data : service.getPurchases(packageName)) {
					inv.addPurchase(new Purchase(data));
				}
				if (querySkuDetails && skus != null) {
					for (String json : service.getSkuDetails(packageName, skus)) {
						inv.addSkuDetails(new SkuDetails(json));
					}
				}
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
			} catch (Exception e) {
				inv = null;
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory.");
			}
		}
		final IabResult r = result;
		final Inventory i = inv;
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(r, i);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
			final OnIabPurchaseFinishedListener listener, String payload) {
		// No request code or listener is stored here, so handleActivityResult claims no result for
		// this attempt.
		if (!setupDone) {
			post(new Runnable() {
				public void run() {
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up."), null);
				}
			});
			return;
		}
		// Must be stored before the result is posted, because handleActivityResult matches on
		// both.
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		Intent screenResult;
		try {
			screenResult = service.buy(packageName, sku, payload);
		} catch (Exception e) {
			// A failing buy becomes a null Intent, which handleActivityResult reports as
			// IABHELPER_BAD_RESPONSE.
			screenResult = null;
		}
		// The store's purchase screen answers as an activity result would.
		final Intent data = screenResult;
		post(new Runnable() {
			public void run() {
				// RESULT_OK is passed always; the outcome is decided by the Intent's extras.
				handleActivityResult(requestCode, Activity.RESULT_OK, data);
			}
		});
	}

	/**
	 * Takes the result of the purchase screen. Returns false when it belongs to no purchase flow
	 * of this helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false leaves the result to the caller when the code differs or no flow is
		// pending.
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		final OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before reporting, so a repeated result with the same code returns false and the
		// listener is called once.
		purchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		// A null Intent is IABHELPER_BAD_RESPONSE, while a missing RESPONSE_CODE extra reads as 0.
		int response = data == null ? IABHELPER_BAD_RESPONSE
				: data.getIntExtra(BillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra(BillingService.INAPP_PURCHASE_DATA);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
			try {
				purchase = new Purchase(purchaseData);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (Exception e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		} else {
			// An OK code without purchase data is turned into IABHELPER_BAD_RESPONSE so no failure
			// carries the success code; e.g. an Intent with no extras gives response 0,
			// purchaseData null, result -1002.
			result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
					"Problem purchasing item.");
		}
		final IabResult r = result;
		final Purchase p = purchase;
		post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(r, p);
			}
		});
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// Consumption runs synchronously here; only the listener is deferred.
		final IabResult result = consume(purchase);
		post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/**
	 * Purchases are consumed in list order, so results line up index by index; an empty list still
	 * reports two empty lists.
	 */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		final List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			results.add(consume(purchase));
		}
		post(new Runnable() {
			public void run() {
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	/**
	 * Without setup the service is never called and NOT_SET_UP is returned.
	 */
	private IabResult consume(Purchase purchase) {
		if (!setupDone) {
			return new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up.");
		}
		int response = service.consumePurchase(packageName, purchase.getToken());
		return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku "
				: "Error consuming sku ") + purchase.getSku());
	}

	/**
	 * Runnables posted before dispose stay queued and still run; only later ones are dropped.
	 */
	private void post(Runnable r) {
		if (!disposed) {
			handler.post(r);
		}
	}
}
