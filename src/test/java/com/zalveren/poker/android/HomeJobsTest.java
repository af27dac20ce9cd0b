/*
 * Starts Home under Robolectric and presses its buttons, checking which screen each one starts or
 * what it changes in GameData. Each test begins as a new process. Tests that need an account first
 * run guest(), which waits for the login's Home start and for the score sync, and then build Home
 * through home(). A few tests drive Home's lifecycle by hand through the shared controller, or
 * edit the fetched config in MWDeviceGlobals.config between its steps. Helpers read started
 * intents, the text of a plain screen, the GMT date, and a chat notice added to the game bank.
 */
package com.zalveren.poker.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mw.commonutils.MWDeviceGlobals;
import com.zalveren.poker.GameType;
import com.zalveren.poker.android.data.GameData;
import com.zalveren.poker.android.game.MainGameActivity;
import com.zalveren.poker.server.GameServer;
import com.zalveren.poker.server.RemoteGameServer;
import com.zalveren.poker.utils.GameMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home screen jobs. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest
{
	/**
	 * Kept so that a test can pause and resume the same Home, or take it through create, start and
	 * resume one step at a time.
	 */
	private ActivityController<HomeActivity> controller;

	/** Each test is a fresh start of the app: no server session is left from an earlier one. */
	@Before
	public void freshProcess() throws Exception
	{
		TestSupport.newProcess();
	}

	/**
	 * Each call replaces the stored controller, so a later pause or resume acts on the most recent
	 * Home.
	 */
	private HomeActivity home(Intent intent)
	{
		controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		return controller.get();
	}

	/** A new guest whose login (its sync_account, and the Home it starts) is done. */
	private static void guest()
	{
		// The screen returned by the guest login must first start Home. The wait then holds until
		// the score-sync timestamp is above zero, so the coins and dates read afterwards come from
		// the synced account.
		assertOpens(HomeActivity.class, TestSupport.nextStarted(TestSupport.guestLogin(), 30));
		TestSupport.idleUntil(() -> data().getScoreSynchedTimeStamp() > 0, 30);
	}

	private HomeActivity guestHome()
	{
		guest();
		return home(new Intent());
	}

	private static GameData data()
	{
		return GameApplication.getInstance().getGameData();
	}

	private static String today()
	{
		// The day is formatted in GMT as day-month-year, the same form the test compares against
		// getBonusLastDate, so the day boundary does not depend on the machine's zone.
		SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date());
	}

	private static void assertOpens(Class<?> screen, Intent next)
	{
		// Only the target class name is compared; extras are checked separately by each caller.
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	@Test
	public void playNowLogsInToTheGameServerBeforeTheTableOpens()
	{
		HomeActivity home = guestHome();
		// Before the click this user's game-server connection is down. After the click and the
		// next start it is up, so the login happens before the table intent is sent.
		assertFalse(GameServer.getRemoteServer(data().getUser().getRdsId(), null, GameServer.GAME_SERVER).isConnected());
		home.findViewById(R.id.multiplayer_playnow).performClick();
		Intent next = TestSupport.nextStarted(home, 30);
		assertTrue(GameServer.getRemoteServer(data().getUser().getRdsId(), null, GameServer.GAME_SERVER).isConnected());
		assertOpens(MainGameActivity.class, next);
		assertEquals(GameType.RANDOMTABLE.getTypeDescription(), next.getStringExtra(AbstractMasterActivity.GAMETYPE));
	}

	@Test
	public void playNowWithoutAccountOpensLogin()
	{
		// No guest() call is made here, so Home has no account.
		HomeActivity home = home(new Intent());
		home.findViewById(R.id.multiplayer_playnow).performClick();
		Intent next = TestSupport.nextStarted(home, 5);
		assertOpens(LoginActivity.class, next);
		// The login intent carries the id of the pressed button under LAST_ACTIVITY.
		assertEquals(R.id.multiplayer_playnow, next.getIntExtra(LoginActivity.LAST_ACTIVITY, 0));
	}

	@Test
	public void tablesAndTournamentOpenTheTableWithTheirGameType()
	{
		HomeActivity home = guestHome();
		home.findViewById(R.id.multiplayer_holdemtables).performClick();
		Intent next = TestSupport.nextStarted(home, 30);
		assertEquals(GameType.HOLDEMTABLES.getTypeDescription(), next.getStringExtra(AbstractMasterActivity.GAMETYPE));
		home.findViewById(R.id.multiplayer_tournament).performClick();
		next = TestSupport.nextStarted(home, 30);
		assertEquals(GameType.TOURNAMENT.getTypeDescription(), next.getStringExtra(AbstractMasterActivity.GAMETYPE));
	}

	@Test
	public void playWithFriendsOpensFriendsOnceTheCommunicatingServerIsConnected()
	{
		HomeActivity home = guestHome();
		// The click is made only after Home's communicating server reports connected, because
		// Friends opens only then.
		TestSupport.idleUntil(() -> home.accquireCommunicatingServer().isConnected(), 30);
		home.findViewById(R.id.multiplayer_playwithfriends).performClick();
		assertOpens(FriendsActivity.class, TestSupport.nextStarted(home, 5));
	}

	@Test
	public void settingsStatisticsAndHelpOpenTheirScreens() throws Exception
	{
		data().getGameStatistics().setGamesPlayed(7);
		HomeActivity home = home(new Intent());
		home.findViewById(R.id.settingsButton).performClick();
		assertOpens(SettingsActivity.class, TestSupport.nextStarted(home, 5));
		// Pause and resume stand for coming back to Home from Settings before the next button is
		// pressed.
		controller.pause().resume();
		home.findViewById(R.id.statisticsButton).performClick();
		// The seven games set on the statistics object before Home was built must show in the
		// statistics screen's text.
		assertTrue(shownText(TestSupport.nextStarted(home, 5)).contains("Games Played: 7"));
		home.findViewById(R.id.helpButton).performClick();
		assertTrue(shownText(TestSupport.nextStarted(home, 5)).contains("HOW TO PLAY"));
	}

	/** The text of a ScrollView-and-TextView screen. */
	private static String shownText(Intent next) throws Exception
	{
		// Builds whatever screen the intent names, as an AbstractMasterActivity, and reads the
		// first child of the content's first child. This expects a ScrollView holding a TextView.
		ViewGroup content = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(AbstractMasterActivity.class), next).setup().get().findViewById(android.R.id.content);
		return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	@Test
	public void bragOpensTheMarketAndInviteOpensShare()
	{
		HomeActivity home = home(new Intent());
		home.findViewById(R.id.bragButton).performClick();
		Intent next = TestSupport.nextStarted(home, 5);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("market://details?id=com.zalveren.poker.android", next.getDataString());
		home.findViewById(R.id.btnInviteBubble).performClick();
		assertOpens(NewShareActivity.class, TestSupport.nextStarted(home, 5));
	}

	@Test
	public void dailyBonusIsAddedOncePerGmtDay()
	{
		guest();
		double before = data().getGameBank().getAvailableCoins();
		home(new Intent());
		// After guest login, the first Home adds BONUS_ON_INVITE once and records today's GMT
		// date. For example, before plus the bonus must still be the balance after the pause and
		// resume on the same day.
		assertEquals(before + HomeActivity.BONUS_ON_INVITE, data().getGameBank().getAvailableCoins(), 0);
		assertEquals(today(), data().getBonusLastDate());
		controller.pause().resume();
		assertEquals(before + HomeActivity.BONUS_ON_INVITE, data().getGameBank().getAvailableCoins(), 0);
	}

	@Test
	public void newUpdatePushShowsTheUpdateOfferThatLinksToTheMarket() throws Exception
	{
		// The NEW extra makes Home show the update offer. The expected text and package come from
		// the same update.json file.
		HomeActivity home = home(new Intent().putExtra("NEW", true));
		View offer = home.findViewById(R.id.downloadAndGetBonusDialogParentParent);
		TestSupport.idleUntil(() -> offer.getVisibility() == View.VISIBLE, 30);
		JSONObject update = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/update.json")), "UTF-8"));
		assertEquals(update.getString("text"),
				((TextView) offer.findViewById(R.id.downloadAndGetBonusText)).getText().toString());
		offer.findViewById(R.id.dialogButtonOK).performClick();
		assertEquals("market://details?id=" + update.getString("package"), TestSupport.nextStarted(home, 5).getDataString());
	}

	@Test
	public void bestDealPopupStartsThePurchaseOfTheDeal() throws Exception
	{
		guest();
		// Marking today's bonus as already given keeps the daily bonus out of this test.
		data().setBonusLastDate(today());
		MWDeviceGlobals.config.remove("cfg_net");
		// Only create() runs at first. The wait lets the config fetch store cfg_net and the
		// inventory become ready; showbestpopups is then set in that stored copy before start and
		// resume run.
		controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).create();
		TestSupport.idleUntil(() -> MWDeviceGlobals.config.has("cfg_net") && GameApplication.getInstance().getInventory() != null, 30);
		JSONObject cfg = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/config.json")), "UTF-8"));
		cfg.getJSONObject("cfg").getJSONObject("inapp").put("showbestpopups", true);
		MWDeviceGlobals.config.put("cfg_net", cfg);
		HomeActivity home = controller.start().postCreate(null).resume().visible().get();
		Dialog deal = HomeActivity.bestDealDialog;
		assertEquals("HOT DEAL - 200,000 Chips", ((TextView) deal.findViewById(R.id.title)).getText().toString());
		double coins = data().getGameBank().getAvailableCoins();
		deal.findViewById(R.id.btn_retry).performClick();
		Intent next = TestSupport.nextStarted(home, 5);
		assertOpens(PurchaseActivity.class, next);
		assertTrue(next.getBooleanExtra(HomeActivity.BEST_DEAL, false));
		assertEquals("chips_200k", next.getStringExtra(HomeActivity.BEST_DEAL_SKU));
		// Building PurchaseActivity from this intent ends in a "Purchase Failed!" toast here, and
		// the coin balance must stay as it was before the deal was pressed.
		Robolectric.buildActivity(PurchaseActivity.class, next).setup();
		TestSupport.idleUntil(() -> "Purchase Failed!".equals(ShadowToast.getTextOfLatestToast()), 20);
		assertEquals(coins, data().getGameBank().getAvailableCoins(), 0);
	}

	@Test
	public void creditResetPushedByConfigSetsTheCoinsOncePerVersion() throws Exception
	{
		guest();
		data().setBonusLastDate(today());
		// the operator's side: a reset for this guest in the config that the web stand-in serves (the build's copy)
		Path file = Paths.get("target/standin/config.json");
		JSONObject cfg = new JSONObject(new String(Files.readAllBytes(file), "UTF-8"));
		// The push entry is keyed by this guest's rdsId, with ver 1 and cash 123456.
		cfg.getJSONObject("cfg").getJSONObject("push").put(data().getUser().getRdsId(), new JSONObject().put("ver", 1).put("cash", 123456));
		Files.write(file, cfg.toString().getBytes("UTF-8"));
		HomeActivity home = home(new Intent());
		TestSupport.idleUntil(() -> data().getGameBank().getAvailableCoins() == 123456, 30);
		// The top bar shows the reset amount with grouping commas, 123456 as "123,456", and an
		// alert tells the user about it.
		assertEquals("123,456", ((TextView) home.findViewById(R.id.playerCoins_home_topbar)).getText().toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing() && "Your cash is reset to $123,456 on request.".equals(shadowOf(dialog).getMessage().toString()));
		// Coins are set to 5000 and cfg_net is cleared, so a second Home fetches the same config
		// again. The balance staying at 5000 shows that version 1 of the reset is applied only
		// once.
		data().getGameBank().setAvailableCoins(5000);
		MWDeviceGlobals.config.remove("cfg_net");
		home(new Intent());
		TestSupport.idleUntil(() -> MWDeviceGlobals.config.has("cfg_net"), 30);
		assertEquals(5000, data().getGameBank().getAvailableCoins(), 0);
	}

	@Test
	public void backAsksBeforeLeaving()
	{
		HomeActivity home = home(new Intent());
		// Only the key-down event is sent; it is enough for the leave-confirmation dialog to show.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing() && "Leaving Application".equals(shadowOf(dialog).getTitle().toString()));
	}

	@Test
	public void resumeFetchesConfigRaisesCoinsAndConnectsTheCommunicatingServer()
	{
		guest();
		MWDeviceGlobals.config.remove("cfg_net");
		data().setBonusLastDate(today());
		// With 10 coins, Home's setup raises the balance to COINS_RESET_VALUE. This is asserted
		// before any wait, while the config fetch and the connection are awaited afterwards.
		data().getGameBank().setAvailableCoins(10);
		HomeActivity home = home(new Intent());
		assertEquals(HomeActivity.COINS_RESET_VALUE, data().getGameBank().getAvailableCoins(), 0);
		TestSupport.idleUntil(() -> MWDeviceGlobals.config.has("cfg_net"), 30);
		TestSupport.idleUntil(() -> home.accquireCommunicatingServer().isConnected(), 30);
		assertTrue(MWDeviceGlobals.config.optJSONObject("cfg_net").optJSONObject("cfg").has("inapp"));
	}

	/** A chat notice from a friend, as the communicating server pushes it (OP_GAME_STATE, chat:1). */
	private static void chatNoticeFrom(String friend) throws Exception
	{
		// The payload has the shape of a chat push: p1 is the friend, p2 is this user, and chat is
		// 1. It is parsed with this user's rdsId, and the parsed message is added to the bank's
		// news.
		JSONObject payload = new JSONObject().put("p1", friend).put("p2", data().getUser().getRdsId())
				.put("p1dpname", "Friend").put("p2dpname", "Me").put("p1imgurl", "").put("p2imgurl", "").put("chat", 1);
		data().getGameBank().addMessage(RemoteGameServer.parseServerMessage(data().getGameBank(),
				new JSONObject().put("payload", payload), data().getUser().getRdsId()));
	}

	@Test
	public void newsBubbleShowsAndHidesTheNewsAndClearEmptiesIt() throws Exception
	{
		HomeActivity home = guestHome();
		chatNoticeFrom("friend-1");
		View bubble = home.findViewById(R.id.btnNewsBubble);
		TestSupport.idleUntil(() -> bubble.getVisibility() == View.VISIBLE, 5);
		bubble.performClick();
		// Each press of the bubble switches the news container between visible and gone.
		assertEquals(View.VISIBLE, home.newsContainer.getVisibility());
		bubble.performClick();
		assertEquals(View.GONE, home.newsContainer.getVisibility());
		chatNoticeFrom("friend-1");
		TestSupport.idleUntil(() -> bubble.getVisibility() == View.VISIBLE, 5);
		bubble.performClick();
		// Clear must empty the bank's messages and hide the container.
		home.newsContainer.findViewById(R.id.newsClear).performClick();
		TestSupport.idleUntil(() -> home.newsContainer.getVisibility() == View.GONE, 5);
		assertTrue(data().getGameBank().getMessages().isEmpty());
	}

	@Test
	public void newsFromThirtyHoursAgoIsLabelledYesterday() throws Exception
	{
		HomeActivity home = guestHome();
		chatNoticeFrom("friend-3");
		for (GameMessage news : data().getGameBank().getMessages())
		{
			// 30 × 60 × 60 × 1000 = 108,000,000 ms moves every message 30 hours back before the
			// list is shown.
			news.setTimestamp(System.currentTimeMillis() - 30 * 60 * 60 * 1000L);
		}
		View bubble = home.findViewById(R.id.btnNewsBubble);
		TestSupport.idleUntil(() -> bubble.getVisibility() == View.VISIBLE, 5);
		bubble.performClick();
		ListView list = (ListView) home.newsContainer.findViewById(R.id.newsListView);
		// The first row is built straight from the adapter to read its timestamp label.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Yesterday", ((TextView) row.findViewById(R.id.timestamp)).getText().toString());
	}

	@Test
	public void tappingAChatNoticeOpensTheChat() throws Exception
	{
		HomeActivity home = guestHome();
		TestSupport.idleUntil(() -> home.accquireCommunicatingServer().isConnected(), 30);
		chatNoticeFrom("friend-2");
		View bubble = home.findViewById(R.id.btnNewsBubble);
		TestSupport.idleUntil(() -> bubble.getVisibility() == View.VISIBLE, 5);
		bubble.performClick();
		ListView list = (ListView) home.newsContainer.findViewById(R.id.newsListView);
		// Clicking row 0 must start ChatActivity with frndsRdsId set to the notice's p1, friend-2.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = TestSupport.nextStarted(home, 5);
		assertOpens(ChatActivity.class, next);
		assertEquals("friend-2", next.getStringExtra("frndsRdsId"));
	}
}
