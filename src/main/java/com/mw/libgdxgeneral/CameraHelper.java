package com.mw.libgdxgeneral;

import com.badlogic.gdx.Gdx;

public class CameraHelper {
	/**
	 * The largest of the densities (pixels per world unit, ascending) that the screen can show
	 * the virtual world at, or the smallest one if none fits.
	 */
	public static float bestDensity(float virtualWidth, float virtualHeight, float[] densities) {
		if (densities == null || densities.length == 0) {
			return 24;
		}
		float w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
		float fit = Math.min(Math.max(w, h) / virtualWidth, Math.min(w, h) / virtualHeight);
		float best = densities[0];
		for (float density : densities) {
			if (density <= fit) {
				best = density;
			}
		}
		return best;
	}
}
