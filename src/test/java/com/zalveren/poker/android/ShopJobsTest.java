package com.zalveren.poker.android;

import static org.junit.Assert.*;

import android.widget.GridView;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.android.data.ShopData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The gift shop; nothing in the app opens it, so it is started directly. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest
{
	@Test
	public void giftBoughtWithCoinsThenSentThroughFacebook()
	{
		LoginManager.getInstance().logOut();
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		GameBank bank = GameApplication.getInstance().getGameData().getGameBank();
		ShopData.GiftItem gift = GameApplication.getInstance().getGameData().getShopData().getItem(1);
		GridView grid = shop.findViewById(R.id.shopItemsGrid);

		// too few coins: refused, nothing bought
		bank.setAvailableCoins(gift.price - 1);
		grid.performItemClick(null, 1, 0);
		assertEquals("Purchase Failed", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(0, gift.getCount());

		bank.setAvailableCoins(gift.price + 7);
		grid.performItemClick(null, 1, 0);
		assertEquals(1, gift.getCount());
		assertEquals(7, bank.getAvailableCoins(), 0);

		// sending logs in to Facebook first, and the shared gift is used up
		shop.findViewById(R.id.sendGiftsButton).performClick();
		ListView send = shop.findViewById(R.id.giftList);
		send.performItemClick(null, 1, 0);
		TestSupport.idleUntil(() -> gift.getCount() == 0, 20);
	}
}
