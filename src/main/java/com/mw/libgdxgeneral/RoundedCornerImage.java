/*
 * Builds a framed, masked square picture from a bitmap and shows it as a scene2d widget.
 * initialize clamps the requested size and scales the source, a mask drawable and a frame drawable
 * to that size. It converts each to a Pixmap, keeps source pixels only where the mask is white,
 * and then draws the frame over them in a texture-sized Pixmap. The Texture and its region are
 * created later on the render thread, so draw paints nothing until then, while the widget size is
 * set at once. Preferred and max sizes always report the clamped size.
 */
package com.mw.libgdxgeneral;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.zalveren.poker.PokerGame;
import com.zalveren.poker.android.R;
import com.zalveren.poker.utils.ErrorHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RoundedCornerImage extends Widget {
	private Texture texture;
	private TextureRegion textureRegion;
	private Pixmap texturePixmap;
	private static final int MAX_TOTAL_FRAME_SIZE = 256;
	private static final int MEDIUM_FRAME_SIZE = 128;
	private static final int SMALL_FRAME_SIZE = 64;

	private static final int MINIMUM_IMAGE_SIZE = 40;

	private int usefullImageSize;
	private int textureTotalSize;
	private PokerGame game;

	public RoundedCornerImage( PokerGame game, final int imageSize,
			final Bitmap bitmap) {
		this.game = game;
		try {
			initialize(imageSize, bitmap);
		} catch (final Exception e) {
		}
	}

	public RoundedCornerImage( PokerGame game,final int imageSize) {
		this.game = game;
		try {
			// This constructor starts from the bundled fbtmp drawable and recycles it once
			// initialize has copied its pixels.
			Bitmap starter = BitmapFactory.decodeResource(game.platFormSpecific.getKnownActivity().getResources(),
					R.drawable.fbtmp);
			initialize(imageSize, starter);
			starter.recycle();
		} catch (final Exception e) {
		}
	}

	private void initialize(int usefullImageSize, final Bitmap profileBitmap) {
		try {
			// The size is clamped to 40..256 and given the smallest texture side that holds it: 30
			// becomes 40 in a 64 texture, 100 stays 100 in 128, and 300 becomes 256 in 256.
			if (usefullImageSize < MINIMUM_IMAGE_SIZE) {
				this.usefullImageSize = MINIMUM_IMAGE_SIZE;
				textureTotalSize = SMALL_FRAME_SIZE;
			} else if (usefullImageSize <= SMALL_FRAME_SIZE) {
				this.usefullImageSize = usefullImageSize;
				textureTotalSize = SMALL_FRAME_SIZE;
			} else if (usefullImageSize <= MEDIUM_FRAME_SIZE) {
				this.usefullImageSize = usefullImageSize;
				textureTotalSize = MEDIUM_FRAME_SIZE;
			} else if (usefullImageSize <= MAX_TOTAL_FRAME_SIZE) {
				this.usefullImageSize = usefullImageSize;
				textureTotalSize = MAX_TOTAL_FRAME_SIZE;
			} else {
				this.usefullImageSize = MAX_TOTAL_FRAME_SIZE;
				textureTotalSize = MAX_TOTAL_FRAME_SIZE;
			}
			final Bitmap maskB = BitmapFactory.decodeResource(game.platFormSpecific.getKnownActivity().getResources(),
					com.mw.activity.R.drawable.mask);
			final Bitmap frameB = BitmapFactory.decodeResource(game.platFormSpecific.getKnownActivity().getResources(),
					com.mw.activity.R.drawable.frame);
			final Bitmap image = Bitmap.createScaledBitmap(profileBitmap,
					this.usefullImageSize, this.usefullImageSize, true);
			final Bitmap mask = Bitmap.createScaledBitmap(maskB,
					this.usefullImageSize, this.usefullImageSize, true);
			final Bitmap frame = Bitmap.createScaledBitmap(frameB,
					this.usefullImageSize, this.usefullImageSize, true);
			// Each bitmap is recycled as soon as its Pixmap exists, and the three Pixmaps are
			// disposed after compositing; only channelSwap is kept, as the texture's pixel data.
			maskB.recycle();
			frameB.recycle();
			final Pixmap imagePixmap = bitmapToPixmap(image);
			final Pixmap framePixmap = bitmapToPixmap(frame);
			final Pixmap maskPixmap = bitmapToPixmap(mask);
			image.recycle();
			mask.recycle();
			frame.recycle();
			final Pixmap channelSwap = new Pixmap(textureTotalSize,
					textureTotalSize, Pixmap.Format.RGBA8888);
			bitmapToPixmapResetColor(maskPixmap, imagePixmap, channelSwap);
			// This is drawn with the blending mode restored after masking, not None, so the frame
			// is composited over the masked picture.
			channelSwap.drawPixmap(framePixmap, 0, 0);
			imagePixmap.dispose();
			framePixmap.dispose();
			maskPixmap.dispose();
			final CustomPixmapTextureData textureData = new CustomPixmapTextureData(
					channelSwap);
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					texture = new Texture(textureData);
					// texturePixmap is set together with the texture so that dispose frees both;
					// the region covers only the top-left usefullImageSize square of the larger
					// texture.
					texturePixmap = channelSwap;
					textureRegion = new TextureRegion(texture,
							RoundedCornerImage.this.usefullImageSize,
							RoundedCornerImage.this.usefullImageSize);
				}
			});
			this.setWidth(this.usefullImageSize);
			this.setHeight(this.usefullImageSize);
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
		// The loop matches MyImage.bitmapToPixmap: two bytes per pixel to start, growing by half
		// after each failed compress.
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

	public static void bitmapToPixmapResetColor(final Pixmap maskPixmap,
			final Pixmap imagePixmap, final Pixmap channelSwap) {
		final Pixmap.Blending bb = Pixmap.getBlending();
		// With blending None, drawPixel overwrites the target, so writing 0 leaves a fully
		// transparent pixel instead of blending; the caller's mode is restored afterwards.
		Pixmap.setBlending(Pixmap.Blending.None);
		for (int x = 0; x < maskPixmap.getWidth(); x++) {
			for (int y = 0; y < maskPixmap.getHeight(); y++) {
				final int color = maskPixmap.getPixel(x, y);
				// getPixel returns RGBA8888, so alpha is masked off and a source pixel is kept
				// only where the mask's red, green and blue are all 255.
				if ((color & 0xFFFFFF00) == 0xffffff00) {
					channelSwap.drawPixel(x, y, imagePixmap.getPixel(x, y));
				} else {
					channelSwap.drawPixel(x, y, 0);
				}
			}
		}
		Pixmap.setBlending(bb);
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

	@Override
	public float getMaxHeight() {
		return usefullImageSize;
	}

	@Override
	public float getMaxWidth() {
		return usefullImageSize;
	}

	public float getPrefHeight() {
		return usefullImageSize;
	}

	public float getPrefWidth() {
		return usefullImageSize;
	}

	/**
	 * Rebuilds at the current, already clamped size; the old texture is freed first only if the
	 * render-thread runnable has created one.
	 */
	public void setBitmap(final Bitmap bitmap) {
		if (texture != null) {
			try {
				dispose();
			} catch (final Exception e) {
				ErrorHandler.handleException(e);
			}
		}
		initialize(usefullImageSize, bitmap);
	}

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

	/**
	 * Nothing is freed until the texture exists, because texturePixmap is assigned in the same
	 * runnable.
	 */
	public void dispose() {
		if (texture != null) {
			textureRegion = null;
			texture.dispose();
			texture = null;
			if (texturePixmap != null) {
				texturePixmap.dispose();
				texturePixmap = null;
			}
		}
	}
}
