/*
 * A widget that draws one MyImage's texture region and takes its preferred and max sizes from that
 * image. It reports 0 for those sizes when no image is set. The position is held in its own x and
 * y fields.
 */
package com.mw.libgdxgeneral;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;

public class GiftImageDer extends Widget {
	
	
	public MyImage img = null;
	float x ,y;
	public GiftImageDer(MyImage img)
	{
		this.img = img;
	}
	@Override
	public void layout() 
	{
		// Any exception is swallowed, so with a null image the size stays unchanged.
		try
		{
			setWidth(img.getPrefWidth());
			setHeight(img.getPrefHeight());
		}
		catch (Exception e) {
		}
		
	}
	@Override
	public void draw(SpriteBatch spriteBatch, float parentAlpha) 
	{
		try
		{
			// The image is drawn only when flagged valid and holding a region, stretched to this
			// widget's width and height.
			if(img != null && img.valid && img.textureRegion != null)
			{
				spriteBatch.draw(img.textureRegion,getX(),getY(), getWidth(), getHeight());
			}
		}
		catch (Exception e) {
		}
		
	}
	
	@Override
	public float getX() {
		return x;
	}
	@Override
	public void setX(float x) {
		this.x =x;
	}
	
	@Override
	public float getY() {
		return y;
	}
	@Override
	public void setY(float y) {
		this.y =y;
	}
	@Override
	public void setPosition(float x, float y) {
		setX(x);
		setY(y);
	}
	@Override
	public float getMaxHeight() {
		if(img != null)
		{
			return img.getMaxHeight();
		}
		else
		{
			return 0;
		}
	}
	@Override
	public float getMaxWidth() {
		if(img != null)
		{
			return img.getMaxWidth();
		}
		else
		{
			return 0;
		}
	}
	@Override
	public float getPrefHeight() {
		if(img != null)
		{
			return img.getPrefHeight();
		}
		else
		{
			return 0;
		}
	}
	@Override
	public float getPrefWidth() {
		if(img != null)
		{
			return img.getPrefWidth();
		}
		else
		{
			return 0;
		}
		
	}
	
	/**
	 * Dropping the image makes draw skip it and the size getters return 0.
	 */
	public void dispose()
	{
		img = null;
	}
}
