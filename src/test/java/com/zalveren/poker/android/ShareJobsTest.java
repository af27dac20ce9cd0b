/*
 * Covers sharing, inviting and coupon redemption on NewShareActivity, with "##intent_from##" set
 * to 2 in every test. share() opens the screen, redeem() types a code into the coupon dialog and
 * confirms it, and refused() waits for the dialog's error line. The coupon test runs in order: a
 * fixed code pays 50000 once, a second try is refused, then another player's code pays 50000 once.
 * That last code is made by creating a guest account for a random udid on the server. Balances are
 * compared with the value read at the start, so chips from other tests do not matter.
 */
package com.zalveren.poker.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.poker.android.data.GameBank;

import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Share, invite and coupons on NewShareActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest
{
	/**
	 * Opens the share screen with the caller's value under "##intent_from##".
	 */
	private static NewShareActivity share(int from)
	{
		return Robolectric.buildActivity(NewShareActivity.class, new Intent().putExtra("##intent_from##", from))
				.setup().get();
	}

	/** Types a code into the redeem dialog and confirms it. */
	private static void redeem(NewShareActivity s, String code)
	{
		// Opens the redeem dialog and fills its username_edit field, the same layout field the
		// name dialog uses.
		s.findViewById(R.id.redeemCouponButton).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.username_edit)).setText(code);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The error line of the redeem dialog shown again, once it starts with the given text. */
	private static void refused(String error)
	{
		// Polls the latest alert's ldbd_info_view text until it starts with the given error.
		TestSupport.idleUntil(() -> ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ldbd_info_view))
				.getText().toString().startsWith(error), 20);
	}

	@Test
	public void couponInTweetAndFacebookInvite()
	{
		NewShareActivity s = share(2);
		// The shared coupon code is the first seven characters of the device UUID in upper case;
		// for example, "3f2a9c1b-..." gives "3F2A9C1".
		String code = MWDeviceGlobals.UUID.substring(0, 7).toUpperCase();
		s.findViewById(R.id.twitterButton).performClick();
		Intent tweet = TestSupport.nextStarted(s, 5);
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
		assertTrue(tweet.getData().getQueryParameter("text").contains(code));

		s.findViewById(R.id.facebookButton).performClick();
		// The Facebook invite ends with the share screen finishing.
		TestSupport.idleUntil(s::isFinishing, 5);
	}

	@Test
	public void couponsRedeemedOnce() throws Exception
	{
		GameBank bank = GameApplication.getInstance().getGameData().getGameBank();
		double coins = bank.getAvailableCoins();
		NewShareActivity s = share(2);
		redeem(s, "POKER1");
		// POKER1 adds 50000 to the starting balance the first time; the second use below must be
		// refused.
		TestSupport.idleUntil(() -> bank.getAvailableCoins() == coins + 50000, 5);
		redeem(s, "POKER1");
		refused("Coupon Already Used!");

		// another player's code is checked by the server, and pays once
		String other = UUID.randomUUID().toString();
		// Creating a guest for a random udid makes the server know the code built from its first
		// seven characters, a code no earlier run can have used.
		try (InputStream in = new URL("http://profile.cardgame.example/gameserver_pkr?action=create_guest&udid=" + other)
				.openStream())
		{
			in.readAllBytes();
		}
		redeem(s, other.substring(0, 7).toUpperCase());
		// A valid code closes the screen. The balance then stands 100000 above the start: 50000
		// from POKER1 and 50000 from this code.
		TestSupport.idleUntil(s::isFinishing, 20);
		assertEquals(coins + 100000, bank.getAvailableCoins(), 0);
		// Redeeming the same code on a fresh screen must be refused and leave the balance
		// unchanged.
		redeem(share(2), other.substring(0, 7).toUpperCase());
		refused("Invalid Coupon!");
		assertEquals(coins + 100000, bank.getAvailableCoins(), 0);
	}

	@Test
	public void couponDetailsShown()
	{
		share(2).findViewById(R.id.detailsbut).performClick();
		// The details button must show an alert with this title.
		assertEquals("Coupon Scheme Details & Procedure",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
