package com.MelbeZa.PosterPhotoMaker.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import java.util.Random;

/**
 * Grain over the background. It draws like stripes_bg, with its own alpha and repeat count, but
 * its tile is noise built once in code from a fixed seed, so the preview and the export show the
 * same grain.
 */
public class noise_bg extends stripes_bg {

	static final int TILE_SIZE = 64;
	static Bitmap noiseTile;

	public noise_bg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void init() {
		effectAlpha = 50;
		numberToRepeat = 7;
		originalRes = getNoiseTile();
	}

	/**
	 * Each pixel is black or white, more opaque the further its random level is from the middle.
	 */
	static synchronized Bitmap getNoiseTile() {
		if (noiseTile == null) {
			Random random = new Random(7);
			int[] pixels = new int[TILE_SIZE * TILE_SIZE];
			for (int i = 0; i < pixels.length; i++) {
				int level = random.nextInt(256);
				int shade = level < 128 ? 0 : 255;
				pixels[i] = Color.argb(Math.abs(level - 128) * 255 / 128, shade, shade, shade);
			}
			noiseTile = Bitmap.createBitmap(pixels, TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
		}
		return noiseTile;
	}
}
