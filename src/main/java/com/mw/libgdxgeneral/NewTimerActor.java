/*
 * Countdown bar: a coloured bar inside a clipping table, laid over a black bar of the same size.
 * After start, each act narrows the clip so the bar empties in the given number of seconds. It
 * swaps to orange at two thirds and to red at one third, calling the listener each time, and stops
 * with timerFinished at zero. resetTimer restores full width and green but does not stop the
 * timer.
 */
package com.mw.libgdxgeneral;

import android.graphics.Color;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.zalveren.poker.Assets;

public class NewTimerActor extends Table {
	/**
	 * Android Color ints serve only as stage markers; YELLOW stands for the orange stage.
	 */
	int colorType = Color.GREEN;
	Image bar;
	Image blackbar;
	NewTimerListener timerListener;
	float width = 0;
	float originalWidth = 0;
	Table clipTable = new Table();
	boolean start = false;
	float time = 0;

	public NewTimerActor(final NewTimerListener timerListener, final int x, final int y, int width, int height) {
		setX(x);
		setY(y);
		bar = new Image(Assets.grn);
		bar.setSize(width, height);
		bar.setPosition(0, 0);
		blackbar = new Image(Assets.black);
		blackbar.setSize(width, height);
		blackbar.setPosition(0, 0);
		clipTable.setPosition(0, 0);
		clipTable.addActor(bar);
		clipTable.setClip(true);
		clipTable.setBounds(0, 0, bar.getWidth(), bar.getHeight());
		this.addActor(blackbar);
		this.addActor(clipTable);
		this.width = bar.getWidth();
		originalWidth = this.width;
		this.timerListener = timerListener;
	}

	public void cleanUp() {
		
		try {
			clipTable.clear();
		} catch (final Throwable e) {
			
		}
		try {
			clipTable.remove();
		} catch (final Throwable e) {
			
		}
		// After this, clipTable and timerListener are null, so start, resetTimer and a running act
		// must not follow.
		clipTable = null;
		timerListener = null;
	}

	public void resetTimer() {
		clipTable.setBounds(0, 0, bar.getWidth(), bar.getHeight());
		bar.setDrawable(Assets.grn);
		width = originalWidth;
		colorType = Color.GREEN;
	}

	@Override
	public void act(final float delta) {
		super.act(delta);
		if (start) {
			// With originalWidth 300 and time 15, the bar loses 20 units a second, turns orange at
			// 200 after 5 s and red at 100 after 10 s; the else-if allows one colour change per
			// frame.
			width -= (delta * originalWidth) / time;
			clipTable.setBounds(0, 0, width, bar.getHeight());
			if (width <= 2 * originalWidth / 3 && colorType == Color.GREEN) {
				timerListener.timerOrange();
				colorType = Color.YELLOW;
				bar.setDrawable(Assets.org);
			} else if (width <= originalWidth / 3 && colorType == Color.YELLOW) {
				timerListener.timerRed();
				colorType = Color.RED;
				bar.setDrawable(Assets.red);
			}
			if (width <= 0) {
				start = false;
				timerListener.timerFinished();
			}
		}
	}

	public void start(final float time) {
		timerListener.firstcallback();
		this.time = time;
		start = true;
	}

	public void stop() {
		start = false;
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
	}

}
