/*
 * Fills the whole view with a stripe image from the app assets, tiled and drawn semi-transparent
 * over whatever lies beneath. The bitmap is loaded once when the view is built. Each draw builds a
 * repeating shader scaled so the tile fits a set number of times across the width. The setters for
 * alpha and repeat count trigger a redraw.
 */
package com.MelbeZa.PosterPhotoMaker.effects;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class stripes_bg extends View {
	
	/**
	 * Paint alpha on the 0–255 scale, so 90 draws the stripes at about a third opacity.
	 */
	int effectAlpha             = 90;
	Bitmap originalRes;
	/**
	 * Number of tile widths that fit across the view's width.
	 */
	int numberToRepeat = 10;
	
	public stripes_bg(Context context) {
		super(context);
		init();
	}

	public stripes_bg(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	void init()
	{
		// Loaded once here, so every draw reuses this same bitmap.
		originalRes = getBitmapFromAsset(getContext(), "effects/stripe.png");
	}
	
	public int getEffectAlpha() {
		return effectAlpha;
	}

	public void setEffectAlpha(int effectAlpha) {
		this.effectAlpha = effectAlpha;
		invalidate();
	}
	
	public int getNumberToRepeat() {
		return numberToRepeat;
	}

	public void setNumberToRepeat(int numberToRepeat) {
		this.numberToRepeat = numberToRepeat;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		float[] m = new float[9];
		canvas.getMatrix().getValues(m);
		Math.max(1f, m[Matrix.MSCALE_X]);
		Math.max(1f, m[Matrix.MSCALE_Y]);
		
		// scale so the stripe tile repeats numberToRepeat times across the width
		float scX = (float) this.getWidth() / numberToRepeat / (float) originalRes.getWidth();

		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAlpha(effectAlpha);
		BitmapShader shader;
		// REPEAT on both axes lets the tile cover any height as well as the width.
		shader = new BitmapShader(originalRes, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		Matrix maxtrix = new Matrix();
		
		// Using the same factor on both axes keeps the tile's aspect ratio. For example, a 1000 px
		// view with 10 repeats and a 50 px tile gives 1000/10/50 = 2, so each tile is drawn 100 px
		// wide.
		maxtrix.setScale(scX, scX);
		shader.setLocalMatrix(maxtrix);
		
		paint.setShader(shader);	
		// The rectangle spans the full view, so the tiled pattern covers all of it.
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}
	
	private static Bitmap getBitmapFromAsset(Context context,String strName) 
	{
		Bitmap bitmap = null;
		AssetManager assetManager = context.getAssets();
		InputStream istr;
		try 
		{
			istr = assetManager.open(strName);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither=true;;
			// The stream is decoded with default options. An IOException from open or close leaves
			// the returned bitmap null.
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} 
		catch (IOException e) 
		{
		}
		return bitmap;
	}
		
}
