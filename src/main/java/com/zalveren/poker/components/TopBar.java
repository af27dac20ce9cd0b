/*
 * Builds the top bar panel with a background, a gold coin image and a cash label beside it.
 * setScore rewrites the label and resizes both the inner panel and the bar from the coin and text
 * widths.
 */
package com.zalveren.poker.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.Assets;

public class TopBar {
	private com.badlogic.gdx.scenes.scene2d.ui.Table topbarpanel;
	private com.badlogic.gdx.scenes.scene2d.ui.Table leftPanel;
	/**
	 * Shared with the cash label; public so other code can read the style.
	 */
	public final Label.LabelStyle style1 = new Label.LabelStyle();
	 public Image goldCoin;
	 public Label cashInBank;

	public TopBar(Skin skin) {
		topbarpanel = new com.badlogic.gdx.scenes.scene2d.ui.Table();
		Drawable topbg = Assets.betBg;
		topbarpanel.setBackground(topbg);
		// The size from the background is a first value only; buildLeftPanel replaces it right
		// away.
		topbarpanel.setWidth(topbg.getMinWidth());
		topbarpanel.setHeight(topbg.getMinHeight());

		style1.font = Assets.font1;
		style1.fontColor = Color.valueOf("cccccc");

		// This must run after topbarpanel exists, because it resizes and fills that panel.
		buildLeftPanel(skin, style1);

	}

	public static TopBar buildTopBar(Skin skin) {
		return new TopBar(skin);
	}

	private void buildLeftPanel(Skin skin, Label.LabelStyle style1) {
		leftPanel = new com.badlogic.gdx.scenes.scene2d.ui.Table();

		goldCoin = new Image(skin.getDrawable("goldcoin"));
		Utils.resize1(goldCoin,"goldcoin");

		// The bar becomes 1.25 coin heights tall and a quarter of the camera width wide.
		topbarpanel.setHeight(goldCoin.getHeight() + goldCoin.getHeight() / 4);
		topbarpanel.setWidth(Assets.CAMERA_WIDTH / 4);

		leftPanel.addActor(goldCoin);

		cashInBank = new Label("$", style1);
		float heightScaleTopBar = Utils.adjustHgt1(15);
		cashInBank
				.setFontScale(heightScaleTopBar
						/ cashInBank.getStyle().font.getBounds("M").height);
		cashInBank.pack();
		leftPanel.addActor(cashInBank);

		topbarpanel.addActor(leftPanel);

		// The inner panel sits half a coin width in from the left and is centred vertically on the
		// coin height.
		leftPanel.setPosition(goldCoin.getWidth() / 2, topbarpanel.getHeight()
				/ 2 - goldCoin.getHeight() / 2);
		leftPanel.setSize(goldCoin.getWidth() + cashInBank.getPrefWidth()
				+ goldCoin.getWidth() / 3, cashInBank.getHeight());
		goldCoin.setPosition(0, 0);
		// The label starts after the coin plus a gap of one third of a coin width, centred
		// vertically in the inner panel.
		cashInBank.setPosition(goldCoin.getWidth() + goldCoin.getX()
				+ goldCoin.getWidth() / 3, leftPanel.getHeight() / 2
				- cashInBank.getHeight() / 2);
	}

	public com.badlogic.gdx.scenes.scene2d.ui.Table getPanel() {
		return topbarpanel;
	}

	/**
	 * The score is shown with a "$" prefix after Utils.insertCommas. With coin width 30 and text
	 * width 90, the inner panel becomes 140 wide and the bar 190 wide and 45 tall.
	 */
	public void setScore(String score) {
		cashInBank.setText("$" + Utils.insertCommas(score));
		leftPanel.setSize(goldCoin.getWidth() + cashInBank.getPrefWidth()
				+ goldCoin.getWidth() / 3 + goldCoin.getWidth() / 3, cashInBank
				.getHeight());		
		topbarpanel.setHeight(goldCoin.getHeight() + goldCoin.getHeight() / 2);
		topbarpanel.setWidth(goldCoin.getWidth() + cashInBank.getPrefWidth()
				+ goldCoin.getWidth() / 3 + goldCoin.getWidth() * 2);
	}
}
