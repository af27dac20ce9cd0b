/*
 * Adapts a scene2d Actor to the tween engine. getValues copies one property group into the
 * engine's array and returns how many slots it filled; setValues writes interpolated values back.
 * Both methods switch on the same tween-type constants, so each case must read and write the same
 * slots in the same order.
 */
package com.mw.libgdxgeneral;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorAccessor implements TweenAccessor<Actor> {

	public static final int POS_XY = 1;
	/**
	 * Centre position. getValues reports x plus half the width and y plus half the height, and
	 * setValues subtracts those halves again; an actor 100 wide at x 20 reports 70.
	 */
	public static final int CPOS_XY = 2;
	public static final int SCALE_XY = 3;
	public static final int ROTATION = 4;
	public static final int OPACITY = 5;
	public static final int TINT = 6;

	@Override
	public int getValues(Actor target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		case POS_XY:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
			
		case CPOS_XY:
			returnValues[0] = target.getX() + target.getWidth() / 2;
			returnValues[1] = target.getY() + target.getHeight() / 2;
			return 2;

		case SCALE_XY:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			return 2;

		case ROTATION:
			returnValues[0] = target.getRotation();
			return 1;

		case OPACITY:
			returnValues[0] = target.getColor().a;
			return 1;

		case TINT:
			returnValues[0] = target.getColor().r;
			returnValues[1] = target.getColor().g;
			returnValues[2] = target.getColor().b;
			return 3;

		default:
			// An unknown tween type fills nothing and returns -1.
			return -1;
		}
	}

	@Override
	public void setValues(Actor target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case POS_XY:
			target.setPosition(newValues[0], newValues[1]);
			break;

		case CPOS_XY:
			target.setPosition(newValues[0] - target.getWidth() / 2, newValues[1] - target.getHeight() / 2);
			break;

		case SCALE_XY:
			target.setScale(newValues[0], newValues[1]);
			break;

		case ROTATION:
			target.setRotation(newValues[0]);
			break;

		case OPACITY:
			Color c = target.getColor();
			// Only alpha is replaced. r, g and b keep their values, so opacity and tint tweens can
			// run on the same actor.
			c.set(c.r, c.g, c.b, newValues[0]);
			target.setColor(c);
			break;

		case TINT:
			Color ct = target.getColor();
			// The current alpha is kept so a tint tween leaves opacity unchanged.
			ct.set(newValues[0], newValues[1], newValues[2], ct.a);
			target.setColor(ct);
			break;

		default:
			break;
		}
	}
}
