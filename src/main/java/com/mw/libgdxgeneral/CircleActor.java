/*
 * Counts elapsed time toward a duration. start(time) resets the counter, and act adds each frame's
 * delta until the count passes the duration. It then stops and calls timerFinished once. percent
 * and getTime report progress, and draw only ends and restarts the batch.
 */
package com.mw.libgdxgeneral;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.zalveren.poker.Assets;

public class CircleActor extends Actor {
	int radius = 31;

	double deltaTime;
	int rotatingtime;
	int percent = 0;
	boolean start;
	TimerListener timercallback;
	/**
	 * True once the finish notice has been given, or after setCallBack(null). It blocks further
	 * timerFinished calls until start clears it.
	 */
	boolean callback = false;

	public void setCallBack(TimerListener callback) {
		timercallback = callback;
		if (timercallback == null) {
			this.callback = true;
		}
	}

	public CircleActor(TimerListener callback) {

		this.setWidth(radius * 2);
		this.setHeight(radius * 2);
		this.timercallback = callback;
		// Width and height above use the initial radius of 31. radius is then taken from the timer
		// texture, so the size does not follow it.
		this.radius = (int) (Assets.timerfg.getWidth() / 2f);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		
		batch.end();
		
		 batch.begin();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (start) {
			if (deltaTime <= rotatingtime) {
				deltaTime += delta;
			} else {
				if (!callback) {
					callback = true;
					start = false;
					if (timercallback != null) {
						timercallback.timerFinished();
					}
				}
			}
		}
	}

	int percent() {
		// A deltaTime of 2.5 against a rotatingtime of 10 gives 25; results are capped at 100.
		percent = (int) (((deltaTime * 100) / (double) rotatingtime));
		if (percent > 100) {
			percent = 100;
		}
		return percent;
	}

	public void start(int time) {
		deltaTime = 0;
		callback = false;
		start = true;
		rotatingtime = time;
	}

	public int getTime() {
		if (deltaTime > rotatingtime) {
			// Returns -1 once the elapsed time exceeds the duration.
			return -1;
		}
		return (int) (rotatingtime - deltaTime);
	}

	public void stop() {
		start = false;

	}

}
