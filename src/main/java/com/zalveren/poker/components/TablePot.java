/*
 * Holds one pot: its amount, the players competing for it, coin images, and a disabled text button
 * that shows the amount on PlayingScreen.stage. Callers set potVal and then call updatePotUI to
 * redraw the label under betTextPos.
 */
package com.zalveren.poker.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.Assets;
import com.zalveren.poker.PlayingScreen;

import java.util.ArrayList;

public class TablePot {

	public Image  pointer;
	public ArrayList<Image> img_coins = new ArrayList<Image>();
	public ArrayList<Player> players_competing = new ArrayList<Player>();
	
	/**
	 * The amount is shown truncated to a whole number.
	 */
	public double potVal = 0;
	public TextButton potBet;
	public Vector2 betTextPos;
	public Vector2 coinsPos;
	
	
	public TablePot(Vector2 textPos, Vector2 coinsPos){
		
		Drawable background = Assets.betBg;
		
		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle(background,	null, null, null);
		textButtonStyle.font = Assets.font2;
		textButtonStyle.fontColor = Color.valueOf("cccccc");

		potBet = new TextButton("0", textButtonStyle);
		float heightScaleTopBar = Utils.adjustHgt1(12);
		potBet.getLabel().setFontScale(
				heightScaleTopBar
						/ potBet.getLabel().getStyle().font.getBounds("M").height);
		potBet.setPosition(100f, 100f);
		// Disabled so the label does not react to taps; padding adds five units on each side
		// before pack sizes it.
		potBet.setDisabled(true);		
		potBet.pad(0, 5, 0, 5);		
		potBet.pack();
		
		this.betTextPos = textPos;
		this.coinsPos = coinsPos;
	}
	
	/**
	 * Empties the lists and takes the label off the stage; potVal is left as it is.
	 */
	public void clear(){
		img_coins.clear();
		players_competing.clear();
		potBet.remove();
	}
	
	public void printAll(){
	}

	
	public void updatePotUI(){
		// The label is removed first, so a pot of zero or less leaves nothing on the stage.
		potBet.remove();
		
		if (potVal > 0){
			potBet.setText(Utils.insertCommas(String.valueOf((long)potVal)));
			potBet.pack();
			// The label is centred on betTextPos and dropped by three quarters of its height plus
			// half a coin. With betTextPos (400, 300), preferred size 60 by 20 and coin height 30,
			// it lands at (370, 270).
			potBet.setPosition(betTextPos.x - potBet.getPrefWidth() / 2,
					betTextPos.y - ((3 * potBet.getPrefHeight() / 4 + Assets.coin[0].getHeight()/2)));
            PlayingScreen.stage.addActor(potBet);
            potBet.setVisible(true);
		}
		else{
			potBet.setVisible(false);
		}
	}
}
