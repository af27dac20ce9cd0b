/*
 * Holds one seated poker player's money, bet, cards and table widgets, and draws them as a group
 * of scene2d actors around an assigned Chair. Money moves between chipsInHand on the table,
 * playerBet, and either the GameBank (for your own player) or cashInBank (for other players), and
 * each change to chipsInHand is also written to the bank's available chips. The calls must come in
 * a fixed order: construct, useChair, then joinedTable to lay out and attach the widgets, then
 * per-hand calls such as startPlayerWait, setCards and the bet methods, and finally leftTable or
 * cleanUp before leaveChair, because layout and teardown read the chair's positions. As a
 * NewTimerListener it gets the turn timer's stage callbacks, recolors the seat border, and reports
 * a timeout to the PlayingScreen. The avatar area shows either the player bitmap or a chosen poker
 * face, and shownPokerFaceID records which one is showing.
 */
package com.zalveren.poker.components;

import aurelienribon.tweenengine.Tween;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.mw.activity.MWBitmap;
import com.mw.activity.R;
import com.mw.libgdxgeneral.ActorAccessor;
import com.mw.libgdxgeneral.GiftImageDer;
import com.mw.libgdxgeneral.MyImage;
import com.mw.libgdxgeneral.NewTimerActor;
import com.mw.libgdxgeneral.NewTimerListener;
import com.mw.libgdxgeneral.RoundedCornerImage;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.Assets;
import com.zalveren.poker.GameStatistics;
import com.zalveren.poker.GameType;
import com.zalveren.poker.PlayerInfo;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.PokerGame;
import com.zalveren.poker.android.data.GameBank;
import com.zalveren.poker.utils.ErrorHandler;
import com.zalveren.poker.utils.StringsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Passed as the listener to its own NewTimerActor in joinedTable, so the timer's callbacks below
 * switch this seat's border drawable, and timerFinished ends the turn.
 */
public class Player implements NewTimerListener {

	private Action action;
	private double allInPot;
	/**
	 * Set only by setCards and cleared by resetHand, and tells whether temphand was filled for
	 * this hand.
	 */
	private boolean hasCards;
	private boolean isActionRequired;
	private int raises;

	public Image playerBG;
	public Image playerBorder;
	public Image yourPlayerBorder;
	public Image you_are_here_indicator;
	/**
	 * When true, leftTable and cleanUp hide the table's shared dealer chip, and earlyReset clears
	 * the flag.
	 */
	public boolean isDealer = false;
	public boolean acted = false;
	/**
	 * True from startPlayerWait until stopPlayerWait, that is, while this player's turn timer is
	 * running.
	 */
	public boolean acting = false;
	public int timeOutCounter = 0;
	public com.badlogic.gdx.scenes.scene2d.ui.Table starTable;
	NewTimerActor playerTimer;
	private double cashInBank = 0;
	private double highestWorth = 0;
	private int level = 1;
	private double chipsInHand = 0;
	public boolean isWinner = false;
	/**
	 * Null until useChair is called; joinedTable, the layout methods and leftTable read positions
	 * from it.
	 */
	private Chair chair = null;
	double winAmount;
	/**
	 * -1 means no received gift; otherwise it indexes screen.giftidref, whose count leftTable
	 * decrements.
	 */
	public int currentGift = -1;
	/**
	 * Cleared by buildPlayerImage when the bitmap comes from the image downloader, so leftTable
	 * recycles only bitmaps this class decoded itself.
	 */
	private boolean recycleBitmapOnExit = true;
	public GameStatistics sessionStats = null;
	public boolean coinsMovedToCenter = false;
	private final PlayingScreen screen;
	private boolean isYou = false;
	public int inComing = 0;
	/**
	 * Card actors currently shown for this player. reset removes each one from the stage before
	 * clearing the map, and the loser and winner methods change their alpha and y position.
	 */
	public HashMap<Card, Image> img_cards_map = new HashMap<Card, Image>();
	public boolean isStand = false;
	public boolean hasFolded = false;
	public boolean isAllIn = false;
	/**
	 * Sums every addPlayerBet amount across the betting rounds of a hand; clearPlayerBet and
	 * earlyReset zero only playerBet, so only resetBet clears this total.
	 */
	public double totalBetInThisHand = 0;
	public boolean isChatBubbleShown = false;

	/**
	 * -2 means nothing has been drawn yet, -1 means the player image was put back by
	 * restorePlayerImage or leftTable, and 0 to 8 is the poker face on show.
	 */
	private int shownPokerFaceID;
	private Bitmap pokerFaceBitmap;

	/**
	 * setCards fills temphand, while getCards and getHand read hand, so the two can hold different
	 * cards.
	 */
	private final Hand hand;
	private final Hand temphand;
	public PlayerInfo playerInfo;
	public Widget infoTouchButton;
	public boolean dropped;
	InfoClickListener infoCLickListener;
	InfoCancelClickListener infoCancelClickListener;

	InfoAddBuddyClickListener infoAddBuddyClickListener;
	public Image addBuddyImage;
	public Image addedBuddyImage;

	public TextButton chatBubble;

	public Image sendgift;

	public GiftClickListener giftClickListener;
	public GiftImageDer giftreceived;

	public boolean isPlaying;
	private double previousBet = -1;
	public String playerImageURL;
	public boolean usingDownloadedImage;
	public String player_rds_id;
	public String player_name;

	/**
	 * Root group for every widget of this seat; actors added to it later are drawn on top, and
	 * leftTable clears and detaches it.
	 */
	public com.badlogic.gdx.scenes.scene2d.ui.Table playerPlace
	 = new com.badlogic.gdx.scenes.scene2d.ui.Table();

	private double playerBet = 0;
	public TextButton txt_bet;
	public ArrayList<Image> img_coins;
	public RoundedCornerImage playerRoundedImage;
	private Bitmap playerBitmap;

	public TextButton txt_playerName;
	public MyImage img_playerName;
	public TextButton txt_playerChips;

	int baseLevel = 1;

	com.badlogic.gdx.scenes.scene2d.ui.Table winnerContent = new com.badlogic.gdx.scenes.scene2d.ui.Table();

	com.badlogic.gdx.scenes.scene2d.ui.Table PlayerTimerTable
	 = new com.badlogic.gdx.scenes.scene2d.ui.Table();

	/**
	 * Set by joinedTable and read by buyChips for the buy-in limits, so buyChips needs joinedTable
	 * to have run first.
	 */
	private Table table;

	/**
	 * playerInfo must be non-null, since rdsid and playername are read from it in this
	 * constructor.
	 */
	public Player(final boolean isYou, PlayerInfo playerInfo,
			final PlayingScreen screen) {
		this.screen = screen;

		// default Poker Face id to -2 means no poker face has been drawn on
		// player
		// showPokerFace() will draw a new bitmap on first call

		this.shownPokerFaceID = -2;
		this.pokerFaceBitmap = null;

		hand = new Hand();
		temphand = new Hand();
		// resetHand also runs resetBet, so the bet fields and betIncrement start at zero.
		resetHand();

		this.playerInfo = playerInfo;
		this.isYou = isYou;

		this.dropped = false;

		sessionStats = new GameStatistics();
		infoCLickListener = new InfoClickListener();
		infoCancelClickListener = new InfoCancelClickListener();
		infoAddBuddyClickListener = new InfoAddBuddyClickListener();

		this.giftClickListener = new GiftClickListener();

		this.isPlaying = false;

		this.chair = null;
		previousBet = -1;

		coinsMovedToCenter = false;

		this.playerImageURL = null;
		this.usingDownloadedImage = false;
		this.player_rds_id = playerInfo.rdsid;
		this.player_name = StringsHelper.dontTruncateDisplayString(
				playerInfo.playername);
		playerBet = 0;

		// style has no background and is used for the name and chip labels; style1 puts the betBg
		// drawable behind the bet label.
		TextButtonStyle style = new TextButtonStyle(null, null, null, null);
		style.font = Assets.font2;
		style.fontColor = Color.valueOf("cccccc");
		TextButtonStyle style1 = new TextButtonStyle(Assets.betBg, null, null, null);
		style1.font = Assets.font2;
		style1.fontColor = Color.valueOf("cccccc");
		txt_bet = new TextButton("0", style1);
		// The scale is the target height divided by the height of an "M" glyph, so capitals render
		// at Utils.adjustHgt1(12); for example, a 24-pixel "M" with a target of 12 gives scale
		// 0.5.
		txt_bet.getLabel().setFontScale(
				Utils.adjustHgt1(12) / txt_bet.getLabel().getStyle().font
						.getBounds("M").height);
		txt_bet.setPosition(100, 100);
		txt_bet.setDisabled(true);
		txt_bet.pad(0, 5, 0, 5);
		txt_bet.pack();

		img_coins = new ArrayList<Image>();
		img_cards_map = new HashMap<Card, Image>();

		if (playerInfo != null) {
			this.playerImageURL = playerInfo.imgurl;
		}

		try {
			// Uses the decoded or downloaded player bitmap when there is one, and otherwise builds
			// an empty rounded image of the same size; your own player gets the larger base size,
			// scaled by Assets.RATIO.
			playerBitmap = buildPlayerImage();
			if (playerBitmap != null) {
				playerRoundedImage = new RoundedCornerImage(screen.game,
						(int) ((isYou ? 60.000004f : 50) * Assets.RATIO),
						playerBitmap);
			} else {
				playerRoundedImage = new RoundedCornerImage(screen.game,
						(int) ((isYou ? 60.000004f : 50) * Assets.RATIO));
			}

			playerRoundedImage.setPosition(0, 0);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}

		txt_playerName = new TextButton("" + player_name, style);
		txt_playerName.getLabel().setFontScale(
				Utils.adjustHgt1(12) / txt_playerName.getLabel().getStyle().font
						.getBounds("M").height);
		txt_playerName.setPosition(100, 100);
		txt_playerName.setDisabled(true);
		txt_playerName.pad(1);
		txt_playerName.pack();

		// The name is shown as an image from screen.unicodeText, one third as wide as the avatar;
		// txt_playerName is built as well but joinedTable hides it.
		img_playerName = screen.unicodeText(StringsHelper
				.truncateDisplayString(playerInfo.playername),
				playerRoundedImage.getWidth() / 3);
		img_playerName.setPosition(100, 100);

		txt_playerChips = new TextButton("" + Utils.insertCommas(
				"" + this.chipsInHand), style);
		txt_playerChips.getLabel().setFontScale(
				Utils.adjustHgt1(12) / txt_playerChips.getLabel().getStyle().font
						.getBounds("M").height);
		txt_playerChips.setPosition(100, 100);
		txt_playerChips.setDisabled(true);
		txt_playerChips.pad(1);
		txt_playerChips.pack();

		// Takes the off-table cash and best worth from playerInfo; updateChipsUI still shows
		// chipsInHand, which is 0 here, and for your own player also refreshes the top bar score.
		if (playerInfo != null) {
			cashInBank = playerInfo.playertotalcash;
			highestWorth = playerInfo.highestWorth;
			updateChipsUI();
		}

		// Your own session starts from the bank's coins, and the screen-wide record is raised only
		// when isHighestCoinLevel accepts the value; other players start from cashInBank.
		if (isYou) { // record your own player stats
			sessionStats.setHighestCoinLevel(this.getGameBank()
					.getAvailableCoins());
			if (this.screen.stats.isHighestCoinLevel(this.getGameBank()
					.getAvailableCoins())) {
				this.screen.stats.setHighestCoinLevel(this.getGameBank()
						.getAvailableCoins());
			}

		} else {
			sessionStats.setHighestCoinLevel(cashInBank);
		}

		initChatTextBubble();

		// Only your own player announces itself, and a failure to send is logged without stopping
		// construction.
		if (isYou) {
			try {
				screen.communicator.sendWelcomeChatMessage("WELCOME "
						+ player_name);
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}

		}
	}

	/**
	 * The order matters: leftTable reads chair.getPosition() and playerTimer, so leaveChair and
	 * the nulling of fields must come after it. Each detach step has its own catch so that one
	 * failure does not skip the rest. After this call the object has lost its widgets and should
	 * not be laid out again.
	 */
	public void cleanUp() {

		try {

			if (isDealer) {
				screen.pokerTable.dealerChip.setVisible(false);
			}
			earlyReset();
			reset();
			resetHand();
			leftTable();
			leaveChair();

			try {
				starTable.clear();
				starTable.remove();
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}

			try {
				chatBubble.remove();
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}

			try {
				winnerContent.clear();
				winnerContent.remove();
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}

			// Drops the references to the widgets and listeners after they are detached, so any
			// later call that touches them throws and lands in the catch handlers.
			img_cards_map = null;
			img_coins = null;
			infoCLickListener = null;
			infoCancelClickListener = null;
			infoAddBuddyClickListener = null;
			txt_bet = null;
			addBuddyImage = null;
			addedBuddyImage = null;
			sendgift = null;
			txt_playerChips = null;
			txt_playerName = null;

			try {
				img_playerName.dispose();
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}

			img_playerName = null;
			starTable = null;
			playerRoundedImage = null;
			infoTouchButton = null;
			playerPlace = null;
			sessionStats = null;
			playerInfo = null;
			table = null;

			winnerContent = null;
			playerBG = null;
			PlayerTimerTable = null;
			playerBorder = null;
			yourPlayerBorder = null;
			you_are_here_indicator = null;
			playerTimer = null;
			playerBitmap = null;
			pokerFaceBitmap = null;

		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Builds the bubble with the chatbgyel background and black text but does not attach it;
	 * cleanUp removes it from whatever parent it was given.
	 */
	public void initChatTextBubble() {
		TextButtonStyle style = new TextButtonStyle(Assets.chatbgyel, null,
				null, null);
		style.font = Assets.font2;
		style.fontColor = Color.BLACK;

		chatBubble = new TextButton("0", style);
		chatBubble.getLabel().setFontScale(
				Utils.adjustHgt1(12) / chatBubble.getLabel().getStyle().font
						.getBounds("M").height);
		chatBubble.setPosition(100, 100);
		chatBubble.setDisabled(true);
		chatBubble.pad(1);
		chatBubble.pack();
	}

	/**
	 * Updates the player's star level from the highest worth and builds the
	 * star table for it.
	 */
	public com.badlogic.gdx.scenes.scene2d.ui.Table setLevel() {

		// Bands of highestWorth: below 56,000 gives level 1, up to 99,999 gives 2, up to 999,999
		// gives 3, up to 9,999,999 gives 4, and 10,000,000 or more gives 5; for example, 150,000
		// gives level 3.
		level = 1;
		if (highestWorth < 56000) {
			level = 1;
		} else if (highestWorth < 100000 && highestWorth >= 56000) {
			level = 2;
		} else if (highestWorth < 1000000 && highestWorth >= 100000) {
			level = 3;
		} else if (highestWorth < 10000000 && highestWorth >= 1000000) {
			level = 4;
		} else if (highestWorth >= 10000000) {
			level = 5;
		}
		// Clamps the index to the number of loaded star sprites so that get(index - 1) stays in
		// range; with only 3 sprites, level 5 uses the third sprite.
		int index = level;
		if (level > Assets.stars.size) {
			index = Assets.stars.size;
		}
		Sprite starSprite = Assets.stars.get(index - 1);

		com.badlogic.gdx.scenes.scene2d.ui.Table starTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();

		Image star;
		// Stacks five stars upward from y = 0; with index 3, stars 0 to 2 use the level sprite and
		// stars 3 and 4 are black.
		for (int st = 0; st <= 4; st++) {
			if (index <= st) {
				// stars above the level are shown black
				star = new Image(Assets.starblack);
			} else {
				star = new Image(starSprite);
			}
			Utils.resize1(star, "starblack");
			star.setPosition(0, 0 + star.getHeight() * st);

			starTable.addActor(star);
		}

		// The table is sized from a separate black star so that its size is five star heights by
		// one star width whatever the level sprite's size.
		Image sizingStar = new Image(Assets.starblack);
		Utils.resize1(sizingStar, "starblack");
		starTable.setHeight(sizingStar.getHeight() * 5);
		starTable.setWidth(sizingStar.getWidth());

		return starTable;
	}

	public void showPokerFace(int pokerFaceID) {
		// Only faces 0 to 8 are accepted, matching the cases in getPokerFaceBitmap, and asking for
		// the face already on show does nothing.
		if (pokerFaceID < 0 || pokerFaceID > 8) {
			return;
		} else if (pokerFaceID == this.shownPokerFaceID) {
			return;
		}
		// The new bitmap is put into the image before the old one is recycled, so the rounded
		// image never holds a recycled bitmap; a failed decode leaves pokerFaceBitmap null, but
		// the ID is still recorded.
		Bitmap oldBitmap = this.pokerFaceBitmap;
		this.pokerFaceBitmap = getPokerFaceBitmap(pokerFaceID);
		this.shownPokerFaceID = pokerFaceID;

		try {
			this.playerRoundedImage.setBitmap(this.pokerFaceBitmap);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		// release the previously shown poker face bitmap
		if (oldBitmap != null)
			oldBitmap.recycle();
	}

	public void restorePlayerImage() {
		try {
			// -1 means the player image is already back in place, so nothing is done; the starting
			// value -2 does not stop here, so a first call still sets the player bitmap.
			if (shownPokerFaceID == -1) {
				return;
			}

			if (playerBitmap == null) {
				playerBitmap = buildPlayerImage();
				if (playerBitmap == null) {
					// bitmap build failed
					return;
				}
			}
			this.playerRoundedImage.setBitmap(playerBitmap);
			// The face bitmap is freed only after the player bitmap has replaced it in the image;
			// if no face bitmap is held, shownPokerFaceID keeps its value.
			if (pokerFaceBitmap != null) {
				pokerFaceBitmap.recycle();
				pokerFaceBitmap = null;
				shownPokerFaceID = -1;
			}

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Gets the player's image, either an avatar by index or a downloaded
	 * image by URL.
	 */
	public Bitmap buildPlayerImage() {
		try {
			// The cached bitmap is returned first, so both the decode and the download lookup
			// happen at most once until leftTable recycles it and sets it to null.
			if (playerBitmap != null) {
				return playerBitmap;
			}
			this.recycleBitmapOnExit = true;

			// A numeric playerImageURL such as "3" selects a bundled avatar; a non-numeric or null
			// value makes parseInt throw, the index stays -1, and the value is used as a URL for
			// the downloader.
			int avatarIndex = -1;
			try {
				avatarIndex = Integer.parseInt(playerImageURL);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}

			if (avatarIndex >= 0) {
				// avatar
				playerBitmap = getAvatarBitmap(avatarIndex);
			} else {
				// player image URL
				MWBitmap mwbBitmap = PlayingScreen.imageDownloader
						.getBitmap(playerImageURL);
				// The downloaded bitmap is taken only when the wrapper and its bitmap are present
				// and not recycled; otherwise playerBitmap stays null and the caller falls back.
				if (mwbBitmap != null) {
					if (mwbBitmap.bitmap != null) {
						if (!mwbBitmap.bitmap.isRecycled()) {
							playerBitmap = mwbBitmap.bitmap;
							this.recycleBitmapOnExit = false;
						}
					}
				}
			}

			return playerBitmap;

		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		return null;
	}

	private Bitmap getAvatarBitmap(int avatarIndex) {
		// Indexes 0 to 8 map to avatar_1 to avatar_9; any other index keeps the avatar_1 default
		// set here.
		int avatarResource = R.drawable.avatar_1;
		switch (avatarIndex) {
		case 0:
			avatarResource = R.drawable.avatar_1;
			break;
		case 1:
			avatarResource = R.drawable.avatar_2;
			break;
		case 2:
			avatarResource = R.drawable.avatar_3;
			break;
		case 3:
			avatarResource = R.drawable.avatar_4;
			break;
		case 4:
			avatarResource = R.drawable.avatar_5;
			break;
		case 5:
			avatarResource = R.drawable.avatar_6;
			break;
		case 6:
			avatarResource = R.drawable.avatar_7;
			break;
		case 7:
			avatarResource = R.drawable.avatar_8;
			break;
		case 8:
			avatarResource = R.drawable.avatar_9;
			break;
		}

		try {
			Bitmap loadedBitmap = null;

			// Decodes through the activity's resources, and any Throwable, such as running out of
			// memory, is swallowed and null is returned.
			loadedBitmap = BitmapFactory.decodeResource(
					screen.game.platFormSpecific
							.getKnownActivity().getResources(),
					avatarResource);

			return loadedBitmap;
		} catch (Throwable e) {
		}
		return null;
	}

	private Bitmap getPokerFaceBitmap(int pokerFaceID) {

		// Face IDs 0 to 8 map to pokerface_1 to pokerface_9; showPokerFace only ever passes values
		// in that range.
		int pokerFaceResource = R.drawable.pokerface_1;
		switch (pokerFaceID) {

		case 0:
			pokerFaceResource = R.drawable.pokerface_1;
			break;
		case 1:
			pokerFaceResource = R.drawable.pokerface_2;
			break;
		case 2:
			pokerFaceResource = R.drawable.pokerface_3;
			break;
		case 3:
			pokerFaceResource = R.drawable.pokerface_4;
			break;
		case 4:
			pokerFaceResource = R.drawable.pokerface_5;
			break;
		case 5:
			pokerFaceResource = R.drawable.pokerface_6;
			break;
		case 6:
			pokerFaceResource = R.drawable.pokerface_7;
			break;
		case 7:
			pokerFaceResource = R.drawable.pokerface_8;
			break;
		case 8:
			pokerFaceResource = R.drawable.pokerface_9;
			break;
		}
		try {
			Bitmap loadedBitmap = null;

			// Same decoding as getAvatarBitmap, and it returns null on any Throwable, which leaves
			// the new face bitmap null in showPokerFace.
			loadedBitmap = BitmapFactory.decodeResource(
					screen.game.platFormSpecific
							.getKnownActivity().getResources(),
					pokerFaceResource);

			return loadedBitmap;
		} catch (Throwable e) {
		}
		return null;
	}

	public int calculatePlayerLevel() {
		// The cast binds before the division, so the total is cut to an int first; values above
		// the int range clamp to Integer.MAX_VALUE.
		int totalAvailableCashInThousand = (int) this.playerInfo.playertotalcash / 1000;
		int calculatedLevel = 1;
		if (totalAvailableCashInThousand == 0) {
			calculatedLevel = 1;
		} else {
			// Counts decimal digits of the total in thousands; for example, 25,000,000 gives
			// 25,000 thousand, log10 gives 4, the level is 5 and the result is 3, while 5,000,000
			// gives level 4 and so returns 1.
			int log = (int) Math.log10(totalAvailableCashInThousand);
			calculatedLevel = log + 1;
		}
		return calculatedLevel > 4 ? calculatedLevel - 2 : 1;
	}

	public boolean areCoinsMovedToCenter() {
		return coinsMovedToCenter;
	}

	public void setCoinsMovedToCenter(boolean coinsMovedToCenter) {
		this.coinsMovedToCenter = coinsMovedToCenter;
	}

	public double getWinAmount() {

		return winAmount;
	}

	public void setWinAmount(double winAmount) {

		this.winAmount = winAmount;
	}

	public void increaseWinAmountBy(double amount) {

		this.winAmount += amount;
	}

	public boolean isYou() {
		return isYou;
	}

	/**
	 * Returns the chips in hand.
	 */
	public double getPlayerChips() {
		return this.chipsInHand;
	}

	/**
	 * Replaces the chip count and pushes it to the bank; the WithOutUpdatingUI variant below skips
	 * the label and top bar, which must then be refreshed later through updateChipsUI.
	 */
	public void setPlayerCash(double chips) {

		this.chipsInHand = chips;
		getGameBank().setAvailableChips(this.chipsInHand);
		updateChipsUI();
	}

	public void setPlayerCashWithOutUpdatingUI(double chips) {

		this.chipsInHand = chips;
		getGameBank().setAvailableChips(this.chipsInHand);
	}

	/**
	 * Rebuilds the star column at once, so it needs joinedTable to have laid out playerBG and a
	 * chair to be set, or the error is only logged.
	 */
	public void setHighestWorth(double highestWorth) {
		this.highestWorth = highestWorth;
		updateStarTable();
	}

	/**
	 * Add the amount to chips in hand.
	 * 
	 * @param chips
	 */
	public void gainPlayerCash(double chips) {
		this.chipsInHand += chips;
		getGameBank().setAvailableChips(this.chipsInHand);
		updateChipsUI();
	}

	/**
	 * Adds the amount to chips in hand without updating UI of the player amount
	 * 
	 * @param chips
	 */
	public void gainPlayerCashWithOutUpdatingUI(double chips) {
		this.chipsInHand += chips;
		getGameBank().setAvailableChips(this.chipsInHand);
	}

	/**
	 * Can drive chipsInHand below zero; updateChipsUI then clamps it to 0 and writes 0 to the
	 * bank.
	 */
	public void losePlayerCash(double chips) {
		this.chipsInHand -= chips;
		getGameBank().setAvailableChips(this.chipsInHand);
		updateChipsUI();
	}

	public void updateChipsUI() {

		try {
			// Detaching and then re-adding the label puts it last among playerPlace's children, so
			// it is drawn above the seat's other actors.
			txt_playerChips.remove();

			// A negative balance is shown and stored as 0; for example, -50 becomes 0 in both
			// chipsInHand and the bank's available chips.
			if (chipsInHand >= 0) {
				txt_playerChips.setText(""
						+ Utils.insertCommas((String.valueOf((long) chipsInHand))));
			} else {
				chipsInHand = 0;
				getGameBank().setAvailableChips(chipsInHand);
				txt_playerChips.setText("0");
			}

			txt_playerChips.pad(1);
			txt_playerChips.pack();

			// Centers the label under the avatar: x is the avatar's center minus half the label's
			// width, and y is the avatar's bottom minus the label's height.
			txt_playerChips.setPosition(
					this.playerRoundedImage.getX()
							+ playerRoundedImage.getWidth() / 2
							- txt_playerChips.getPrefWidth() / 2,
					this.playerRoundedImage.getY()
							- txt_playerChips.getPrefHeight());
			playerPlace.addActor(txt_playerChips);
			txt_playerChips.setVisible(true);

			// In a tournament the top bar shows only bank coins; otherwise it shows coins plus
			// table chips, for example 1,000 + 250 = 1,250.
			if (isYou) {
				if (screen.game.gameParameters.gameType == GameType.TOURNAMENT) {
					Assets.topBar.setScore(String
							.valueOf((long) (getGameBank().getAvailableCoins())));
				} else {
					Assets.topBar.setScore(String
							.valueOf((long) (getGameBank().getAvailableCoins() + chipsInHand)));
				}
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	public double getPlayerBet() {

		return playerBet;
	}

	/**
	 * Sets the bet and takes the whole amount from chips, so calling it twice with 100 takes 200
	 * chips while the bet still reads 100.
	 */
	public void setPlayerBet(int amount) {

		this.playerBet = amount;
		updateBetUI(playerBet);
		losePlayerCash(playerBet);
	}

	public void setPlayerBetWithOutLosingCash(double amount) {

		this.playerBet = amount;
		updateBetUI(playerBet);

	}

	/**
	 * Adds one increment to the bet, records it on the screen as the last increment, takes it from
	 * chips and adds it to the hand total; it does not redraw the bet label, so updateBetUI has to
	 * be called afterwards.
	 */
	public void addPlayerBet(double amount) {

		betIncrement = amount;
		screen.lastPlayersBetIncrement = amount;

		this.playerBet += amount;
		losePlayerCash(amount);

		totalBetInThisHand += amount;
	}

	/**
	 * Returns the whole current bet to chips and hides the bet label; totalBetInThisHand is left
	 * unchanged.
	 */
	public void clearPlayerBet() {

		double amount = this.playerBet;
		this.playerBet = 0;
		updateBetUI(this.playerBet);
		gainPlayerCash(amount);
	}

	public void updateBetUI(double amount) {

		try {
			txt_bet.remove();
			// A zero or negative amount only hides the label; a positive one is drawn with commas
			// on the main stage near the chair's coin position.
			if (amount > 0) {
				txt_bet.setText(Utils.insertCommas((String.valueOf((long) amount))));
				txt_bet.pack();

				// Centered on playerCoinPos.x and placed below it by three quarters of the label
				// height plus half a coin height, so it sits under the coin stack.
				txt_bet.setPosition(
						chair.playerCoinPos.x - txt_bet.getPrefWidth() / 2,
						chair.playerCoinPos.y
								- ((3 * txt_bet.getPrefHeight() / 4) + Assets.coin[0]
										.getHeight() / 2));
				PlayingScreen.stage.addActor(txt_bet);
				txt_bet.setVisible(true);
			} else {
				txt_bet.setVisible(false);
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Prepares the label with "$" and the amount, one coin height below the coin position, but
	 * leaves it hidden for a caller to reveal.
	 */
	public void setPlayerWinAmount(double amount) {

		try {
			txt_bet.remove();
			txt_bet.setText("$" + amount);
			txt_bet.pad(1);
			txt_bet.pack();

			txt_bet.setPosition(
					chair.playerCoinPos.x - txt_bet.getPrefWidth() / 2,
					chair.playerCoinPos.y - Assets.coin[0].getHeight());
			PlayingScreen.stage.addActor(txt_bet);
			txt_bet.setVisible(false);
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	public void updateStarTable() {
		try{
			float leftX,rightX;
			 // leftX is halfway between playerBG's left edge and the avatar's left edge, and
			 // rightX is the same distance past the avatar's right edge, which is the margin where
			 // the stars go.
			 leftX = playerRoundedImage.getX()
					- (playerRoundedImage.getX() - playerBG.getX()) / 2;
			 rightX= playerRoundedImage.getX()
						+ playerRoundedImage.getWidth()
						+ (playerRoundedImage.getX() - playerBG.getX()) / 2;
			
			// Any old star column is detached first, so repeated calls from setHighestWorth never
			// stack two columns.
			if (starTable != null) {
				starTable.reset();
				starTable.remove();
				starTable = null;
			}
	
			starTable = setLevel();
			// Seats at position 2 or above put the stars in the left margin and lower seats in the
			// right, both top-aligned with the avatar and nudged toward it by 1/21 of its width.
			if (this.getChair().getPosition() >= 2) {
				starTable
						.setPosition(
								leftX
										-  starTable.getWidth() / 2
										+ playerRoundedImage.getWidth() / 21,
								playerRoundedImage.getY()
										+ playerRoundedImage.getHeight()
										- 1* starTable
												.getHeight());
			} else {
				starTable
						.setPosition(
								rightX
										-  starTable.getWidth() / 2
										- playerRoundedImage.getWidth() / 21,
										playerRoundedImage.getY()
										+ playerRoundedImage.getHeight()
										- 1* starTable
												.getHeight());
			}
	
			playerPlace.addActor(starTable);
		}catch(Exception e){
			ErrorHandler.handleException(e);
		}
	}

	/**
	 * Needs useChair first, since every position comes from the chair. It builds the seat's
	 * widgets, adds them to playerPlace in draw order, and attaches playerPlace to
	 * screen.playerInfos.
	 */
	public void joinedTable(Table table) {
		this.table = table;

		try {
			// The avatar is centered on playerChairPos, and the other pieces are measured from it.
			playerRoundedImage.setPosition(chair.playerChairPos.x
					- playerRoundedImage.getWidth() / 2, chair.playerChairPos.y
					- playerRoundedImage.getHeight() / 2);

			playerBG = new Image(Assets.playerinfobg);
			// playerBG, the touch area and playerBorder are all squares whose side is the name
			// height plus the chip label height plus the avatar height.
			playerBG.setWidth(txt_playerName.getHeight()
					+ txt_playerChips.getHeight()
					+ playerRoundedImage.getHeight());
			playerBG.setHeight(txt_playerName.getHeight()
					+ txt_playerChips.getHeight()
					+ playerRoundedImage.getHeight());
			playerBG.setPosition(chair.playerChairPos.x - playerBG.getWidth()
					/ 2, chair.playerChairPos.y - playerBG.getHeight() / 2);

			// Widget touch button.
			infoTouchButton = new Widget();
			infoTouchButton.setWidth(txt_playerName.getHeight()
					+ txt_playerChips.getHeight()
					+ playerRoundedImage.getHeight());
			infoTouchButton.setHeight(txt_playerName.getHeight()
					+ txt_playerChips.getHeight()
					+ playerRoundedImage.getHeight());
			infoTouchButton.setPosition(chair.playerChairPos.x
					- infoTouchButton.getWidth() / 2, chair.playerChairPos.y
					- infoTouchButton.getHeight() / 2);

			infoTouchButton.addListener(infoCLickListener);

			// Winner Content
			Image winnerBG = new Image(Assets.betbgyellow);
			// The winner background is 10% wider than playerBG and 20% taller than the seat stack,
			// centered on the chair and sharing playerBG's bottom edge, with "WINNER" centered
			// along its top.
			winnerBG.setWidth(playerBG.getWidth() * 1.1f);
			winnerBG.setHeight(txt_playerName.getHeight()
					+ txt_playerChips.getHeight()
					+ playerRoundedImage.getHeight());
			winnerBG.setHeight(winnerBG.getHeight() * 1.2f);
			winnerBG.setPosition(chair.playerChairPos.x - winnerBG.getWidth()
					/ 2, playerBG.getY());

			TextButtonStyle style = new TextButtonStyle(null, null, null, null);
			style.font = Assets.font2;
			style.fontColor = Color.valueOf("a70000");

			TextButton winnerText = new TextButton("WINNER", style);
			winnerText.getLabel().setFontScale(
					Utils.adjustHgt1(12) / winnerText.getLabel().getStyle().font
							.getBounds("M").height);
			winnerText.setPosition(
					winnerBG.getX() + winnerBG.getWidth() / 2
							- winnerText.getWidth() / 2,
					winnerBG.getY() + winnerBG.getHeight()
							- winnerText.getHeight());

			winnerContent.addActor(winnerBG);
			winnerContent.addActor(winnerText);

			playerBorder = new Image(Assets.playerborder);
			playerBorder.setWidth(txt_playerName.getHeight()
					+ txt_playerChips.getHeight()
					+ playerRoundedImage.getHeight());
			playerBorder.setHeight(txt_playerName.getHeight()
					+ txt_playerChips.getHeight()
					+ playerRoundedImage.getHeight());
			playerBorder.setPosition(chair.playerChairPos.x
					- playerBG.getWidth() / 2, chair.playerChairPos.y
					- playerBG.getHeight() / 2);
			// new player border
			yourPlayerBorder = new Image(Assets.borderline_yourplayer);
			yourPlayerBorder.setWidth(txt_playerName.getHeight()
					+ txt_playerChips.getHeight()
					+ playerRoundedImage.getHeight()
					+ Utils.adjustWid(10));
			yourPlayerBorder.setHeight(txt_playerName.getHeight()
					+ txt_playerChips.getHeight()
					+ playerRoundedImage.getHeight()
					+ Utils.adjustHgt(10));
			yourPlayerBorder.setPosition(chair.playerChairPos.x
					- yourPlayerBorder.getWidth() / 2, chair.playerChairPos.y
					- yourPlayerBorder.getHeight() / 2);
			
			// The turn timer bar is as wide as playerBG and as tall as the name label, and
			// PlayerTimerTable later places it at the name row's height.
			playerTimer = new NewTimerActor(this, 0, 0,
					(int) playerBG.getWidth(),
					(int) txt_playerName.getHeight());
			txt_playerChips.setPosition(
					this.playerRoundedImage.getX()
							+ playerRoundedImage.getWidth() / 2
							- txt_playerChips.getPrefWidth() / 2,
					this.playerRoundedImage.getY()
							- txt_playerChips.getPrefHeight());
			txt_playerName.setPosition(
					this.playerRoundedImage.getX()
							+ playerRoundedImage.getWidth() / 2
							- txt_playerName.getPrefWidth() / 2,
					this.playerRoundedImage.getY()
							+ playerRoundedImage.getHeight());
			// The plain name label is kept hidden; the unicode name image is shown in its place
			// above the avatar.
			txt_playerName.setVisible(false);
			
			// The name image is positioned and attached in a runnable queued on the libGDX
			// application thread rather than right away.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					img_playerName
							.setPosition(
									playerRoundedImage.getX()
											+ playerRoundedImage.getWidth() / 2
											- img_playerName.getPrefWidth() / 2,
									playerRoundedImage.getY()
											+ playerRoundedImage.getHeight());
					playerPlace.addActor(img_playerName);

				}

			});
			playerTimer.setPosition(
					0, 0);
			PlayerTimerTable.setPosition(
					playerBG.getX(),
					txt_playerName.getY());
			PlayerTimerTable.setSize(
					playerTimer.getWidth(),
					playerTimer.getHeight());
			PlayerTimerTable.addActor(playerTimer);

			// The order of these adds is the draw order, from the winner banner at the back
			// through the background, timer, avatar and labels to the border at the front.
			playerPlace.addActor(winnerContent);
			playerPlace.addActor(playerBG);

			playerPlace.addActor(PlayerTimerTable);

			playerPlace.addActor(playerRoundedImage);

			playerPlace.addActor(txt_playerChips);
			playerPlace.addActor(txt_playerName);

			playerPlace.addActor(playerBorder);
			if (isYou) {
				playerPlace.addActor(yourPlayerBorder);
				screen.animatePlayerBorder(this);
				// Add you are here indicator.
				you_are_here_indicator = new Image(
						Assets.you_are_here_indicator);
				Utils.resize1(you_are_here_indicator, "redpointer");

				// For your own seat the red pointer goes to the left of the chair at positions 0
				// and 1 and to the right otherwise; positions 1, 2 and 3 align it to playerPos.y
				// instead of playerChairPos.y.
				if ((this.getChair().getPosition() == 0)) {
					you_are_here_indicator.setPosition(chair.playerChairPos.x
							- (you_are_here_indicator.getWidth() * 7) / 4,
							chair.playerChairPos.y
									- (you_are_here_indicator.getHeight()) / 2);
				} else if ((this.getChair().getPosition() == 1)) {
					you_are_here_indicator.setPosition(chair.playerChairPos.x
							- (you_are_here_indicator.getWidth() * 7) / 4,
							chair.playerPos.y
									+ (you_are_here_indicator.getHeight()) / 2);
				}

				else if ((this.getChair().getPosition() == 4)) {
					you_are_here_indicator.setPosition(chair.playerChairPos.x
							+ (you_are_here_indicator.getWidth() * 3) / 4,
							chair.playerChairPos.y
									- (you_are_here_indicator.getHeight()) / 2);
				} else {
					you_are_here_indicator.setPosition(chair.playerChairPos.x
							+ (you_are_here_indicator.getWidth() * 3) / 4,
							chair.playerPos.y
									+ (you_are_here_indicator.getHeight()) / 2);
				}

				playerPlace.addActor(you_are_here_indicator);
				screen.animateYouAreHereIndicator(this);
			}
			// The stars need playerBG and the avatar to be placed already, so this comes after the
			// layout above.
			updateStarTable();

			// Added last, the touch area is on top of the seat, and since scene2d tests hits from
			// the last child first, it gets taps before the images under it.
			playerPlace.addActor(infoTouchButton);
			screen.playerInfos.addActor(playerPlace);
			playerTimer.setVisible(false);
			winnerContent.setVisible(false);

			showSendGiftImage();
			if (this.isYou()) {
				Assets.btn_presetBet.setSize(
						playerRoundedImage.getWidth() / 1.8f,
						playerRoundedImage.getHeight() / 1.8f);

				// Seats 2, 3 and 4 put the side button to the left of the timer table and other
				// seats put it past playerBG's right edge; the add-buddy images and gift icon
				// follow the same rule.
				if ((this.getChair().getPosition() == 2)
						|| (this.getChair().getPosition() == 3)
						|| (this.getChair().getPosition() == 4)) {
					Assets.btn_presetBet.setPosition(
							(PlayerTimerTable.getX() - Assets.btn_presetBet.getWidth()),
							chair.playerChairPos.y
									+ (Assets.btn_presetBet.getHeight()) / 2);
				} else {
					Assets.btn_presetBet
							.setPosition(
									(PlayerTimerTable.getX() + playerBG.getWidth()),
									chair.playerChairPos.y
											+ (Assets.btn_presetBet.getHeight()) / 2);
				}
				playerPlace.addActor(Assets.btn_presetBet);

			} else {
				// add buddy
				try {
					addBuddyImage = new Image(Assets.addbuddy);
					Utils.resize1(addBuddyImage, "addbuddy");
					addBuddyImage.setSize(playerRoundedImage.getWidth() / 1.8f,
							playerRoundedImage.getHeight() / 1.8f);

					if ((this.getChair().getPosition() == 2)
							|| (this.getChair().getPosition() == 3)
							|| (this.getChair().getPosition() == 4)) {
						addBuddyImage
								.setPosition(
										(PlayerTimerTable.getX() - addBuddyImage
												.getWidth()),
										chair.playerChairPos.y
												+ (addBuddyImage.getHeight()) / 2);
					} else {
						addBuddyImage
								.setPosition(
										(PlayerTimerTable.getX() + playerBG
												.getWidth()),
										chair.playerChairPos.y
												+ (addBuddyImage.getHeight()) / 2);
					}
					playerPlace.addActor(addBuddyImage);

					addedBuddyImage = new Image(Assets.addedbuddy);
					Utils.resize1(addedBuddyImage, "addedbuddy");
					addedBuddyImage.setSize(
							playerRoundedImage.getWidth() / 1.8f,
							playerRoundedImage.getHeight() / 1.8f);

					if ((this.getChair().getPosition() == 2)
							|| (this.getChair().getPosition() == 3)
							|| (this.getChair().getPosition() == 4)) {
						addedBuddyImage.setPosition((PlayerTimerTable.getX()
								- addedBuddyImage.getWidth()),
								chair.playerChairPos.y
										+ (addedBuddyImage.getHeight()) / 2);
					} else {
						addedBuddyImage.setPosition((PlayerTimerTable.getX()
								+ playerBG.getWidth()), chair.playerChairPos.y
								+ (addedBuddyImage.getHeight()) / 2);
					}
					playerPlace.addActor(addedBuddyImage);

					// The friend list is checked under the bank's lock, using the unAlteredRdsId
					// with its trailing integer removed, to decide whether the add or the added
					// icon is shown.
					synchronized (screen.getGameBank().synchLock) {
						if (this
								.getGameBank()
								.getFriendsRdsId()
								.contains(
										StringsHelper.removeLastIntegerFromRdsIdIfAny(playerInfo.unAlteredRdsId))) {
							addBuddyImage.setVisible(false);
							addedBuddyImage.setVisible(true);
						} else {
							addedBuddyImage.setVisible(false);

							addBuddyImage.setVisible(true);
							addBuddyImage.setTouchable(Touchable.enabled);
							addBuddyImage.addListener(infoCLickListener);

						}
					}
				} catch (Throwable e) {

				}

			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	public void showSendGiftImage() {
		try {
			sendgift = new Image(Assets.sendgift);
			Utils.resize1(sendgift, "sendgift");
			sendgift.setSize(playerRoundedImage.getWidth() / 1.2f,
					playerRoundedImage.getHeight() / 1.2f);

			// The gift icon is 1/1.2 of the avatar's size and sits below playerChairPos, on the
			// same side as the other side buttons.
			if ((this.getChair().getPosition() == 2)
					|| (this.getChair().getPosition() == 3)
					|| (this.getChair().getPosition() == 4)) {
				sendgift.setPosition(
						(PlayerTimerTable.getX() - sendgift.getWidth()),
						chair.playerChairPos.y - (sendgift.getHeight()));
				// playerGiftPos records the icon's edge next to the seat box, which is its right
				// edge on the left-side seats and its left edge otherwise, at the icon's bottom.
				chair.playerGiftPos.x = sendgift.getX() + sendgift
						.getWidth();
				chair.playerGiftPos.y = sendgift.getY();
			} else {
				sendgift.setPosition(
						(PlayerTimerTable.getX() + playerBG.getWidth()),
						chair.playerChairPos.y - (sendgift.getHeight()));
				chair.playerGiftPos.x = sendgift.getX();
				chair.playerGiftPos.y = sendgift.getY();
			}

			playerPlace.addActor(sendgift);
			sendgift.setTouchable(Touchable.enabled);

			sendgift.addListener(giftClickListener);

		} catch (Throwable e) {

		}
	}

	/**
	 * Show loser, in the case of multiple losers all are flashed same time.
	 */
	public void showLoser() {

		// Starts a 0.3-second tween that fades each shown card to 0.75 opacity; because the tweens
		// run on the shared manager, every loser fades at the same time.
		for (Card c : img_cards_map.keySet()) {
			Image actor = img_cards_map.get(c);

			Tween.to(actor, ActorAccessor.OPACITY, 0.3f).target(0.75f)
					.start(PlayingScreen.manager);
			
		}
	}

	/**
	 * If Player cards are already being showed. Hides the loser cards
	 */
	public void hideLoser() {

		// Undoes showLoser and any raise of the cards: the alpha goes back to 1 and each card is
		// centered again on the chair's playerPos.y.
		for (Card c : img_cards_map.keySet()) {
			Image actor = img_cards_map.get(c);
			actor.setColor(actor.getColor().r, actor.getColor().g,
					actor.getColor().b, 1f);
			actor.setY(getChair().playerPos.y - actor.getHeight() / 2);
		}

	}

	/**
	 * Shows the winner content and starts its animation.
	 */
	public void showWinner() {

		// screen.animateWinner drives the banner's animation; hideWinner stops it by killing the
		// tweens aimed at playerPlace.
		winnerContent.setVisible(true);
		screen.animateWinner(this);
	}

	/**
	 * If displayed hides winner.
	 */
	
	public void hideWinner() {

		try {
			// The winner tweens are killed before the banner is hidden and the cards are restored,
			// so a running tween cannot move them again afterwards.
			PlayingScreen.manager.killTarget(playerPlace);
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		winnerContent.setVisible(false);
		for (Card c : img_cards_map.keySet()) {
			Image actor = img_cards_map.get(c);
			actor.setColor(actor.getColor().r, actor.getColor().g,
					actor.getColor().b, 1f);
			actor.setY(getChair().playerPos.y - actor.getHeight() / 2);
		}

	}

	/**
	 * Starts this player's turn timer.
	 * 
	 * @param waitTimeLimit
	 *            this is the maximum wait time given to this player to respond
	 */
	public void startPlayerWait(int waitTimeLimit) {
		// Your own player gets one second less than the limit, and any limit that would leave no
		// time becomes 0.5 seconds; for example, 10 gives 9 seconds for you and 10 for others,
		// while 1 gives 0.5 for you and 1 for others.
		if (isYou) {
			screen.anims.playSound(Assets.s_turnstarted);
		}
		playerTimer.resetTimer();
		playerTimer.setVisible(true);
		// act slightly early than total wait time
		if (isYou) {
			if (waitTimeLimit - 1 > 0) {
				playerTimer.start(waitTimeLimit - 1);
			} else {
				playerTimer.start(0.5f);
			}
		} else {
			if (waitTimeLimit > 0) {
				playerTimer.start(waitTimeLimit);
			} else {
				playerTimer.start(0.5f);
			}
		}
		// acted is cleared for the new turn and acting is set, and stopPlayerWait clears acting
		// again.
		acted = false;
		acting = true;
	}

	public void stopPlayerWait() {

		// Each teardown step has its own catch, so a missing timer or border does not stop the
		// panels from closing or acting from being cleared.
		try {
			playerTimer.resetTimer();
		} catch (Throwable e) {
		}
		try {
			playerTimer.setVisible(false);
		} catch (Throwable e) {
		}
		try {
			playerTimer.stop();
		} catch (Throwable e) {
		}
		try {
			playerBorder.setDrawable(Assets.playerborder);
		} catch (Throwable e) {
		}

		try {
			screen.localClosePanels();
		} catch (Throwable e) {
		}

		acting = false;
	}

	@Override
	public void timerFinished() {

		// The timer is stopped before the screen is told; your own timeout and other players'
		// timeouts go to different screen handlers.
		stopPlayerWait();

		if (isYou) {
			screen.yourPlayerTimerFinished();
		} else {
			screen.timerFinishedNew(this); // we are passing player actor for
											// which timer is finished
		}
	}

	@Override
	public void firstcallback() {

		playerBorder.setDrawable(Assets.playerbordergrn);
	}

	@Override
	public void timerOrange() {
		// Only your own player hears the warning sound and feels the vibration; every seat's
		// border is switched to playerborderorg.
		if (isYou) {
			screen.anims.playSound(Assets.s_timerunningout);
		}
		playerBorder.setDrawable(Assets.playerborderorg);
		try {
			if (isYou) {
				screen.game.platFormSpecific.vibrateDevice();
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	@Override
	public void timerRed() {

		if (isYou) {
			screen.anims.playSound(Assets.s_timerunningout);
		}
		playerBorder.setDrawable(Assets.playerborderred);
	}

	private class InfoCancelClickListener extends ClickListener {

		public InfoCancelClickListener() {
		}

		@Override
		public void clicked(InputEvent event, float x, float y) {

			// Clicking the info panel's cancel button only hides the panel.
			Assets.playerInfoPanel.hidePanel();
		}
	}

	private class InfoAddBuddyClickListener extends ClickListener {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			try {
				// The add-buddy button is shared by all seats; if the panel's tag names another
				// seat, this listener removes itself and does nothing, so it never adds the wrong
				// player.
				if (Assets.playerInfoPanel.getTag() != getChair().getPosition()) {
					Assets.playerInfoPanel.btn_addBuddy.removeListener(this);
					return;
				}
				String rdsId = StringsHelper
						.removeLastIntegerFromRdsIdIfAny(playerInfo.unAlteredRdsId);
				// The trimmed ID is written to the bank's friend list before any UI changes, the
				// panel and seat icons switch to the added state, and then the request is sent.
				getGameBank().addFriendRdsId(rdsId);

				getGameBank().addFriendsFailedRdsIds(rdsId);
				Assets.playerInfoPanel.btn_addBuddy.setVisible(false);
				Assets.playerInfoPanel.btn_addBuddy
						.removeListener(infoAddBuddyClickListener);
				Assets.playerInfoPanel.btn_buddyAdded.setVisible(true);
				try {
					addBuddyImage.setVisible(false);
					addedBuddyImage.setVisible(true);
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
				screen.game.startSendingBuddyRequest(rdsId);
			} catch (Exception e) {
				ErrorHandler.handleException(e);
			}
		}
	}

	private class InfoClickListener extends ClickListener {

		public InfoClickListener() {
		}

		@Override
		public void clicked(InputEvent event, float x, float y) {

			// Clicking the seat when either panel is open closes that panel instead of opening a
			// new one.
			if (Assets.playerInfoPanel.isVisible()) {
				Assets.playerInfoPanel.hidePanel();
			} else if (Assets.choosePokerFacePanel.isVisible()) {
				Assets.choosePokerFacePanel.hidePanel();
			} else {

				showPlayerInfo();

				try {
					screen.game.platFormSpecific
							.removeNewsView(true);
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
			}

		}
	}

	public class GiftClickListener extends ClickListener {

		private GiftClickListener() {
		}

		@Override
		public void clicked(InputEvent event, float x, float y) {
			try {
				// Opens the gifts panel for this player's chair, whether the click came from the
				// send-gift icon or from a received gift.
				screen.pokerTable.showGiftsPanel(Player.this.chair);
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
		}
	}

	public void showPlayerInfo() {
		try {

			// Both panels pop up from the center of the avatar.
			float playerPopUpX = playerRoundedImage.getX() + playerRoundedImage.getWidth() / 2;
			float playerPopUpY = playerRoundedImage.getY() + playerRoundedImage.getHeight() / 2;

			Assets.playerInfoPanel.btn_cancel.setTouchable(Touchable.enabled); // enable
																				// touchable
			Assets.playerInfoPanel.btn_cancel
					.addListener(infoCancelClickListener);

			// The shared panel's add and added buttons are set under the bank lock, and this
			// player's add listener is attached only when the player is not already a friend.
			synchronized (screen.getGameBank().synchLock) {
				if (this
						.getGameBank()
						.getFriendsRdsId()
						.contains(
								StringsHelper.removeLastIntegerFromRdsIdIfAny(playerInfo.unAlteredRdsId))) {
					// contains show added button
					Assets.playerInfoPanel.btn_addBuddy.setVisible(false);
					Assets.playerInfoPanel.btn_buddyAdded.setVisible(true);
				} else {
					// else not contain show add button

					Assets.playerInfoPanel.btn_buddyAdded.setVisible(false);
					Assets.playerInfoPanel.btn_addBuddy.setVisible(true);
					Assets.playerInfoPanel.btn_addBuddy
							.setTouchable(Touchable.enabled);
					Assets.playerInfoPanel.btn_addBuddy
							.addListener(infoAddBuddyClickListener);
				}

			}

			// The tag records which seat the panel now shows; InfoAddBuddyClickListener and
			// leftTable compare against it.
			Assets.playerInfoPanel.setTag(this.getChair().getPosition());

			// Other players get the info panel filled from their chips, best worth and session
			// stats; your own seat closes that panel and opens the poker face chooser.
			if (!isYou()) {
				// close the poker face panel if it is open
				if (Assets.choosePokerFacePanel.isVisible()) {
					Assets.choosePokerFacePanel.hidePanel();
				}

				Assets.playerInfoPanel.setPlayerImage(this.buildPlayerImage());
				Assets.playerInfoPanel.setPlayerName(player_name);
				Assets.playerInfoPanel.setCoinsWorth("$"
						+ Utils.insertCommas(String
								.valueOf((long) this.getChips())));
				Assets.playerInfoPanel.setHighestWorth("$"
						+ Utils.insertCommas(String
								.valueOf((long) this.getHighestWorth())));
				Assets.playerInfoPanel.setGamesPlayed(Utils
						.insertCommas(String.valueOf(this.sessionStats
								.getGamesPlayed())));
				Assets.playerInfoPanel.setGameWon(Utils.insertCommas(String
						.valueOf(this.sessionStats.getPlayerWon())));

				Assets.playerInfoPanel.showPanel(PlayingScreen.stageButtons,
						playerPopUpX, playerPopUpY, this.getChair()
								.getPosition());

				Assets.playerInfoPanel.setPositions(level);
			} else {
				// if pi panel is open close it.
				if (Assets.playerInfoPanel.isVisible()) {
					Assets.playerInfoPanel.hidePanel();
				}

				Assets.choosePokerFacePanel.showchooseAvatar(
						PlayingScreen.stageButtons, playerPopUpX,
						playerPopUpY, this.getChair().getPosition());
			}
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
	}

	public void leftTable() {
		// Reads chair and many widgets without null checks, so it needs joinedTable to have run
		// and a chair to still be set.
		reset();

		txt_playerName.remove();
		txt_playerChips.remove();
		try {
			img_playerName.remove();
			try {
				img_playerName.dispose();
			} catch (Throwable e) {
				ErrorHandler.handleException(e);
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		if (isDealer) {
			screen.pokerTable.dealerChip.setVisible(false);
		}
		// Clearing and detaching playerPlace takes every child widget off the screen at once; the
		// removes that follow also detach the pieces one by one.
		playerPlace.clear();
		playerPlace.remove();
		playerBG.remove();

		PlayerTimerTable.clear();
		PlayerTimerTable.remove();

		playerBorder.remove();
		yourPlayerBorder.remove();

		try {

			// The pointer's running tweens are killed before it is removed, so the manager stops
			// updating a detached actor.
			if (isYou && you_are_here_indicator != null) {
				try {

					PlayingScreen.manager.killTarget(you_are_here_indicator);
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
				you_are_here_indicator.remove();
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		try {
			playerTimer.cleanUp();
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		playerTimer.remove();

		try {
			if (addBuddyImage != null) {
				addBuddyImage.remove();
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);

		}

		try {
			if (sendgift != null) {
				try {
					sendgift.removeListener(giftClickListener);
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
				sendgift.remove();
				sendgift = null;
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}

		try {
			// A received gift lowers the screen's count for that gift ID, and cleanupGiftsDB is
			// passed the new count along with the ID.
			if (giftreceived != null) {
				if (currentGift >= 0) {
					screen.giftidref[currentGift]--;
					this.screen.cleanupGiftsDB(screen.giftidref[currentGift],
							currentGift);
				}
				try {
					giftreceived.removeListener(giftClickListener);
				} catch (Throwable e) {
					ErrorHandler.handleException(e);
				}
				giftreceived.remove();
				giftreceived.dispose();
				giftreceived = null;
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}

		try {
			if (addedBuddyImage != null) {
				addedBuddyImage.remove();
			}
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}

		try {
			playerRoundedImage.dispose();
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}
		try {
			this.playerRoundedImage.remove();
		} catch (Exception e) {
			ErrorHandler.handleException(e);
		}

		// The player bitmap is recycled only when this class decoded it; the poker face bitmap is
		// always freed, and shownPokerFaceID is set to -1 so restorePlayerImage then does nothing.
		if (playerBitmap != null && recycleBitmapOnExit) {
			playerBitmap.recycle();
			playerBitmap = null;
		}
		if (pokerFaceBitmap != null) {
			pokerFaceBitmap.recycle();
			pokerFaceBitmap = null;
		}
		shownPokerFaceID = -1;

		if (infoTouchButton != null) {
			infoTouchButton.remove();
		}
		// The panel buttons are shared, so this seat's listeners are taken off them, and the panel
		// is hidden only when its tag shows this seat.
		Assets.playerInfoPanel.btn_cancel.removeListener(infoCancelClickListener);
		Assets.playerInfoPanel.btn_addBuddy.removeListener(infoAddBuddyClickListener);
		if (Assets.playerInfoPanel.isVisible()) {
			if (Assets.playerInfoPanel.getTag() == chair.getPosition()) {
				Assets.playerInfoPanel.hidePanel();
			}
		}

	}

	public void earlyReset() {

		// Detaches every coin image, empties the list, hides the bet label and zeroes playerBet
		// and the dealer flag; totalBetInThisHand is left as it is.
		for (int i = 0; i <= img_coins.size() - 1; i++) {
			img_coins.get(i).remove();
		}
		img_coins.clear();

		txt_bet.remove();
		playerBet = 0;
		isDealer = false;
	}

	public void reset() {
		isStand = false;
		// Each card actor is taken off the stage before the map is cleared, so no card is left
		// drawn without a reference.
		for (Card c : img_cards_map.keySet()) {
			img_cards_map.get(c).remove();
		}
		img_cards_map.clear();
		inComing = 0;
		winAmount = 0;
		coinsMovedToCenter = false;
	}

	public Chair getChair() {
		return chair;
	}

	/**
	 * Empties both hands and clears the per-hand state, including every bet field through
	 * resetBet.
	 */
	public void resetHand() {
		hand.removeAllCards();
		temphand.removeAllCards();
		hasCards = false;
		resetBet();
		hasFolded = false;
		isAllIn = false;
		isWinner = false;
	}

	public void resetBet() {
		playerBet = 0;
		totalBetInThisHand = 0;
		action = null;
		raises = 0;
		allInPot = 0;
		betIncrement = 0;
	}

	public void setCards(List<Card> cards) {
		temphand.removeAllCards();
		// null means no cards are dealt; anything else must hold exactly two cards or
		// IllegalArgumentException is thrown, after temphand has already been emptied.
		if (cards == null) {
			hasCards = false;
		} else {
			if (cards.size() != 2) {
				throw new IllegalArgumentException("Invalid number of cards");
			}

			temphand.addCards(cards);
			hasCards = true;
		}
	}

	public boolean hasCards() {
		return hasCards;
	}

	public String getName() {
		return player_name;
	}

	public double getChips() {
		return chipsInHand;
	}

	public double getHighestWorth() {
		return highestWorth;
	}

	/**
	 * For your own player this is the bank's coin balance, and for other players it is cashInBank.
	 */
	public double getCash() {
		if (isYou) {
			return getGameBank().getAvailableCoins();
		} else {
			return cashInBank;
		}
	}

	public boolean isBroke() {
		// Exact comparison with 0; updateChipsUI clamps negative balances to 0, which keeps this
		// check meaningful.
		return chipsInHand == 0;
	}

	public int getRaises() {
		return raises;
	}

	public Action getAction() {
		return action;
	}

	public double getBetIncrement() {
		return betIncrement;
	}

	public Hand getHand() {
		return hand;
	}

	public Hand getTempHand() {
		return temphand;
	}

	public Card[] getCards() {
		return hand.getCards();
	}

	public double getAllInPot() {
		return allInPot;
	}

	public void setInAllPot(double allInPot) {
		this.allInPot = allInPot;
	}

	private double minBet;
	private double currentBet;
	private double betIncrement;

	/**
	 * Stores the betting limits and hands the decision to the screen, passing this player along.
	 */
	public void act(Set<Action> availableActions, double minBet,
			double currentBet) {
		this.minBet = minBet;
		this.currentBet = currentBet;
		screen.act(availableActions, this);
	}

	public void win(int chips) {
		// Adds the chips and updates the bank but not the label, so updateChipsUI has to be called
		// afterwards to show the new amount.
		chipsInHand += chips;
		getGameBank().setAvailableChips(this.chipsInHand);
	}

	public boolean hasChair() {
		return chair != null;
	}

	public void useChair(Chair chair) {
		this.chair = chair;
	}

	public void leaveChair() {
		chair = null;
	}

	/**
	 * Resolves the bank through the game parameters on each call, so every money method reads the
	 * listener's current bank.
	 */
	public GameBank getGameBank() {
		return screen.game.gameParameters.scoreListener
				.getGameBank();
	}

	/**
	 * Attempts to buy the given number of chips from the bank
	 * 
	 * @return bank amount in table chips
	 */
	public double buyChipsFromBank(int chips) {
		double bankAmount;
		bankAmount = chips;

		if (isYou) {
			// The request is capped at what the source holds; for example, asking for 500 with 300
			// coins moves 300 and returns 300.
			if (getGameBank().getAvailableCoins() < bankAmount) {
				bankAmount = getGameBank().getAvailableCoins();
			}

			chipsInHand += bankAmount;
			getGameBank().setAvailableCoins(
					getGameBank().getAvailableCoins() - bankAmount);
			getGameBank().setAvailableChips(this.chipsInHand);
		} else {
			if (cashInBank < bankAmount) {
				bankAmount = cashInBank;
			}

			chipsInHand += bankAmount;
			cashInBank -= bankAmount;
		}

		updateChipsUI();

		return bankAmount;
	}

	public boolean buyChips(double amount) {
		// A request below the table minimum changes nothing and returns false. Your own player is
		// capped at maxBuyIn, so with a 100 to 1,000 range a request of 1,500 moves 1,000.
		if (amount < table.minBuyIn) {
			return false;
		}

		if (isYou) {
			if (amount > table.maxBuyIn) {
				amount = table.maxBuyIn;
			}
		}

		chipsInHand += amount;

		if (isYou) {
			getGameBank().setAvailableCoins(
					getGameBank().getAvailableCoins() - amount);
			getGameBank().setAvailableChips(this.chipsInHand);
		} else {
			cashInBank -= amount;
		}

		updateChipsUI();

		return true;
	}

	public void cashOut() {
		// Positive chips go back to the bank coins for you or to cashInBank for others; the label
		// is refreshed even when there is nothing to move.
		if (chipsInHand > 0) {
			if (isYou) {
				getGameBank().setAvailableCoins(
						getGameBank().getAvailableCoins() + chipsInHand);
				getGameBank().setAvailableChips(0);
			} else {
				cashInBank += chipsInHand;
			}

			chipsInHand = 0;
		}

		updateChipsUI();
	}

}
