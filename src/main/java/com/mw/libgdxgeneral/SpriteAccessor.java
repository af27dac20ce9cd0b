/*
 * Lets the Universal Tween Engine animate a libGDX Sprite. getValues copies the current values for
 * a tween type into the array and returns how many it wrote, and setValues writes the interpolated
 * values back. For an unknown type getValues returns -1 and setValues does nothing.
 */
package com.mw.libgdxgeneral;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;

public class SpriteAccessor implements TweenAccessor<Sprite> {

	public static final int POS_XY = 1;
	public static final int CPOS_XY = 2;
	public static final int SCALE_XY = 3;
	public static final int ROTATION = 4;
	public static final int OPACITY = 5;
	public static final int TINT = 6;

	@Override
	public int getValues(final Sprite target, final int tweenType,
			final float[] returnValues) {
		switch (tweenType) {
		case POS_XY:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
		// Tweens the centre: a 40x60 sprite at (10,20) reports (30,50), and setting (100,100)
		// moves its corner to (80,70).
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
			return -1;
		}
	}

	@Override
	public void setValues(final Sprite target, final int tweenType,
			final float[] newValues) {
		switch (tweenType) {
		case POS_XY:
			target.setPosition(newValues[0], newValues[1]);
			break;
		case CPOS_XY:
			target.setPosition(
					newValues[0] - (target.getWidth() / 2),
					newValues[1] - (target.getHeight() / 2));
			break;
		case SCALE_XY:
			target.setScale(newValues[0], newValues[1]);
			break;
		case ROTATION:
			target.setRotation(newValues[0]);
			break;
		// OPACITY changes only alpha and TINT only red, green and blue, so the other channels keep
		// their current values.
		case OPACITY:
			final Color c = target.getColor();
			c.set(c.r, c.g, c.b, newValues[0]);
			target.setColor(c);
			break;
		case TINT:
			final Color c2 = target.getColor();
			c2.set(newValues[0], newValues[1], newValues[2], c2.a);
			target.setColor(c2);
			break;
		default:
			break;
		}
	}

}
