/*
 * Builds a dialog panel with a title, a message and up to three buttons, and routes clicks to the
 * abstract clickOk, clickCancel and clickinApp. The constructor creates the widgets but adds only
 * the title and message to the panel. Callers add buttons with addOkButton, addCancelButton or
 * addBuyButton, then call show, which sizes and centres the panel and adds it to
 * PlayingScreen.stageButtons. Layout in show depends on whether the cancel button already has a
 * parent, so buttons are added first. remove clears the panel and sets it to null.
 */
package com.mw.libgdxgeneral;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.zalveren.poker.Assets;
import com.zalveren.poker.PlayingScreen;

public abstract class LibgdxDialog 

{
	Table panel;
	/**
	 * btn_message is a disabled TextButton with a background, used as the message box rather than
	 * as a button.
	 */
	TextButton btn_ok, btn_cancel, btn_buy, btn_message;
	Label btn_title;
	public boolean allowPopout = true;

	public abstract void clickOk();

	public abstract void clickCancel();
	
	public abstract void clickinApp();
	
	/**
	 * One listener serves every button. It picks the action by comparing the listener actor with
	 * the button fields, and does nothing for disabled buttons. The cast assumes it is attached
	 * only to buttons.
	 */
	ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			if (((Button) event.getListenerActor()).isDisabled()) {
				return;
			} else if (event.getListenerActor().equals(btn_ok)) {
				clickOk();
			} else if (event.getListenerActor().equals(btn_cancel)) {
				clickCancel();
			}
			else if(event.getListenerActor().equals(btn_buy)){
				clickinApp();
			}

		}
	};

	public LibgdxDialog(String title, String message) {
		this(title, message, false);
	}

	public LibgdxDialog(String title, String message, boolean buy) {
		// The default size is the minimum size of the dialog background drawable.
		this(title, message, Assets.dialogbg.getMinWidth(), Assets.dialogbg.getMinHeight(), buy);
	}

	public LibgdxDialog(String title, String message, float wid, float hgt, boolean buy) {
		panel = new Table();
		
		panel.setBackground(Assets.betBgdark);
		panel.setWidth(Utils.adjustWid1(wid));
		panel.setHeight(Utils.adjustHgt1(hgt));

		// A single style is shared by all three buttons.
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(Assets.dialogbtn, Assets.dialogbtnclick, null, null);
		
		style.font = Assets.font1;
		style.fontColor = Color.BLACK;

		btn_ok = new TextButton("OK", style);
		float prefhgt = Utils.adjustHgt1(15);
	
		// The scale makes a capital M as tall as prefhgt; if M is 30 high and prefhgt is 15, the
		// scale is 0.5.
		btn_ok.getLabel().setFontScale(prefhgt/(btn_ok.getLabel().getStyle().font.getBounds("M").height));
		btn_ok.getLabel().pack();
		btn_ok.getLabel().setAlignment(Align.center);

		btn_cancel = new TextButton("CANCEL", style);

		btn_cancel.getLabel().setFontScale(prefhgt/(btn_cancel.getLabel().getStyle().font.getBounds("M").height));
		btn_cancel.getLabel().pack();
		btn_cancel.getLabel().setAlignment(Align.center);
		// Get Chips is built only when buy is true. Otherwise btn_buy stays null, which show and
		// rePosButtons check.
		if(buy){
			btn_buy = new TextButton("Get Chips", style);
			btn_buy.getLabel().setFontScale(prefhgt/(btn_ok.getLabel().getStyle().font.getBounds("M").height));
			btn_buy.getLabel().pack();
			btn_buy.getLabel().setAlignment(Align.center);
			btn_buy.addListener(clickListener);
		}

		btn_ok.addListener(clickListener);
		btn_cancel.addListener(clickListener);

		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = Assets.font1;
		labelStyle.fontColor = Color.WHITE;
		labelStyle.background = Assets.dialogtitle;

		btn_title = new Label(title, labelStyle);
		btn_title.setFontScale(prefhgt / (btn_title.getStyle().font.getBounds("M").height));
		btn_title.pack();
		btn_title.setAlignment(Align.center);
		
		Utils.resize1(btn_title, "libgdxdialogtitlebg");
		Utils.resize1(panel, "libgdxdialogbg");
		// After resizing from the named layout, the panel keeps 90% of its height.
		panel.setSize(panel.getWidth(), panel.getHeight()*0.9f);

		TextButton.TextButtonStyle messagestyle = new TextButton.TextButtonStyle(null, null, null, null);
		messagestyle.font = Assets.font2;
		messagestyle.fontColor = Color.WHITE;
		// Concatenating with an empty string turns a null message into the text "null".
		btn_message = new TextButton(message + "", messagestyle);
		btn_message.setBackground(Assets.betBgdark);
		btn_message.getLabel().setFontScale(Utils.adjustHgt1(12)/(btn_message.getLabel().getStyle().font.getBounds("M").height));
		btn_message.pad(Utils.adjustHgt1(5), Utils.adjustWid1(5), Utils.adjustHgt1(5), Utils.adjustWid1(5));

		btn_title.setPosition(0, panel.getHeight() - btn_title.getHeight());
		// Disabled, so the message box acts as static text.
		btn_message.setDisabled(true);
		

		btn_message.getLabel().pack();
		
		// The message is centred horizontally, 10 scaled units below the title.
		btn_message.setPosition(panel.getWidth() / 2 - btn_message.getWidth() / 2, btn_title.getY() - btn_message.getHeight() - Utils.adjustHgt1(10));

		panel.addActor(btn_title);
		panel.addActor(btn_message);
	}

	public void show() {
		// The width is the sum of the button widths, raised to the message width and then to the
		// current panel width. With OK 100, Cancel 100, message 150 and a panel of 180, the width
		// is 200; padding and 5% are then added.
		float width = btn_ok.getWidth();
		float messageWidth = btn_message.getWidth();
		
		if (btn_cancel.hasParent()) {
			width += btn_cancel.getWidth();
		}
		if(btn_buy != null){
			width += (btn_buy.getWidth() + Utils.adjustWid1(10));
		}
		if (width <= messageWidth) {
			width = messageWidth;
		} 
		
		if(panel.getWidth() > width)
		{width = panel.getWidth();}
		float pwid = width+Utils.adjustWid1(10);
		// The height stacks the OK button, title and message plus 10 scaled units, and is then
		// enlarged by 20%.
		float phgt = btn_ok.getHeight()+btn_title.getHeight()+btn_message.getHeight() + Utils.adjustHgt1(10) ;
		panel.setSize(pwid * 1.05f, phgt*1.2f);
		btn_title.setWidth(panel.getWidth());
		// Centres the panel on the camera area.
		panel.setPosition(Assets.CAMERA_WIDTH / 2 - (panel.getWidth() / 2), Assets.CAMERA_HEIGHT / 2 - (panel.getHeight() / 2));
		btn_title.setPosition(0, panel.getHeight() - btn_title.getHeight());
		
		btn_message.setPosition(panel.getWidth() / 2 - btn_message.getWidth() / 2, btn_title.getY() - btn_message.getHeight() - Utils.adjustHgt1(10));
		btn_ok.getLabel().pack();
		btn_ok.getLabel().setAlignment(Align.center);
		// A lone OK button is centred at the bottom; the branches below replace this position when
		// other buttons are present.
		btn_ok.setPosition(panel.getWidth() / 2 - btn_ok.getWidth() / 2, Utils.adjustWid1(10));
		if (btn_cancel.hasParent()) {
			btn_ok.setPosition(panel.getWidth() / 2 - btn_ok.getWidth() - Utils.adjustWid1(5), Utils.adjustHgt1(10));
			btn_cancel.getLabel().pack();
			btn_cancel.getLabel().setAlignment(Align.center);
			btn_cancel.setPosition(panel.getWidth() / 2 + Utils.adjustWid1(5), Utils.adjustHgt1(10));
		}
		if(btn_buy != null){
			btn_buy.getLabel().pack();
			btn_buy.getLabel().setAlignment(Align.center);
			// With Get Chips present, rePosButtons overrides the positions set just above.
			rePosButtons();	
		}
		PlayingScreen.stageButtons.addActor(panel);
	}
	
	/**
	 * Builds a bit mask, with 1 for an attached Cancel and 4 for Get Chips, plus a button count
	 * that always includes OK. It then places the buttons along the bottom for one, two or three
	 * buttons.
	 */
	public void rePosButtons(){
		int buttonsDisplay = 0x00000000;
		int buttonNum = 0;
		//get mask of representing which buttons are enabled, and which are not
		if(btn_cancel.hasParent()){
			buttonsDisplay = 0x00000001;
			buttonNum = 2;
		}else
			buttonNum = 1;
		
		if(btn_buy != null){
			buttonsDisplay = buttonsDisplay |0x00000004;
			buttonNum++;
		}
		//position buttons
		switch(buttonNum){
			case 1:
				btn_ok.setPosition(panel.getWidth() / 2 - btn_ok.getWidth() / 2, Utils.adjustWid1(10));
				break;
			case 2:
				// Get Chips with OK: Get Chips ends 5 units left of centre and OK starts 5 units
				// right of it.
				if((buttonsDisplay & 0x00000004) == 0x00000004){  //if get chips and ok button
					btn_buy.setPosition(panel.getWidth() / 2 - btn_buy.getWidth() - Utils.adjustWid1(5), Utils.adjustHgt1(10));
					btn_ok.setPosition(panel.getWidth() / 2 + Utils.adjustWid1(5), Utils.adjustHgt1(10));
				}else{  //if ok and cancel buttons
					btn_ok.setPosition(panel.getWidth() / 2 - btn_ok.getWidth() - Utils.adjustWid1(5), Utils.adjustHgt1(10));
					btn_cancel.setPosition(panel.getWidth() / 2 + Utils.adjustWid1(5), Utils.adjustHgt1(10));
				}
				break;
			case 3:
				// Three buttons: Get Chips ends 5 units left of the one-third mark, OK is centred,
				// and Cancel starts 5 units right of two-thirds.
				btn_buy.setPosition(panel.getWidth() / 3 - btn_buy.getWidth() - Utils.adjustWid1(5), Utils.adjustHgt1(10));
				btn_ok.setPosition(panel.getWidth() / 2 - btn_ok.getWidth() / 2, Utils.adjustHgt1(10));
				btn_cancel.setPosition((2*panel.getWidth()/3) + Utils.adjustWid1(5), Utils.adjustHgt1(10));
				break;
		}
	}
	
	public void remove() {
		if (panel != null) {
			// Children are cleared, then the panel is detached; exceptions from either step are
			// ignored.
			try {panel.clear();	} catch (Throwable e) {}
			try {panel.remove();} catch (Throwable e) {}
		}
		panel = null;
	}
	
	public void addOkButton(String title) 
	{
		btn_ok.setText(title);
		Utils.resize1(btn_ok, "libgdxdialogbtn");
		// Uses unscaled offsets here; show recomputes the position later.
		btn_ok.setPosition(panel.getWidth() / 2 - btn_ok.getWidth()
				/ 2, 10);
	
		panel.addActor(btn_ok);
		
	}

	public void addCancelButton(String title) {
		// Moves OK left of centre and Cancel right of it. Once Cancel is added it has a parent,
		// which show and rePosButtons test.
		btn_ok.setPosition((panel.getWidth() / 2 - btn_ok.getWidth() - 5), 10);
		btn_cancel.setPosition((panel.getWidth() / 2 + 5), 10);
		btn_cancel.setText(title);
		
		
		Utils.resize1(btn_cancel, "libgdxdialogbtn");
		
		panel.addActor(btn_cancel);
	}
	
	public void addBuyButton(String title)
	{
		// Needs a dialog built with buy true, since btn_buy is null otherwise. It is positioned
		// later, by show through rePosButtons.
		btn_buy.setText(title);
		Utils.resize1(btn_buy, "libgdxdialogbtn");
		panel.addActor(btn_buy);
	}
}
