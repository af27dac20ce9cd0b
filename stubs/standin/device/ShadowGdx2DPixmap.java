// Stand-in for libgdx 0.9.9's native gdx2d pixmaps (libgdx.so): a Robolectric shadow of Gdx2DPixmap's native
// methods in plain Java, images decoded with javax.imageio.
package standin.device;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Pixmaps by handle, their pixels in the layout gdx2d gives each format; colors pass as RGBA8888.
 * Grey images load as RGB888 (gdx2d keeps their one or two channels), and scaled draws take the
 * nearest pixel whatever the scale setting.
 */
@Implements(Gdx2DPixmap.class)
public class ShadowGdx2DPixmap {
	private static final int[] BYTES = {0, 1, 2, 3, 4, 2, 2};
	private static final Map<Long, Pixels> pixmaps = new ConcurrentHashMap<Long, Pixels>();
	private static final AtomicLong handles = new AtomicLong();
	private static volatile boolean blend;
	private static volatile String failure = "";

	private static final class Pixels {
		final ByteBuffer buffer;
		final int width, height, format;

		Pixels(long[] nativeData, int width, int height, int format) {
			buffer = ByteBuffer.allocateDirect(width * height * BYTES[format]).order(ByteOrder.nativeOrder());
			this.width = width;
			this.height = height;
			this.format = format;
			// The handle is a counter starting at 1, where gdx2d hands back the address of the
			// native pixmap; it only serves as the key into pixmaps.
			nativeData[0] = handles.incrementAndGet();
			nativeData[1] = width;
			nativeData[2] = height;
			nativeData[3] = format;
			pixmaps.put(nativeData[0], this);
		}
	}

	@Implementation
	protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) {
		BufferedImage image;
		try {
			// The JDK's ImageIO has no reader for TGA or PSD data, which gdx2d's stb_image
			// decodes, so such images come back as failures here.
			image = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			failure = "unsupported or broken image";
			return null;
		}
		int format = requestedFormat != 0 ? requestedFormat : image.getColorModel().hasAlpha() ? Gdx2DPixmap.GDX2D_FORMAT_RGBA8888 : Gdx2DPixmap.GDX2D_FORMAT_RGB888;
		Pixels pixmap = new Pixels(nativeData, image.getWidth(), image.getHeight(), format);
		for (int y = 0; y < pixmap.height; y++) {
			for (int x = 0; x < pixmap.width; x++) {
				int argb = image.getRGB(x, y);
				write(pixmap, x, y, argb << 8 | argb >>> 24);
			}
		}
		return pixmap.buffer;
	}

	@Implementation
	protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
		return new Pixels(nativeData, width, height, format).buffer;
	}

	@Implementation
	protected static void free(long pixmap) {
		// Only the handle is dropped: the pixel buffer stays readable until the collector takes
		// it, while gdx2d frees the native pixels at once.
		pixmaps.remove(pixmap);
	}

	@Implementation
	protected static void clear(long pixmap, int color) {
		Pixels pixels = pixmaps.get(pixmap);
		for (int y = 0; y < pixels.height; y++) {
			for (int x = 0; x < pixels.width; x++) {
				write(pixels, x, y, color);
			}
		}
	}

	@Implementation
	protected static void setPixel(long pixmap, int x, int y, int color) {
		draw(pixmaps.get(pixmap), x, y, color);
	}

	@Implementation
	protected static int getPixel(long pixmap, int x, int y) {
		Pixels pixels = pixmaps.get(pixmap);
		return x < 0 || y < 0 || x >= pixels.width || y >= pixels.height ? 0 : read(pixels, x, y);
	}

	@Implementation
	protected static void fillRect(long pixmap, int x, int y, int width, int height, int color) {
		for (int j = y; j < y + height; j++) {
			for (int i = x; i < x + width; i++) {
				draw(pixmaps.get(pixmap), i, j, color);
			}
		}
	}

	@Implementation
	protected static void drawPixmap(long src, long dst, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight) {
		Pixels from = pixmaps.get(src);
		for (int j = 0; j < dstHeight; j++) {
			for (int i = 0; i < dstWidth; i++) {
				int x = srcX + i * srcWidth / dstWidth, y = srcY + j * srcHeight / dstHeight;
				if (x >= 0 && y >= 0 && x < from.width && y < from.height) {
					draw(pixmaps.get(dst), dstX + i, dstY + j, read(from, x, y));
				}
			}
		}
	}

	@Implementation
	protected static void setBlend(int blend) {
		ShadowGdx2DPixmap.blend = blend != Gdx2DPixmap.GDX2D_BLEND_NONE;
	}

	@Implementation
	protected static void setScale(int scale) {
	}

	@Implementation
	protected static String getFailureReason() {
		return failure;
	}

	/** Sets a pixel inside the pixmap, blended over the one there while blending is on. */
	private static void draw(Pixels pixels, int x, int y, int color) {
		if (x < 0 || y < 0 || x >= pixels.width || y >= pixels.height) {
			return;
		}
		if (blend) {
			int dst = read(pixels, x, y), src = color, alpha = src & 0xff;
			color = (int) ((1 - (1 - alpha / 255f) * (1 - (dst & 0xff) / 255f)) * 255);
			for (int shift = 8; shift < 32; shift += 8) {
				int d = dst >>> shift & 0xff;
				color |= d + alpha * ((src >>> shift & 0xff) - d) / 255 << shift;
			}
		}
		write(pixels, x, y, color);
	}

	private static int read(Pixels pixels, int x, int y) {
		ByteBuffer b = pixels.buffer;
		int i = (y * pixels.width + x) * BYTES[pixels.format], c;
		switch (pixels.format) {
		case Gdx2DPixmap.GDX2D_FORMAT_ALPHA:
			return 0xffffff00 | b.get(i) & 0xff;
		case Gdx2DPixmap.GDX2D_FORMAT_LUMINANCE_ALPHA:
			c = b.get(i) & 0xff;
			return c << 24 | c << 16 | c << 8 | b.get(i + 1) & 0xff;
		case Gdx2DPixmap.GDX2D_FORMAT_RGB565:
			c = b.getShort(i) & 0xffff;
			return (c >>> 11) * 255 / 31 << 24 | (c >>> 5 & 63) * 255 / 63 << 16 | (c & 31) * 255 / 31 << 8 | 0xff;
		case Gdx2DPixmap.GDX2D_FORMAT_RGBA4444:
			c = b.getShort(i) & 0xffff;
			return (c >>> 12) * 17 << 24 | (c >>> 8 & 15) * 17 << 16 | (c >>> 4 & 15) * 17 << 8 | (c & 15) * 17;
		default:
			c = pixels.format == Gdx2DPixmap.GDX2D_FORMAT_RGBA8888 ? b.get(i + 3) & 0xff : 0xff;
			return (b.get(i) & 0xff) << 24 | (b.get(i + 1) & 0xff) << 16 | (b.get(i + 2) & 0xff) << 8 | c;
		}
	}

	private static void write(Pixels pixels, int x, int y, int color) {
		ByteBuffer b = pixels.buffer;
		int i = (y * pixels.width + x) * BYTES[pixels.format];
		int r = color >>> 24, g = color >>> 16 & 0xff, bl = color >>> 8 & 0xff, a = color & 0xff;
		switch (pixels.format) {
		case Gdx2DPixmap.GDX2D_FORMAT_ALPHA:
			b.put(i, (byte) a);
			break;
		case Gdx2DPixmap.GDX2D_FORMAT_LUMINANCE_ALPHA:
			b.put(i, (byte) ((r * 2126 + g * 7152 + bl * 722) / 10000)).put(i + 1, (byte) a);
			break;
		case Gdx2DPixmap.GDX2D_FORMAT_RGB565:
			b.putShort(i, (short) (r >> 3 << 11 | g >> 2 << 5 | bl >> 3));
			break;
		case Gdx2DPixmap.GDX2D_FORMAT_RGBA4444:
			b.putShort(i, (short) (r >> 4 << 12 | g >> 4 << 8 | bl >> 4 << 4 | a >> 4));
			break;
		default:
			b.put(i, (byte) r).put(i + 1, (byte) g).put(i + 2, (byte) bl);
			if (pixels.format == Gdx2DPixmap.GDX2D_FORMAT_RGBA8888) {
				b.put(i + 3, (byte) a);
			}
		}
	}
}
