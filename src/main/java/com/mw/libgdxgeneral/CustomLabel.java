/*
 * A Label whose draw and layout simply defer to Label, so it behaves exactly like a plain Label.
 */
package com.mw.libgdxgeneral;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class CustomLabel extends Label{
	public CustomLabel(CharSequence txt, LabelStyle style) 
	{
		super(txt,style);	
	}
	@Override
	public void draw (SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
	@Override
	public void layout() {
		super.layout();
	}
	
}
