/*
 * Animates a poker table with the Universal Tween Engine: dealing and flipping hole and community
 * cards, moving bet, pot and tip coins, highlighting winning cards, sending gifts, and showing the
 * betting panel, dim panel, dialog backgrounds and timed messages. Every tween runs on
 * PlayingScreen.manager, which the constructor also stores as manager. Tweens that report progress
 * carry a UserData holding a static message code and an Object array of related objects. The
 * tweenCallback field routes their events to tweenCallback(int, UserData), which flips cards,
 * plays the flip sound and detaches faded backgrounds; other codes get no action here. Invisible
 * images tweened for a set time act as timers that raise phase-done codes.
 */
package com.zalveren.poker;

import aurelienribon.tweenengine.equations.Cubic;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.mw.libgdxgeneral.ActorAccessor;
import com.mw.libgdxgeneral.ButtonAccessor;
import com.mw.libgdxgeneral.GiftImageDer;
import com.mw.libgdxgeneral.MyImage;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.components.Card;
import com.zalveren.poker.components.Chair;
import com.zalveren.poker.components.Player;
import com.zalveren.poker.components.Table;
import com.zalveren.poker.components.TablePot;
import com.zalveren.poker.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.Random;

/**
 * Built once per PlayingScreen. It reads that screen's table, stage parents, thrown-card list and
 * gift caches, and writes into Assets widgets that are shared statically with the rest of the
 * game.
 */
public abstract class AllAnimations {

	/**
	 * The screen that owns the table, the card parents (closedCardsParent, openCardsParent),
	 * thrownCardsTillNow and the gift caches this class uses.
	 */
	PlayingScreen playingscreen;
	//Card Open close Animations
	public static int DIALOGBG = 21, TOUCHABLEBG = 22, CARDTURNSTARTS = 23, CARDTURNSDONE = 1, FIRSTDEALDONE = 2, THROWCARDSDONE = 0, TIMERREACHED = 20, REMOVECARD_ONEBYONE = 19,
			TAKEBETCOINSTOPLAYER = 18,GIFT_MOVED=46,DEALER_TIPPED=45,
			TAKEBETCOINS = 9, THROWBETCOINS = 7, REMOVEFOLDCARDS = 32, CARDS_OPEN_SHOW_DOWN_LASTCARD = 51,
	FLOPOVER = 28, TIMEFORSHOWDOWN = 31, RIVEROVER = 30, TURNOVER = 29, HIGHLIGHTCARDS = 33, MIDRESULTDONE = 34, REMOVECHATBUBBLE = 35, MYPLAYERTIMERFINISHED = 37
	,REMOVE_YOU_ARE_HERE_INDICATOR=43,REMOVEDEALERCHATBUBBLE=44;
	/**
	 * Static callback that re-enables the call, fold and raise buttons whenever a tween that uses
	 * it fires.
	 */
	static TweenCallback openAnimOver = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			Assets.btn_call.setDisabled(false);
			Assets.btn_fold.setDisabled(false);
			Assets.btn_raise.setDisabled(false);
		}
	};
	/**
	 * Bridges engine events to tweenCallback(int, UserData) by casting the user data. Any tween
	 * given this callback must carry a UserData, or the cast throws.
	 */
	TweenCallback tweenCallback = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			AllAnimations.this.tweenCallback(type, (UserData) source.getUserData());
		}
	};
	// Fades the message panel out after it has been shown
	TweenCallback minmaxCallBack = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			// Chains the second half of a message's life: it holds for 2s, then fades to zero over
			// 4s. The same actor is passed on as user data so minmaxCallBackOver can detach it.
			Tween.to((Actor) source.getUserData(), ActorAccessor.OPACITY, 4f).target(0f).delay(2f)
					.setCallback(AllAnimations.this.minmaxCallBackOver).setCallbackTriggers(TweenCallback.COMPLETE).setUserData((Actor) source.getUserData()).start(AllAnimations.this.manager);
		}
	};
	/**
	 * Ends a message shown by showMessageDialog. It detaches the panel and fades the touchable
	 * background. Only when that fade completes (TOUCHABLEBG) is the background hidden, which lets
	 * showMessageDialog accept the next message.
	 */
	TweenCallback minmaxCallBackOver = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			((Actor) source.getUserData()).remove();
			AllAnimations.this.removetouchableDialogBg();
		}
	};
	/**
	 * Duration of the flight from the shuffler to a seat or board slot; also part of the spacing
	 * step between consecutive deals.
	 */
	private float speedforDeal = 0.2f;
	/**
	 * Duration of each half of a card flip: the back scales to zero width, then the face scales
	 * from zero back to full width.
	 */
	private float speedTurn = 0.1f;
	/**
	 * Duration of the board card's initial un-rotate and shift away from the shuffler.
	 */
	private float speedRotate = 0.2f;
	/**
	 * gap is extra spacing between dealt cards. delay is the start offset shared by the throw
	 * methods: each resets it to 0 and builds it up while scheduling cards.
	 */
	private float gap = 0.1f, delay;
	/**
	 * Fold-animation card images gathered by removeFoldedPlayerCards. They stay attached, only
	 * hidden, until reset detaches them.
	 */
	public ArrayList<Image> img_removeCards = new ArrayList<Image>();
	TweenManager manager;
	PokerGame maingame;
	/**
	 * Guard so openPanels acts once per turn. openPanels sets it; closePanels clears it.
	 */
	public boolean openPanelsCalled = false;
	/**
	 * Duration of the invisible timer tweens that signal the end of a deal or of a board street.
	 */
	public float speed = 0.5f;
	public AllAnimations(PlayingScreen pScreen) {
		// register the actor accessors with the tween engine and allow up to three combined attributes
		Tween.registerAccessor(Actor.class, new ActorAccessor());
		Tween.registerAccessor(Button.class, new ButtonAccessor());
		Tween.setCombinedAttributesLimit(3);
		// The static PlayingScreen.manager is read at construction, so it must already exist.
		// After that, manager and PlayingScreen.manager refer to the same tween manager.
		manager = PlayingScreen.manager;
		playingscreen = pScreen;
		maingame = pScreen.game;
	}


	
	/**
	 * Moves the turn timer to the acting player's seat over 1s. Because no trigger is set, the
	 * engine's default applies, and TIMERREACHED is reported on completion.
	 */
	void timerToTurn(final TimerActor timer, Player playersWhoseTurnIsNow)
	{
		// Detaching and re-adding puts the timer last in the stage, so it draws above the other
		// actors.
		timer.remove();
		PlayingScreen.stage.addActor(timer);
		timer.setVisible(true);

		Object[] objects = { timer };
		// The target is the seat's playerPos shifted by half the timer's size, which centres the
		// timer on that point.
		Tween.to(timer, ActorAccessor.CPOS_XY, 1f)
				.target((playersWhoseTurnIsNow).getChair().playerPos.x - timer.getWidth() / 2, (playersWhoseTurnIsNow).getChair().playerPos.y - timer.getHeight() / 2)
				.ease(Linear.INOUT).setCallback(tweenCallback)
				.setUserData(new UserData(AllAnimations.TIMERREACHED, objects)).start(PlayingScreen.manager);

	}

	/**
	 * Places the timer centred on the shuffler at once, with no tween.
	 */
	void timerToShuffler(final TimerActor timer)
	{
		timer.setVisible(true);
		timer.setPosition(Table.shufflerPos.x - timer.getWidth() / 2, Table.shufflerPos.y - timer.getHeight() / 2);
	}

	/**
	 * Acts only on BEGIN and COMPLETE, although ANY_FORWARD tweens also deliver START and END. On
	 * BEGIN it plays the flip sound for CARDTURNSTARTS and otherwise does nothing. On COMPLETE it
	 * turns thrown cards face up, hides fold cards (REMOVECARD_ONEBYONE) and detaches faded
	 * backgrounds. Every other code falls through with no effect.
	 */
	public void tweenCallback(int type, UserData userData) {

		if (type == TweenCallback.BEGIN) // tween began
		{
			if (userData.getMessage() == THROWCARDSDONE)
			{
				// the card is turned over only after the throw has completed
			} 
			else
				if (userData.getMessage() == CARDTURNSTARTS)
				{
					playSound(Assets.s_card_flip);
					return;
				}  else if (userData.getMessage() == CARDTURNSDONE) {
					return;
				} else if (userData.getMessage() == REMOVECARD_ONEBYONE) {
					return;
				}

				else if (userData.getMessage() == DIALOGBG || userData.getMessage() == TOUCHABLEBG )
				{
					return;
				}

		} else if (type == TweenCallback.COMPLETE) // tween completed
		{
			if (userData.getMessage() == CARDTURNSDONE)
			{				
				return;
			}

			// objects holds [0] the owner (a Player or the Table), [1] the thrown cardback image
			// and [2] the Card. [3] is "true" for a dealt hole card and "false" for a showdown
			// reveal; board cards have no [3], so only the Player branch reads it.
			if (userData.getMessage() == THROWCARDSDONE || userData.getMessage() == CARDS_OPEN_SHOW_DOWN_LASTCARD) {

				Object objects[] = userData.getObjects();
				Player player;
				Image img1 = (Image) objects[1];
				Card card = (Card) (objects[2]);
				boolean yourCard = true;

				// A dealt card for an opponent ("true", not isYou) is only recorded: it goes into
				// the hand and img_cards_map, keeping its cardback image. Your own dealt cards and
				// every showdown card ("false") go on to be flipped.
				if (objects[0] instanceof Player) {
					if (((String)objects[3]).equals("true"))
					{
						player = (Player) objects[0];
						if (!player.isYou()) {
							player.getHand().addCard(card);
							player.img_cards_map.put(card, img1);
							return;
						}
					}
				} else {
					// Only board cards reach this branch. yourCard=false makes completeCardTurn
					// size the face as "card" instead of "cardback".
					yourCard = false;
				}
				
				completeCardTurn(objects[0], img1, card, yourCard);
				// The first card opened by openPlayerCards carries this code. About 0.8s after its
				// flip, a hidden 0.1s timer raises TIMEFORSHOWDOWN so the showdown step runs once
				// the reveals have played.
				if (userData.getMessage() == CARDS_OPEN_SHOW_DOWN_LASTCARD) {
					                    final Image delayTarget = new Image(Assets.cardback);
					                    delayTarget.setVisible(false);
					Tween.to(delayTarget, ActorAccessor.CPOS_XY, speedTurn).delay(speedTurn * 8).setCallback(tweenCallback)
												.setUserData(new UserData(AllAnimations.TIMEFORSHOWDOWN, null)).setCallbackTriggers(TweenCallback.ANY_FORWARD)
											.start(manager);
					                }

			
				return;
			}

			else if (userData.getMessage() == REMOVECARD_ONEBYONE) {
				((Image) userData.getObjects()[0]).setVisible(false);
			}

			else if (userData.getMessage() == DIALOGBG) {
				// Pairs with removeDialogBg. showDialogBg re-adds the background and makes it
				// visible again.
				Assets.dialogBg.setVisible(false);
				Assets.dialogBg.remove();
			}

			else if (userData.getMessage() == TOUCHABLEBG) {
				Assets.touchabledialogBg.setVisible(false);
				Assets.touchabledialogBg.remove();
			}
			return;
		}
		return;

		
	}

	
	/**
	 * Rebuilds a player's coin stack for betValue from scratch. It detaches the old images, asks
	 * PlayingScreen for the images for the value, and lays them out in columns of five centred on
	 * playerCoinPos, each coin raised adjustHgt(4) above the one below. For example, 7 coins give
	 * 2 columns: coins 0–4 sit at playerCoinPos.x − w, and coins 5–6 sit at playerCoinPos.x, so
	 * the pair of columns is centred.
	 */
	public void roundingOffCoins(Player player, double betValue) {

		ArrayList<Image> img_Coins = null;
		ArrayList<Image> coins = player.img_coins;
		for (int j = 0; j <= coins.size() - 1; j++) 
		{
			coins.get(j).remove();

		}
		coins.clear();
		img_Coins = (PlayingScreen.getCoinsFromValue(betValue));
		// Java integer division truncates toward zero, so an empty list gives (−1/5)+1 = 1 column
		// and the loop below does not run.
		int coinColumns = ((img_Coins.size() - 1) / 5) + 1;
		for (int i = 0; i <= img_Coins.size() - 1; i++) {
			Image bet = img_Coins.get(i);
			Utils.resize(bet, "coinsmall1");
			player.img_coins.add(bet);
			int j = (i / 5) + 1;
			// img_coins was cleared and refilled in order, so size()−1 equals i here, and the row
			// is i % 5.
			bet.setPosition(player.getChair().playerCoinPos.x - bet.getWidth() / 2 - ((bet.getWidth() / 2) * (coinColumns - 1)) + ((j - 1) * bet.getWidth()),
					player.getChair().playerCoinPos.y + (player.img_coins.size() - 1) % 5 * Utils.adjustHgt(4) - bet.getHeight() / 2);
			PlayingScreen.stage.addActor(bet);
		}
		// The bet label is updated only after the new stack is laid out.
		player.updateBetUI(betValue);
	}

	/**
	 * Same rebuild as roundingOffCoins, but for a table pot, driven by pot.potVal and centred on
	 * pot.coinsPos. No label is updated.
	 */
	public void roundingOffPotCoins(TablePot pot) {

		ArrayList<Image> img_Coins = null;
		ArrayList<Image> coins = pot.img_coins;
		for (int j = 0; j <= coins.size() - 1; j++) 
		{
			coins.get(j).remove();
		}
		coins.clear();
		img_Coins = (PlayingScreen.getCoinsFromValue(pot.potVal));
		int coinColumns = ((img_Coins.size() - 1) / 5) + 1;
		for (int i = 0; i <= img_Coins.size() - 1; i++) {
			Image bet = img_Coins.get(i);
			Utils.resize(bet, "coinsmall1");
			pot.img_coins.add(bet);
			int j = (i / 5) + 1;
			bet.setPosition(pot.coinsPos.x - bet.getWidth() / 2 - ((bet.getWidth() / 2) * (coinColumns - 1)) + ((j - 1) * bet.getWidth()),
					pot.coinsPos.y + (pot.img_coins.size() - 1) % 5 * Utils.adjustHgt(4) - bet.getHeight() / 2);
			PlayingScreen.stage.addActor(bet);
		}
	}

	/**
	 * Second half of a card flip. It creates the face image for card.getIndex() at the cardback's
	 * spot, starting at zero width, and widens it to full over speedTurn. The CARDTURNSDONE events
	 * it raises are ignored by tweenCallback.
	 */
	void completeCardTurn(final Object owner, final Image img, final Card card,
			boolean yourCard) {
		final Image cardimg = new Image(Assets.cards.get(card.getIndex()));
		if (yourCard) {
			Utils.resize(cardimg, "cardback");
		} else {
			Utils.resize(cardimg, "card");
		}
		
		// If reading the cardback's position throws, the face is placed at the seat slot with the
		// same formula throwCard uses (inComing × spacing × 4/3 from playerPos.x). A non-Player
		// owner makes the inner cast throw, and the face then keeps its default position.
		try
		{
			cardimg.setPosition(img.getX(), img.getY());
		}
		
		catch (Throwable t) {
			try
			{
				Player player = (Player) owner;
				cardimg.setPosition(player.getChair().playerPos.x + (player.inComing * Assets.defaultCardsSpacing) +
						((player.inComing * Assets.defaultCardsSpacing) / 3), player.getChair().playerPos.y);
			}
			
			catch (Throwable t1) {
			}

		}
		
		// Scaling about the centre makes the 0→1 x-scale open outward from the middle, matching
		// the back that closed to zero width in throwCard.
		cardimg.setOrigin(cardimg.getWidth() / 2, cardimg.getHeight() / 2);
		cardimg.setScale(0, 1);
		playingscreen.openCardsParent.addActor(cardimg);
		Object[] objects = { owner, cardimg, card };
		{
			Tween.to(cardimg, ActorAccessor.SCALE_XY, speedTurn).target(1f, 1f).ease(Linear.INOUT)
					.setCallback(tweenCallback).setCallbackTriggers(TweenCallback.ANY_FORWARD)
					.setUserData(new UserData(AllAnimations.CARDTURNSDONE, objects)).start(manager);
		}
		// The back is removed at once. The face is already in place at zero width, so nothing
		// shows a gap.
		img.remove();
	}


	/**
	 * Deals two hole cards to each playing seat, one pass per card. Each pass starts at the
	 * small-blind chair and walks chairs 0–4 with wraparound. Every throw is offset by
	 * speedforDeal+gap+speedTurn (≈0.4s), and each pass adds one more step. A hidden timer then
	 * raises FIRSTDEALDONE.
	 */
	void throwDealCards(final Table table) {

		playingscreen.updateprebetPanel();
		table.numPlayersPlaying = 0;
		delay = 0;
		for (int j = 0; j < 2; j++) {

			// Reset inside the outer loop so that both passes begin at the small blind.
			int pos = playingscreen.pokerTable.smallBlindPlayerChairNum;
			for (int i = 0; i <= 4; i++) {
				Chair chair = table.getChairs().get(pos);
				if (chair.hasPlayer() && chair.getPlayer().isPlaying) {

					Player player = chair.getPlayer();

					// If the temp hand is too short (index error) or the slot is null, a random
					// unused card is substituted. If that also fails, Card(j, 1) is used.
					Card[] tempCards = player.getTempHand().getCards();
					Card card = null;
					try {
						card = tempCards[j];
						if (card == null) {
							try {
								card = getRandomUnusedCard(1);
							} catch (Exception e) {
								ErrorHandler.handleException(e);
								card = new Card(j, 1);
							}
						}
					} catch (Exception e) {
						ErrorHandler.handleException(e);
						card = new Card(j, 1);
					}

					throwCard(player, card, delay, speedforDeal);
					// With three players, the first pass schedules delays 0, 0.4 and 0.8 and ends
					// at 1.6. The second pass schedules 1.6, 2.0 and 2.4 and ends at 3.2.
					delay += speedforDeal + gap + speedTurn;
					table.numPlayersPlaying++;

				}
				pos++;
				if (pos > 4) {
					pos = 0;
				}

			}
			delay += speedforDeal + gap + speedTurn;
		}
		// Each counted player was counted once in each pass, so halving gives the seat count.
		table.numPlayersPlaying = (table.numPlayersPlaying / 2);

		final Image delayTarget = new Image(Assets.cardback);
		delayTarget.setVisible(false);
		// throwCard halves its delay, so the timer uses delay/2+0.5. In the three-player example
		// the timer starts at 3.2/2+0.5 = 2.1s, while the last throw starts at 1.2s.
		Tween.to(delayTarget, ActorAccessor.CPOS_XY, speed).delay((delay / 2 + 0.5f))
				.setCallback(tweenCallback).setUserData(new UserData(AllAnimations.FIRSTDEALDONE, null))
				.setCallbackTriggers(TweenCallback.ANY_FORWARD).start(manager);

	}

	/**
	 * Sends every outstanding bet and every pot to one winner. It then starts a 0.5s hidden timer
	 * raising MIDRESULTDONE with [winner, total]. The total sums playing players' bets above zero
	 * plus every pot's potVal; for example, bets of 50 and 100 with a pot of 300 give 450.
	 */
	public void moveAllCoinsToWinner(Player allWinner) {

		double potVal = 0;

		{
			for (Player player : playingscreen.pokerTable.getPlayers()) 
			{
				if ( player.isPlaying && player.getPlayerBet() > 0)
				{		
					takePlayerCoinsToWinner(player, allWinner);
					potVal += player.getPlayerBet();
				}
				// Every player's bet is zeroed, including players who are not playing and whose
				// coins were not moved.
				player.setPlayerBet(0);
			}

			// Code to take Seperate Pot to Respective Winner
			for (Integer potNo : playingscreen.pokerTable.img_pot_coins_map.keySet()) {

				TablePot img_pot_coin = playingscreen.pokerTable.img_pot_coins_map.get(potNo);
				takePotCoinsToWinner(img_pot_coin, allWinner);
				potVal += img_pot_coin.potVal;

			}
			final Image delayTarget = new Image(Assets.cardback);

			delayTarget.setVisible(false);
			Object[] objects = { allWinner, new Double(potVal) };
			Tween.to(delayTarget, ActorAccessor.CPOS_XY, 0.5f).setCallback(tweenCallback)
					.setUserData(new UserData(AllAnimations.MIDRESULTDONE, objects)).setCallbackTriggers(TweenCallback.ANY_FORWARD)
					.start(manager);
		}
	}

	/**
	 * Deals the three flop cards into board slots 0–2 from table.board, spacing them ≈0.4s apart.
	 * A slot with no entry gets a random unused card appended to table.board. FLOPOVER is raised
	 * by a hidden timer delayed by the final accumulated delay (≈1.2s).
	 */
	public void throwFlopCards(Table table) {
		playingscreen.updateprebetPanel();
		Card flopCard = null;
		delay = 0;
		for (int r = 0; r < 3; r++) {
			flopCard = new Card(r, 3);
			try {
				// board.get throws once r passes the end of the list. Appending the substitute
				// keeps the list's indices aligned with the slots.
				flopCard = table.board.get(r);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
				try {
					flopCard = getRandomUnusedCard(3);
				} catch (Exception e1) {
					ErrorHandler.handleException(e1);
				}
				table.board.add(flopCard);
			}
			throwCard(flopCard, delay, speedforDeal, r);
			delay += speedforDeal + gap + speedTurn;
		}

		// This image is never shown; it exists only as a tween target for the timer.
		Image cardback = new Image(Assets.cards.get(new Card(1, 2).getIndex()));
		cardback.setVisible(false);

		Tween.to(cardback, ActorAccessor.CPOS_XY, speed).delay(delay).setCallback(tweenCallback)
				.setUserData(new UserData(AllAnimations.FLOPOVER, null)).setCallbackTriggers(TweenCallback.ANY_FORWARD)
				.start(manager);

	}

	/**
	 * Deals the turn card to slot 3. delay stays 0, so TURNOVER begins at once and completes after
	 * speed (0.5s), which matches the card's 0.2s rotate, 0.2s flight and 0.1s flip.
	 */
	void throwTurnCard(Table table) {
		playingscreen.updateprebetPanel();
		Card turnCard = null;
		delay = 0;
		turnCard = new Card(2, 2);
		try {
			turnCard = table.board.get(3);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			try {
				turnCard = getRandomUnusedCard(2);
			} catch (Exception e1) {
				ErrorHandler.handleException(e1);
			}
			table.board.add(turnCard);
		}
		throwCard(turnCard, delay, speedforDeal, 3);

		Image cardback = new Image(Assets.cards.get(new Card(1, 2).getIndex()));
		cardback.setVisible(false);

		Tween.to(cardback, ActorAccessor.CPOS_XY, speed).delay(delay).setCallback(tweenCallback)
				.setUserData(new UserData(AllAnimations.TURNOVER, null)).setCallbackTriggers(TweenCallback.ANY_FORWARD)
				.start(manager);

	}

	/**
	 * Deals the river card to slot 4 with the same timing as throwTurnCard. RIVEROVER begins at
	 * once.
	 */
	void throwRiverCard(Table table) {
		playingscreen.updateprebetPanel();
		Card riverCard = null;
		delay = 0;
		riverCard = new Card(2, 1);
		try {
			riverCard = table.board.get(4);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
			try {
				riverCard = getRandomUnusedCard(1);
			} catch (Exception e1) {
				ErrorHandler.handleException(e1);
			}
			table.board.add(riverCard);
		}
		throwCard(riverCard, delay, speedforDeal, 4);

		Image cardback = new Image(Assets.cards.get(new Card(1, 2).getIndex()));
		cardback.setVisible(false);

		Tween.to(cardback, ActorAccessor.CPOS_XY, speed).delay(delay).setCallback(tweenCallback)
				.setUserData(new UserData(AllAnimations.RIVEROVER, null)).setCallbackTriggers(TweenCallback.ANY_FORWARD)
				.start(manager);
	}

	/**
	 * Draws a random rank 0–12 and suit 0–3 until the result equals no card in thrownCardsTillNow,
	 * compared with Card.equals. The suite argument only sets the fallback Card(2, suite), which
	 * is returned after repeated misses or an exception and is not checked against thrown cards.
	 */
	public Card getRandomUnusedCard(int suite) {
		boolean temp1 = true;
		Card c = new Card(2, suite);
		try{
		Random rand = new Random();
		int iterations = 0;
		while (true) {
			int cardSuite = rand.nextInt(4);
			temp1 = true;
			int num = rand.nextInt(13);
			Card candidate = new Card(num, cardSuite);

			for (Card thrownCard : playingscreen.thrownCardsTillNow) {
				if (thrownCard.equals(candidate)) {
					temp1 = false;
					break;
				}
			}
			if (temp1) {
				return candidate;
			}
			// give up after enough attempts and fall back to the default card
			if (iterations > 52)
				return c;
			// The check runs before the increment, so the fallback is returned on the 54th
			// rejected draw. Draws can repeat, so not every card is necessarily tried.
			iterations++;
		}
		}catch(Exception e){
			ErrorHandler.handleException(e);
		}
		return c;
	}

	/**
	 * Lifts the winner's hole cards and the board cards that are in winningCards. The target is
	 * each image's centre raised by adjustHgt(10), tweened over 0.3s after a 0.3s delay. Board
	 * cards not in the hand fade to half opacity. resetAllCards undoes the board changes.
	 */
	public void highlightCards(ArrayList<Card> winningCards, Player winner) {

		for (Card card : winner.img_cards_map.keySet()) {

			if (winningCards.contains(card)) {

				Image img = winner.img_cards_map.get(card);
				Tween.to(img, ActorAccessor.CPOS_XY, 0.3f).delay(0.3f)
						.target(img.getX() + img.getWidth() / 2,
								img.getY() + img.getHeight() / 2 + Utils.adjustHgt(10))
						.ease(Linear.INOUT).start(manager);

			}

		}

		// Highlighting Board cards

		for (Card card : playingscreen.pokerTable.img_board_cards_map.keySet()) {

			if (winningCards.contains(card)) {

				Image img = playingscreen.pokerTable.img_board_cards_map.get(card);
				Tween.to(img, ActorAccessor.CPOS_XY, 0.3f).delay(0.3f)
						.target(img.getX() + img.getWidth() / 2,
								img.getY() + img.getHeight() / 2 + Utils.adjustHgt(10))
						.ease(Linear.INOUT).start(manager);

			}

			else {

				Tween.to(playingscreen.pokerTable.img_board_cards_map.get(card), ActorAccessor.OPACITY, 0.3f).delay(0.3f).target(0.5f)
						.start(PlayingScreen.manager);

			}
		}

	}

	/**
	 * Hole-card half of highlightCards: only the winner's cards in winningCards are lifted, and
	 * the board is left untouched.
	 */
	public void highlightPlayersCards(ArrayList<Card> winningCards, Player winner) {

		for (Card card : winner.img_cards_map.keySet()) {

			if (winningCards.contains(card)) {

				Image img = winner.img_cards_map.get(card);
				Tween.to(img, ActorAccessor.CPOS_XY, 0.3f).delay(0.3f)
						.target(img.getX() + img.getWidth() / 2,
								img.getY() + img.getHeight() / 2 + Utils.adjustHgt(10))
						.ease(Linear.INOUT).start(manager);

			}

		}
	}

	/**
	 * Board half of highlightCards, with a larger lift of adjustHgt(12). Non-winning board cards
	 * still fade to 0.5.
	 */
	public void highlightBoardCards(ArrayList<Card> winningCards) {

		// Highlighting Board cards

		for (Card card : playingscreen.pokerTable.img_board_cards_map.keySet()) {

			if (winningCards.contains(card)) {

				Image img = playingscreen.pokerTable.img_board_cards_map.get(card);
				Tween.to(img, ActorAccessor.CPOS_XY, 0.3f).delay(0.3f)
						.target(img.getX() + img.getWidth() / 2,
								img.getY() + img.getHeight() / 2 + Utils.adjustHgt(12))
						.ease(Linear.INOUT).start(manager);
			} else {
				Tween.to(playingscreen.pokerTable.img_board_cards_map.get(card), ActorAccessor.OPACITY, 0.3f).delay(0.3f).target(0.5f)
						.start(PlayingScreen.manager);
			}
		}
	}

	/**
	 * Restores every board image to full alpha and to its slot's y, then clears the winner and
	 * loser markers on all players. The i-th key of img_board_cards_map is given
	 * communityCardsPosVec index i, so the map's iteration order must match slot order. x is not
	 * restored.
	 */
	public void resetAllCards() {
		int i = 0;
		for (Card card1 : playingscreen.pokerTable.img_board_cards_map.keySet()) {
			Image img = playingscreen.pokerTable.img_board_cards_map.get(card1);
			// Only alpha changes; the image's current rgb tint is kept.
			img.setColor(img.getColor().r, img.getColor().g, img.getColor().b, 1);
			img.setY(Table.communityCardsPosVec.get(i).y - img.getHeight() / 2);
			i++;
		}
		for (Player player : playingscreen.pokerTable.getPlayers()) {
			player.hideLoser();
			player.hideWinner();
		}

	}
	
	
	/**
	 * Returns a gift image, building it from the Android resource Utils.images[giftNo] when there
	 * is no cached MyImage. The bitmap is scaled to 128×128 with filtering and cached in
	 * loadedMyImages before both bitmaps are recycled. Any failure yields a GiftImageDer(null), so
	 * callers always get an object.
	 */
	public GiftImageDer getDrawable(int giftNo)
	{
		GiftImageDer image;
    	   Bitmap giftbmp;
    	   try{
    	   // moveGift increments giftidref before calling, so the count is at least 1 on every
    	   // call from there. Whether the image is reused then depends only on whether the cache
    	   // slot is filled.
    	   if(playingscreen.giftidref[giftNo]>0 && playingscreen.loadedMyImages[giftNo] != null)
    	   {
    		   image = new GiftImageDer(playingscreen.loadedMyImages[giftNo]);
    	   }
    	   else
    	   {
    		 
    		   giftbmp = android.graphics.BitmapFactory.decodeResource(playingscreen.game.platFormSpecific.getKnownActivity().getResources(), Utils.images[giftNo]);  
    		   
    		   android.graphics.Bitmap bitmap2 = android.graphics.Bitmap.createScaledBitmap(giftbmp, 128, 128, true);
    		   playingscreen.loadedMyImages[giftNo] = new MyImage(bitmap2);
    		   bitmap2.recycle();
    		   giftbmp.recycle();
    		   image = new GiftImageDer(playingscreen.loadedMyImages[giftNo]);
    	   }
    	   
    	   }
    	   catch(Throwable t)
    	   {
    		   return new GiftImageDer(null);
    	   }
    	   return image;
	}
	
	
	/**
	 * Sends the gift to each player at the table in turn. moveGift catches its own errors, so this
	 * catch only covers failures of the iteration itself.
	 */
	public void moveGiftToAll(Player SendingPlayer,int giftNo)
	{
	
	   
	   try{
		   for(Player player : playingscreen.pokerTable.getPlayers())
		   {
			   moveGift(SendingPlayer,player,giftNo);
		   }
	   }
	   
	   catch(Throwable t)
	   {
		   ErrorHandler.handleException(t);
	   }
	    
		
	}
	
	/**
	 * Flies a gift from the sender's chair to the receiver's gift spot over 0.8s after a 0.5s
	 * delay. Completion raises GIFT_MOVED with [receiver, image, giftNo]. The image is sized to
	 * 1.4× the sender's rounded avatar.
	 */
	public void moveGift(Player SendingPlayer,Player ReceivingPlayer,int giftNo)
	{
		
		try
		{
		  playingscreen.giftidref[giftNo]++;
		  GiftImageDer image = getDrawable(giftNo);
		  image.setSize(SendingPlayer.playerRoundedImage.getWidth()*1.4f, SendingPlayer.playerRoundedImage.getHeight()*1.4f);
        			
                  float x ,y;
                  // For chairs 2, 3 and 4 the target sits a quarter of the image's width left of
                  // playerGiftPos; for the others it sits a quarter to the right. A 100-wide image
                  // is offset by 25.
                  if(ReceivingPlayer.getChair().getPosition() == 2 ||ReceivingPlayer.getChair().getPosition() == 3||ReceivingPlayer.getChair().getPosition() == 4) 
                   {
                	   x = ReceivingPlayer.getChair().playerGiftPos.x - (image.getWidth() / 4);
                	    y = ReceivingPlayer.getChair().playerGiftPos.y;
                   }
                  else 
                  {
                	  x = ReceivingPlayer.getChair().playerGiftPos.x + (image.getWidth() / 4);
                	    y = ReceivingPlayer.getChair().playerGiftPos.y;
                  }
                 
                  // Starts centred on the sender's chair position.
                  image.setPosition(SendingPlayer.getChair().playerChairPos.x-image.getWidth()/2,SendingPlayer.getChair().playerChairPos.y-image.getHeight()/2);
                  PlayingScreen.stage.addActor(image);
        			
                  Object[] objects = { ReceivingPlayer,image,giftNo};
            
                  Tween.to( image, ActorAccessor.CPOS_XY, 0.8f).delay(0.5f)
 									.target(x,  y).ease(Linear.INOUT).setCallbackTriggers(TweenCallback.COMPLETE).setUserData(new UserData(GIFT_MOVED, objects))
 									.setCallback(tweenCallback).start(manager);
			
		
		}
		catch(Throwable t)
		{
			ErrorHandler.handleException(t);
		}		
	}
	
	/**
	 * Builds coin images for the tip, stacks them in columns of five at the player's chair, and
	 * tweens each to (100,100) over 0.4s after 0.5s. Only the last coin raises DEALER_TIPPED with
	 * [player, coins]. A bet that yields no coins raises no event.
	 */
	public void tipDealer(Player player,double bet)
	{
		ArrayList<Image> img_Coins;

		img_Coins = (PlayingScreen.getCoinsFromValue(bet));
		int coinColumns = ((img_Coins.size() - 1) / 5) + 1;
		for (int i = 0; i <= img_Coins.size() - 1; i++) {
			int j = (i / 5) + 1;
			Image coin = img_Coins.get(i);
			
			// The coins are not resized here, unlike in throwBetCoins. The tween is started before
			// addActor, which the 0.5s delay allows.
			coin.setPosition(player.getChair().playerChairPos.x - (coin.getWidth() / 2) * (coinColumns - 1) + ((j - 1) * coin.getWidth()),
					player.getChair().playerChairPos.y + coin.getHeight()/2  + i % 5 * Utils.adjustHgt(4) - coin.getHeight() / 2);

			if (i == img_Coins.size() - 1) {
				Object[] objects = { player,img_Coins};
				Tween.to(coin, ActorAccessor.CPOS_XY, 0.4f).delay(0.5f).target(100f, 100f).ease(Linear.INOUT).setCallbackTriggers(TweenCallback.COMPLETE)
								.setUserData(new UserData(DEALER_TIPPED, objects))
								.setCallback(tweenCallback).start(manager);
			}

			else {
				Tween.to(coin, ActorAccessor.CPOS_XY, 0.4f).delay(0.5f).target(100f, 100f).ease(Linear.INOUT).start(manager);
			}
			
            PlayingScreen.stage.addActor(coin);			
			
		}
	}
	
	
	/**
	 * Snaps each of the player's coins to its place in the bet stack, using the layout from
	 * roundingOffCoins. Each coin then moves over 0.3s to a matching grid at the winner's chair.
	 * There is no callback: moveAllCoinsToWinner's 0.5s timer is what signals the end. The images
	 * stay in player.img_coins.
	 */
	public void takePlayerCoinsToWinner(final Player player, final Player allWinner) {

		ArrayList<Image> img_Coins = player.img_coins;
		player.txt_bet.remove();
		int coinColumns = ((img_Coins.size() - 1) / 5) + 1;
		for (int i = 0; i <= img_Coins.size() - 1; i++) {
			int j = (i / 5) + 1;
			Image coin = img_Coins.get(i);
			
			float x1 = (allWinner.getChair().playerChairPos.x - (coin.getWidth() / 2) * (coinColumns - 1)) + ((j - 1) * coin.getWidth());
			float y1 = allWinner.getChair().playerChairPos.y + coin.getHeight() / 2 + i % 5 * Utils.adjustHgt(4) - coin
					.getHeight() / 2;

			coin.setPosition(player.getChair().playerCoinPos.x - coin.getWidth() / 2 - ((coin.getWidth() / 2) * ( coinColumns-1)) + ((j - 1) * coin.getWidth()),
					player.getChair().playerCoinPos.y + i % 5 * Utils.adjustHgt(4) - coin.getHeight() / 2);
			Tween.to(coin, ActorAccessor.CPOS_XY, 0.30f).target(x1, y1).ease(Linear.INOUT).start(manager);		
		}

	}

	/**
	 * Same as takePlayerCoinsToWinner but starting from the pot's stack at coinsPos. A coin whose
	 * layout or tween throws is skipped and the rest still move.
	 */
	public void takePotCoinsToWinner(TablePot pot, final Player allWinner) {

		ArrayList<Image> img_Coins = pot.img_coins;
		pot.potBet.remove();
		int coinColumns = ((img_Coins.size() - 1) / 5) + 1;

		for (int i = 0; i <= img_Coins.size() - 1; i++) {
			try{
			int j = (i / 5) + 1;
			Image coin = img_Coins.get(i);

			float x1 = (allWinner.getChair().playerChairPos.x - (coin.getWidth() / 2) * (coinColumns-1)) + ((j - 1) * coin.getWidth());
			float y1 = allWinner.getChair().playerChairPos.y + coin.getHeight() / 2 + i % 5 * (Utils.adjustHgt(4)) - coin.getHeight() / 2;

			coin.setPosition(pot.coinsPos.x - coin.getWidth() / 2 - ((coin.getWidth() / 2) * (coinColumns-1)) + ((j - 1) * coin.getWidth()),
					pot.coinsPos.y + i % 5 * Utils.adjustHgt(4) - coin.getHeight() / 2);

				Tween.to(coin, ActorAccessor.CPOS_XY, 0.30f).target(x1, y1).ease(Linear.INOUT).start(manager);
			}
			catch(Throwable t)
			{
				continue;
			}

		}

	}

	// Animates coins from a pot to Winner
	public void takePotCoinsToPlayer(TablePot tablePot,final Player allWinner,final double potVal ,boolean dopartial,boolean dispute) {
		
		ArrayList<Image> img_Coins ;

		if(dopartial)
		{
			for (Image coin : tablePot.img_coins)
			{
				coin.remove();
			}
			tablePot.img_coins.clear();
			img_Coins = (PlayingScreen.getCoinsFromValue(potVal));
		}
		else
		img_Coins = tablePot.img_coins;
		
		tablePot.potBet.remove();
		int coinColumns = ((img_Coins.size() - 1) / 5) + 1;
		for (int i = 0; i <= img_Coins.size() - 1; i++) {
			try
			{
			int j = (i / 5) + 1;
			Image coin = img_Coins.get(i);
			allWinner.img_coins.add(coin);
			// If a position calculation throws, the remaining coordinates stay 0 and the coin
			// still tweens.
			float x1 = 0, y1 = 0,x2 = 0,y2=0;
			try
			{
			 x1 = (allWinner.getChair().playerChairPos.x - (coin.getWidth() / 2) *  (coinColumns-1)) + ((j - 1) * coin.getWidth());
			 y1 = allWinner.getChair().playerChairPos.y + coin.getHeight() / 2 + i % 5 * Utils.adjustHgt(4) - coin
					.getHeight() / 2;
			 x2 = tablePot.coinsPos.x - coin.getWidth() / 2 - ((coin.getWidth() / 2) *(coinColumns-1)) + ((j - 1) * coin.getWidth());
			 y2 = tablePot.coinsPos.y + i % 5 *Utils.adjustHgt(4) - coin.getHeight() / 2;
			}
			catch (Throwable t) {
				
			}

			coin.setPosition(x2, y2);

			// Only the last coin raises TAKEBETCOINSTOPLAYER, with [winner, dispute], so an empty
			// coin list raises no event.
			if (i == img_Coins.size() - 1) {

				Object[] objects = { allWinner , new Boolean(dispute)};
				Tween.to(coin, ActorAccessor.CPOS_XY, 0.30f).delay(0.3f).target(x1, y1).ease(Linear.INOUT).setCallbackTriggers(TweenCallback.COMPLETE)
								.setUserData(new UserData(TAKEBETCOINSTOPLAYER, objects)).setCallback(tweenCallback).start(manager);
			}

			else {
				Tween.to(coin, ActorAccessor.CPOS_XY, 0.30f).delay(0.3f).target(x1, y1).ease(Linear.INOUT).start(manager);
			}
			if (dopartial)
				PlayingScreen.stage.addActor(coin);
			}
			catch(Throwable t)
			{
				continue;
			}
		}
		if(!dopartial)
			tablePot.img_coins.clear();
	}

	/**
	 * Moves a player's bet coins from their stack to the pot keyed by numPots in
	 * img_pot_coins_map, over 0.5s with no callback. If that key has no pot, the lookup returns
	 * null and each coin is skipped. The images stay in player.img_coins.
	 */
	public void takeBetCoinsToPot(Player player) {

		ArrayList<Image> img_Coins = player.img_coins;
		
		int no_Of_coins = ((img_Coins.size() - 1) / 5) + 1;
		for (int i = 0; i <= img_Coins.size() - 1; i++) {
			int j = (i / 5) + 1;
			Image imgCoin = img_Coins.get(i);
			try
			{
			float x = (playingscreen.pokerTable.img_pot_coins_map.get(playingscreen.pokerTable.numPots).coinsPos.x -((imgCoin.getWidth() / 2) * (no_Of_coins-1)))
					+ ((j - 1) * imgCoin.getWidth());
			
			float y = playingscreen.pokerTable.img_pot_coins_map.get(playingscreen.pokerTable.numPots).coinsPos.y + imgCoin.getHeight() / 2 + i % 5 * Utils.adjustHgt(4) - imgCoin
					.getHeight() / 2;

			imgCoin.setPosition(player.getChair().playerCoinPos.x - imgCoin.getWidth() / 2  -((imgCoin.getWidth() / 2) * (no_Of_coins -1)) + (j - 1) * imgCoin.getWidth(),
					player.getChair().playerCoinPos.y  + i % 5 * Utils.adjustHgt(4) - imgCoin.getHeight()/2);

			Tween.to(imgCoin, ActorAccessor.CPOS_XY, 0.50f).target(x, y).ease(Linear.INOUT).start(manager);
			}
			catch(Throwable t)
			{
				continue;
			}
			}

	}

	/**
	 * Creates coin images for a new bet at the player's chair and tweens them to the bet stack
	 * around playerCoinPos over 0.5s. The last coin raises THROWBETCOINS with [player, bet, coins,
	 * dispute, text]; the text is empty unless dispute is set. The coins are not added to
	 * player.img_coins here.
	 */
	void throwBetCoins(final Player player, double bet, final boolean dispute, final String disputedString) {
				ArrayList<Image> img_Coins = null;
				img_Coins = (PlayingScreen.getCoinsFromValue(bet));
				int coinColumns = ((img_Coins.size() - 1) / 5) + 1;
				for (int i = 0; i <= img_Coins.size() - 1; i++) {
					int j = (i / 5) + 1;
					Image coin = img_Coins.get(i);
					Utils.resize(coin, "coinsmall1");
					float x = player.getChair().playerCoinPos.x - ((coin.getWidth()/2) * (coinColumns-1)) + ((j - 1) * coin.getWidth());
					float y = player.getChair().playerCoinPos.y + coin.getHeight() / 2
							+ (i % 5 *Utils.adjustHgt(4)) - coin.getHeight() / 2;

					coin.setPosition(player.getChair().playerChairPos.x - coin.getWidth() / 2 - ((coin.getWidth() / 2) * (coinColumns-1)) + ((j - 1) * coin.getWidth()),
							player.getChair().playerChairPos.y  + i % 5 * Utils.adjustHgt(4)- coin.getHeight()/2);
					PlayingScreen.stage.addActor(coin);
					if (i == img_Coins.size() - 1) {

							String disputedText = "";
							if (dispute)
								disputedText = disputedString;
							Object[] objects = { player, new Double(bet) , img_Coins, new Boolean(dispute) , disputedText};
							Tween.to(coin, ActorAccessor.CPOS_XY, 0.5f).target(x, y).ease(Linear.INOUT).setCallbackTriggers(TweenCallback.COMPLETE)
											.setUserData(new UserData(THROWBETCOINS, objects)).setCallback(tweenCallback).start(manager);
						}

					else {
							Tween.to(coin, ActorAccessor.CPOS_XY, 0.50f).target(x, y).ease(Linear.INOUT).start(manager);
						}

				}
	}

	/**
	 * Deals one face-down card from the shuffler to the player's seat.
	 *
	 * @param player
	 * @param card
	 * @param delay
	 * @param duration
	 */

	void throwCard(Player player, Card card, float delay, float duration) {

		// Recorded first so that getRandomUnusedCard never picks this card again.
		playingscreen.thrownCardsTillNow.add(card);

		Image cardback = new Image(Assets.cardback);
		Utils.resize(cardback, "cardback");
		cardback.setPosition(Table.shufflerPos.x - cardback.getWidth() / 2, Table.shufflerPos.y - cardback.getHeight() / 2);
		cardback.setOrigin(cardback.getWidth() / 2, cardback.getHeight() / 2);
		playingscreen.closedCardsParent.addActor(cardback);
		// The back starts fully transparent. The zero-length opacity tween at the head of the
		// delayed timeline shows it only when its turn starts, so queued cards don't appear early
		// at the shuffler.
		cardback.setColor(cardback.getColor().r, cardback.getColor().g, cardback.getColor().b, 0);
		Object[] objects = { player, cardback, card,new String("true")};

		// The slot steps by spacing×4/3 per card already incoming. With spacing 30, the second
		// card (inComing 1) lands 40 right of playerPos.x. inComing is then advanced for the next
		// card.
		float x = player.getChair().playerPos.x + (player.inComing * Assets.defaultCardsSpacing) + ((player.inComing * Assets.defaultCardsSpacing) / 3);
		float y = player.getChair().playerPos.y;
		player.inComing++;

		// Your cards get an extra flip step whose BEGIN plays the flip sound through
		// CARDTURNSTARTS. Timeline completion raises THROWCARDSDONE, and completeCardTurn then
		// shows the face. The timeline delay is halved, so deal spacing on screen is ≈0.2s.
		if (player.isYou()) {
			Timeline.createSequence().push((Timeline.createParallel().push(Tween.to(cardback, ActorAccessor.OPACITY, 0.0f).target(1f)))).delay(delay / 2)
					.push((Tween.to(cardback, ActorAccessor.CPOS_XY, duration).target(x, y).ease(Cubic.OUT)))
					.push((Tween.to(cardback, ActorAccessor.SCALE_XY, speedTurn).target(0f, 1f).ease(Cubic.OUT).setCallback(tweenCallback).setCallbackTriggers(TweenCallback.ANY_FORWARD)
							.setUserData(new UserData(AllAnimations.CARDTURNSTARTS, null)))).setCallback(tweenCallback)
					.setUserData(new UserData(AllAnimations.THROWCARDSDONE, objects)).setCallbackTriggers(TweenCallback.ANY_FORWARD).start(manager);
		} else {
			// Opponents' cards only fly to the seat. On completion tweenCallback stores them face
			// down in the hand.
			Timeline.createSequence().push((Timeline.createParallel().push(Tween.to(cardback, ActorAccessor.OPACITY, 0.0f).target(1f)))).delay(delay / 2)
					.push((Tween.to(cardback, ActorAccessor.CPOS_XY, duration).target(x, y).ease(Cubic.OUT))).setCallback(tweenCallback)
					.setUserData(new UserData(AllAnimations.THROWCARDSDONE, objects)).setCallbackTriggers(TweenCallback.ANY_FORWARD).start(manager);
		}
	}

	//Note: For Showns all cards
	public void openPlayerCards() {

		// Counts the cards opened, so that the first card gets the showdown code and so the
		// no-cards case can be detected.
		int cardCounter = 0;
		for (Player player : playingscreen.pokerTable.getPlayers()) {
			if (!player.isYou()) 
			{
				
				for (int i = 0; i < player.img_cards_map.size(); i++) {
					cardCounter++;
					// Images are looked up by the hand's i-th card. The loop runs
					// img_cards_map.size() times, so the hand needs at least that many cards.
					final Image cardImage = player.img_cards_map.get(player.getHand().getCards()[i]);
					// "false" makes tweenCallback flip the card, even for an opponent, instead of
					// just storing it.
					Object[] objects = { player, cardImage, player.getHand().getCards()[i], new String("false") };
					if (cardCounter == 1)
						Tween.to(cardImage, ActorAccessor.SCALE_XY, speedTurn).target(0f, 1f).ease(Cubic.OUT)
								.setCallback(tweenCallback).setCallbackTriggers(TweenCallback.ANY_FORWARD)
								.setUserData(new UserData(AllAnimations.CARDS_OPEN_SHOW_DOWN_LASTCARD, objects)).start(manager);
					else
						Tween.to(cardImage, ActorAccessor.SCALE_XY, speedTurn).target(0f, 1f).ease(Cubic.OUT)
								.setCallback(tweenCallback).setCallbackTriggers(TweenCallback.ANY_FORWARD)
								.setUserData(new UserData(AllAnimations.THROWCARDSDONE, objects)).start(manager);

				}
				// The map and hand are cleared immediately; the running tweens still hold the
				// image and card through their objects arrays.
				player.img_cards_map.clear();
				player.getHand().removeAllCards();
			}
		}
		
		// With no opponent cards, TIMEFORSHOWDOWN is still raised after the same ≈0.9s, so the
		// showdown step always follows.
		if (cardCounter == 0) {

			final Image delayTarget = new Image(Assets.cardback);
			delayTarget.setVisible(false);
			Tween.to(delayTarget, ActorAccessor.CPOS_XY, speedTurn).delay(speedTurn * 8).setCallback(tweenCallback).setUserData(new UserData(AllAnimations.TIMEFORSHOWDOWN, null))
					.setCallbackTriggers(TweenCallback.ANY_FORWARD).start(manager);
		}
	}

	//Note: For board Cards 
	void throwCard(final Card card, final float delay, float duration, final int slotNo)
	{
		// Recorded so that random substitutes avoid this board card.
		playingscreen.thrownCardsTillNow.add(card);
		
		
		Image cardback;
		
	    {
		
		
		// A board card starts at the shuffler rotated 84°. A parallel step fades it in instantly,
		// turns it upright and shifts it 20 left and down over speedRotate. It then flies to the
		// slot and flips to zero width with the flip sound. Completion raises THROWCARDSDONE with
		// the Table as owner, so the face is sized as "card". The full delay is used, not half.
		cardback = new Image(Assets.cardbacknew);
		Utils.resize(cardback, "card");
		cardback.setPosition(Table.shufflerPos.x-cardback.getWidth()/2, Table.shufflerPos.y-cardback.getHeight()/2);
		cardback.setOrigin(cardback.getWidth()/2, cardback.getHeight()/2);
		cardback.setRotation(84);
		playingscreen.closedCardsParent.addActor(cardback);
		cardback.setColor(cardback.getColor().r, cardback.getColor().g, cardback.getColor().b, 0);
		Table table = playingscreen.pokerTable;
		Object[] objects = { table, cardback, card };
		float tx = Table.communityCardsPosVec.get(slotNo).x ;
		float ty = Table.communityCardsPosVec.get(slotNo).y ;
		Timeline.createSequence().push(((Timeline.createParallel().push(Tween.to(cardback, ActorAccessor.OPACITY, 0.0f).target(1f)).push(Tween.to(cardback, ActorAccessor.ROTATION, speedRotate).target(0f).ease(Cubic.OUT)).push(Tween.to(cardback, ActorAccessor.CPOS_XY, speedRotate).target(cardback.getX()-20,cardback.getY()-20).ease(Cubic.OUT)))))
		
		.delay(delay)
		.push((Tween.to(cardback, ActorAccessor.CPOS_XY, duration).target(tx,ty).ease(Cubic.OUT)))
		.push((Tween.to(cardback, ActorAccessor.SCALE_XY, speedTurn).target(0f, 1f).ease(Cubic.OUT).setCallback(tweenCallback).setCallbackTriggers(TweenCallback.ANY_FORWARD).setUserData(new UserData(AllAnimations.CARDTURNSTARTS,null))))
		.setCallback(tweenCallback)
		.setUserData(new UserData(AllAnimations.THROWCARDSDONE, objects))
		.setCallbackTriggers(TweenCallback.ANY_FORWARD).start(manager);
	}


	}


	/**
	 * First loop: each of the player's cards slides to playerPos over 0.25s, stacked 1 unit higher
	 * per card, and your cards also close to zero width. Second loop: the cards fly to
	 * usedCardsPosi, where REMOVECARD_ONEBYONE hides them. Finally a 1s hidden timer raises
	 * REMOVEFOLDCARDS with [player].
	 */
	public void removeFoldedPlayerCards(final Player player) {
		int cardPosInc = 0;
		for (Card card : player.img_cards_map.keySet()) {
			final Image cardimg = player.img_cards_map.get(card);

			if (player.isYou()) {
				Timeline.createSequence()
				.push(Tween.to(cardimg, ActorAccessor.CPOS_XY, 0.25f).delay(0f)
							.target(player.getChair().playerPos.x, player.getChair().playerPos.y + cardPosInc).ease(Cubic.OUT))
				.push((Tween.to(cardimg, ActorAccessor.SCALE_XY, 0.1f).target(0f, 1f).ease(Cubic.OUT)))
				.setCallbackTriggers(TweenCallback.COMPLETE).start(PlayingScreen.manager);
			} else {
				Timeline.createSequence()
						.push(Tween.to(cardimg, ActorAccessor.CPOS_XY, 0.25f).delay(0f)
								.target(player.getChair().playerPos.x, player.getChair().playerPos.y + cardPosInc).ease(Cubic.OUT))
						.setCallbackTriggers(TweenCallback.COMPLETE).start(PlayingScreen.manager);
			}
			cardPosInc++;

		}

		float delay=0;
        // By now cardPosInc equals the card count, so every new back for your cards starts at the
        // same height.
        for (Card card : player.img_cards_map.keySet()) {
        	Image cardimg = null;

            if (player.isYou()) {
            	cardimg = new Image(Assets.cardback);
            	Utils.resize(cardimg , "cardback");
                Object[] objects = { cardimg };
                cardimg.setPosition(player.getChair().playerPos.x - cardimg.getWidth() / 2,
                        player.getChair().playerPos.y + cardPosInc - cardimg.getHeight() / 2);
                cardimg.setOrigin(cardimg.getWidth() / 2, cardimg.getHeight() / 2);
                cardimg.setScale(0, 1);
                PlayingScreen.stage.addActor(cardimg);
                // Your fold needs new backs: they open after 0.35s (ending at 0.45s), then fly
                // after a further 0.1s delay for 0.25s, ending at 0.8s. That matches the timer
                // delay set below.
                Timeline.createSequence().push(Tween.to(cardimg, ActorAccessor.SCALE_XY, 0.1f).delay(0.35f).target(1f, 1f).ease(Linear.INOUT))
                        .push((Tween.to(cardimg, ActorAccessor.CPOS_XY, 0.25f).delay(0.1f).target(
                                Table.usedCardsPosi.x,Table.usedCardsPosi.y).ease(Cubic.OUT)))
                                .setCallback(tweenCallback).setUserData(new UserData(AllAnimations.REMOVECARD_ONEBYONE, objects))
                                .setCallbackTriggers(TweenCallback.ANY_FORWARD)
                        .start(PlayingScreen.manager);
                delay=0.8f;
            }
            else
            {
            	// Opponents' existing back images fly directly in 0.25s, and the timer waits 0.5s.
            	cardimg = player.img_cards_map.get(card);
            	Object[] objects = { cardimg };
            	((Tween.to(cardimg, ActorAccessor.CPOS_XY, 0.25f).delay(0f).target(
            			Table.usedCardsPosi.x,Table.usedCardsPosi.y).ease(Cubic.OUT)).setCallback(tweenCallback).setUserData(new UserData(AllAnimations.REMOVECARD_ONEBYONE, objects))
                        .setCallbackTriggers(TweenCallback.ANY_FORWARD)).start(PlayingScreen.manager);
            	delay = 0.5f;
            }
           
            img_removeCards.add(cardimg);

        }
        // The timer delay comes from the last card handled. With no cards it stays 0.
        final Image delayTarget = new Image(Assets.cards.get(new Card(1, 2).getIndex()));
        delayTarget.setVisible(false);
        Object[] objects = { player };
        ((Tween.to(delayTarget, ActorAccessor.CPOS_XY, 1f).delay(delay).setCallback(tweenCallback).setUserData(new UserData(AllAnimations.REMOVEFOLDCARDS, objects)))
                .setCallbackTriggers(TweenCallback.ANY_FORWARD)).start(manager);
	}

	/**
	 * Detaches the player's card images (skipped when player is null) and every fold image, then
	 * empties both collections. Their tweens are not killed, so if this runs during a fold
	 * animation, the tweens continue on detached images.
	 */
	void reset(Player player) {

		if (player != null) {
			for (Card card : player.img_cards_map.keySet()) {
				player.img_cards_map.get(card).remove();
			}
			player.img_cards_map.clear();
		}
		for (int i = 0; i <= img_removeCards.size() - 1; i++) {
			img_removeCards.get(i).remove();
		}
		img_removeCards.clear();

	}

	/**
	 * Runs once per turn because of openPanelsCalled. It closes the raise and pre-bet panels and
	 * hides the preset button. If a pre-action box is checked, it performs that action instead of
	 * showing the panel; the first checked box in the order tested wins. Otherwise it lays out the
	 * betting buttons and slides the panel in. Any exception is logged.
	 */
	public void openPanels(boolean animate) {
		try
		{
		if(openPanelsCalled)
			return;
		openPanelsCalled = true;
		playingscreen.closeRaisePanel();
		playingscreen.closePreBetPanel();
	
		Assets.btn_presetBet.setVisible(false);
		if (Assets.btn_precall.isChecked() || Assets.btn_precallany.isChecked() || Assets.btn_precheck.isChecked()|| Assets.btn_precheckorfold.isChecked() || Assets.btn_prefold.isChecked())
		{
		
			playingscreen.resetActCounter();
			if (Assets.btn_precall.isChecked()) 
			{
					playingscreen.onCallPressed();				
			}
			else if (Assets.btn_precallany.isChecked()) 
			{
					// Call-any calls only when a bet is out and yours differs from it; otherwise
					// it checks.
					if (playingscreen.pokerTable.bet > 0 && playingscreen.pokerTable.bet != playingscreen.pokerTable.getYourPlayer().getPlayerBet()) 
						playingscreen.onCallPressed();					
					else
						playingscreen.onCheckPressed();			
				}
		else if (Assets.btn_precheck.isChecked()) 
		{
					// Pre-check acts only if your bet already matches the table's. If not, nothing
					// is done and no panel is shown.
					if (playingscreen.pokerTable.bet == playingscreen.pokerTable.getYourPlayer().getPlayerBet()) 
						playingscreen.onCheckPressed();					
		}
		else if (Assets.btn_precheckorfold.isChecked()) 
				playingscreen.checkOrFoldPressed(playingscreen.pokerTable.getYourPlayer(), false); 
		else if (Assets.btn_prefold.isChecked()) 
		{
					playingscreen.onFoldPressed();					
		}
				
		}
		
		else 
		{
			// calling would take all remaining chips: only offer call and fold
			if (playingscreen.pokerTable.bet - playingscreen.pokerTable.getYourPlayer().getPlayerBet() >= playingscreen.pokerTable.getYourPlayer().getPlayerChips()) {			
				Assets.btn_check.setVisible(false);
				Assets.checkIcon.setVisible(false);
				Assets.btn_raise.setVisible(false);
				Assets.raiseIcon.setVisible(false);
				Assets.btn_bet.setVisible(false);
				Assets.betIcon.setVisible(false);							
				Assets.btn_allin.setVisible(false);
				Assets.allinIcon.setVisible(false);	
				
				Assets.btn_call.setVisible(true);
				Assets.callIcon.setVisible(false);
				Assets.btn_fold.setVisible(true);
				Assets.foldIcon.setVisible(true);
				// The label shows your full chip count, since calling puts all of it in; the cast
				// to long drops any fraction.
				Assets.btn_call.setText("CALL " + Utils.insertCommas("" + (long) playingscreen.pokerTable.getYourPlayer().getPlayerChips()));
				Assets.bettingPanel2.setWidth(Assets.btn_call.getWidth()*1.2f);
				// The height is two button heights × 1.1 × 1.5 (3.3 button heights) plus a margin.
				// With 40-high buttons that is 132 plus adjustHgt1(5).
				Assets.bettingPanel2.setHeight(2*Assets.btn_call.getHeight() *1.1f * (3f/2f) + Utils.adjustHgt1(5));
				Assets.bettingPanel2.setPosition(Assets.bettingPanel2.getX(),(Assets.bettingPanel.getHeight()/2) - Assets.bettingPanel2.getHeight()/2);
				// Fold is placed so that fold, the 10-unit gap and call are roughly centred. Call
				// sits 1.5 fold heights above fold's y plus that gap.
				Assets.btn_fold.setPosition(Assets.btn_fold.getX(), (Assets.bettingPanel2.getHeight() - 2*Assets.btn_call.getHeight() - Utils.adjustHgt1(10))/2);
				Assets.foldIcon.setPosition(Utils.adjustWid1(10) + Assets.btn_fold.getX(), Assets.btn_fold.getY()+ Assets.btn_fold.getHeight()/2 - Assets.foldIcon.getHeight()/2);
				Assets.btn_call.setPosition(Assets.btn_call.getX(), 3*Assets.btn_fold.getHeight()/2 + Assets.btn_fold.getY()+Utils.adjustHgt1(10));
				Assets.callIcon.setPosition(Utils.adjustWid1(10) + Assets.btn_call.getX(), Assets.btn_call.getY() + Assets.btn_call.getHeight()/2 - Assets.callIcon.getHeight()/2);
				
			}
			else{
			Assets.btn_call.setText("   CALL");
			
			Assets.bettingPanel2.setWidth(Assets.bettingPanel.getWidth());
			Assets.bettingPanel2.setHeight(Assets.bettingPanel.getHeight());
			Assets.bettingPanel2.setPosition(0,0);
			// Check and call share slot 3, and raise and bet share slot 2. Which one of each pair
			// shows is decided by visibility set outside this method.
			Assets.btn_check.setPosition(Assets.buttonPos[3].x, Assets.buttonPos[3].y);
			Assets.checkIcon.setPosition(Utils.adjustWid1(10) + Assets.btn_check.getX(), Assets.btn_check.getY() + Assets.btn_check.getHeight()/2 - Assets.checkIcon.getHeight()/2);
			Assets.btn_call.setPosition(Assets.buttonPos[3].x,Assets.buttonPos[3].y);
			Assets.callIcon.setPosition(Utils.adjustWid1(10) +Assets.btn_call.getX(), Assets.btn_call.getY() + Assets.btn_call.getHeight()/2 - Assets.callIcon.getHeight()/2);
			Assets.btn_raise.setPosition(Assets.buttonPos[2].x, Assets.buttonPos[2].y);
			Assets.raiseIcon.setPosition(Utils.adjustWid1(10) + Assets.btn_raise.getX(), Assets.btn_raise.getY() + Assets.btn_raise.getHeight()/2 - Assets.raiseIcon.getHeight()/2);
			Assets.btn_bet.setPosition(Assets.buttonPos[2].x,Assets.buttonPos[2].y);
			Assets.betIcon.setPosition(Utils.adjustWid1(10) + Assets.btn_bet.getX(), Assets.btn_bet.getY()+ Assets.btn_bet.getHeight()/2 - Assets.betIcon.getHeight()/2);
			Assets.btn_fold.setPosition(Assets.buttonPos[1].x, Assets.buttonPos[1].y);
			Assets.foldIcon.setPosition(Utils.adjustWid1(10) + Assets.btn_fold.getX(), Assets.btn_fold.getY() + Assets.btn_fold.getHeight()/2 - Assets.foldIcon.getHeight()/2);				
			Assets.btn_allin.setPosition(Assets.buttonPos[0].x, Assets.buttonPos[0].y);
			Assets.allinIcon.setPosition(Utils.adjustWid1(10) + Assets.btn_allin.getX(), Assets.btn_allin.getY() + Assets.btn_allin.getHeight()/2 - Assets.allinIcon.getHeight()/2);
				
			
			}
			openPanelsAnimate(animate);	
			
							
		}
		
		
		
		// Clearing every pre-action in all non-exception paths means a pre-action fires at most
		// once.
		Assets.btn_precall.setChecked(false);
		Assets.btn_precallany.setChecked(false);
		Assets.btn_precheck.setChecked(false);
		Assets.btn_precheckorfold.setChecked(false);
		Assets.btn_prefold.setChecked(false);

				
	
		}
		catch (Exception e) {
			ErrorHandler.handleException(e);			
		}
		
       

	}

    /**
     * Fades the dim panel in, then slides the betting panel with setBettingPanel.
     */
    public void openPanelsAnimate(boolean animate)
    {
        showdimPanel();
        setBettingPanel(animate);
    }
	
	 /**
	  * killTarget stops a still-running fade-out. Without it, that fade's DIALOGBG completion
	  * would hide and detach the background just shown. The background is then re-added on top,
	  * set transparent, and faded in over 0.3s after delay.
	  */
	 void showDialogBg(float delay)
	{
		 Assets.dialogBg.remove();
		Assets.dialogBg.setVisible(true);
		manager.killTarget(Assets.dialogBg);
		PlayingScreen.stageButtons.addActor(Assets.dialogBg);
		Assets.dialogBg.setColor(Assets.dialogBg.getColor().r, Assets.dialogBg.getColor().g, Assets.dialogBg.getColor().b, 0);
		Tween.to(Assets.dialogBg, ButtonAccessor.OPACITY, 0.3f).delay(delay).target(1f).start(manager);		
	}
	
	 /**
	  * Fades the background out over 0.3s. The DIALOGBG completion in tweenCallback then hides and
	  * detaches it.
	  */
	 void removeDialogBg()
		{
		 	
			Tween.to(Assets.dialogBg, ButtonAccessor.OPACITY, 0.3f).target(0f).setCallback(tweenCallback)
			.setUserData(new UserData(AllAnimations.DIALOGBG, null)).setCallbackTriggers(TweenCallback.ANY_FORWARD).start(PlayingScreen.manager);	
			

		}
	
	 /**
	  * Touchable counterpart of showDialogBg, with the same kill-then-fade-in order.
	  */
	 void showtouchableDialogBg(float delay)
		{
		 Assets.touchabledialogBg.remove();
		 Assets.touchabledialogBg.setVisible(true);
			manager.killTarget(Assets.touchabledialogBg);
			PlayingScreen.stageButtons.addActor(Assets.touchabledialogBg);
			Assets.touchabledialogBg.setColor(Assets.touchabledialogBg.getColor().r, Assets.touchabledialogBg.getColor().g, Assets.touchabledialogBg.getColor().b, 0);
			Tween.to(Assets.touchabledialogBg, ActorAccessor.OPACITY, 0.3f).delay(delay).target(1f).start(manager);		
		}
	
	 /**
	  * The TOUCHABLEBG completion hides the background; only then does showMessageDialog's
	  * visibility guard admit a new message.
	  */
	 void removetouchableDialogBg()
		{
			Tween.to(Assets.touchabledialogBg, ActorAccessor.OPACITY, 0.3f).target(0f).setCallback(tweenCallback)
			.setUserData(new UserData(AllAnimations.TOUCHABLEBG, null)).setCallbackTriggers(TweenCallback.ANY_FORWARD).start(PlayingScreen.manager);	
			

		}

	/**
	 * Starts fully transparent and fades the dim panel in over 0.7s.
	 */
	public static void showdimPanel() {

		Assets.dimPanel.setColor(Assets.dimPanel.getColor().r, Assets.dimPanel.getColor().g, Assets.dimPanel.getColor().b, 0);
		Assets.dimPanel.setVisible(true);
		Tween.to(Assets.dimPanel, ActorAccessor.OPACITY, 0.7f).target(1f).start(PlayingScreen.manager);
	}

	public static void hidedimPanel() {

		// Hides at once; a fade-in still running is not stopped.
		Assets.dimPanel.setVisible(false);
	}

	void setBettingPanel(boolean animate) 
	{
		// A hidden panel is left where it is.
		if (!Assets.bettingPanel.isVisible()) 
			return; 
		
		// Vertically, the panel is centred in the area above the ad strip. With camera height 800,
		// ad height 100 and panel height 300: 350 − 150 + 100 = 300. Horizontally it starts either
		// just off the left edge or at the right edge.
		if (animate) 
				Assets.bettingPanel.setPosition(-Assets.bettingPanel.getWidth(), (((int) Assets.CAMERA_HEIGHT - (int) Assets.AD_HEIGHT) / 2)  - Assets.bettingPanel.getHeight()/2 + Assets.AD_HEIGHT);	
		else
				Assets.bettingPanel.setPosition(Assets.CAMERA_WIDTH, (((int) Assets.CAMERA_HEIGHT - (int) Assets.AD_HEIGHT) / 2) - Assets.bettingPanel.getHeight()/2  + Assets.AD_HEIGHT);
		
			

		// From x = −width the panel slides to 0 (x). From CAMERA_WIDTH it slides to CAMERA_WIDTH −
		// width (x1). Both take 0.2s.
		float x = Assets.bettingPanel.getX() + Assets.bettingPanel.getWidth();
		float y = Assets.bettingPanel.getY();

		float x1 = Assets.bettingPanel.getX();
		x1 = x1 - Assets.bettingPanel.getWidth();

		// slide in from the left when animating, otherwise from the right
		if (animate) 
						Tween.to(Assets.bettingPanel, ActorAccessor.POS_XY, 0.2f).target(x, y).ease(Linear.INOUT).start(manager);			
						
		else
						Tween.to(Assets.bettingPanel, ActorAccessor.POS_XY, 0.2f).target(x1, y).ease(Linear.INOUT).start(manager);
	}

	/**
	 * Ignored while a message's touchable background is still visible, so only one message shows
	 * at a time. The delay applies only to the background. The panel fades in over 1s after 1s,
	 * holds 2s and fades over 4s (via minmaxCallBack), about 8s in all.
	 */
	void showMessageDialog(String message, float delay) {

		if(Assets.touchabledialogBg.isVisible())
			return;
		
		showtouchableDialogBg(delay);
		
		com.badlogic.gdx.scenes.scene2d.ui.Table betPanel = new com.badlogic.gdx.scenes.scene2d.ui.Table();
		betPanel.setBackground(Assets.betBg);
		Label txt_MessageDialog = new Label(message, new Label.LabelStyle(Assets.font1, Color.valueOf("cccccc")));
		// The scale makes a capital M adjustHgt1(15) tall; a 20-high M with a target of 15 gives
		// 0.75.
		txt_MessageDialog.setFontScale(Utils.adjustHgt1(15) / txt_MessageDialog.getStyle().font.getBounds("M").height);
		txt_MessageDialog.pack();
		betPanel.add(txt_MessageDialog);
		betPanel.pack();
		betPanel.setPosition((Assets.CAMERA_WIDTH / 2 - betPanel.getWidth() / 2), Assets.CAMERA_HEIGHT / 2 - betPanel.getHeight() / 2);
		betPanel.remove();
		PlayingScreen.stageButtons.addActor(betPanel);
		betPanel.setColor(betPanel.getColor().r, betPanel.getColor().g, betPanel.getColor().b, 0);

		Tween.to(betPanel, ActorAccessor.OPACITY, 1f).delay(1f).target(1f).setCallback(minmaxCallBack).setCallbackTriggers(TweenCallback.COMPLETE).setUserData(betPanel).start(manager);

	}

	/**
	 * Clears the openPanels guard and hides the betting, raise and dim panels. The betting panel
	 * is parked off the left edge at its current y. The preset bet button returns only if your
	 * player hasn't folded, and exceptions are logged.
	 */
	public void closePanels() {
		try {
			openPanelsCalled = false;
			Assets.btn_raise.setVisible(false);
			Assets.raiseIcon.setVisible(false);
			Assets.raisePanel.setVisible(false);
			Assets.bettingPanel.setVisible(false);
			Assets.dimPanel.setVisible(false);
			Assets.bettingPanel.setPosition(0 - Assets.bettingPanel.getWidth(), Assets.bettingPanel.getY());
			if (!playingscreen.pokerTable.getYourPlayer().hasFolded) {
				Assets.btn_presetBet.setVisible(true);
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Plays only when Assets.sfx is on.
	 */
	public void playSound(final String targetSound) {
		if (Assets.sfx) {
			maingame.playSound(targetSound);
		}

	}
	
	/**
	 * Also gated by Assets.sfx; the delay is passed through unchanged.
	 */
	public void playSoundDelayed(final String targetSound,long delay) {
		if (Assets.sfx) {
			maingame.playSoundDelayed(targetSound,delay);
		}

	}

	/**
	 * The source argument is passed through to the game, and playback is also gated by Assets.sfx.
	 */
	public void playSound(String targetSound, String source) {
		if (Assets.sfx) {
			maingame.playSound(targetSound, source);
		}

	}

	void throwPlayerCard(Player player) {
	}
}
