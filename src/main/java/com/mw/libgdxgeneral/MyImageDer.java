/*
 * Draws another widget's MyImage at this widget's own position, so one image can be shown in
 * several places. Size queries delegate to the wrapped image and return 0 when there is none.
 * Nothing is drawn unless the image is still valid and its region exists, and dispose only drops
 * the reference.
 */
package com.mw.libgdxgeneral;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class MyImageDer extends Widget {
	public MyImage img = null;

	public MyImageDer(final MyImage img) {
		this.img = img;
	}

	@Override
	public void layout() {
		try {
			setWidth(img.getPrefWidth());
			setHeight(img.getPrefHeight());
		} catch (final Exception e) {

		}
	}

	@Override
	public void draw(final SpriteBatch batch, final float parentAlpha) {
		try {
			if (img != null && img.valid && img.textureRegion != null) {
				batch.draw(img.textureRegion, this.getX(), this.getY());
			}
		} catch (final Exception e) {
		}

	}

	/**
	 * These fields hold the position; the overridden getters and setters below, including
	 * setPosition, read and write them instead of the inherited ones.
	 */
	float x, y;

	/**
	 * Returns the x-position of the widget's left edge.
	 */
	public float getX() {
		return x;
	}

	public void setX(final float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(final float y) {
		this.y = y;
	}

	public void setPosition(final float x, final float y) {
		setX(x);
		setY(y);
	}

	@Override
	public float getMaxHeight() {
		if (img != null)
			return img.getMaxHeight();
		else
			return 0;
	}

	@Override
	public float getMaxWidth() {
		if (img != null)
			return img.getMaxWidth();
		else
			return 0;
	}

	public float getPrefHeight() {
		if (img != null)
			return img.getPrefHeight();
		else
			return 0;
	}

	public float getPrefWidth() {
		if (img != null)
			return img.getPrefWidth();
		else
			return 0;
	}

	public void dispose() {
		img = null;
	}
}
