package com.zalveren.poker.android.game;

import static com.zalveren.poker.android.game.MainGameActivityTest.fromHome;
import static org.junit.Assert.*;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zalveren.poker.Assets;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.android.R;
import com.zalveren.poker.android.TestSupport;
import com.zalveren.poker.components.Player;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The table's jobs through the real PlayingScreen, which runs on the stand-ins for the device's GL and
 * libgdx's native code (stubs/standin/device), at a table of the sgs stand-in (TableStandIn).
 */
@RunWith(RobolectricTestRunner.class)
public class TableJobsTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.newProcess();
		GdxNativesLoader.disableNativesLoading = true;
	}

	/**
	 * P1 to P4, P9: seated by the server, dealt two cards, calls or checks on its turn (a later turn
	 * times out and folds); the hand ends and, after the next READY, the next hand is dealt with the
	 * pot gone to its winner.
	 */
	@Test
	public void playNowSeatsDealsTakesTheTurnAndPlaysToTheNextHand()
	{
		MainGameActivity game = fromHome(R.id.multiplayer_playnow);
		TestSupport.idleUntil(() -> game.pokerGame.getScreen() instanceof PlayingScreen, 30);
		assertNotNull(Assets.font1);
		assertNotNull(Assets.font2);
		PlayingScreen table = (PlayingScreen) game.pokerGame.getScreen();
		TestSupport.idleUntil(() -> table.actionsAllowed != null, 60);
		Player you = table.pokerTable.getYourPlayer();
		assertEquals(2, you.getHand().getCards().length);
		assertEquals(2, table.pokerTable.getPlayers().size());
		double chips = 0;
		for (Player player : table.pokerTable.getPlayers())
		{
			chips += player.getChips() + player.getPlayerBet();
		}
		Button button = Assets.btn_call.isDisabled() ? Assets.btn_check : Assets.btn_call;
		for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp})
		{
			InputEvent tap = new InputEvent();
			tap.setType(type);
			tap.setStage(button.getStage());
			Vector2 at = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
			tap.setStageX(at.x);
			tap.setStageY(at.y);
			button.fire(tap);
		}
		TestSupport.idleUntil(() -> you.acted, 30);
		TestSupport.idleUntil(() -> you.sessionStats.getGamesPlayed() == 2, 90);
		double next = 0;
		for (Player player : table.pokerTable.getPlayers())
		{
			next += player.getChips() + player.getPlayerBet();
		}
		assertEquals(chips, next, 0);
	}
}
