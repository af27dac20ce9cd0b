/*
 * Builds a pop-up card for one player at the table: picture, name, star level, coin and game
 * statistics, and ADD BUDDY, FRIENDS and OK buttons, all placed by hand inside one Table. The
 * constructor creates every actor and sizes the card once. Callers fill it with the setters, then
 * call setPositions so the labels are centred using their new text widths and the star row is
 * rebuilt. showPanel dims the screen, fades the card in and adds it to a stage at a chosen corner.
 * hidePanel removes it again.
 */
package com.zalveren.poker.components;

import aurelienribon.tweenengine.Tween;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.mw.libgdxgeneral.ActorAccessor;
import com.mw.libgdxgeneral.RoundedCornerImage;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.AllAnimations;
import com.zalveren.poker.Assets;
import com.zalveren.poker.PlayingScreen;
import com.zalveren.poker.PokerGame;
import com.zalveren.poker.android.R;
import com.zalveren.poker.utils.ErrorHandler;

public class PlayerInfoPanel {

	/**
	 * Root of the card; every other actor is added to it with addActor and given explicit
	 * coordinates.
	 */
	com.badlogic.gdx.scenes.scene2d.ui.Table playerPanel;
	private RoundedCornerImage playerImage;
	private Label playerName, gameLevel, coinsWorth, highestWorth, gamesPlayed,
			gameWon;
	/**
	 * Public so that callers can attach their own listeners; only one of btn_addBuddy and
	 * btn_buddyAdded is meant to show, and both sit at the same spot.
	 */
	public TextButton btn_addBuddy, btn_buddyAdded, btn_cancel;
	private PokerGame game;
	/**
	 * Plain integer kept for the caller; nothing in this class reads it.
	 */
	private int tag;
	/**
	 * Star row built by the latest setLevel call through setPositions; kept so the next call can
	 * detach it first.
	 */
	com.badlogic.gdx.scenes.scene2d.ui.Table starTable;

	public PlayerInfoPanel(PokerGame game, Skin globalSkin) {
		this.game = game;

		playerPanel = new com.badlogic.gdx.scenes.scene2d.ui.Table();
		// The picture size is scaled by Assets.RATIO, and its width later sets the card width.
		playerImage = new RoundedCornerImage(this.game,
				(int) (80 * Assets.RATIO));

		playerPanel.addActor(playerImage);

		Label.LabelStyle style = new Label.LabelStyle();
		style.font = Assets.font2;
		style.fontColor = Color.valueOf("f3ec4e");

		Label.LabelStyle style1 = new Label.LabelStyle();
		style1.font = Assets.font1;
		style1.fontColor = Color.valueOf("f3ec4e");

		Label.LabelStyle style2 = new Label.LabelStyle();
		style2.font = Assets.font2;
		style2.fontColor = Color.valueOf("f3ec4e");

		playerName = new Label("-", style1);
		float heightScaleTopBar = Utils.adjustHgt1(15);
		// The scale is the target height divided by the height of a capital M in this font, so an
		// M draws at the height Utils.adjustHgt1(15) returns; every label and button below uses
		// the same pattern with 12.
		playerName.setFontScale(heightScaleTopBar
				/ playerName.getStyle().font.getBounds("M").height);
		playerName.pack();

		playerPanel.addActor(playerName);
		// the level label is attached to the star table in setLevel
		gameLevel = new Label("-", style2);
		heightScaleTopBar = Utils.adjustHgt1(12);
		gameLevel.setFontScale(heightScaleTopBar
				/ gameLevel.getStyle().font.getBounds("M").height);
		gameLevel.pack();

		coinsWorth = new Label("-", style);
		heightScaleTopBar = Utils.adjustHgt1(12);
		coinsWorth.setFontScale(heightScaleTopBar
				/ coinsWorth.getStyle().font.getBounds("M").height);
		coinsWorth.pack();

		playerPanel.addActor(coinsWorth);

		highestWorth = new Label("-", style);
		heightScaleTopBar = Utils.adjustHgt1(12);
		highestWorth.setFontScale(heightScaleTopBar
				/ highestWorth.getStyle().font.getBounds("M").height);
		highestWorth.pack();
		playerPanel.addActor(highestWorth);

		gamesPlayed = new Label("-", style);
		heightScaleTopBar = Utils.adjustHgt1(12);
		gamesPlayed.setFontScale(heightScaleTopBar
				/ gamesPlayed.getStyle().font.getBounds("M").height);
		gamesPlayed.pack();
		playerPanel.addActor(gamesPlayed);

		gameWon = new Label("-", style);
		heightScaleTopBar = Utils.adjustHgt1(12);
		gameWon.setFontScale(heightScaleTopBar
				/ gameWon.getStyle().font.getBounds("M").height);
		gameWon.pack();
		playerPanel.addActor(gameWon);

		playerPanel.setBackground(Assets.profilebg);
		// The card starts twice as wide as the picture; setPositions may widen it for long
		// statistics.
		playerPanel.setWidth(playerImage.getWidth() * 2);

		// This label is never added; it only measures the height of one 12-sized line of text.
		Label lbl = new Label("Games: ", style);
		heightScaleTopBar = Utils.adjustHgt1(12);
		lbl.setFontScale(heightScaleTopBar
				/ lbl.getStyle().font.getBounds("M").height);
		lbl.pack();

		playerPanel.setHeight(playerImage.getHeight() + lbl.getHeight() * 5);

		TextButton.TextButtonStyle textBtnStyle = new TextButton.TextButtonStyle(Assets.dialogbtn,
				Assets.dialogbtnclick, null, null);
		textBtnStyle.font = Assets.font2;
		textBtnStyle.fontColor = Color.BLACK;

		btn_addBuddy = new TextButton("ADD BUDDY", textBtnStyle);
		btn_addBuddy.getLabel().setFontScale(
				heightScaleTopBar
						/ btn_addBuddy.getLabel().getStyle().font.getBounds(
								"M").height);
		btn_addBuddy.setSize(playerPanel.getWidth() * 4 / 5,
				gameWon.getHeight());
		playerPanel.setHeight(playerPanel.getHeight()
				+ btn_addBuddy.getHeight());
		playerPanel.addActor(btn_addBuddy);

		TextButton.TextButtonStyle addedBtnStyle = new TextButton.TextButtonStyle(Assets.dialogbtn,
				Assets.dialogbtn, null, null);
		addedBtnStyle.font = Assets.font2;
		addedBtnStyle.fontColor = Color.BLACK;

		btn_buddyAdded = new TextButton("FRIENDS", addedBtnStyle);
		btn_buddyAdded.getLabel().setFontScale(
				heightScaleTopBar
						/ btn_buddyAdded.getLabel().getStyle().font.getBounds(
								"M").height);
		btn_buddyAdded.setColor(btn_buddyAdded.getColor().r,
				btn_buddyAdded.getColor().g, btn_buddyAdded.getColor().b, 0.5f);
		btn_buddyAdded.setSize(playerPanel.getWidth() * 4 / 5,
				gameWon.getHeight());
		playerPanel.addActor(btn_buddyAdded);
		btn_buddyAdded.setVisible(false);

		btn_cancel = new TextButton("OK", textBtnStyle);
		btn_cancel.getLabel().setFontScale(
				heightScaleTopBar
						/ btn_cancel.getLabel().getStyle().font.getBounds("M").height);
		btn_cancel.setSize(playerPanel.getWidth() / 2, gameWon.getHeight());
		playerPanel.setHeight(playerPanel.getHeight() * 1.2f
				+ btn_cancel.getHeight());
		playerPanel.addActor(btn_cancel);

		// These first placements straddle the top edge; setPositions later moves every one of
		// these actors except the panel itself.
		btn_cancel.setPosition(playerPanel.getWidth() - btn_cancel.getWidth()
				/ 2, playerPanel.getHeight() - btn_cancel.getHeight() / 2);
		btn_addBuddy.setPosition(
				playerPanel.getWidth() / 2 - btn_addBuddy.getWidth() / 2,
				playerPanel.getHeight() - btn_addBuddy.getHeight() / 2);
		btn_buddyAdded.setPosition(
				playerPanel.getWidth() / 2 - btn_buddyAdded.getWidth() / 2,
				playerPanel.getHeight() - btn_buddyAdded.getHeight() / 2);
		playerName.setPosition(
				playerPanel.getWidth() / 2 - playerName.getWidth() / 2,
				playerPanel.getHeight() - playerName.getHeight());
		playerImage.setPosition(
				playerPanel.getWidth() / 2 - playerImage.getWidth() / 2,
				playerName.getY() - playerImage.getHeight());
		// Hidden until showPanel, so that the first tap on a player opens the panel.
		playerPanel.setVisible(false);
	}

	public com.badlogic.gdx.scenes.scene2d.ui.Table getPlayerInfoPanel() {
		return playerPanel;
	}

	public void setPlayerImage(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			playerImage.setBitmap(bitmap);
		} else {
			// fall back to the bundled placeholder picture
			Bitmap bmp = BitmapFactory.decodeResource(
					game.platFormSpecific.getKnownActivity().getResources(),
					R.drawable.fbtmp);
			playerImage.setBitmap(bmp);

			bmp.recycle();
		}

		// Marks the card's layout as stale after the content changed; the other setters do the
		// same.
		playerPanel.invalidateHierarchy();

	}

	public void setPlayerName(String playerName) {
		this.playerName.setText(playerName);
		playerPanel.invalidateHierarchy();
	}

	public void setCoinsWorth(String coinsWorth) {
		this.coinsWorth.setText("Coins: " + coinsWorth);
		playerPanel.invalidateHierarchy();
	}

	public void setHighestWorth(String highestWorth) {
		this.highestWorth.setText("Highest Worth: " + highestWorth);
		playerPanel.invalidateHierarchy();
	}

	public void setGamesPlayed(String gamesPlayed) {
		this.gamesPlayed.setText("Games: " + gamesPlayed);
		playerPanel.invalidateHierarchy();
	}

	public void setGameWon(String gameWon) {
		this.gameWon.setText("Won: " + gameWon);
		playerPanel.invalidateHierarchy();
	}

	public void dispose() {
		// clear drops all children and listeners and remove detaches the card from its stage; the
		// disposed picture cannot be reused, so the panel is not meant to be shown again.
		playerPanel.clear();
		playerPanel.remove();
		playerImage.dispose();
	}

	public void hidePanel() {
		playerPanel.setVisible(false);
		// Detaching as well as hiding means showPanel must add it to a stage again.
		playerPanel.remove();
		AllAnimations.hidedimPanel();
		// Any Throwable from the platform call is passed to ErrorHandler, so hiding itself always
		// finishes.
		try {
			game.platFormSpecific.showAlertButton();

		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	public void showPanel(Stage stage, float x, float y, int dir) {
		AllAnimations.showdimPanel();
		playerPanel.setVisible(true);
		// Opacity starts at 0.1 so the 0.3 second tween on PlayingScreen.manager fades it up to
		// full.
		playerPanel.setColor(playerPanel.getColor().r,
				playerPanel.getColor().g, playerPanel.getColor().b, 0.1f);

		// animate the panel in
		Tween.to(playerPanel, ActorAccessor.OPACITY, 0.3f).target(1.0f).start(PlayingScreen.manager);

		// dir picks which corner sits on (x, y): 0 top-right, 1 bottom-right, 2 bottom centre, 3
		// bottom-left, 4 top-left. Any other value keeps the last position.
		if (dir == 0) {
			playerPanel.setPosition(x - playerPanel.getWidth(), y
					- playerPanel.getHeight());
		} else if (dir == 1) {
			playerPanel.setPosition(x - playerPanel.getWidth(), y);
		} else if (dir == 2) {
			playerPanel.setPosition(x - (playerPanel.getWidth() / 2), y);

		} else if (dir == 3) {
			playerPanel.setPosition(x, y);
		} else if (dir == 4) {
			playerPanel.setPosition(x, y - playerPanel.getHeight());
		}
		stage.addActor(playerPanel);

	}

	/**
	 * Builds a new row of five stars plus the "(lvl)" label on each call. lvl must be at least 1
	 * because the star sprite is taken at index lvl - 1.
	 */
	public com.badlogic.gdx.scenes.scene2d.ui.Table setLevel(int lvl) {
		Sprite sprite = Assets.stars.get(lvl - 1);

		com.badlogic.gdx.scenes.scene2d.ui.Table table = new com.badlogic.gdx.scenes.scene2d.ui.Table();

		for (int i = 0; i <= 4; i++) {
			Image starImage = null;
			// Stars with index below lvl use the level's sprite and the rest are black: for lvl 3,
			// stars 0 to 2 are coloured and 3 and 4 black.
			if (lvl <= i)
				starImage = new Image(Assets.starblack);
			else
				starImage = new Image(sprite);
			Utils.resize1(starImage, "starblack");

			starImage.setPosition(0 + (starImage.getWidth() * i), 0);
			table.addActor(starImage);
		}
		// An extra black star is made only to read the scaled size used for the row's height and
		// width.
		Image starImage = new Image(Assets.starblack);
		Utils.resize1(starImage, "starblack");
		table.setHeight(starImage.getHeight());
		table.setWidth(starImage.getWidth() * 5);
		
		gameLevel.setText("("+lvl+")");
		// The one shared level label is detached from any older row before it joins this one.
		gameLevel.remove();
		table.addActor(gameLevel);
		gameLevel.setPosition(0 + (starImage.getWidth() * 5), table.getHeight()/2 - gameLevel.getHeight()/2);	
		// The row's width becomes five stars plus the label's preferred width, so the caller can
		// centre it.
		table.setWidth(table.getWidth() + gameLevel.getPrefWidth());
		return table;
	}

	public boolean isVisible() {
		return playerPanel.isVisible();
	}

	public void setClickListener(ClickListener listener) {
		playerPanel.addListener(listener);
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return this.tag;
	}

	/**
	 * Lays the card out top to bottom: name, buddy buttons, picture, stars, coins, highest worth,
	 * games, won and OK. Each item is centred and placed just under the one above. Call it after
	 * the text setters so preferred widths match the new text.
	 */
	public void setPositions(int lvl) {
		if (highestWorth.getPrefWidth() > playerPanel.getWidth()
				|| coinsWorth.getPrefWidth() > playerPanel.getWidth()
				|| gamesPlayed.getPrefWidth() > playerPanel.getWidth()
				|| gameWon.getPrefWidth() > playerPanel.getWidth()) {
			// If any statistic is wider than the card, the width becomes 1.2 times the
			// highest-worth label's preferred width, whichever label overflowed.
			float wd = highestWorth.getPrefWidth();
			playerPanel.setWidth(wd * 1.2f);
		}

		playerName.setPosition(
				(playerPanel.getWidth() / 2 - playerName.getPrefWidth() / 2),
				playerPanel.getHeight() - playerName.getHeight()
						- playerName.getHeight() / 10);
		btn_addBuddy.setPosition(
				playerPanel.getWidth() / 2 - btn_addBuddy.getWidth() / 2,
				playerName.getY() - btn_addBuddy.getHeight());
		btn_buddyAdded.setPosition(
				playerPanel.getWidth() / 2 - btn_buddyAdded.getWidth() / 2,
				playerName.getY() - btn_buddyAdded.getHeight());
		playerImage
				.setPosition(
						playerPanel.getWidth() / 2 - playerImage
								.getWidth() / 2, btn_addBuddy.getY()
								- playerImage.getHeight() - Utils
								.adjustHgt(10));

		// The old row is removed first so repeated calls do not stack star rows.
		if (starTable != null)
			starTable.remove();
		starTable = setLevel(lvl);
		playerPanel.addActor(starTable);

		starTable.setPosition(
				playerPanel.getWidth() / 2 - starTable.getWidth() / 2,
				playerImage.getY() - starTable.getHeight());
		
		coinsWorth.setPosition(
				(playerPanel.getWidth() / 2 - coinsWorth.getPrefWidth() / 2),
				starTable.getY() - coinsWorth.getHeight());
		highestWorth
				.setPosition(
						(playerPanel.getWidth() / 2 - highestWorth
								.getPrefWidth() / 2),
						coinsWorth.getY() - highestWorth.getHeight());
		gamesPlayed.setPosition((playerPanel.getWidth() / 2 - gamesPlayed
				.getPrefWidth() / 2), highestWorth.getY()
				- gamesPlayed.getHeight());
		gameWon.setPosition(
				(playerPanel.getWidth() / 2 - gameWon.getPrefWidth() / 2),
				gamesPlayed.getY() - gameWon.getHeight());

		btn_cancel.setPosition(
				playerPanel.getWidth() / 2 - btn_cancel.getWidth() / 2,
				gameWon.getY() - btn_cancel.getHeight());
	}
}
