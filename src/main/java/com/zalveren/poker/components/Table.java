/*
 * Runs the client-side view of a five-seat poker table on the shared libGDX stage. It lays out
 * fixed screen positions for chairs, cards, pots and buttons, seats and removes players, tracks
 * the current bet and acting player, and settles each pot at showdown with animations and stats
 * updates. The constructor clears the stage and builds everything in a set order: initPositions
 * runs before anything that reads chair or table positions. Players enter through addPlayer, which
 * seats them, removes that chair's invite image and lists them through joinPlayer; leavePlayer
 * undoes this. Each hand starts with resetHand, turns go through startMultiplayerTurn, and
 * doShowdownForPot pays every TablePot to the contenders whose HandValue sorts first.
 */
package com.zalveren.poker.components;

import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.mw.commonutils.ImageDownloader;
import com.mw.libgdxgeneral.ActorAccessor;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.Assets;
import com.zalveren.poker.GameType;
import com.zalveren.poker.JoiningTableInfo;
import com.zalveren.poker.PlayerInfo;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.PokerGame;
import com.zalveren.poker.TimerActor;
import com.zalveren.poker.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Table {

	/**
	 * Sets how many Chair objects the constructor creates and how many invite images are shown.
	 * Several methods also hard-code indexes 0 to 4, so they assume this stays 5.
	 */
	public static int MAX_PLAYERS_ON_TABLE = 5;

	private static final int MAX_RAISES = 4;

	/**
	 * Holds the five board card slots, filled by initPositions. Each slot is one openCardWidth to
	 * the right of the one before it.
	 */
	public static ArrayList<Vector2> communityCardsPosVec = new ArrayList<Vector2>();

	public static Vector2 dealPanelPos, hitPanelPos, tableWaitPos,
			playerTotalCoins, potCoinsPos, shufflerPos, usedCardsPosi;

	public static Vector2 rightSlidePos, rightSlidePosLast, leftSlidePos,
			leftSlidePosLast;

	public static Vector2 b4Pos, b3Pos, b2Pos, b1Pos, b0Pos, b4PosLast,
			b3PosLast, b2PosLast, b1PosLast, b0PosLast;

	/**
	 * The small blind is kept in step with this only when the value goes through setBigBlind.
	 */
	public int bigBlind = 40;

	public int smallBlind = 20;

	public int resetValue = 1000;

	/**
	 * The name is null and the chair number is -1 when no small blind is set, which is the state
	 * resetHand restores. findDealerChairNumber uses the chair number to find the dealer.
	 */
	public String smallBlindPlayerName = null;
	public int smallBlindPlayerChairNum = -1;

	private TimerActor timer;

	// Player who is doing the action
	private Player actor;

	/**
	 * Chairs are the fixed seats and always number MAX_PLAYERS_ON_TABLE. Players lists only those
	 * accepted by joinPlayer, so a seated player can be missing from it.
	 */
	private List<Player> players;
	private List<Chair> chairs;

	// Board cards
	public final List<Card> board;

	/**
	 * Maps each board card to its stage image so resetHand can remove those images from the stage.
	 */
	public HashMap<Card, Image> img_board_cards_map;

	// Bet after each round of betting
	public double bet;

	/**
	 * Set back to bigBlind at each resetHand and passed to Player.act together with bet.
	 */
	public int minBet;
	// Current pot.
	private int pot;

	private int actorPosition;

	private Player yourPlayer;

	// Dealer of the game.
	private Player dealer;

	public static Label result;
	private PlayingScreen screen;

	InviteClickListener inviteListener = new InviteClickListener();
	private List<Image> invites;

	public int minBuyIn = 10;
	public int maxBuyIn = 10000;
	public int numPlayers = 0;
	public int numPlayersPlaying = 0;
	/**
	 * Cleared by resetHand and not read anywhere else in this class.
	 */
	private int playersToAct = 0;
	public TextButton chatBubble;
	/**
	 * Pot numbers start at 1. resetHand makes pot 1 the only entry in img_pot_coins_map.
	 */
	public int numPots = 1;
	public HashMap<Integer, TablePot> img_pot_coins_map = new HashMap<Integer, TablePot>();
	/**
	 * Set to true when the gifts panel opens through showGiftsPanel.
	 */
	public boolean fullScreenPanelON = false;
	private PlayerInfo playerInfo;
	private JoiningTableInfo tableInfo;
	Image dealerChip;

	private boolean bettingInProgress;

	private boolean gameOver;

	/**
	 * The order matters. The stage is cleared and the background added first so it draws under
	 * later actors. initPositions must run before showInviteImages, the timer placement and
	 * initChatTextBubble, because all three read positions it sets.
	 */
	public Table(TimerActor timer, PlayerInfo pInfo, PlayingScreen playingScreen) {

		this.timer = timer;
		screen = playingScreen;
		playerInfo = pInfo;
		tableInfo = pInfo.tableInfo;

		players = new ArrayList<Player>();
		chairs = new ArrayList<Chair>();
		for (int i = 0; i < MAX_PLAYERS_ON_TABLE; i++) {
			chairs.add(new Chair(i, this));
		}

		board = new ArrayList<Card>();
		img_board_cards_map = new HashMap<Card, Image>();

		PlayingScreen.stage.clear();

		PlayingScreen.stage.addActor(Assets.backgroundRegion);

		initPositions();

		invites = new ArrayList<Image>();

		showInviteImages();

		timer.setVisible(false);

		// Centers the hidden timer on the shuffler position by subtracting half its width and half
		// its height.
		timer.setPosition(shufflerPos.x - timer.getWidth() / 2,
				shufflerPos.y - timer.getHeight() / 2);
		PlayingScreen.stage.addActor(timer);

		dealerChip = new Image(Assets.dealertag);
		Utils.resize1(dealerChip, "dealerchip");

		dealerChip.setVisible(false);
		PlayingScreen.stage.addActor(dealerChip);
		initChatTextBubble();
	}

	/**
	 * The bubble is sized from a long sample string so the packed button is wide enough, then
	 * placed at chair 2's x and chair 0's y. The label scale is the wanted height divided by the
	 * height of "M"; for example, a 24-pixel "M" and a wanted height of 12 give a scale of 0.5.
	 */
	public void initChatTextBubble() {
		TextButton.TextButtonStyle ts = new TextButton.TextButtonStyle(Assets.chatbgyel, null, null, null);
		ts.font = Assets.font2;
		ts.fontColor = Color.BLACK;
		chatBubble = new TextButton("0", ts);

		BitmapFont bitmapFont = chatBubble.getLabel().getStyle().font;
		float fontHeight = bitmapFont.getBounds("M").height;
		float wantedHeight = Utils.adjustHgt1(12);
		float scale = wantedHeight / fontHeight;
		chatBubble.getLabel().setFontScale(scale);

		try {
			String chatText = "abcdefghijklmnopqrstuvW";
			chatBubble.setText(chatText);
			chatBubble.pad(5, 10,23, 10);
			chatBubble.pack();

			chatBubble.setPosition(chairs.get(2).playerChairPos.x
					- chatBubble.getWidth() / 2,
					chairs.get(0).playerChairPos.y - chatBubble.getHeight()
							/ 2);
		} catch (Throwable ex) {
			// If positioning fails, the bubble falls back to a fixed spot so it still exists for
			// later calls.
			chatBubble.setPosition(200, 200);
			ErrorHandler.handleException(ex);
		}
		// Disabled so the bubble only shows text and does not act as a button. The padding is then
		// cut to 1 and the button packed again, which shrinks it around its text while it keeps
		// the position set above.
		chatBubble.setDisabled(true);
		chatBubble.pad(1);
		chatBubble.pack();

	}

	/**
	 * Each teardown step has its own try block, so a failure in one (for example a player's
	 * cleanUp) still lets the steps after it run. The dealer chip is nulled at the end, so
	 * moveDealerChipTo must not be called after this.
	 */
	public void cleanUp() {

		timer.cleanUp();
		try {
			for (Image img : invites) {
				if (img != null) {
					img.remove();
				}
			}
			invites.clear();
		} catch (Throwable ex) {
			ErrorHandler.handleException(ex);
		}

		try {
			chatBubble.remove();
		} catch (Throwable ex) {
			ErrorHandler.handleException(ex);
		}

		try {
			for (Player player : getPlayers()) {
				player.cleanUp();
			}
		} catch (Throwable ex) {
			ErrorHandler.handleException(ex);
		}

		try {
			for (Chair chair : chairs) {
				chair.cleanUp();
			}
		} catch (Throwable ex) {
			ErrorHandler.handleException(ex);
		}

		try {
			resetHand();
		} catch (Throwable ex) {
			ErrorHandler.handleException(ex);
		}
		dealerChip.remove();
		dealerChip = null;

	}

	/**
	 * Adds one invite image per chair, centered on that chair's position, but only for games that
	 * are not tournaments. The list index equals the chair number, which addPlayer and leavePlayer
	 * depend on. In tournaments the list stays empty and those lookups fall into their catch
	 * blocks.
	 */
	public void showInviteImages() {
		try {
			if (screen.game.gameParameters.gameType != GameType.TOURNAMENT) {
				for (int i = 0; i < Table.MAX_PLAYERS_ON_TABLE; i++) {
					Image img = new Image(Assets.emptychair_invite);
					Utils.resize1(img, "emptychair_invite");
					img.setPosition(
							chairs.get(i).playerChairPos.x - img.getWidth() / 2,
							chairs.get(i).playerChairPos.y - img.getHeight()
									/ 2);
					PlayingScreen.stage.addActor(img);
					img.addListener(inviteListener);
					invites.add(img);
				}
			}
		} catch (Throwable ex) {
			ErrorHandler.handleException(ex);
		}
	}

	private class InviteClickListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			try {
				// Ignores clicks that arrive within 1000 ms of the communicator's resume time, and
				// any click while the raise panel is visible.
				long timeTook = System.currentTimeMillis()
						- screen.communicator.resumedTime;
				if (timeTook > 1000) {

					if (Assets.raisePanel.isVisible()) {
						return;
					}
					screen.game.platFormSpecific.showFbFriends();

				}
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}

		}
	}

	/**
	 * The flag is set only after the platform call returns without throwing.
	 */
	public void showGiftsPanel(final Chair fromChair) {
		try {
			screen.game.platFormSpecific
					.showGiftsPanel(fromChair);
			fullScreenPanelON = true;
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}

	}

	/*
	 * Initializes the screen positions of the table elements.
	 */

	public void initPositions() {

		// Every value below is a design coordinate passed through the Utils adjust helpers. Chair
		// entries follow the chair index from 0 to 4.
		dealPanelPos = new Vector2(0, Assets.AD_HEIGHT);

		hitPanelPos = new Vector2(0, Assets.AD_HEIGHT);

		tableWaitPos = new Vector2(Utils.adjustX(495), Utils.adjustY(231));

		playerTotalCoins = new Vector2(Utils.adjustX(40), Utils.adjustY(130));

		communityCardsPosVec.clear();
		for (int i = 0; i < 5; i++) {
			Vector2 pos = new Vector2(Utils.adjustX(367) + Assets.openCardWidth
					* i, Utils.adjustY(225));
			communityCardsPosVec.add(pos);
		}

		{
			Label.LabelStyle style = new Label.LabelStyle();
			style.font = Assets.font1;
			style.fontColor = Color.valueOf("cccccc");
			style.background = Assets.betBg;
			// The label spans five card widths and starts half a card left of the first board
			// slot, so it runs under the row of community cards.
			float x = 5 * Assets.openCardWidth;
			float y = Utils.adjustHgt1(40);

			result = new Label("", style);

			BitmapFont bf = result.getStyle().font;
			// Scales the font so an "M" is about 15 adjusted units tall, in the same way as the
			// chat bubble.
			float fontHeight = bf.getBounds("M").height;
			float wantedHeight = Utils.adjustHgt1(15);
			float scale = wantedHeight / fontHeight;
			result.setFontScale(scale);

			result.pack();

			result.setPosition(Utils.adjustX(367) - Assets.openCardWidth / 2,
					Utils.adjustY(175));
			result.setSize(x, y);

			result.setVisible(false);
			// centered
			result.setAlignment(1);
			PlayingScreen.stage.addActor(result);

		}

		potCoinsPos = new Vector2(Utils.adjustX(400), Utils.adjustY(100));

		shufflerPos = new Vector2(Utils.adjustX(497), Utils.adjustY(50));

		usedCardsPosi = new Vector2(Utils.adjustX(322), Utils.adjustY(-10));

		// dealer chip
		chairs.get(0).dealerChipPos.set(Utils.adjustX(712), Utils.adjustY(73));
		chairs.get(1).dealerChipPos.set(Utils.adjustX(712), Utils.adjustY(285));
		chairs.get(2).dealerChipPos.set(Utils.adjustX(558), Utils.adjustY(325));
		chairs.get(3).dealerChipPos.set(Utils.adjustX(280), Utils.adjustY(285));
		chairs.get(4).dealerChipPos.set(Utils.adjustX(280), Utils.adjustY(73));

		// player image
		chairs.get(0).playerPos.set(Utils.adjustX(690), Utils.adjustY(118));
		chairs.get(1).playerPos.set(Utils.adjustX(690), Utils.adjustY(330));
		chairs.get(2).playerPos.set(Utils.adjustX(555), Utils.adjustY(370));
		chairs.get(3).playerPos.set(Utils.adjustX(282), Utils.adjustY(330));
		chairs.get(4).playerPos.set(Utils.adjustX(282), Utils.adjustY(118));

		// player cash with image behind;
		chairs.get(0).playerCoinPos.set(Utils.adjustX(650),
				Utils.adjustY(108));
		chairs.get(1).playerCoinPos.set(Utils.adjustX(650),
				Utils.adjustY(320));
		chairs.get(2).playerCoinPos.set(Utils.adjustX(497),
				Utils.adjustY(290));
		chairs.get(3).playerCoinPos.set(Utils.adjustX(342),
				Utils.adjustY(320));
		chairs.get(4).playerCoinPos.set(Utils.adjustX(342),
				Utils.adjustY(108));

		// player chair

		chairs.get(0).playerChairPos.set(Utils.adjustX(771), Utils.adjustY(118));
		chairs.get(1).playerChairPos.set(Utils.adjustX(771), Utils.adjustY(330));
		chairs.get(2).playerChairPos.set(Utils.adjustX(499), Utils.adjustY(370));
		chairs.get(3).playerChairPos.set(Utils.adjustX(221), Utils.adjustY(330));
		chairs.get(4).playerChairPos.set(Utils.adjustX(221), Utils.adjustY(118));

		// buy and sitout
		chairs.get(0).button1pos.set(Utils.adjustX(690), Utils.adjustY(198));
		chairs.get(1).button1pos.set(Utils.adjustX(684), Utils.adjustY(301));
		chairs.get(2).button1pos.set(Utils.adjustX(417), Utils.adjustY(339));
		chairs.get(3).button1pos.set(Utils.adjustX(309), Utils.adjustY(299));
		chairs.get(4).button1pos.set(Utils.adjustX(307), Utils.adjustY(208));

		// timer
		chairs.get(0).button2pos.set(Utils.adjustX(744), Utils.adjustY(235));
		chairs.get(1).button2pos.set(Utils.adjustX(736), Utils.adjustY(261));
		chairs.get(2).button2pos.set(Utils.adjustX(468), Utils.adjustY(301));
		chairs.get(3).button2pos.set(Utils.adjustX(257), Utils.adjustY(259));
		chairs.get(4).button2pos.set(Utils.adjustX(255), Utils.adjustY(245));

		// pots

		chairs.get(0).button3pos.set(Utils.adjustX(810), Utils.adjustY(236));
		chairs.get(1).button3pos.set(Utils.adjustX(802), Utils.adjustY(261));
		chairs.get(2).button3pos.set(Utils.adjustX(532), Utils.adjustY(301));
		chairs.get(3).button3pos.set(Utils.adjustX(191), Utils.adjustY(258));
		chairs.get(4).button3pos.set(Utils.adjustX(189), Utils.adjustY(245));

		// hand score
		chairs.get(0).button4pos.set(Utils.adjustX(863), Utils.adjustY(197));
		chairs.get(1).button4pos.set(Utils.adjustX(856), Utils.adjustY(306));
		chairs.get(2).button4pos.set(Utils.adjustX(584), Utils.adjustY(339));
		chairs.get(3).button4pos.set(Utils.adjustX(138), Utils.adjustY(296));
		chairs.get(4).button4pos.set(Utils.adjustX(136), Utils.adjustY(204));

		// sitbackbitton

		rightSlidePos = new Vector2(Utils.adjustScreenX(884),
				Utils.adjustScreenY(464));
		rightSlidePosLast = new Vector2(Utils.adjustScreenX(843),
				Utils.adjustScreenY(464));

		leftSlidePos = new Vector2(Utils.adjustScreenX(-45),
				Utils.adjustScreenY(464));
		leftSlidePosLast = new Vector2(Utils.adjustScreenX(45),
				Utils.adjustScreenY(464));

		b4Pos = new Vector2(Utils.adjustScreenX(-29), Utils.adjustScreenY(255));
		b3Pos = new Vector2(Utils.adjustScreenX(-29), Utils.adjustScreenY(320));
		b2Pos = new Vector2(Utils.adjustScreenX(-29), Utils.adjustScreenY(385));
		b1Pos = new Vector2(Utils.adjustScreenX(902), Utils.adjustScreenY(320));
		b0Pos = new Vector2(Utils.adjustScreenX(902), Utils.adjustScreenY(385));

		b4Pos = new Vector2(Utils.adjustScreenX(-29), Utils.adjustScreenY(255));
		b3Pos = new Vector2(Utils.adjustScreenX(-29), Utils.adjustScreenY(320));
		b2Pos = new Vector2(Utils.adjustScreenX(-29), Utils.adjustScreenY(385));
		b1Pos = new Vector2(Utils.adjustScreenX(902), Utils.adjustScreenY(320));
		b0Pos = new Vector2(Utils.adjustScreenX(902), Utils.adjustScreenY(385));

		b4PosLast = new Vector2(Utils.adjustScreenX(-29),
				Utils.adjustScreenY(255));
		b3PosLast = new Vector2(Utils.adjustScreenX(-29),
				Utils.adjustScreenY(320));
		b2PosLast = new Vector2(Utils.adjustScreenX(-29),
				Utils.adjustScreenY(385));
		b1PosLast = new Vector2(Utils.adjustScreenX(902),
				Utils.adjustScreenY(320));
		b0PosLast = new Vector2(Utils.adjustScreenX(902),
				Utils.adjustScreenY(385));

	}

	/**
	 * Marks the player as dealer. If the chip is already showing, it tweens for 0.5 seconds to the
	 * new chair's chip position. On first use it is only made visible and centered there, with no
	 * animation.
	 */
	public void moveDealerChipTo(Player dealer) {

		dealer.isDealer = true;
		if (dealerChip.isVisible()) {
			float x = dealer.getChair().dealerChipPos.x;
			float y = dealer.getChair().dealerChipPos.y;

			Tween.to(dealerChip, ActorAccessor.CPOS_XY, 0.5f).target(x, y).ease(Linear.INOUT)
					.start(PlayingScreen.manager);

		} else {
			dealerChip.setVisible(true);

			dealerChip.setPosition(dealer.getChair().dealerChipPos.x
					- dealerChip.getWidth() / 2, dealer.getChair().dealerChipPos.y
					- dealerChip.getHeight() / 2);

		}

	}

	/**
	 * Walks the chairs downward from the seat just before the small blind, wrapping from 0 to 4,
	 * and gives the chip to the first seated player who is playing. Example: with the small blind
	 * in chair 0, dcn wraps to 4 and chairs 4, 3, 2, 1, 0 are checked in that order. After the
	 * fifth step the index comes back to its start and the loop ends. If nobody qualifies, the
	 * chip does not move. A chair number of -1 also starts at chair 4.
	 */
	public void findDealerChairNumber() {

		int dcn = screen.pokerTable.smallBlindPlayerChairNum - 1;
		if (dcn < 0) {
			dcn = 4;
		}

		int tempchairNum = dcn, tc2 = dcn;

		for (int i = 0; i <= 4; i++) {

			if (screen.pokerTable.getChairs().get(tempchairNum).hasPlayer()
					&& screen.pokerTable.getChairs().get(tempchairNum)
							.getPlayer().isPlaying) {
				moveDealerChipTo(screen.pokerTable.getChairs()
						.get(tempchairNum).getPlayer());
				break;
			} else {
				tempchairNum = tempchairNum - 1;
				if (tempchairNum < 0) {

					tempchairNum = 4;
				}

				if (tc2 == tempchairNum) {
					break;
				}

			}
		}
	};

	public TimerActor getTimer() {

		return timer;
	}

	/**
	 * Integer division rounds the small blind down: 40 gives 20, and 45 gives 22.
	 */
	public void setBigBlind(int blind) {
		this.bigBlind = blind;
		this.smallBlind = blind / 2;
	}

	public void setMinMaxBuyIns(int minBuyIn2, int maxBuyIn2) {

		this.minBuyIn = (minBuyIn2);
		this.maxBuyIn = (maxBuyIn2);

	}

	public void setResetValue(int resetValue) {

		this.resetValue = resetValue;
	}

	public void showTableWait(int perSecValue) {

		timer.start(perSecValue);

	}

	/**
	 * The first non-null player is kept as the fallback result. A cached yourPlayer is returned
	 * first. Otherwise the player whose rds id matches the game's own id is cached and returned.
	 * Any exception during the search ends it and returns the fallback.
	 */
	public Player getYourPlayer() {
		Player yoPlayer = null;
		for (Player p : this.players) {
			if (p == null) {
				continue;
			}
			yoPlayer = p;
			break;
		}
		try {
			if (this.yourPlayer != null) {
				return yourPlayer;
			}

			for (Player player : this.players) {
				if (player == null || player.player_rds_id == null) {
					continue;
				}
				if (screen.game.gameParameters.pinfo.rdsid
						.equals(player.player_rds_id)) {
					this.yourPlayer = player;
					yoPlayer = this.yourPlayer;
					break;

				}

			}

		} catch (Exception ex) {
			// fall back to the first seated player
		}
		return yoPlayer;

	}

	/**
	 * Returns null for a null or empty id and when no listed player has that id.
	 */
	public Player getPlayer(String rds_id) {
		if (rds_id == null || "".equals(rds_id)) {
			return null;
		}
		for (Player p : this.players) {

			if (p == null) {

				continue;
			}

			if (rds_id.equals(p.player_rds_id)) {
				return p;
			}

		}

		return null;
	}

	public List<Player> getPlayers() {

		return players;
	}

	public List<Chair> getChairs() {

		return chairs;
	}

	/*
	 * Queues the download of the players' images.
	 */
	public void fetchPlayerImages(ImageDownloader imgDownloader) {

		// Skips null or empty URLs and those starting with a digit. Every other URL is queued,
		// then the fetch is started with argument 0.
		for (Player p : players) {
			String url = p.playerImageURL;

			if (url == null || url.equals("") || Character.isDigit(url.charAt(0))) {
				continue;
			}

			imgDownloader.insertIntoIms(url);

		}

		imgDownloader.startImageFetch(0);
	}

	/**
	 * Seats the player only if that chair is empty. writeToDisc is set to true when your player is
	 * seated, and to false when the chair was taken and the player is null or is you. The player
	 * still joins the table and goes through joinPlayer either way, and the chair's invite image
	 * is removed.
	 */
	public void addPlayer(Player player, int chairNumber) {

		Chair chair = chairs.get(chairNumber);

		if (chair != null && !chair.hasPlayer()) {
			chair.addPlayer(player);
			if (player.isYou()) {
				screen.writeToDisc = true;
			}
		} else if (player == null || player.isYou()) {

			screen.writeToDisc = false;
		}
		player.joinedTable(screen.pokerTable);
		try {
			invites.get(chairNumber).remove();
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		joinPlayer(player);
	}

	public void addPlayer(Player player) {

		// Takes the first empty chair in index order. If every chair is full, takeChair returns
		// null and the invite lookup throws inside the try block.
		Chair chair = takeChair(player);
		try {
			invites.get(chair.getPosition()).remove();
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		joinPlayer(player);
	}

	private Chair takeChair(Player player) {
		// seat
		for (Chair chair : chairs) {
			if (!chair.hasPlayer()) {
				chair.addPlayer(player);
				return chair;
			}
		}
		return null;
	}

	// Puts a player on the table.
	private void joinPlayer(Player p) {
		// A player with chips at or below minBuyIn tries to buy chips with all of their cash. For
		// example, with minBuyIn 10, a player holding exactly 10 chips buys. The player is listed
		// only if no purchase was needed or buyChips returned true. Your player is remembered even
		// when not listed.
		boolean amt = true;

		if (p.getPlayerChips() <= minBuyIn) {
			amt = p.buyChips(p.getCash());
		}

		if (amt) {
			players.add(p);
		}

		if (p.isYou()) {
			yourPlayer = p;
		}
	}

	/*
	 * Resets game before a new hand.
	 */

	public void resetHand() {

		playersToAct = 0;
		numPots = 1;

		// Removes every pot's coin images and bet actor from the stage before clearing the map, so
		// nothing from the last hand stays drawn.
		for (Integer template : img_pot_coins_map.keySet()) {

			TablePot pot = img_pot_coins_map.get(template);
			for (Image i : pot.img_coins) {
				i.remove();

			}
			pot.img_coins.clear();
			pot.players_competing.clear();
			pot.potBet.remove();

		}
		img_pot_coins_map.clear();
		// Recreates pot 1, with its coin position 10 adjusted units below potCoinsPos and its bet
		// at potCoinsPos. This needs initPositions to have run first.
		img_pot_coins_map.put(
				new Integer(numPots),
				new TablePot(new Vector2(potCoinsPos.x, potCoinsPos.y
						- Utils.adjustHgt(10)), potCoinsPos));

		board.clear();
		for (Card cc : img_board_cards_map.keySet()) {

			img_board_cards_map.get(cc).remove();
		}
		img_board_cards_map.clear();

		bet = 0;
		pot = 0;

		for (Player p : players) {

			p.resetHand();
		}

		minBet = bigBlind;

		smallBlindPlayerName = null;
		smallBlindPlayerChairNum = -1;
	}

	/*
	 * Sets the next actor on the table.
	 */

	public void setActor(Player player) {
		// A null player leaves the current actor unchanged.
		if (player != null) {
			actor = player;
		}
	}

	/**
	 * setActor must come first, because getAllowedActions reads the bet of the actor field rather
	 * than of its argument.
	 */
	public void startMultiplayerTurn(Player player) {
		setActor(player);
		Set<Action> allowedActions = getAllowedActions(player);
		player.act(allowedActions, minBet, bet);

	}

	/**
	 * Example: if the table bet is 40 and the actor has put in 20, the result is CALL, RAISE and
	 * FOLD; if the actor has put in 40, it is CHECK, RAISE and FOLD. With no bet on the table, the
	 * result is CHECK, BET and FOLD.
	 */
	public Set<Action> getAllowedActions(Player player) {
		double actorBet = actor.getPlayerBet();
		Set<Action> allowedAct = new HashSet<Action>();

		if (bet == 0) {
			allowedAct.add(Action.CHECK);
			allowedAct.add(Action.BET);
		} else if (actorBet < bet) {
			allowedAct.add(Action.CALL);
			allowedAct.add(Action.RAISE);
		} else {
			allowedAct.add(Action.CHECK);
			allowedAct.add(Action.RAISE);
		}
		allowedAct.add(Action.FOLD);

		return allowedAct;
	}

	public void doShowdownForPot(TablePot pot) {
		try {
			ArrayList<Player> playersContendingForPot = new ArrayList<Player>();

			// A contender must not have folded, must not have dropped, must be seated and must be
			// in the players list. Your own player only needs not to have folded. Each contender's
			// win amount is reset to zero.
			for (Player p : pot.players_competing) {
				if ((!p.hasFolded && !p.dropped && p.getChair() != null
						&& getPlayers().contains(p)) || (p.isYou() && !p.hasFolded)) {
					playersContendingForPot.add(p);
					p.setWinAmount(0.0);

				}
			}
			// With no contenders or no rankings, the screen switches to the results state after 2
			// seconds and the pot is left as it is.
			if (playersContendingForPot.size() <= 0) {

				PlayingScreen.changeGameState(PlayingScreen.GAMERESULTS, 2.0f);
				return;
			}
			Map<HandValue, List<Player>> rankings = getRankedPlayers(playersContendingForPot);

			if (rankings.keySet().size() <= 0) {
				PlayingScreen.changeGameState(PlayingScreen.GAMERESULTS, 2.0f);
				return;
			}
			// only the best ranked hand takes the pot
			for (HandValue handValue : rankings.keySet()) {

				List<Player> playersHasTheCards = rankings.get(handValue);
				if (playersHasTheCards.size() <= 0) {

					PlayingScreen.changeGameState(PlayingScreen.GAMERESULTS, 2.0f);
					return;
				}

				screen.anims.playSound(Assets.s_win);

				// A single winner gets the whole pot value, the pot coins animate to that player,
				// and the pot's bet label is removed. Every other player whose chair position
				// differs is shown as a loser.
				if (playersHasTheCards.size() == 1) {

					// use the highlighted cards, and chip of the single winner

					Player winner = playersHasTheCards.get(0);

					winner.showWinner();
					winner.isWinner = true;
					if (pot.potVal > 0) {
						winner.increaseWinAmountBy(pot.potVal);
					}

					// Your lifetime stats and the winner's session stats store the hand type when
					// it is a new best. When the type equals the stored best, the cards are stored
					// only if areBestCards accepts them. Any failure here is ignored so the payout
					// display still runs.
					try {
						if (winner.isYou()) {
							if (screen.stats.isBestHandValue(handValue
									.getType())) {
								screen.stats.setHandValue(handValue.getType());
								screen.stats.setBestHandCards(handValue.best5Cards);
							}
							if (screen.stats.isSameHandValue(handValue
									.getType())) {
								if (screen.stats
										.areBestCards(handValue.best5Cards)) {
									screen.stats.setBestHandCards(handValue.best5Cards);
								}
							}
						}
						if (winner.sessionStats
								.isBestHandValue(handValue.getType())) {
							winner.sessionStats.setHandValue(handValue
									.getType());
							winner.sessionStats
									.setBestHandCards(handValue.best5Cards);
						}
						if (winner.sessionStats.isSameHandValue(handValue
								.getType())) {
							if (winner.sessionStats
									.areBestCards(handValue.best5Cards)) {
								winner.sessionStats
										.setBestHandCards(handValue.best5Cards);
							}
						}
					} catch (Throwable e) {
					}

					for (Player p : getPlayers()) {
						try {
							if (winner.getChair().getPosition() != p.getChair()
									.getPosition()) {
								p.showLoser();
							}
						} catch (Throwable e) {
						}
					}

					if (pot.potVal > 0) {
						screen.anims.takePotCoinsToPlayer(pot, winner,
								pot.potVal, false, true);

						pot.potBet.remove();
					}

					screen.anims.highlightCards(handValue.best5Cards, winner);

					screen.setActionString(winner.player_name.toUpperCase()
							+ " WINS (" + handValue.getDescription().toUpperCase()+")");
					result.setText(handValue.getDescription().toUpperCase());
					result.setVisible(true);

				} else {
					// use the highlighted cards on the board
					// split the pot amongst the tied winners

					double newPotval = pot.potVal;

					screen.anims.resetAllCards();

					int c = 0;
					double amt = 0;

					for (Player pl : playersHasTheCards) {

						pl.showWinner();
						pl.isWinner = true;
						if (pot.potVal > 0) {
							amt = pot.potVal / playersHasTheCards.size();
							pl.increaseWinAmountBy(amt);

							if (c == playersHasTheCards.size() - 1) {
								screen.anims.takePotCoinsToPlayer(pot, pl, amt,
										true, true);
							} else {
								screen.anims.takePotCoinsToPlayer(pot, pl, amt,
										true, false);

							}
						}

						try {
							if (pl.isYou()) {
								if (screen.stats.isBestHandValue(handValue.getType())) {
									screen.stats.setHandValue(handValue.getType());
									screen.stats.setBestHandCards(handValue.best5Cards);
								}
								if (screen.stats.isSameHandValue(handValue.getType())) {
									if (screen.stats.areBestCards(handValue.best5Cards)) {
										screen.stats.setBestHandCards(handValue.best5Cards);
									}
								}
							}
							if (pl.sessionStats.isBestHandValue(handValue
									.getType())) {
								pl.sessionStats.setHandValue(handValue
										.getType());
								pl.sessionStats
										.setBestHandCards(handValue.best5Cards);
							}
							if (pl.sessionStats.isSameHandValue(handValue
									.getType())) {
								if (pl.sessionStats
										.areBestCards(handValue.best5Cards)) {
									pl.sessionStats
											.setBestHandCards(handValue.best5Cards);
								}
							}
						} catch (Throwable e) {
						}

						screen.anims.highlightPlayersCards(
								handValue.best5Cards, pl);

						if (pot.potVal > 0) {
							newPotval = newPotval - amt;
							c++;

							if (newPotval == 0) {
								break;
							}
						}

					}

					screen.anims.highlightBoardCards(handValue.best5Cards);

					// Losers here are marked by the isWinner flag rather than by chair position as
					// in the single-winner case.
					for (Player p : getPlayers()) {
						try {
							if (!p.isWinner) {
								p.showLoser();
							}
						} catch (Throwable e) {
						}
					}

					screen.setActionString("TIE ("+handValue.getDescription().toUpperCase()+")");

					result.setText(handValue.getDescription().toUpperCase());
					result.setVisible(true);

					if (newPotval > 0) {
						// part of the pot was left undistributed
					}

				}

				break;
			}

			// Only a pot with no value triggers processSecondMsg from here.
			if (pot.potVal <= 0) {
				screen.communicator.processSecondMsg();
			}

		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
			// The exception is logged and then thrown again, so callers still see the failure.
			throw ex;
		}
	}

	// Sorts the players out on their cards
	private Map<HandValue, List<Player>> getRankedPlayers(
			ArrayList<Player> playersContendingForPot2) {
		// Each contender's hand is the board plus their own cards. Players whose HandValues
		// compare equal share one list, and that is how ties are grouped.
		Map<HandValue, List<Player>> rm = new TreeMap<HandValue, List<Player>>();

		for (Player p : playersContendingForPot2) {

			Hand th = new Hand(this.board);

			th.addCards(p.getCards());

			HandValue handValue = new HandValue(th);

			List<Player> pls = rm.get(handValue);

			if (pls == null) {
				pls = new LinkedList<Player>();
			}

			pls.add(p);

			rm.put(handValue, pls);

		}

		return rm;
	}

	/**
	 * The invite image is put back on the stage before the chair is emptied, because the lookup
	 * needs the player's chair position. The player is flagged as dropped and not playing, then
	 * cashed out and their chat bubble hidden.
	 */
	public void leavePlayer(Player p) {
		p.leftTable();
		p.dropped = true;
		p.isPlaying = false;
		try {
			PlayingScreen.stage.addActor(invites.get(p.getChair()
					.getPosition()));
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		if (p.hasChair()) {
			p.getChair().emptyChiar();
		}

		p.cashOut();
		p.chatBubble.setVisible(false);
	}

}
