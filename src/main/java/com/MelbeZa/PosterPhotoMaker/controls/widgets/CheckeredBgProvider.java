package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.R;

public class CheckeredBgProvider extends View {
	private Drawable backgroundCheckers;
	Paint pntCheckers = new Paint();
	private Rect bounds;

	public CheckeredBgProvider(final Context context) {
		super(context);
		init();
	}

	public CheckeredBgProvider(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Set the boundaries in which to draw the background checkers
	 * 
	 * @param background Boundaries
	 */
	public void setBounds(final Rect background) {
		// A null rect is ignored and the previous bounds are kept. The rect is copied, so later
		// changes to the caller's Rect have no effect until setBounds is called again.
		if (background != null) {
			this.bounds = new Rect(background);
			invalidate();
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor preview or before setBounds has supplied bounds.
		if (!isInEditMode() && bounds != null) {
			// Draw checkered background
			backgroundCheckers.setBounds(bounds);
			backgroundCheckers.draw(canvas);
		}
	}

	/**
	 * Draw a checkerboard grid of squares inside the given bounds.
	 * 
	 * @param viewBounds Boundaries of the view
	 * @param canvas Canvas to draw on
	 * @param squareWidth Size of each square edges
	 * @param paint Brush used to draw each square
	 */
	static void drawGrid(final Rect viewBounds, final Canvas canvas, final int squareWidth, final Paint paint) {
		// Save and restore undo the clip and translate, so the caller's canvas state is unchanged
		// afterwards.
		canvas.save();
		canvas.clipRect(viewBounds);
		canvas.drawColor(Color.WHITE);
		// After this translate, square coordinates count from the rect's top-left corner. The last
		// row and column may run past the rect, but the clip trims them.
		canvas.translate(viewBounds.left, viewBounds.top);
		// squareWidth must be positive. With 0 the loop never ends for a non-empty rect.
		for (int y = 0; y * squareWidth < viewBounds.height(); ++y) {
			for (int x = 0; x * squareWidth < viewBounds.width(); ++x) {
				final int left = x * squareWidth;
				final int top = y * squareWidth;
				final int right = left + squareWidth;
				final int bottom = top + squareWidth;
				final boolean isXEven = x % 2 == 0;
				final boolean isYEven = y % 2 == 0;
				// Squares are filled where x and y have the same parity, starting at (0,0). The
				// rest stay white from drawColor.
				if (isXEven == isYEven) {
					canvas.drawRect(left, top, right, bottom, paint);
				}
			}
		}
		canvas.restore();
	}

	void init() {
		backgroundCheckers = getResources().getDrawable(R.drawable.checkered_bg);
		pntCheckers.setColor(Color.parseColor("#b1b1b1"));
	}
}
