package com.mw.libgdxgeneral;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Reads the regions (names and sizes) of a .pack file without loading its textures.
 */
public class PackReader implements Disposable {
	public static Array<TextureAtlas.TextureAtlasData.Region> regions;

	public static void read(FileHandle packFile, FileHandle imagesDir, boolean flip) {
		regions = new TextureAtlas.TextureAtlasData(packFile, imagesDir, flip).getRegions();
	}

	@Override
	public void dispose() {
		regions = null;
	}
}
