/*
 * Checks the chip pack list and that no purchase route adds chips. Before each test, the JSON in
 * stubs/standin/config.json is placed under cfg_net in the shared config, and the pack list is
 * expected to come from it. packs() opens PurchaseActivity and waits for its list adapter; the
 * purchase test then clicks rows and counts "Purchase Failed!" toasts. BillingService.setPaying
 * switches between a store that refuses payment and one that takes it, so both the store's refusal
 * and the game's vfy refusal are covered.
 */
package com.zalveren.poker.android;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.poker.android.data.GameBank;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Chip packs and their purchase: the billing stand-in and the vfy check never pay out. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest
{
	/** The config Home fetched earlier (the web stand-in serves this file). */
	@Before
	public void configFetched() throws Exception
	{
		// Set before every test, so the packs do not depend on Home having fetched the config
		// earlier in the same process.
		MWDeviceGlobals.config.put("cfg_net",
				new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/config.json")), StandardCharsets.UTF_8)));
	}

	private static ListView packs()
	{
		// BEST_DEAL is false here. The adapter starts unset and appears once the pack list is
		// ready, hence the wait.
		PurchaseActivity p = Robolectric.buildActivity(PurchaseActivity.class, new Intent().putExtra("BEST_DEAL", false))
				.setup().get();
		ListView list = p.findViewById(R.id.inAppItemsList);
		TestSupport.idleUntil(() -> list.getAdapter() != null, 10);
		return list;
	}

	private static void failedToasts(int n)
	{
		// The toast count is cumulative within a test, so n is the total expected so far (1, 2,
		// then 3 in purchasesCreditNoChips), and the newest toast must be the failure text.
		TestSupport.idleUntil(() -> ShadowToast.shownToastCount() >= n, 20);
		assertEquals("Purchase Failed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chipsBubbleOpensPurchaseOncePacksAreKnown()
	{
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.idleUntil(() -> GameApplication.getInstance().allowPurchases(), 10);
		home.findViewById(R.id.btnChipsBubble).performClick();
		// Home can start other activities before Purchase, so intents are drained until one names
		// PurchaseActivity. The extra is read with a default of true, so a missing BEST_DEAL fails
		// the assertion.
		Intent next;
		do
		{
			next = TestSupport.nextStarted(home, 5);
		}
		while (!next.getComponent().getClassName().equals(PurchaseActivity.class.getName()));
		assertFalse(next.getBooleanExtra(HomeActivity.BEST_DEAL, true));
	}

	@Test
	public void packsFromConfigPricedByTheStore()
	{
		ListView list = packs();
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("200,000 Chips", ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
		// The price text must end with BillingService.PRICE, the price the store reports, so a
		// price taken from the config alone would fail.
		assertTrue(((TextView) row.findViewById(R.id.itemPrice)).getText().toString().endsWith(BillingService.PRICE));
	}

	@Test
	public void purchasesCreditNoChips() throws Exception
	{
		ListView list = packs();
		GameBank bank = GameApplication.getInstance().getGameData().getGameBank();
		double coins = bank.getAvailableCoins();
		list.performItemClick(null, 0, 0);
		failedToasts(1);

		// paid by the store, yet the game's vfy check refuses: not consumed, no chips, and
		// not on the store's next report either
		BillingService.setPaying(true);
		// A separate BillingService instance reads the store's own record of owned purchases,
		// independent of the app.
		BillingService store = new BillingService();
		try
		{
			list.performItemClick(null, 1, 0);
			failedToasts(2);
			// The broadcast makes the app look at the store's purchases again; its vfy check must
			// fail a second time, which gives the third toast.
			list.getContext().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
			failedToasts(3);
			// The paid purchase is still owned, because the app did not consume it.
			assertEquals(1, store.getPurchases(list.getContext().getPackageName()).size());
		}
		finally
		{
			BillingService.setPaying(false);
			// Consumes every owned purchase, so no paid item carries over into a later test's
			// store report.
			for (String owned : store.getPurchases(list.getContext().getPackageName()))
			{
				store.consumePurchase(list.getContext().getPackageName(), new JSONObject(owned).optString("purchaseToken"));
			}
		}
		// A delta of 0 means the balance must be exactly the starting value.
		assertEquals(coins, bank.getAvailableCoins(), 0);
	}
}
