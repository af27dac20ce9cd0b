/*
 * Shows an Android Bitmap as a scene2d widget. The bitmap is encoded to PNG, decoded into a Pixmap
 * and wrapped in texture data. The Texture and its region are built later on the render thread
 * through postRunnable, while width and height are set at once from the bitmap, so until that
 * runnable runs textureRegion is null and draw paints nothing. dispose clears valid and frees the
 * texture and pixel data, and setBitmap runs dispose and then builds again from the new bitmap.
 */
package com.mw.libgdxgeneral;

import android.graphics.Bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.zalveren.poker.utils.ErrorHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MyImage extends Widget {
	private Texture texture;
	private Pixmap pixmap;
	public TextureRegion textureRegion;
	/**
	 * MyImageDer reads this flag before drawing; it is false from dispose until setBitmap
	 * finishes.
	 */
	public boolean valid =true;
	public MyImage(final Bitmap bitmap) {
		try {
			initialize(bitmap);
		} catch (Exception e) {
		}
	}

	private void initialize(final Bitmap bitmap) {
		try {
			pixmap = bitmapToPixmap(bitmap);
			final CustomPixmapTextureData textureData = new CustomPixmapTextureData(
					pixmap);
			// Creating a Texture needs the GL context, so this step is deferred to the render
			// thread; the region is cut from the texture's top-left corner at the bitmap's size.
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					texture = new Texture(textureData);
					textureRegion = new TextureRegion(texture,
							bitmap.getWidth(), bitmap.getHeight());
				}
			});
			this.setWidth(bitmap.getWidth());
			this.setHeight(bitmap.getHeight());
		} catch (final Throwable e) {
			ErrorHandler.handleException(e);
		}
	}

	@Override
	public void layout() {
		try {
			setWidth(getPrefWidth());
			setHeight(getPrefHeight());
		} catch (final Exception e) {

		}
	}

	public static Pixmap bitmapToPixmap(final Bitmap bitmap) {
		// The starting capacity is two bytes per pixel, for example 20000 for a 100x100 bitmap;
		// each time compress reports failure the capacity grows by half (30000, then 45000) and
		// encoding is tried again. PNG ignores the quality argument 0.
		int bufLength = bitmap.getWidth() * bitmap.getHeight() * 2;
		while (true) {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream(
					bufLength);
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos) == false) {
				bufLength = bufLength * 3 / 2;
				continue;
			}
			final byte[] bytes = baos.toByteArray();
			try {
				baos.close();
			} catch (final IOException e) {
				ErrorHandler.handleException(e);
			}
			return new Pixmap(bytes, 0, bytes.length);
		}
	}

	@Override
	public void draw(final SpriteBatch batch, final float parentAlpha) {
		try {
			if (textureRegion != null) {
				batch.draw(textureRegion, this.getX(), this.getY());
			}
		} catch (final Exception e) {
		}

	}

	/**
	 * The max size getters dereference textureRegion. Before the posted runnable runs they throw,
	 * which layout() absorbs; the preferred size getters fall back to the current size.
	 */
	@Override
	public float getMaxHeight() {
		return textureRegion.getRegionHeight();
	}

	@Override
	public float getMaxWidth() {
		return textureRegion.getRegionWidth();
	}

	public float getPrefHeight() {
		return textureRegion == null ? getHeight() : textureRegion.getRegionHeight();
	}

	public float getPrefWidth() {
		return textureRegion == null ? getWidth() : textureRegion.getRegionWidth();
	}

	/**
	 * Clearing valid makes MyImageDer stop drawing this image. The texture and pixmap are freed
	 * and textureRegion is cleared.
	 */
	public void dispose() {
		valid = false;
		textureRegion = null;
		if (pixmap != null) {
			final Pixmap oldPixmap = pixmap;
			pixmap = null;
			// The pixmap is disposed on the render thread, while the texture below is disposed on
			// the calling thread.
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					oldPixmap.dispose();
				}
			});
		}
		if (texture != null)
			try {
				texture.dispose();
			} catch (final Exception e) {
				ErrorHandler.handleException(e);
			}
	}

	public void setBitmap(final Bitmap bitmap) {
		dispose();
		initialize(bitmap);
		valid = true;
	}

	/**
	 * Texture data with no explicit format, no mipmaps and disposePixmap false, so the pixmap
	 * outlives the upload until dispose frees it; isManaged true lets libGDX rebuild the texture
	 * from it after a context loss.
	 */
	private class CustomPixmapTextureData extends PixmapTextureData {

		public CustomPixmapTextureData(final Pixmap pixmap) {
			super(pixmap, null, false, false);
		}

		@Override
		public boolean isPrepared() {
			return super.isPrepared();
		}

		@Override
		public Pixmap consumePixmap() {
			return super.consumePixmap();
		}

		public boolean isManaged() {
			return true;
		}
	}
}
