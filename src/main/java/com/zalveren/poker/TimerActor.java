/*
 * Draws a countdown dial as a Table that stacks, in order, a background, a CircleActor driven by a
 * TimerListener, a foreground and a centred label. start and stop pass straight through to the
 * CircleActor. draw rewrites the label whenever the CircleActor's time changes.
 */
package com.zalveren.poker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.mw.libgdxgeneral.CircleActor;
import com.mw.libgdxgeneral.TimerListener;
import com.mw.libgdxgeneral.Utils;
import com.zalveren.poker.utils.ErrorHandler;

public class TimerActor extends Table {

	CircleActor circleActor;

	public Label timetext;

	int oldTime = -1;
	TimerListener timercallback;

	/**
	 * Each step has its own try, so clear still runs if stopping fails. Afterwards circleActor is
	 * null, so start, stop, setPosition and setCallBack must not be called again.
	 */
	public void cleanUp() {
		try {
			stop();
			setCallBack(null);
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		
		try {
			clear();
		} catch (Throwable e) {
			ErrorHandler.handleException(e);
		}
		
		circleActor = null;
		
		timetext = null;
	}		
	
	public TimerActor(TimerListener timercallback) {
		this.timercallback = timercallback;
		circleActor = new CircleActor(timercallback);
		setWidth(Assets.timerbg.getWidth());
		setHeight(Assets.timerbg.getHeight());
		addActor(Assets.timerbg);
		addActor(circleActor);
		Assets.timerfg.setPosition(getWidth() / 2 - Assets.timerfg.getWidth()/2, getHeight() / 2 - Assets.timerfg.getHeight()/2);
		addActor(Assets.timerfg);
		timetext = new Label("15",new Label.LabelStyle(Assets.font1,Color.DARK_GRAY));
		
		// Scales the font so that a capital M is Utils.adjustHgt1(15) high.
		timetext.setFontScale(Utils.adjustHgt1(15)/timetext.getStyle().font.getBounds("M").height);
		timetext.pack();
		
		timetext.setPosition(getWidth()/2 - timetext.getWidth()/2 , getHeight()/2 - timetext.getHeight()/2);
		addActor(timetext);
		pack();
	}

	public void setCallBack(TimerListener timercallback) {
		this.timercallback = timercallback;
		circleActor.setCallBack(this.timercallback);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// Example: x 100, y 60 and a background width of 80 put the circle at (-30, -10).
		circleActor.setPosition(-x/2 + Assets.timerbg.getWidth()/4, -y/2 + Assets.timerbg.getWidth()/4);
	}

	public void start(int time) {
		circleActor.start(time);
	}

	public void stop() {
		circleActor.stop();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		int time = circleActor.getTime();
		// Only a change of time touches the label. It shows time plus one, with a leading space
		// below 10, so time 4 shows " 5" and time 9 shows "10".
		if (oldTime != time) {
			if (time >= -1) {
				if (circleActor.getTime()+1 < 10)
					timetext
							.setText(" " + (time + 1));
				else
					timetext
					 .setText("" + (time + 1));
			}
			oldTime = time;
		}
	}

}
