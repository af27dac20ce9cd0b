package com.zalveren.poker.android.game;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.mw.commonutils.MWDeviceGlobals;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.android.GameApplication;
import com.zalveren.poker.android.HomeActivity;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.TestSupport;
import com.zalveren.poker.android.data.GameData;
import com.zalveren.poker.android.data.TournamentInfo;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game screen as Home's buttons open it: its room chooser overlay and the
 * timestamp it sends while at the table. The libgdx screen itself never runs here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainGameActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		// Without this, a new guest would inherit the server connections and senders made for the
		// previous test's user.
		TestSupport.newProcess();
		// Set before any activity starts, so that libgdx does not try to load its native libraries
		// here.
		GdxNativesLoader.disableNativesLoading = true;
	}


	/** Logs in as a new guest, taps the Home button and starts the game with the intent Home gives it. */
	static MainGameActivity fromHome(int button)
	{
		HomeActivity home = home();
		home.findViewById(button).performClick();
		// Home starts the game asynchronously, so the test waits up to 30 s for the intent. The
		// class name is checked before the activity is built with that same intent, so any extras
		// Home set reach the game.
		Intent intent = TestSupport.nextStarted(home, 30);
		assertEquals(MainGameActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainGameActivity.class, intent).setup().get();
	}

	/** A new guest's Home, as the guest login opens it. */
	public static HomeActivity home()
	{
		// guestLogin returns only once the account is stored, and the login screen then starts
		// Home; that intent is used as given.
		Intent toHome = TestSupport.nextStarted(TestSupport.guestLogin(), 30);
		return Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
	}

	@Test
	public void holdemTablesListRoomsAndJoinOnlyWithEnoughCoins() throws Exception
	{
		MainGameActivity game = fromHome(R.id.multiplayer_holdemtables);
		ListView list = (ListView) game.findViewById(R.id.tournamentlist);
		TestSupport.idleUntil(() -> list.getAdapter() != null, 30);
		String served = new String(Files.readAllBytes(Paths.get("stubs/standin/rooms.json")), "UTF-8");
		JSONArray rooms = new JSONObject(served).getJSONArray("tournaments");
		assertEquals(rooms.length(), list.getAdapter().getCount());
		assertEquals(rooms.getJSONObject(0).getString("tournament_name"), ((TournamentInfo) list.getAdapter().getItem(0)).getTournamentName());
		// The raw reply must also be cached, character for character, under this config key.
		assertEquals(served, MWDeviceGlobals.config.getString("#rdata_pkr_rooms#"));

		// All 3000 coins go to the table: row 4 is refused and no game starts, while row 3 starts
		// and seats the player with the full 3000 as chips.
		game.gameBank.setAvailableCoins(3000);
		list.performItemClick(null, 4, 4);
		assertEquals("Not Enough Credits", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(game.pokerGame.startGame);

		list.performItemClick(null, 3, 3);
		assertTrue(game.pokerGame.startGame);
		assertEquals(rooms.getJSONObject(3).getInt("big_blind"), game.pokerGame.gameParameters.pinfo.tableInfo.bigBlind);
		assertEquals(3000, game.pokerGame.gameParameters.pinfo.playertotalchips, 0);
	}

	@Test
	public void anEmptyRoomsListLeavesTheCoinsAsTheyWere() throws Exception
	{
		// The served file is overwritten with an empty list for this test only. The finally block
		// writes the original bytes back, so later tests see the usual rooms even if an assertion
		// fails.
		Path file = Paths.get("target/standin/rooms.json");
		byte[] served = Files.readAllBytes(file);
		try
		{
			Files.write(file, "{\"tournaments\":[]}".getBytes("UTF-8"));
			HomeActivity home = home();
			double coins = GameApplication.getInstance().getGameData().getGameBank().getAvailableCoins();
			home.findViewById(R.id.multiplayer_holdemtables).performClick();
			MainGameActivity game = Robolectric.buildActivity(MainGameActivity.class, TestSupport.nextStarted(home, 30)).setup().get();
			ListView list = (ListView) game.findViewById(R.id.tournamentlist);
			TestSupport.idleUntil(() -> list.getAdapter() != null, 30);
			assertEquals(0, list.getAdapter().getCount());
			// Opening an empty list must leave the bank exactly as it was before the game opened.
			assertEquals(coins, game.gameBank.getAvailableCoins(), 0);
		}
		finally
		{
			Files.write(file, served);
		}
	}

	@Test
	public void sitNGoListsTournamentsAndJoiningTakesTheFee() throws Exception
	{
		MainGameActivity game = fromHome(R.id.multiplayer_tournament);
		View slot = game.findViewById(R.id.tourt1);
		// The first slot's tag turning "0" is the sign that the tournament list has been filled
		// in.
		TestSupport.idleUntil(() -> "0".equals(slot.getTag()), 30);
		JSONArray served = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/sitngo.json")), "UTF-8")).getJSONArray("tournaments");
		// There are only three blind labels, so the loop fails with an index error if sitngo.json
		// serves more than three tournaments.
		int[] blinds = { R.id.blindamt1, R.id.blindamt2, R.id.blindamt3 };
		for (int i = 0; i < served.length(); i++)
		{
			JSONObject t = served.getJSONObject(i);
			assertEquals("Blinds : " + Utils.convertToShortForm(t.getInt("small_blind")) + "/" + Utils.convertToShortForm(t.getInt("big_blind")),
					((TextView) game.findViewById(blinds[i])).getText().toString());
		}

		game.gameBank.setAvailableCoins(3000);
		slot.performClick();
		JSONObject first = served.getJSONObject(0);
		assertTrue(game.pokerGame.startGame);
		// Joining takes max_buyin from the bank but seats the player with min_buyin chips. For
		// example, with a max_buyin of 500 the bank drops from 3000 to 2500.
		assertEquals(3000 - first.getInt("max_buyin"), game.gameBank.getAvailableCoins(), 0);
		assertEquals(first.getInt("big_blind"), game.pokerGame.gameParameters.pinfo.tournamentInfo.bigBlind);
		assertEquals(first.getInt("min_buyin"), game.pokerGame.gameParameters.pinfo.playertotalchips, 0);
	}

	@Test
	public void facebookInviteLogsInToFacebookFirst()
	{
		// The logout makes the invite button go through the Facebook login. The wait ends once the
		// app switches to the Facebook image, and the user's stored id must then equal the
		// token's.
		LoginManager.getInstance().logOut();
		MainGameActivity game = fromHome(R.id.multiplayer_holdemtables);
		game.findViewById(R.id.btn_fblike).performClick();
		GameData data = GameApplication.getInstance().getGameData();
		TestSupport.idleUntil(() -> data.isUseFacebookImage(), 30);
		assertEquals(AccessToken.getCurrentAccessToken().getUserId(), data.getUser().getFacebookId());
	}

	@Test
	public void backClosesTheGame()
	{
		MainGameActivity game = fromHome(R.id.multiplayer_holdemtables);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
	}

	@Test
	public void atTheTableTheTimestampGoesOutEveryThreeMinutes()
	{
		List<String> sent = new ArrayList<String>();
		ProxySelector direct = ProxySelector.getDefault();
		// Wraps the default selector so that every URI the app opens is recorded and then passed
		// on to the old selector, which leaves the traffic unchanged. The list is locked because
		// select runs on the app's worker threads while the test reads the list.
		ProxySelector.setDefault(new ProxySelector()
		{
			public List<Proxy> select(URI uri)
			{
				synchronized (sent)
				{
					sent.add(uri.toString());
				}
				return direct.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e)
			{
			}
		});
		try
		{
			fromHome(R.id.multiplayer_playnow);
			String update = "action=update_timestamp&rdsid=" + GameApplication.getInstance().getGameData().getUser().getRdsId();
			TestSupport.idleUntil(() -> count(sent, update) == 1, 30);
			// Moves the looper clock on by three minutes without waiting in real time, so the next
			// timestamp is posted. That request still has to go out, which is why the test waits
			// again.
			ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
			TestSupport.idleUntil(() -> count(sent, update) >= 2, 30);
		}
		finally
		{
			// Puts the original selector back, so later tests are not recorded.
			ProxySelector.setDefault(direct);
		}
	}

	/**
	 * Counts the recorded URIs that contain part, under the same lock that select takes.
	 */
	static int count(List<String> sent, String part)
	{
		synchronized (sent)
		{
			return (int) sent.stream().filter(u -> u.contains(part)).count();
		}
	}
}
