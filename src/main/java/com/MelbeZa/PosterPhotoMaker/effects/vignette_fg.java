package com.MelbeZa.PosterPhotoMaker.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

/**
 * Darkens the edges of the canvas: a radial gradient from a clear centre to the vignette colour,
 * at the vignette alpha, in the corners. It lies on top of everything and takes no touches.
 */
public class vignette_fg extends View {

	int vignetteColor = Color.BLACK;
	int vignetteAlpha = 170;

	public vignette_fg(Context context) {
		super(context);
	}

	public int getVignetteColor() {
		return vignetteColor;
	}

	public void setVignetteColor(int vignetteColor) {
		this.vignetteColor = vignetteColor;
		invalidate();
	}

	public int getVignetteColorAlpha() {
		return vignetteAlpha;
	}

	/**
	 * Alpha of the edge colour, 0 to 255.
	 */
	public void setVignetteAlpha(int vignetteAlpha) {
		this.vignetteAlpha = vignetteAlpha;
		invalidate();
	}

	// Also called on a background thread for the export, so it reads fields only.
	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth(), height = getHeight();
		float radius = (float) Math.hypot(width, height) / 2f;
		// The clear centre keeps the colour's RGB, so the fade shows no grey band.
		int clear = vignetteColor & 0x00FFFFFF;
		int edge = (vignetteAlpha << 24) | clear;
		Paint paint = new Paint();
		paint.setShader(new RadialGradient(width / 2f, height / 2f, radius,
				new int[]{clear, clear, edge}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, width, height, paint);
	}
}
